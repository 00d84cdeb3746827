package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.GeoMath;
import tallaVan.RuleArgDetails;
import tallaVan.elements.LineShape;

/**
	Adds a vertex to a picked polyline where it was picked (dropped onto the picked segment).
*/

public class VertexPlusRule extends DraftRule
{
	public void solve(boolean tentative)
	{
		RuleArgDetails d = new RuleArgDetails();
		LineShape l = solver.getArgLine(ArgTypes.PICKSHAPE, d);
		solver.argsDone();
		if (tentative) return;
		Point2d p = d.point;
		try
		{
			// The pick is dropped onto the picked segment. If normal throws Singularity, the raw
			// pick point is used.
			p = GeoMath.normal(p, l.getSegment(d.segment))[0];
		}
		catch (GeoMath.Singularity e)
		{
		}
		// The new point goes after the segment's start vertex, so segment 2 puts it at index 3.
		l.insertPoint(d.segment + 1, p);
		m_Document.markDirty("Add Vertex");
	}
}
