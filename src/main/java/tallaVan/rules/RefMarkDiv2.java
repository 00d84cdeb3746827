package tallaVan.rules;

import jApp.Point2d;

/**
	Reference mark halfway between P and P.
*/

public class RefMarkDiv2 extends RefMarkRule1
{
	public void solve(boolean tentative)
	{
		Point2d p1 = solver.getArgPoint2d("first point");
		Point2d p2 = solver.getArgPoint2d("second point");
		solver.argsDone();
		// With n = 2, divide yields the single midpoint.
		marks(tentative, divide(p1, p2, 2));
	}
}
