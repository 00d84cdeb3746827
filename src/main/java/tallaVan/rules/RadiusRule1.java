package tallaVan.rules;

import jApp.Point2d;

import tallaVan.elements.CircleShape;

/**
	Radius of a picked circle (Pk circle) along the UCS axis, dimension line through P:
	horizontal when P lies above or below the circle, else vertical.
*/

public class RadiusRule1 extends DimRule
{
	public void solve(boolean tentative)
	{
		CircleShape s = solver.getArgCircle(PICKSHAPE, "circle", null);
		Point2d px = solver.getArgPoint2d("dimension position");
		solver.argsDone();
		// offsetAxis chooses the UCS axis from where px lies relative to the centre.
		circleDim(s.getCenter(), s.getRadius(), offsetAxis(s.getCenter(), px), px, true, tentative);
	}
}
