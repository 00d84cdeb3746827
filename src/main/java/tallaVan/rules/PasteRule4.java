package tallaVan.rules;

import jApp.Point2d;

import tallaVan.PasteTransform;

/**
	Pastes the clipboard repeatedly along a line: first position, second position.
*/

public class PasteRule4 extends PasteRule1
{
	public void solve(boolean tentative)
	{
		Point2d p1 = solver.getArgPoint2d("first");
		Point2d p2 = solver.getArgPoint2d("second");
		solver.argsDone();
		// Two points define the line, and the clockwise flag stays false.
		paste(formation(new Point2d[] { p1, p2 }, PasteTransform.LINEAR, false), tentative);
	}
}
