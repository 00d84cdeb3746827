package tallaVan.rules;

import jApp.Point2d;

import tallaVan.GeoMath;
import tallaVan.RuleArgDetails;

/**
	Common tangent of two arcs/circles: Tangent-to arc or circle twice; the pick points pick the
	sides (line tool only, as it has no start point).
*/

public class LineRule6_3 extends DrawRule
{
	public void solve(boolean tentative)
	{
		RuleArgDetails d1 = new RuleArgDetails();
		RuleArgDetails d2 = new RuleArgDetails();
		solver.getArgValue(0xC0C, d1);
		solver.getArgValue(0xC0C, d2);
		solver.argsDone();
		// t holds the segment's two ends, and both shapes count as full circles. A null result
		// draws nothing.
		Point2d[] t = GeoMath.tangent(circle(d1.shape), d1.point, circle(d2.shape), d2.point);
		if (t != null)
		{
			drawSegment(t[0], t[1], tentative);
		}
	}
}
