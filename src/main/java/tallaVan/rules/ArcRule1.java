package tallaVan.rules;

import jApp.Point2d;

import tallaVan.GeoMath;
import tallaVan.elements.ArcShape;

/**
	Clockwise arc: P centre, P start (gives the radius), P end (gives the end angle).
*/

public class ArcRule1 extends DrawRule
{
	public void solve(boolean tentative)
	{
		Point2d c = solver.getArgPoint2d();
		Point2d s = solver.getArgPoint2d();
		Point2d e = solver.getArgPoint2d();
		solver.argsDone();
		double a = GeoMath.angle(c, s);
		ArcShape arc = new ArcShape(getStyle());
		// The radius comes from the start point only, so e need not lie on the circle. true forces
		// a clockwise sweep.
		arc.set(c, c.distance(s), a, GeoMath.arcAngle(a, GeoMath.angle(c, e), true));
		insert(arc, tentative);
	}
}
