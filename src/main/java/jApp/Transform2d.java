package jApp;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

/**
 * An AffineTransform that maps Point2d to Point2d. Its static factories hide those of
 * AffineTransform so that they return Transform2d instances.
 */
public class Transform2d extends AffineTransform {
	static final long serialVersionUID = 1;

	public Transform2d() {
	}

	public Transform2d(AffineTransform tx) {
		super(tx);
	}

	/**
	 * These hide AffineTransform's factories only when called through Transform2d. Calling
	 * AffineTransform.getTranslateInstance still gives a plain AffineTransform.
	 */
	public static Transform2d getTranslateInstance(double tx, double ty) {
		Transform2d t = new Transform2d();
		t.setToTranslation(tx, ty);
		return t;
	}

	public static Transform2d getRotateInstance(double theta) {
		Transform2d t = new Transform2d();
		t.setToRotation(theta);
		return t;
	}

	public static Transform2d getRotateInstance(double theta, double anchorx, double anchory) {
		Transform2d t = new Transform2d();
		t.setToRotation(theta, anchorx, anchory);
		return t;
	}

	public static Transform2d getScaleInstance(double sx, double sy) {
		Transform2d t = new Transform2d();
		t.setToScale(sx, sy);
		return t;
	}

	/**
	 * @throws IllegalStateException if the matrix is singular
	 */
	public Transform2d getInverse() {
		try {
			// createInverse returns a plain AffineTransform, which is copied into a Transform2d.
			return new Transform2d(createInverse());
		} catch (NoninvertibleTransformException e) {
			// The checked exception becomes an unchecked one, with the original kept as its cause.
			throw new IllegalStateException(e);
		}
	}

	public Point2d transform(Point2d src) {
		return transform(src, null);
	}

	/** Transforms src into dst, or into a new point when dst is null, and returns it. */
	public Point2d transform(Point2d src, Point2d dst) {
		if (dst == null) {
			// A dst of our own keeps the result a Point2d; AffineTransform would create a point of
			// its own type. src and dst may be the same point.
			dst = new Point2d();
		}
		super.transform(src, dst);
		return dst;
	}
}
