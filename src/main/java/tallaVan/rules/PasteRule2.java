package tallaVan.rules;

import jApp.Point2d;

import tallaVan.PasteTransform;

/**
	Pastes the clipboard repeatedly on an arc: centre, first position, end position; direction
	and counts from the paste dialog.
*/

public class PasteRule2 extends PasteRule1
{
	public void solve(boolean tentative)
	{
		Point2d c = solver.getArgPoint2d("center");
		Point2d p1 = solver.getArgPoint2d("first");
		Point2d p2 = solver.getArgPoint2d("end");
		solver.argsDone();
		// The points must stay in the order centre, first, end. The direction comes from the
		// dialog's clockwise flag.
		paste(formation(new Point2d[] { c, p1, p2 }, PasteTransform.CIRCULAR, m_Document.m_PasteParametersDialog.getClockwise()), tentative);
	}
}
