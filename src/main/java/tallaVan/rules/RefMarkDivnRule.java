package tallaVan.rules;

import jApp.Point2d;

/**
	Reference marks dividing P-P into NumberOf equal parts.
*/

public class RefMarkDivnRule extends RefMarkRule1
{
	public void solve(boolean tentative)
	{
		Point2d p1 = solver.getArgPoint2d("first point");
		Point2d p2 = solver.getArgPoint2d("second point");
		int n = solver.getArgNumberOf("parts");
		solver.argsDone();
		// n parts give n - 1 marks because the ends are not marked; n = 1 gives none.
		marks(tentative, divide(p1, p2, n));
	}
}
