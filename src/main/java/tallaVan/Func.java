package tallaVan;

import jApp.Point2d;

/**
 * Small vector and angle helpers.
 */
public final class Func {

	/** Reduces an angle to less than one turn, keeping its sign. */
	public static double modAngle(double a) {
		// Java's % keeps the dividend's sign, so -7 gives about -0.717, not a value in [0, 2π).
		return a % GeoMath.PIx2;
	}

	/** The vector from p1 to p2. */
	public static Point2d delta(Point2d p1, Point2d p2) {
		return p2.substract(p1);
	}

	public static Point2d scale(Point2d p, double s) {
		return p.scale(s);
	}

	/** p moved by the vector d. */
	public static Point2d move(Point2d p, Point2d d) {
		return p.add(d);
	}
}
