package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.elements.ArcShape;

/**
	Tangent from a point to an arc's circle: P start, Tangent-to arc (the pick point picks the side).
*/

public class LineRule6_2 extends DrawRule
{
	public void solve(boolean tentative)
	{
		Point2d p1 = getArgStart();
		RuleArgDetails d = new RuleArgDetails();
		ArcShape a = solver.getArgArc(ArgTypes.TANGENT, d);
		solver.argsDone();
		// circle(a) is the arc's full circle, so the tangent point may lie off the arc. A null
		// result draws nothing.
		Point2d p2 = tangentPoint(p1, circle(a), d.point);
		if (p2 != null)
		{
			drawSegment(p1, p2, tentative);
		}
	}
}
