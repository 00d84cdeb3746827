package tallaVan.rules;

import jApp.Point2d;

import tallaVan.GeoMath;
import tallaVan.elements.ArcShape;

/**
	Arc from P start and P end, leaving the start in the direction Angle (its tangent there).
*/

public class ArcRule4 extends DrawRule
{
	public void solve(boolean tentative)
	{
		Point2d s = solver.getArgPoint2d();
		Point2d e = solver.getArgPoint2d();
		double a = wcsAngle(m_Document, solver.getArgAngle());
		solver.argsDone();
		// The centre is s + k*n, n the normal of the direction, at equal distance from s and e.
		Point2d n = GeoMath.orthoVector(GeoMath.vector(a, 1));
		Point2d v = e.substract(s);
		double t = n.x * v.x + n.y * v.y;
		// t is 0 when e lies on the tangent line through s. No circle fits then, and nothing is
		// drawn.
		if (t == 0)
		{
			return;
		}

		// From |c-s| = |c-e| with a unit n: k = |v|²/(2t). For example, n = (0,1) and v = (1,1)
		// give k = 1, so the centre is s + (0,1) with radius 1.
		double k = (v.x * v.x + v.y * v.y) / (2 * t);
		Point2d c = s.add(n.scale(k));
		double as = GeoMath.angle(c, s);
		ArcShape arc = new ArcShape(getStyle());
		// The sign of k, which is the side of the centre, sets the sweep direction.
		arc.set(c, Math.abs(k), as, GeoMath.arcAngle(as, GeoMath.angle(c, e), k > 0));
		insert(arc, tentative);
	}
}
