package tallaVan.rules;

import jApp.Point2d;

import tallaVan.PasteTransform;

/**
	Pastes the clipboard as an array: base position, end of the first edge, end of the second edge.
*/

public class PasteRule5 extends PasteRule1
{
	public void solve(boolean tentative)
	{
		Point2d p0 = solver.getArgPoint2d("base");
		Point2d p1 = solver.getArgPoint2d("first edge");
		Point2d p2 = solver.getArgPoint2d("second edge");
		solver.argsDone();
		// The order matters: p0 is the base, and p1 and p2 end the first and second edges.
		paste(formation(new Point2d[] { p0, p1, p2 }, PasteTransform.ARRAY, false), tentative);
	}
}
