package tallaVan.rules;

import jApp.Point2d;

import tallaVan.elements.CircleShape;

/**
	Circle from the two ends of a diameter (P, P); guide circle when built with true.
*/

public class CircleRule6 extends DrawRule
{
	public CircleRule6(boolean guide)
	{
		super(guide);
	}

	public void solve(boolean tentative)
	{
		Point2d p1 = solver.getArgPoint2d();
		Point2d p2 = solver.getArgPoint2d();
		solver.argsDone();
		// The centre is the midpoint. For example, (0,0) and (4,0) give centre (2,0) and radius 2.
		insert(new CircleShape(getStyle(), p1.add(p2).scale(0.5), p2), tentative);
	}
}
