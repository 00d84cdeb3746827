package tallaVan.rules;

import jApp.Point2d;

import tallaVan.elements.ArcShape;

/**
	Arc length of a picked arc (Pk arc), dimension arc through P.
*/

public class LengthRule5 extends DimRule
{
	public void solve(boolean tentative)
	{
		ArcShape a = solver.getArgArc(PICKSHAPE, "arc", null);
		Point2d px = solver.getArgPoint2d("dimension position");
		solver.argsDone();
		// true asks for the arc length, r times the absolute sweep.
		arcDim(a, px, true, tentative);
	}
}
