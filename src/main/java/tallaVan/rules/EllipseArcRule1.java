package tallaVan.rules;

import jApp.Point2d;

import tallaVan.GeoMath;
import tallaVan.elements.EllipseArcShape;

/**
	Elliptic arc from P centre, P axis end A, P conjugate axis end B, then P start and P end
	(taken by angle in the ellipse's own space; the arc runs the same way as ArcRule1's).
*/

public class EllipseArcRule1 extends DrawRule
{
	public EllipseArcRule1(boolean guide)
	{
		super(guide);
	}

	public void solve(boolean tentative)
	{
		Point2d c = solver.getArgPoint2d();
		Point2d pa = solver.getArgPoint2d();
		Point2d pb = solver.getArgPoint2d();
		Point2d s = solver.getArgPoint2d();
		Point2d e = solver.getArgPoint2d();
		solver.argsDone();
		Point2d a = pa.substract(c);
		Point2d b = pb.substract(c);
		// Start and end angles are taken in the ellipse's own space, not from world directions.
		double fa = GeoMath.angle(EllipseArcShape.transformToEllipseSpace(c, a, b, s));
		double ea = GeoMath.angle(EllipseArcShape.transformToEllipseSpace(c, a, b, e));
		// The sweep from start to end is taken with arcAngle(..., true), the same way ArcRule1
		// does.
		insert(new EllipseArcShape(getStyle(), c, a, b, fa, GeoMath.arcAngle(fa, ea, true)), tentative);
	}
}
