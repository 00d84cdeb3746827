package jApp;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * An axis-aligned box given by its min corner (x1, y1) and max corner (x2, y2). The empty box
 * (no-argument constructor) is neutral for union.
 */
public class Rectangle2d implements Serializable {
	static final long serialVersionUID = 1;

	/**
	 * The infinite corners make min and max in union pick the other box. Example: empty union (1,
	 * 2, 3, 4) gives (1, 2, 3, 4).
	 */
	public double x1 = Double.POSITIVE_INFINITY;
	public double y1 = Double.POSITIVE_INFINITY;
	public double x2 = Double.NEGATIVE_INFINITY;
	public double y2 = Double.NEGATIVE_INFINITY;

	public Rectangle2d() {
	}

	public Rectangle2d(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public double getX() {
		return x1;
	}

	public double getY() {
		return y1;
	}

	/** 0 for the empty box. */
	public double getWidth() {
		// For the empty box x2 - x1 is negative infinity, which becomes 0 here.
		return Math.max(0, x2 - x1);
	}

	public double getHeight() {
		return Math.max(0, y2 - y1);
	}

	/** The smallest box holding both; a null r counts as empty. */
	public Rectangle2d union(Rectangle2d r) {
		if (r == null) {
			r = new Rectangle2d();
		}
		return new Rectangle2d(Math.min(x1, r.x1), Math.min(y1, r.y1), Math.max(x2, r.x2), Math.max(y2, r.y2));
	}

	/** The empty box gives an empty rectangle at the origin. */
	public Rectangle2D asRectangle2D() {
		// Reversed corners would give a negative or infinite size.
		if (x1 > x2 || y1 > y2) {
			return new Rectangle2D.Double();
		}
		return new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1);
	}
}
