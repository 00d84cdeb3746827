package tallaVan.rules;

import java.util.Arrays;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.elements.LineShape;

/**
	Splits a picked polyline at the vertex nearest the pick: an open one into two polylines, a
	closed one is opened there.
*/

public class VertexSplitRule extends CutRule
{
	public void solve(boolean tentative)
	{
		RuleArgDetails d = new RuleArgDetails();
		LineShape l = solver.getArgLine(ArgTypes.PICKSHAPE, d);
		solver.argsDone();
		if (tentative) return;
		// The line is cut at the existing vertex nearest the pick, not at the pick, so no new
		// point is made.
		replace(l, cut(l, Arrays.asList(l.getPoint(l.getPointIndex(d.point))), d.point));
		m_Document.markDirty("Split");
	}
}
