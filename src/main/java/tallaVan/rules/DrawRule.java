package tallaVan.rules;

import jApp.DocumentView;
import jApp.Point2d;

import java.awt.Graphics2D;

import tallaVan.DraftDocument;
import tallaVan.DraftRule;
import tallaVan.GeoMath;
import tallaVan.RuleArgDetails;
import tallaVan.RuleSet;
import tallaVan.elements.ArcShape;
import tallaVan.elements.CircleShape;
import tallaVan.elements.CoordinateSystem;
import tallaVan.elements.DraftShape;
import tallaVan.elements.LineShape;
import tallaVan.elements.LineStyle;

/**
	Base of the line, circle, arc and ellipse rules: guide variants, segments that also serve
	the polyline tools, and the geometry of picked shapes.
*/

public abstract class DrawRule extends DraftRule
{
	/**
		Guide variant: drawn with the guide line style on the Guide dialog's insert layer, ahead
		of the other shapes of that layer.
	*/

	protected boolean m_Guide;

	protected DrawRule()
	{
	}

	protected DrawRule(boolean guide)
	{
		m_Guide = guide;
	}

	protected LineStyle getStyle()
	{
		return m_Guide ? m_Document.m_GuideLine : m_Document.getLineStyle();
	}

	/**
		Previews shape, or inserts it (guides first on their layer).
	*/

	protected void insert(DraftShape shape, boolean tentative)
	{
		// Guide previews go through commit like any shape; only a committed guide takes the
		// separate path.
		if (!m_Guide || tentative)
		{
			commit(shape, tentative, null, shape.getName());
		}

		else
		{
			// The preview is dropped once the guide is inserted.
			m_Preview = null;
			// Inserted in the same way as GuideRule1.guide, on the Guide dialog's layer.
			m_Document.insertNewShape(m_Document.m_GuideParametersDialog.getInsertLayer(), shape, true, false);
			m_Document.markDirty(shape.getName());
		}
	}

	/**
		The active set when it is a polyline/spline tool, else null.
	*/

	protected PolylineRuleSet getPolylineSet()
	{
		RuleSet set = solver.getActiveRuleSet();
		return set instanceof PolylineRuleSet ? (PolylineRuleSet) set : null;
	}

	/**
		Start of a segment: the last vertex of the polyline being continued, else a point argument.
	*/

	protected Point2d getArgStart()
	{
		PolylineRuleSet set = getPolylineSet();
		// A polyline set without a last vertex falls back to a point argument, so the first
		// segment asks for its start.
		Point2d p = set == null ? null : set.getLastVertex();
		return p != null ? p : solver.getArgPoint2d();
	}

	/**
		Draws segment p1-p2: a line, or the next segment of the polyline or spline.
	*/

	protected void drawSegment(Point2d p1, Point2d p2, boolean tentative)
	{
		PolylineRuleSet set = getPolylineSet();
		if (set != null)
		{
			// In a polyline set the segment goes to the set, not into the document as a LineShape.
			set.addSegment(p1, p2, tentative);
		}

		else
		{
			insert(new LineShape(getStyle(), p1, p2), tentative);
		}

		// The last point is recorded only on commit, so previews do not move it.
		if (!tentative)
		{
			solver.setLastPoint(p2);
		}
	}

	@Override
	public void paint(Graphics2D g, DocumentView view)
	{
		// A polyline set paints its own growing path instead of the rule's preview.
		PolylineRuleSet set = getPolylineSet();
		if (set != null)
		{
			set.paint(g);
		}

		else
		{
			super.paint(g, view);
		}
	}

	/**
		Segment of a picked line nearest the pick point.
	*/

	static GeoMath.Line segment(RuleArgDetails d)
	{
		// d.shape must be a LineShape, otherwise the cast throws ClassCastException.
		return ((LineShape) d.shape).getSegment(d.point);
	}

	/**
		Direction of a picked line's segment.
	*/

	static Point2d direction(RuleArgDetails d)
	{
		GeoMath.Line l = segment(d);
		return l.getP2().substract(l.getP1());
	}

	/**
		Full circle of a picked circle or arc.
	*/

	static GeoMath.Circle circle(DraftShape s)
	{
		// Anything that is not a CircleShape is cast to ArcShape. The arc's sweep is dropped,
		// leaving the full circle.
		if (s instanceof CircleShape)
		{
			return ((CircleShape) s).asGeoMathCircle();
		}

		ArcShape a = (ArcShape) s;
		return new GeoMath.Circle(a.getCenter().x, a.getCenter().y, a.getRadius());
	}

	/**
		Foot of the perpendicular from p on l.
	*/

	static Point2d foot(Point2d p, GeoMath.Line l)
	{
		try
		{
			// A Singularity becomes an unchecked IllegalArgumentException, so callers need no
			// throws clause.
			return GeoMath.normal(p, l)[0];
		}

		catch (GeoMath.Singularity e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	/**
		Point where the tangent from p touches c, on the side of pick; null if p is inside c.
	*/

	static Point2d tangentPoint(Point2d p, GeoMath.Circle c, Point2d pick)
	{
		// p is passed as a zero-radius circle, so the circle tangent gives the tangent from a
		// point.
		Point2d[] t = GeoMath.tangent(new GeoMath.Circle(p.x, p.y, 0), p, c, pick);
		return t == null ? null : t[0];
	}

	/**
		Where the line from p along dir meets the picked line, circle or arc (the hit nearest the
		pick point), or null.
	*/

	static Point2d hit(Point2d p, Point2d dir, RuleArgDetails d)
	{
		GeoMath.Line l = new GeoMath.Line(p, dir.x, dir.y);
		Point2d[] t = d.shape instanceof LineShape ? GeoMath.intersect(l, segment(d)) : GeoMath.intersect(l, circle(d.shape));
		// A negative index is treated as no intersection, and the result is then null.
		int i = GeoMath.findNearestIndex(d.point, t);
		return i < 0 ? null : t[i];
	}

	/**
		Centre of the circle through three points, or null if they are collinear.
	*/

	static Point2d circumcenter(Point2d p0, Point2d p1, Point2d p2)
	{
		// The perpendicular bisectors of p0-p1 and p0-p2 meet at the centre. For (0,0), (2,0),
		// (0,2) they are x=1 and y=1, giving (1,1).
		Point2d[] c = GeoMath.intersect(GeoMath.orthoLine(p0.add(p1).scale(0.5), p1.substract(p0)),
			GeoMath.orthoLine(p0.add(p2).scale(0.5), p2.substract(p0)));
		return c == null ? null : c[0];
	}

	/**
		A typed length, direction angle or arc angle (in the UCS of doc) in world terms.
	*/

	static double wcsLength(DraftDocument doc, double l)
	{
		// For example, UCS scale 2 and a typed 5 give 10 world units.
		return l * doc.getCoordinateSystem().getScale();
	}

	static double wcsAngle(DraftDocument doc, double a)
	{
		return doc.getCoordinateSystem().toWCSa(a);
	}

	static double wcsArcAngle(DraftDocument doc, double da)
	{
		// An arc angle is a difference, so the UCS rotation cancels. With the UCS turned by 30°,
		// 90° becomes 120° minus 30°, which is 90°.
		return wcsAngle(doc, da) - wcsAngle(doc, 0);
	}

	/**
		p moved by the typed UCS offset (h, v).
	*/

	static Point2d wcsOffset(DraftDocument doc, Point2d p, double h, double v)
	{
		CoordinateSystem cs = doc.getCoordinateSystem();
		// The offset is added in UCS coordinates and then mapped back, so h and v follow the UCS
		// axes.
		return cs.toWCS(cs.toUCS(p).add(new Point2d(h, v)));
	}
}
