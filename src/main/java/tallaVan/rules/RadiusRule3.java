package tallaVan.rules;

import jApp.Point2d;

/**
	Radius from P centre and P on the rim, measured along them, dimension line through P.
*/

public class RadiusRule3 extends DimRule
{
	public void solve(boolean tentative)
	{
		Point2d c = solver.getArgPoint2d("centre");
		Point2d rim = solver.getArgPoint2d("rim point");
		Point2d px = solver.getArgPoint2d("dimension position");
		solver.argsDone();
		// The rim point sets both radius and direction. For example, centre (0, 0) and rim (3, 4)
		// give 5 along (3, 4).
		circleDim(c, c.distance(rim), rim.substract(c), px, true, tentative);
	}
}
