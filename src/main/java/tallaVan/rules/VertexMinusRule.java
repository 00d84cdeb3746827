package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.RuleArgDetails;
import tallaVan.elements.LineShape;

/**
	Removes the vertex nearest the pick from a picked polyline; a line keeps at least two points.
*/

public class VertexMinusRule extends DraftRule
{
	public void solve(boolean tentative)
	{
		RuleArgDetails d = new RuleArgDetails();
		LineShape l = solver.getArgLine(ArgTypes.PICKSHAPE, d);
		solver.argsDone();
		// Two points is the floor: a two-point line stays as it is and records no undo step.
		if (tentative || l.getPointCount() <= 2) return;
		l.removePoint(l.getPointIndex(d.point));
		m_Document.markDirty("Remove Vertex");
	}
}
