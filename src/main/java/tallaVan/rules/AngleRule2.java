package tallaVan.rules;

import jApp.Point2d;

/**
	Angle from P vertex, P and P on the two legs, in the sector that holds P (dimension arc
	position).
*/

public class AngleRule2 extends DimRule
{
	public void solve(boolean tentative)
	{
		// The read order sets the prompt order: the vertex first, then both legs, then the arc
		// position.
		Point2d v = solver.getArgPoint2d("vertex");
		Point2d a = solver.getArgPoint2d("first leg");
		Point2d b = solver.getArgPoint2d("second leg");
		Point2d px = solver.getArgPoint2d("dimension position");
		solver.argsDone();
		angleDim(v, a, b, px, tentative);
	}
}
