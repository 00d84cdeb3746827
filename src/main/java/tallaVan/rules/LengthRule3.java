package tallaVan.rules;

import jApp.Point2d;

import tallaVan.DimEngine;
import tallaVan.GeoMath;
import tallaVan.RuleArgDetails;

/**
	Distance between two picked parallel lines (Pk line, Pk line), dimension line across them
	through P.
*/

public class LengthRule3 extends DimRule
{
	public void solve(boolean tentative)
	{
		RuleArgDetails d1 = new RuleArgDetails();
		RuleArgDetails d2 = new RuleArgDetails();
		solver.getArgLine(PICKSHAPE, "first line", d1);
		solver.getArgLine(PICKSHAPE, "second line", d2);
		Point2d px = solver.getArgPoint2d("dimension position");
		solver.argsDone();
		GeoMath.Line l1 = DrawRule.segment(d1);
		GeoMath.Line l2 = DrawRule.segment(d2);
		// Both ends are feet of px, so the lines are measured where px lies.
		Point2d f1 = DrawRule.foot(px, l1);
		Point2d f2 = DrawRule.foot(px, l2);
		// The measured points are clamped to the segments, so a px beyond a segment ties the
		// dimension to its end.
		insert(DimEngine.createLenDim(m_Document, f1, f2, clamp(l1, f1), clamp(l2, f2), px), tentative);
	}
}
