/*
 * Places reference marks that split a circle or arc into equal parts. solve reads the arguments
 * for the mode fixed at construction, plus a part count. It then derives the centre, radius, start
 * angle and sweep, and passes the points to marks.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.GeoMath;
import tallaVan.elements.ArcShape;
import tallaVan.elements.CircleShape;
import tallaVan.elements.CoordinateSystem;

/**
	Reference marks dividing a circle or arc into NumberOf equal parts (a circle from the UCS
	x axis); typed values are in the UCS.
	Modes: 0 Pk circle, 1 Pk arc, 2 P centre + Radius, 3 P centre + P start + Arc Angle,
	4 P start + P through + P end.
*/

public class RefMarkArcnRule extends RefMarkRule1
{
	private int m_Mode;

	public RefMarkArcnRule(int mode)
	{
		m_Mode = mode;
	}

	public void solve(boolean tentative)
	{
		CircleShape circle = null;
		ArcShape arcShape = null;
		Point2d p1 = null;
		Point2d p2 = null;
		Point2d p3 = null;
		double v = 0;
		switch (m_Mode)
		{
			case 0:
				circle = solver.getArgCircle(PICKSHAPE, "circle", null);
				break;
			case 1:
				arcShape = solver.getArgArc(PICKSHAPE, "arc", null);
				break;
			case 2:
				p1 = solver.getArgPoint2d("centre");
				v = solver.getArgRadius();
				break;
			case 3:
				p1 = solver.getArgPoint2d("centre");
				p2 = solver.getArgPoint2d("start");
				v = solver.getArgDeltaAngle();
				break;
			default:
				p1 = solver.getArgPoint2d("start");
				p2 = solver.getArgPoint2d("through");
				p3 = solver.getArgPoint2d("end");
		}
		int n = solver.getArgNumberOf("parts");
		solver.argsDone();

		CoordinateSystem cs = m_Document.getCoordinateSystem();
		Point2d c = p1;
		// Mode 2 keeps all of these defaults, and mode 0 keeps the start and sweep: the typed
		// radius times the UCS scale, a start on the UCS x axis, and a full turn.
		double r = v * cs.getScale();
		double start = cs.toWCSa(0);
		double arc = GeoMath.PIx2;
		switch (m_Mode)
		{
			case 0:
				c = circle.getCenter();
				r = circle.getRadius();
				break;
			case 1:
				c = arcShape.getCenter();
				r = arcShape.getRadius();
				start = arcShape.getAngle();
				arc = arcShape.getArcAngle();
				break;
			case 2:
				break;
			case 3:
				r = p1.distance(p2);
				start = GeoMath.angle(p1, p2);
				// Taking the difference converts only the typed sweep, so the part that both
				// conversions share drops out.
				arc = cs.toWCSa(v) - cs.toWCSa(0);
				break;
			default:
				c = DrawRule.circumcenter(p1, p2, p3);
				r = c.distance(p1);
				start = GeoMath.angle(c, p1);
				arc = GeoMath.arcAngle(start, GeoMath.angle(c, p3), true);
				// If the through point lies past the end point along this sweep, the arc must run
				// the other way, so the sweep becomes negative.
				if (GeoMath.arcAngle(start, GeoMath.angle(c, p2), true) > arc) arc -= GeoMath.PIx2;
		}
		boolean closed = m_Mode == 0 || m_Mode == 2;
		// Closed shapes get n marks, the first at the start angle. Open arcs get n - 1 interior
		// marks: n = 4 over 90° gives 22.5°, 45° and 67.5°.
		Point2d[] pts = new Point2d[closed ? n : n - 1];
		for (int i = 0; i < pts.length; i++)
		{
			pts[i] = c.add(GeoMath.vector(start + arc * (closed ? i : i + 1) / n, r));
		}
		marks(tentative, pts);
	}
}
