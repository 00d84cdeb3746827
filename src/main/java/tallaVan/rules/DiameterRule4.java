package tallaVan.rules;

import jApp.Point2d;

import tallaVan.elements.CircleShape;

/**
	Diameter of a picked circle (Pk circle) across its centre toward P.
*/

public class DiameterRule4 extends DimRule
{
	public void solve(boolean tentative)
	{
		CircleShape s = solver.getArgCircle(PICKSHAPE, "circle", null);
		Point2d px = solver.getArgPoint2d("dimension position");
		solver.argsDone();
		// Measured along the centre-to-px direction, so the diameter points toward the click.
		circleDim(s.getCenter(), s.getRadius(), px.substract(s.getCenter()), px, false, tentative);
	}
}
