package tallaVan.rules;

import jApp.Point2d;

import tallaVan.GeoMath;
import tallaVan.RuleArgDetails;

/**
	Length of a picked line segment (Pk line), aligned with it, dimension line through P.
*/

public class LengthRule2 extends DimRule
{
	public void solve(boolean tentative)
	{
		RuleArgDetails d = new RuleArgDetails();
		solver.getArgLine(PICKSHAPE, "line", d);
		Point2d px = solver.getArgPoint2d("dimension position");
		solver.argsDone();
		// Only the picked segment is measured, not the whole polyline.
		GeoMath.Line l = DrawRule.segment(d);
		lenDim(l.getP1(), l.getP2(), l.getP2().substract(l.getP1()), px, tentative);
	}
}
