package tallaVan.rules;

import jApp.Point2d;

import tallaVan.elements.LineShape;

/**
	Reference marks on the four corners of the UCS-aligned rectangle with opposite corners P, P.
*/

public class RefMarkRectRule extends RefMarkRule1
{
	public void solve(boolean tentative)
	{
		Point2d p1 = solver.getArgPoint2d("first corner");
		Point2d p2 = solver.getArgPoint2d("opposite corner");
		solver.argsDone();
		LineShape r = RectRule1.rectangle(m_Document, p1, p2);
		// The rectangle is built only for its corners and is never inserted. Points 0 to 3 are its
		// four corners.
		marks(tentative, r.getPoint(0), r.getPoint(1), r.getPoint(2), r.getPoint(3));
	}
}
