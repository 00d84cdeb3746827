package tallaVan.rules;

import jApp.Point2d;

import java.awt.Graphics2D;

import tallaVan.DraftDocument;
import tallaVan.RuleSet;
import tallaVan.elements.DraftShape;

/**
	Rule set of the polyline and spline tools: the line rules add their segments to one shape,
	inserted with its first segment and continued from its last vertex until it is closed or the
	set is reset.
*/

public abstract class PolylineRuleSet extends RuleSet
{
	/**
		True while the rules preview; subclasses then work on a copy of the committed shape.
	*/

	protected boolean tentative;

	private DraftDocument m_Document;

	public PolylineRuleSet(DraftDocument document, String icon)
	{
		super(document, icon, true);
		m_Document = document;
	}

	public void setTentative(boolean t)
	{
		tentative = t;
	}

	public abstract void createPolyline();

	public abstract DraftShape getPolyline();

	public abstract void endPolyline(boolean close);

	public abstract int getPointCount();

	public abstract Point2d getPoint(int i);

	public abstract void addPoint(Point2d p);

	public abstract String getShapeName();

	public abstract void paint(Graphics2D g);

	/**
		Last vertex of the committed shape, or null when no shape is being continued (also once
		undo has taken it out of the drawing).
	*/

	public Point2d getLastVertex()
	{
		// This reads the committed shape rather than the preview copy, so tentative is cleared for
		// the call and restored afterwards.
		boolean t = tentative;
		tentative = false;
		DraftShape s = getPolyline();
		// A shape no longer in the root group, as after undo, counts as none, so the next segment
		// starts a fresh shape.
		Point2d p = s == null || !m_Document.getShapeSpace().getRootGroup().contains(s) ? null : getPoint(getPointCount() - 1);
		tentative = t;
		return p;
	}

	/**
		Adds segment p1-p2 to the preview (t) or to the shape, creating and inserting the shape
		with its first segment; p2 on the first vertex closes and ends it.
	*/

	public void addSegment(Point2d p1, Point2d p2, boolean t)
	{
		// This is checked before setTentative, so the committed shape alone decides whether a new
		// polyline starts.
		boolean fresh = getLastVertex() == null;
		setTentative(t);
		if (fresh)
		{
			createPolyline();
			addPoint(p1);
		}

		// Closing needs more than two points. For example, after a, b, c a segment back to a
		// closes, but after a, b it adds a.
		if (getPointCount() > 2 && getPoint(0).equals(p2))
		{
			endPolyline(true);
		}

		else
		{
			addPoint(p2);
		}

		if (!t)
		{
			if (fresh)
			{
				// Only the first committed segment inserts the shape; later ones extend it in
				// place.
				m_Document.insertNewShape(null, getPolyline(), false, false);
			}

			m_Document.markDirty(getShapeName());
		}
	}
}
