package tallaVan.rules;

import jApp.Point2d;

import tallaVan.elements.CircleShape;

/**
	Circle from P centre and P on the rim; guide circle when built with true.
*/

public class CircleRule1 extends DrawRule
{
	public CircleRule1(boolean guide)
	{
		super(guide);
	}

	public void solve(boolean tentative)
	{
		Point2d c = solver.getArgPoint2d();
		Point2d p = solver.getArgPoint2d();
		solver.argsDone();
		// CircleShape takes the radius from the centre and the rim point.
		insert(new CircleShape(getStyle(), c, p), tentative);
	}
}
