package tallaVan.rules;

import jApp.Point2d;

import tallaVan.elements.EllipseShape;

/**
	Ellipse from P centre, P end of the first axis and P end of the second (conjugate) axis.
*/

public class EllipseRule1 extends DrawRule
{
	public EllipseRule1(boolean guide)
	{
		super(guide);
	}

	public void solve(boolean tentative)
	{
		Point2d c = solver.getArgPoint2d();
		Point2d a = solver.getArgPoint2d();
		Point2d b = solver.getArgPoint2d();
		solver.argsDone();
		// The axes are passed as vectors from the centre, not as points.
		insert(new EllipseShape(getStyle(), c, a.substract(c), b.substract(c)), tentative);
	}
}
