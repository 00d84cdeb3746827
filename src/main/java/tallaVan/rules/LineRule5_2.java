package tallaVan.rules;

import jApp.Point2d;

import tallaVan.GeoMath;
import tallaVan.elements.DraftShape;

/**
	Radial line: P start, Orthogonal-to arc or circle; ends where the line towards the centre
	meets the curve.
*/

public class LineRule5_2 extends DrawRule
{
	public void solve(boolean tentative)
	{
		Point2d p1 = getArgStart();
		DraftShape s = (DraftShape) solver.getArgValue(0xC0B, null);
		solver.argsDone();
		GeoMath.Circle c = circle(s);
		// Only the centre and radius are used, so an arc counts as its full circle here.
		drawSegment(p1, GeoMath.movePoint(c.getCenter(), p1, c.getRadius()), tentative);
	}
}
