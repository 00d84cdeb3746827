package tallaVan.rules;

import jApp.Point2d;

import tallaVan.elements.ArcShape;

/**
	Diameter of a picked arc (Pk arc) along the UCS axis, dimension line through P: horizontal
	when P lies above or below the centre, else vertical.
*/

public class DiameterRule2 extends DimRule
{
	public void solve(boolean tentative)
	{
		ArcShape s = solver.getArgArc(PICKSHAPE, "arc", null);
		Point2d px = solver.getArgPoint2d("dimension position");
		solver.argsDone();
		// Only the centre and radius are used, so the arc's full circle is measured, whatever its
		// sweep.
		circleDim(s.getCenter(), s.getRadius(), offsetAxis(s.getCenter(), px), px, false, tentative);
	}
}
