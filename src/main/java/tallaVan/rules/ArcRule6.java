package tallaVan.rules;

import jApp.Point2d;

import tallaVan.GeoMath;
import tallaVan.elements.ArcShape;

/**
	Arc through three points: P start, P on the arc, P end.
*/

public class ArcRule6 extends DrawRule
{
	public void solve(boolean tentative)
	{
		Point2d p0 = solver.getArgPoint2d();
		Point2d p1 = solver.getArgPoint2d();
		Point2d p2 = solver.getArgPoint2d();
		solver.argsDone();
		Point2d c = circumcenter(p0, p1, p2);
		// Three points on one line have no circumcentre, and then nothing is drawn.
		if (c == null)
		{
			return;
		}

		double a = GeoMath.angle(c, p0);
		double a2 = GeoMath.angle(c, p2);
		// Counter-clockwise if p1 comes before p2 that way round, else clockwise.
		boolean cw = Math.abs(GeoMath.arcAngle(a, GeoMath.angle(c, p1), false)) >= Math.abs(GeoMath.arcAngle(a, a2, false));
		ArcShape arc = new ArcShape(getStyle());
		// The sweep ends at p2 on the side that passes p1. The radius is measured to p0.
		arc.set(c, c.distance(p0), a, GeoMath.arcAngle(a, a2, cw));
		insert(arc, tentative);
	}
}
