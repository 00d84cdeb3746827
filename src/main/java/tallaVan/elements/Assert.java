package tallaVan.elements;

import jApp.Point2d;

/**
 * Checks used by the shapes' validate methods: a failed check throws, so a data structure
 * verification stops at the first broken shape.
 */
public final class Assert {

	public static void ASSERT(boolean condition) {
		if (!condition) throw new IllegalStateException("Assertion failed");
	}

	/** A value must be a real number: neither NaN nor infinite. */
	public static void VALIDATE(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) throw new IllegalStateException("Invalid value " + value);
	}

	public static void VALIDATE(Point2d p) {
		ASSERT(p != null);
		VALIDATE(p.x);
		VALIDATE(p.y);
	}
}
