package jApp;

import java.awt.geom.Point2D;

/**
 * A point or vector in drawing coordinates. The arithmetic returns new points and leaves this one
 * unchanged; equals compares the coordinates.
 */
public class Point2d extends Point2D.Double {
	static final long serialVersionUID = 1;

	public Point2d() {
	}

	public Point2d(double x, double y) {
		super(x, y);
	}

	public Point2d(Point2D p) {
		super(p.getX(), p.getY());
	}

	public Point2d add(Point2d p) {
		return new Point2d(x + p.x, y + p.y);
	}

	public Point2d substract(Point2d p) {
		return new Point2d(x - p.x, y - p.y);
	}

	public Point2d scale(double s) {
		return new Point2d(x * s, y * s);
	}

	/**
	 * Squared distance, cheaper than distance when only comparing lengths.
	 */
	public double distance_sqr(Point2d p) {
		return distanceSq(p);
	}

	/** The length of this point taken as a vector from the origin. */
	public double length() {
		// hypot keeps large coordinates from overflowing the intermediate squares.
		return Math.hypot(x, y);
	}

	/** A plain java.awt.geom copy of this point. */
	public Point2D asPoint2D() {
		// A Point2D.Double, not a Point2d, for code that needs the plain type.
		return new Point2D.Double(x, y);
	}
}
