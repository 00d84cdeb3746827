package tallaVan.rules;

import jApp.Point2d;

import tallaVan.DraftDocument;
import tallaVan.DraftRule;
import tallaVan.elements.CoordinateSystem;
import tallaVan.elements.LineShape;

/**
	Rectangle from two opposite corners (P, P), its sides along the axes of the current UCS.
*/

public class RectRule1 extends DraftRule
{
	public void solve(boolean tentative)
	{
		Point2d p1 = solver.getArgPoint2d();
		Point2d p2 = solver.getArgPoint2d();
		solver.argsDone();
		commit(rectangle(m_Document, p1, p2), tentative, null, "Rectangle");
	}

	/**
		Closed four-point line with opposite corners p1 and p2, aligned to the UCS.
	*/

	static LineShape rectangle(DraftDocument doc, Point2d p1, Point2d p2)
	{
		CoordinateSystem cs = doc.getCoordinateSystem();
		// Mixing coordinates in the UCS keeps the sides on the current axes, whatever its
		// rotation.
		Point2d u1 = cs.toUCS(p1);
		Point2d u2 = cs.toUCS(p2);
		// For example, UCS corners (0, 0) and (2, 1) give (0, 0), (2, 0), (2, 1), (0, 1) in that
		// order.
		LineShape r = new LineShape(doc.getLineStyle(), p1, cs.toWCS(new Point2d(u2.x, u1.y)));
		r.addPoint(p2);
		r.addPoint(cs.toWCS(new Point2d(u1.x, u2.y)));
		r.closePolyline();
		return r;
	}
}
