package tallaVan.rules;

import jApp.Point2d;

import tallaVan.GeoMath;
import tallaVan.elements.ArcShape;

/**
	Arc from P start, P end and Radius: the shorter of the two arcs, clockwise when the flag is
	true, else counter-clockwise.
*/

public class ArcRule5 extends DrawRule
{
	private boolean m_Clockwise;

	public ArcRule5(boolean clockwise)
	{
		m_Clockwise = clockwise;
	}

	public void solve(boolean tentative)
	{
		Point2d s = solver.getArgPoint2d();
		Point2d e = solver.getArgPoint2d();
		double r = wcsLength(m_Document, solver.getArgRadius());
		solver.argsDone();
		Point2d[] c = GeoMath.intersect(new GeoMath.Circle(s.x, s.y, r), new GeoMath.Circle(e.x, e.y, r));
		// A null result means no circle of radius r passes through both points, so nothing is
		// drawn.
		if (c == null)
		{
			return;
		}

		double[] da = new double[2];
		for (int i = 0; i < 2; i++)
		{
			da[i] = GeoMath.arcAngle(GeoMath.angle(c[i], s), GeoMath.angle(c[i], e), m_Clockwise);
		}

		// Both candidates sweep the same way, so the smaller absolute sweep is the shorter arc. A
		// tie takes the first candidate.
		int i = Math.abs(da[0]) <= Math.abs(da[1]) ? 0 : 1;
		ArcShape arc = new ArcShape(getStyle());
		arc.set(c[i], r, GeoMath.angle(c[i], s), da[i]);
		insert(arc, tentative);
	}
}
