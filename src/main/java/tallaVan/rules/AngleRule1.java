package tallaVan.rules;

import jApp.Point2d;

import tallaVan.GeoMath;
import tallaVan.RuleArgDetails;

/**
	Angle between two picked lines (Pk line, Pk line) at their intersection, in the sector that
	holds P (dimension arc position).
*/

public class AngleRule1 extends DimRule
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
		Point2d v = GeoMath.intersect(l1, l2)[0];
		// Each leg runs from the intersection to the end of its line that lies farther away. A
		// corner at a segment end therefore still gives a real leg.
		angleDim(v, GeoMath.selectMax(v, l1.getP1(), l1.getP2()), GeoMath.selectMax(v, l2.getP1(), l2.getP2()), px, tentative);
	}
}
