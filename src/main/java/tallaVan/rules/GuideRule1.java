package tallaVan.rules;

import jApp.Point2d;
import jApp.Rectangle2d;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.GeoMath;
import tallaVan.elements.LineShape;

/**
	Horizontal guide (along the UCS x axis) through P. Base of the other guide rules: a guide is
	a line in the guide style across the world limits, put first on the Guide dialog's layer.
*/

public class GuideRule1 extends DraftRule implements ArgTypes
{
	public void solve(boolean tentative)
	{
		Point2d p = solver.getArgPoint2d("guide point");
		solver.argsDone();
		guide(p, axis(false), tentative);
	}

	/**
		True in the vertical guide set, whose guides run along the UCS y axis.
	*/

	protected boolean vertical()
	{
		// Identity comparison: true only when the active set is that exact action object.
		return solver.getActiveRuleSet() == solver.m_VerticalguideAction;
	}

	/**
		World vector of the UCS x axis, or of its y axis when y.
	*/

	protected Point2d axis(boolean y)
	{
		return DimRule.axis(m_Document.getCoordinateSystem(), y);
	}

	/**
		Previews or inserts the guide through p along dir.
	*/

	protected void guide(Point2d p, Point2d dir, boolean tentative)
	{
		// The limits are grown to hold p, so a guide through a point outside them still gets
		// clipped ends.
		Rectangle2d r = m_Document.getWorldLimits().union(new Rectangle2d(p.x, p.y, p.x, p.y));
		GeoMath.Line l = new GeoMath.Line(p, dir.x, dir.y);
		// Both ends are extended by width plus height, so the line crosses the whole rectangle
		// before clipping. For 100×50 limits each end grows by 150.
		double e = r.getWidth() + r.getHeight();
		l.shorten(-e, -e);
		Point2d[] c = new GeoMath.Clipper(r.x1, r.y1, r.x2, r.y2).clip(l);
		LineShape g = new LineShape(m_Document.m_GuideLine, c[0], c[1]);
		if (tentative)
		{
			// A preview only replaces m_Preview; nothing goes into the document.
			m_Preview = g;
		}

		else
		{
			m_Preview = null;
			m_Document.insertNewShape(m_Document.m_GuideParametersDialog.getInsertLayer(), g, true, false);
			m_Document.markDirty("Guide");
		}
	}
}
