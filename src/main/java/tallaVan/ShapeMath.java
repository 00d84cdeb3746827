package tallaVan;

import jApp.Point2d;

import tallaVan.elements.ArcShape;
import tallaVan.elements.CircleShape;
import tallaVan.elements.DraftShape;
import tallaVan.elements.LineShape;

import java.util.LinkedList;

/**
 * Intersection points of shapes, for the intersection snaps.
 */
public final class ShapeMath {

	/**
	 * The intersection of two shapes nearest to near, or null if they have none. The segment of a
	 * polyline nearest to near counts as an endless line and an arc as its whole circle, so the
	 * shapes may also meet where they would when extended; other shapes count as their line segments.
	 */
	public static Point2d calculateIntersection(Point2d near, DraftShape a, DraftShape b) {
		LinkedList<Point2d> points = new LinkedList<Point2d>();
		for (Object x : parts(near, a)) {
			for (Object y : parts(near, b)) {
				// Only shapes that are not made endless are clipped to their segments. An endless
				// line or a whole circle counts everywhere it reaches.
				addIntersections(points, x, y, !endless(a), !endless(b));
			}
		}
		return nearest(near, points);
	}

	/**
	 * The point nearest to near where two of the segments cross, neighbouring segments (which meet at
	 * their shared vertex) excepted; null if none do.
	 */
	public static Point2d calculateIntersection(Point2d near, LinkedList<GeoMath.Line> segs) {
		LinkedList<Point2d> points = new LinkedList<Point2d>();
		GeoMath.Line[] s = segs.toArray(new GeoMath.Line[segs.size()]);
		for (int i = 0; i < s.length; i++) {
			// Starting at i + 2 skips only the immediate neighbour i + 1; every later segment is
			// tested against segment i.
			for (int j = i + 2; j < s.length; j++) {
				Point2d p = GeoMath.intersectx(s[i], s[j]);
				if (p != null) points.add(p);
			}
		}
		return nearest(near, points);
	}

	/** True for the shapes that parts() turns into one endless line or a whole circle. */
	private static boolean endless(DraftShape shape) {
		// A LineShape with one point or fewer is not endless and goes through asLineSegments.
		return (shape instanceof LineShape && ((LineShape) shape).getPointCount() > 1)
				|| shape instanceof CircleShape || shape instanceof ArcShape;
	}

	/** A shape as GeoMath lines and circles. */
	private static Object[] parts(Point2d near, DraftShape shape) {
		if (shape instanceof LineShape && endless(shape)) {
			// Only the segment nearest to near is used, so crossings on the polyline's other
			// segments are not found.
			return new Object[] {((LineShape) shape).getSegment(near)};
		}
		if (shape instanceof CircleShape) {
			return new Object[] {((CircleShape) shape).asGeoMathCircle()};
		}
		if (shape instanceof ArcShape) {
			ArcShape arc = (ArcShape) shape;
			// The arc's angular span is dropped; any point on its full circle counts.
			return new Object[] {new GeoMath.Circle(arc.getCenter().x, arc.getCenter().y, arc.getRadius())};
		}
		return shape.asLineSegments().toArray();
	}

	/** Adds the crossings of two lines or circles; a line of a bounded shape counts only as its segment. */
	private static void addIntersections(LinkedList<Point2d> points, Object x, Object y, boolean bounded1, boolean bounded2) {
		Point2d[] r;
		if (x instanceof GeoMath.Line && y instanceof GeoMath.Line) {
			r = GeoMath.intersect((GeoMath.Line) x, (GeoMath.Line) y);
		} else if (x instanceof GeoMath.Circle && y instanceof GeoMath.Circle) {
			r = GeoMath.intersect((GeoMath.Circle) x, (GeoMath.Circle) y);
		} else if (x instanceof GeoMath.Line) {
			r = GeoMath.intersect((GeoMath.Line) x, (GeoMath.Circle) y);
		} else {
			// In the mixed cases the line is always passed first; here x is the circle and y the
			// line.
			r = GeoMath.intersect((GeoMath.Line) y, (GeoMath.Circle) x);
		}
		// Null means the two do not meet.
		if (r == null) return;
		for (Point2d p : r) {
			if (bounded1 && x instanceof GeoMath.Line && !onSegment((GeoMath.Line) x, p)) continue;
			if (bounded2 && y instanceof GeoMath.Line && !onSegment((GeoMath.Line) y, p)) continue;
			points.add(p);
		}
	}

	private static boolean onSegment(GeoMath.Line l, Point2d p) {
		Point2d a = l.getP1();
		Point2d b = l.getP2();
		double len = a.distance(b);
		// p is on the segment when the two distances sum to its length within a relative 1e-7. The
		// allowance never drops below 1e-7, for short segments: a length of 100 allows 1e-5.
		return a.distance(p) + p.distance(b) <= len + Math.max(len, 1) * 1e-7;
	}

	private static Point2d nearest(Point2d near, LinkedList<Point2d> points) {
		if (points.isEmpty()) return null;
		return GeoMath.findNearest(near, points.toArray(new Point2d[points.size()]));
	}
}
