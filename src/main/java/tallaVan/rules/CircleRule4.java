package tallaVan.rules;

import jApp.Point2d;

import tallaVan.elements.CircleShape;

/**
	Circle through three points (P, P, P); guide circle when built with true.
*/

public class CircleRule4 extends DrawRule
{
	public CircleRule4(boolean guide)
	{
		super(guide);
	}

	public void solve(boolean tentative)
	{
		Point2d p0 = solver.getArgPoint2d();
		Point2d p1 = solver.getArgPoint2d();
		Point2d p2 = solver.getArgPoint2d();
		solver.argsDone();
		Point2d c = circumcenter(p0, p1, p2);
		// Collinear points give no centre and so no circle. The radius is measured to p0.
		if (c != null)
		{
			insert(new CircleShape(getStyle(), c, p0), tentative);
		}
	}
}
