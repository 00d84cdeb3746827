/*
 * Each factory forwards to the matching Transform2d factory, so callers get a Transform2d rather
 * than a plain AffineTransform. The Point2d overloads read the point's x and y, so a null point
 * throws NullPointerException.
 */
package jApp;

/**
 * Static factories for the common Transform2d instances.
 */
public final class TransformFactory {

	private TransformFactory() {
	}

	public static Transform2d getTranslateInstance(double tx, double ty) {
		return Transform2d.getTranslateInstance(tx, ty);
	}

	public static Transform2d getTranslateInstance(Point2d p) {
		return Transform2d.getTranslateInstance(p.x, p.y);
	}

	public static Transform2d getRotateInstance(double angle) {
		return Transform2d.getRotateInstance(angle);
	}

	/** Rotation by angle around center. */
	public static Transform2d getRotateInstance(double angle, Point2d center) {
		// The angle is in radians, as in AffineTransform.setToRotation, and the center maps onto
		// itself.
		return Transform2d.getRotateInstance(angle, center.x, center.y);
	}

	public static Transform2d getRotateInstance(double angle, double x, double y) {
		return Transform2d.getRotateInstance(angle, x, y);
	}
}
