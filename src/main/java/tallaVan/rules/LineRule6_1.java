package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.elements.CircleShape;

/**
	Tangent from a point to a circle: P start, Tangent-to circle (the pick point picks the side).
*/

public class LineRule6_1 extends DrawRule
{
	public void solve(boolean tentative)
	{
		Point2d p1 = getArgStart();
		RuleArgDetails d = new RuleArgDetails();
		CircleShape c = solver.getArgCircle(ArgTypes.TANGENT, d);
		solver.argsDone();
		Point2d p2 = tangentPoint(p1, c.asGeoMathCircle(), d.point);
		// tangentPoint may return null, as when no tangent reaches the circle. Nothing is drawn
		// then.
		if (p2 != null)
		{
			drawSegment(p1, p2, tentative);
		}
	}
}
