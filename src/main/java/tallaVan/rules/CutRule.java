package tallaVan.rules;

import jApp.Point2d;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import tallaVan.DraftRule;
import tallaVan.GeoMath;
import tallaVan.RuleArgDetails;
import tallaVan.dialogs.FilletParametersDialog;
import tallaVan.elements.ArcShape;
import tallaVan.elements.CircleShape;
import tallaVan.elements.DraftShape;
import tallaVan.elements.LineShape;
import tallaVan.elements.LineStyle;
import tallaVan.elements.PrimitiveShape;

/**
	Base of the split, trim, fillet and chamfer rules: cuts lines, arcs and circles into pieces
	and trims them to points. A position on a shape is a parameter: segment index plus fraction
	on a polyline, angle from the start along the sweep on an arc or circle.
*/

public abstract class CutRule extends DraftRule
{
	/**
	 * This slack lets points that lie on a cut or an end still count.
	 */
	private static final double EPS = 1e-9;

	/**
		Index of the piece holding the pick point after cut(), or -1.
	*/

	protected int m_Picked;

	/**
		Parameter of the point of s nearest to p.
	*/

	static double param(DraftShape s, Point2d p)
	{
		if (s instanceof LineShape)
		{
			LineShape l = (LineShape)s;
			double best = 0, dist = Double.MAX_VALUE;
			// Each segment's projection is clamped to the segment, giving u = i + fraction. The
			// middle of segment 1 gives 1.5, and a tie keeps the earlier segment.
			for (int i = 0; i < end(l); i++)
			{
				double u = i + Math.max(0, Math.min(1, fraction(l.getSegment(i), p)));
				double d = pointAt(l, u).distance(p);
				if (d < dist)
				{
					best = u;
					dist = d;
				}
			}
			return best;
		}
		double a = GeoMath.angle(center(s), p) - start(s);
		// The angle is measured along the sweep, negated for a clockwise arc. Java's % keeps the
		// sign, hence the correction below.
		a = (sweep(s) < 0 ? -a : a) % (2 * Math.PI);
		if (a < 0) a += 2 * Math.PI;
		// A value within EPS of a full turn wraps to 0, so the start point is not read as the end.
		// Points past the sweep give more than end(s).
		return a > 2 * Math.PI - EPS ? 0 : a;
	}

	/**
		Parameter at the end of s.
	*/

	static double end(DraftShape s)
	{
		if (s instanceof LineShape)
		{
			LineShape l = (LineShape)s;
			// An open polyline of n points has n - 1 segments. A closed one has n, the last
			// running back to point 0.
			return l.getPointCount() - (l.isClosedPath() ? 0 : 1);
		}
		return Math.abs(sweep(s));
	}

	static boolean closed(DraftShape s)
	{
		return s instanceof CircleShape || (s instanceof LineShape && ((LineShape)s).isClosedPath());
	}

	/**
		Point of s at parameter u.
	*/

	static Point2d pointAt(DraftShape s, double u)
	{
		if (s instanceof LineShape)
		{
			LineShape l = (LineShape)s;
			int n = l.getPointCount();
			int i = (int)Math.floor(u);
			// Clamping to the last segment makes u = end give the final point. For example, with 3
			// points, u = 2 gives point 2.
			if (!l.isClosedPath()) i = Math.min(i, n - 2);
			Point2d p1 = l.getPoint(i % n);
			return p1.add(l.getPoint((i + 1) % n).substract(p1).scale(u - i));
		}
		return center(s).add(GeoMath.vector(start(s) + Math.signum(sweep(s)) * u, radius(s)));
	}

	/**
		Fraction of p's projection along line l.
	*/

	static double fraction(GeoMath.Line l, Point2d p)
	{
		double dx = l.x2 - l.x1, dy = l.y2 - l.y1;
		return ((p.x - l.x1) * dx + (p.y - l.y1) * dy) / (dx * dx + dy * dy);
	}

	static Point2d center(DraftShape s)
	{
		// Only arcs and circles may be passed here; any other shape fails the cast.
		return s instanceof ArcShape ? ((ArcShape)s).getCenter() : ((CircleShape)s).getCenter();
	}

	static double radius(DraftShape s)
	{
		return s instanceof ArcShape ? ((ArcShape)s).getRadius() : ((CircleShape)s).getRadius();
	}

	static double start(DraftShape s)
	{
		return s instanceof ArcShape ? ((ArcShape)s).getAngle() : 0;
	}

	static double sweep(DraftShape s)
	{
		return s instanceof ArcShape ? ((ArcShape)s).getArcAngle() : 2 * Math.PI;
	}

	/**
		Geometry of s where the pick lies: the picked segment of a line, else the circle.
	*/

	static Object carrier(DraftShape s, RuleArgDetails d)
	{
		// d is read only for lines, so arcs and circles may pass null.
		if (s instanceof LineShape) return ((LineShape)s).getSegment(d.segment);
		Point2d c = center(s);
		return new GeoMath.Circle(c.x, c.y, radius(s));
	}

	/**
		All points where a and b cross.
	*/

	static LinkedList<Point2d> intersections(DraftShape a, DraftShape b)
	{
		LinkedList<Point2d> res = new LinkedList<Point2d>();
		for (Object x : carriers(a))
		{
			for (Object y : carriers(b))
			{
				Point2d[] t;
				if (x instanceof GeoMath.Line && y instanceof GeoMath.Line)
				{
					Point2d p = GeoMath.intersectx((GeoMath.Line)x, (GeoMath.Line)y);
					t = p == null ? null : new Point2d[] { p };
				}
				else if (x instanceof GeoMath.Line) t = GeoMath.intersect((GeoMath.Line)x, (GeoMath.Circle)y);
				else if (y instanceof GeoMath.Line) t = GeoMath.intersect((GeoMath.Line)y, (GeoMath.Circle)x);
				else t = GeoMath.intersect((GeoMath.Circle)x, (GeoMath.Circle)y);
				if (t == null) continue;
				for (Point2d p : t)
				{
					// A crossing at a polyline vertex lies on two segments and is listed twice.
					// cut() drops the empty piece this creates.
					if (on(x, p) && on(y, p) && onArc(a, p) && onArc(b, p)) res.add(p);
				}
			}
		}
		return res;
	}

	private static LinkedList<Object> carriers(DraftShape s)
	{
		LinkedList<Object> c = new LinkedList<Object>();
		if (s instanceof LineShape)
		{
			LineShape l = (LineShape)s;
			for (int i = 0; i < end(l); i++) c.add(l.getSegment(i));
		}
		else
		{
			c.add(carrier(s, null));
		}
		return c;
	}

	private static boolean on(Object carrier, Point2d p)
	{
		if (!(carrier instanceof GeoMath.Line)) return true;
		double f = fraction((GeoMath.Line)carrier, p);
		return f >= -EPS && f <= 1 + EPS;
	}

	private static boolean onArc(DraftShape s, Point2d p)
	{
		if (!(s instanceof ArcShape)) return true;
		return param(s, p) <= end(s) + EPS;
	}

	/**
		Cuts s at the points into pieces (not yet in the document); sets m_Picked to the piece
		holding pick.
	*/

	protected LinkedList<DraftShape> cut(DraftShape s, List<Point2d> cuts, Point2d pick)
	{
		double[] u = new double[cuts.size()];
		for (int i = 0; i < u.length; i++) u[i] = param(s, cuts.get(i));
		Arrays.sort(u);
		double e = end(s);
		boolean closed = closed(s);
		double pu = param(s, pick);
		LinkedList<DraftShape> pieces = new LinkedList<DraftShape>();
		m_Picked = -1;
		// Open shapes start with the piece from 0 to the first cut. Closed ones end with a piece
		// wrapping to the first cut plus e, so circle cuts at π/2 and π give [π/2, π] and [π,
		// 5π/2]. A closed shape with no cuts yields no pieces.
		for (int i = closed ? 0 : -1; i < u.length; i++)
		{
			double a = i < 0 ? 0 : u[i];
			double b = i + 1 < u.length ? u[i + 1] : (closed ? u[0] + e : e);
			if (b - a < EPS) continue;
			// The pu + e test catches a pick inside the wrapped piece. A pick exactly on a cut
			// goes to the later piece.
			if ((pu >= a && pu <= b) || (closed && pu + e >= a && pu + e <= b)) m_Picked = pieces.size();
			pieces.add(piece(s, a, b));
		}
		return pieces;
	}

	private static DraftShape piece(DraftShape s, double a, double b)
	{
		LineStyle style = ((PrimitiveShape)s).getLineStyle();
		if (s instanceof LineShape)
		{
			LineShape l = (LineShape)s;
			LineShape p = new LineShape(style);
			p.addPoint(pointAt(l, a));
			// Only vertices strictly between a and b are added, so a = 0.5 and b = 2.3 add
			// vertices 1 and 2. The modulo wraps a closed line.
			for (int k = (int)Math.floor(a) + 1; k < b; k++) p.addPoint(l.getPoint(k % l.getPointCount()));
			p.addPoint(pointAt(l, b));
			return p;
		}
		ArcShape arc = new ArcShape(style);
		double dir = Math.signum(sweep(s));
		arc.set(center(s), radius(s), start(s) + dir * a, dir * (b - a));
		return arc;
	}

	/**
		Puts pieces in the document in place of s.
	*/

	protected void replace(DraftShape s, List<DraftShape> pieces)
	{
		DraftShape after = s;
		for (DraftShape p : pieces)
		{
			// Pieces go in order right after s, which keeps the drawing order. s is removed last
			// because it is the first anchor.
			m_Document.insertAfter(p, after, s.getLayer());
			after = p;
		}
		m_Document.remove(s);
	}

	/**
		Trims or extends s (picked as d) to end at point: a line moves the end of its picked
		segment on the far side of point from the pick; an arc keeps its piece holding the pick;
		a circle is left whole.
	*/

	protected void trimTo(DraftShape s, RuleArgDetails d, Point2d point)
	{
		if (s instanceof LineShape)
		{
			LineShape l = (LineShape)s;
			GeoMath.Line seg = l.getSegment(d.segment);
			// If the pick comes before point on the segment, the segment's end vertex moves;
			// otherwise its start moves. point may lie outside the segment, which extends it.
			boolean far = fraction(seg, d.point) < fraction(seg, point);
			l.setPoint(far ? (d.segment + 1) % l.getPointCount() : d.segment, point);
		}
		else if (s instanceof ArcShape && onArc(s, point))
		{
			LinkedList<DraftShape> pieces = cut(s, Arrays.asList(point), d.point);
			if (m_Picked >= 0) replace(s, Arrays.asList(pieces.get(m_Picked)));
		}
	}

	/**
		Trims two picked shapes to the points t1, t2 as the fillet dialog's trim settings say. Two
		adjacent segments of one polyline lose the corner between the points.
	*/

	protected void trimBoth(DraftShape s1, RuleArgDetails d1, Point2d t1, DraftShape s2, RuleArgDetails d2, Point2d t2)
	{
		FilletParametersDialog fp = m_Document.m_FilletParametersDialog;
		if (s1 == s2)
		{
			// A single shape is trimmed only when it is a polyline and both trims are set.
			if (!(s1 instanceof LineShape) || !fp.getTrimFirst() || !fp.getTrimSecond()) return;
			LineShape l = (LineShape)s1;
			int n = l.getPointCount();
			// v is the vertex the two segments share, in either pick order, or -1 if they are not
			// adjacent.
			int v = (d1.segment + 1) % n == d2.segment ? d2.segment : ((d2.segment + 1) % n == d1.segment ? d1.segment : -1);
			if (v < 0) return;
			// With the corner vertex as the pick, the piece holding the corner is dropped.
			LinkedList<DraftShape> pieces = cut(l, Arrays.asList(t1, t2), l.getPoint(v));
			if (m_Picked >= 0) pieces.remove(m_Picked);
			replace(l, pieces);
			return;
		}
		if (fp.getTrimFirst()) trimTo(s1, d1, t1);
		if (fp.getTrimSecond()) trimTo(s2, d2, t2);
	}
}
