package tallaVan.rules;

import jApp.Point2d;

import tallaVan.GeoMath;

/**
	Free guide through P at Angle (in the UCS).
*/

public class GuideRule4 extends GuideRule1
{
	public void solve(boolean tentative)
	{
		Point2d p = solver.getArgPoint2d("guide point");
		double a = solver.getArgAngle("direction");
		solver.argsDone();
		// The typed UCS angle becomes a world angle, then a unit direction.
		guide(p, GeoMath.vector(m_Document.getCoordinateSystem().toWCSa(a), 1), tentative);
	}
}
