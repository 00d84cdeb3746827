package tallaVan.rules;

import jApp.Point2d;

/**
	Vertical guide (along the UCS y axis) through P.
*/

public class GuideRule2 extends GuideRule1
{
	public void solve(boolean tentative)
	{
		Point2d p = solver.getArgPoint2d("guide point");
		solver.argsDone();
		// axis(true) gives the UCS y axis, so the guide is vertical.
		guide(p, axis(true), tentative);
	}
}
