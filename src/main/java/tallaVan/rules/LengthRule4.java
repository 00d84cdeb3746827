package tallaVan.rules;

import jApp.Point2d;

import tallaVan.DimEngine;
import tallaVan.GeoMath;
import tallaVan.RuleArgDetails;

/**
	Distance from P to a picked line (Pk line), dimension line perpendicular to it through P
	(position).
*/

public class LengthRule4 extends DimRule
{
	public void solve(boolean tentative)
	{
		Point2d p = solver.getArgPoint2d("point");
		RuleArgDetails d = new RuleArgDetails();
		solver.getArgLine(PICKSHAPE, "line", d);
		Point2d px = solver.getArgPoint2d("dimension position");
		solver.argsDone();
		GeoMath.Line l = DrawRule.segment(d);
		Point2d f = DrawRule.foot(px, l);
		// A line through p parallel to the picked segment; px's foot on it is the dimension end
		// for p.
		Point2d fp = DrawRule.foot(px, new GeoMath.Line(p, l.x2 - l.x1, l.y2 - l.y1));
		insert(DimEngine.createLenDim(m_Document, fp, f, p, clamp(l, f), px), tentative);
	}
}
