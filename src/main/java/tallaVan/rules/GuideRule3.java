/*
 * Passes the first point and the vector toward the second to guide, which stretches that line
 * across the world limits.
 */
package tallaVan.rules;

import jApp.Point2d;

/**
	Free guide through P and P.
*/

public class GuideRule3 extends GuideRule1
{
	public void solve(boolean tentative)
	{
		Point2d p1 = solver.getArgPoint2d("first point");
		Point2d p2 = solver.getArgPoint2d("second point");
		solver.argsDone();
		guide(p1, p2.substract(p1), tentative);
	}
}
