package tallaVan.rules;

import jApp.Point2d;

import tallaVan.elements.ArcShape;

/**
	Radius of a picked arc (Pk arc) across its centre toward P.
*/

public class RadiusRule6 extends DimRule
{
	public void solve(boolean tentative)
	{
		ArcShape s = solver.getArgArc(PICKSHAPE, "arc", null);
		Point2d px = solver.getArgPoint2d("dimension position");
		solver.argsDone();
		// The direction runs from the arc's centre toward px, and the arc's sweep does not limit
		// it.
		circleDim(s.getCenter(), s.getRadius(), px.substract(s.getCenter()), px, true, tentative);
	}
}
