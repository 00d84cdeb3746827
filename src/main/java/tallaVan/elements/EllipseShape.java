/*
 * Holds an ellipse as a center point plus two radius vectors measured from it. The two vectors
 * need not be perpendicular. getShape turns them into a Java2D outline by mapping a unit circle
 * through scale, shear, rotation and translation, and cacheIt strokes that outline with the line
 * style. Edits go through setHandles and transform, which bracket the change with aboutToChange
 * and hasChanged and then call shapeChanged. A static helper approximates an elliptic arc by 64
 * straight segments.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.AreaBoundaryInterface;
import tallaVan.DraftDocument;
import tallaVan.GeoMath;
import tallaVan.commands.SnapMode;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.Serializable;

// Todo: optimization: if Ma==Mb, we have a circle
public final class EllipseShape extends PrimitiveShape
		implements Serializable, AreaBoundaryInterface {
	static final long	serialVersionUID	= 1L;

	/**
	 * Approximates an elliptic arc by 64 chords. Point k is Phel + cos(k·d)·Ma + sin(k·d)·Mb,
	 * where d = Dwinkel/64. Each point comes from rotating the coefficient pair (ux, vx) by d,
	 * instead of calling cos and sin for every point. The arc always starts at Phel + Ma. With
	 * Dwinkel = 2π the step is π/32, and point 64 returns to Phel + Ma up to rounding, which
	 * closes the ellipse.
	 */
	public static GeoMath.Line[] ellipseAsLineSegments(Point2d Phel, Point2d Ma,
			Point2d Mb, double Awinkel, double Dwinkel) {
		final int N = 64;
		GeoMath.Line[] t = new GeoMath.Line[N];

		Point2d P1 = null, P2 = null;
		double ux = 1, vx = 0; // start on Ma: 1*Ma + 0*Mb
		double cs = Math.cos(Dwinkel / N), sn = Math.sin(Dwinkel / N);
		double ux2;
		// Starting at -1 gives 65 points for 64 lines. The first pass only computes the start
		// point into P1 and stores no line.
		for (int i = -1; i < N; i++) {
			P2 = Phel.add(Ma.scale(ux)).add(Mb.scale(vx)); // factors of Ma and
															// Mb

			ux2 = ux * cs - vx * sn;
			vx = ux * sn + vx * cs;
			ux = ux2;
			if (i >= 0)
				t[i] = new GeoMath.Line(P1, P2);
			P1 = P2;
		}

		return t;
	}

	public void validate(ShapeSpace space) {
		super.validate(space);
		Assert.VALIDATE(m_Center);
	}

	/**
	 * The short form is "R <length A> / <length B> <unit>". The extended form adds the center,
	 * both radii and both diameters, each diameter being twice its radius length.
	 */
	public String getInfo(DraftDocument document, boolean extended) {
		if (extended) {
			return super.getInfo(document, extended)
					+ "Center  "
					+ formatPosition(document, m_Center)
					+ "\n"
					+ "Radius A "
					+ formatLength(document, m_RadiusA.length())
					+ "\n"
					+ "Diameter A  "
					+ formatLength(document, 2.0 * m_RadiusA.length())
					+ "\n"
					+ "Radius B "
					+ formatLength(document, m_RadiusB.length())
					+ "\n"
					+ "Diameter B  "
					+ formatLength(document, 2.0 * m_RadiusB.length())
					+ "\n";
		} else {
			return "R "
					+ formatLength(document, m_RadiusA.length())
					+ " / "
					+ formatLength(document, m_RadiusB.length())
					+ " "
					+ getUnitName(document);
		}
	}

	/**
	 * Replaces the three point references with new Point2d objects built from the originals, so
	 * the clone does not share them.
	 */
	public Object clone() {
		EllipseShape c = (EllipseShape) super.clone();
		c.m_Center = new Point2d(m_Center);
		c.m_RadiusA = new Point2d(m_RadiusA);
		c.m_RadiusB = new Point2d(m_RadiusB);
		return c;
	}

	public Point2d getCenter() {
		return m_Center;
	}

	public EllipseShape(LineStyle pen) {
		super(pen);
		shapeChanged();
	}

	/**
	 * Keeps the passed points as given. pa and pb are radius vectors relative to p, not the axis
	 * tips.
	 */
	public EllipseShape(LineStyle pen, Point2d p, Point2d pa, Point2d pb) {
		super(pen);
		m_Center = p;
		m_RadiusA = pa;
		m_RadiusB = pb;
		shapeChanged();

	}

	/**
	 * The index order is the grip numbering that setHandles expects: 0 is the center, 1 and 3 are
	 * the two ends of axis A, and 2 and 4 are the two ends of axis B.
	 */
	public Point2d[] getHandles() {
		Point2d[] t = new Point2d[5];
		t[0] = m_Center;
		t[1] = m_Center.add(m_RadiusA);
		t[2] = m_Center.add(m_RadiusB);
		t[3] = m_Center.substract(m_RadiusA);
		t[4] = m_Center.substract(m_RadiusB);
		return t;
	}

	public Point2d snapToPoint(SnapMode mode, Point2d snapAt,
			CoordinateSystem cs, boolean selected) {
		Point2d[] t;
		// Candidates are converted to the user coordinate system before the one nearest snapAt is
		// picked. Any mode other than end or center throws.
		switch (mode) {
		case SNAP_TO_END:
			t = new Point2d[4];
			t[0] = cs.toUCS(m_Center.add(m_RadiusA));
			t[1] = cs.toUCS(m_Center.add(m_RadiusB));
			t[2] = cs.toUCS(m_Center.substract(m_RadiusA));
			t[3] = cs.toUCS(m_Center.substract(m_RadiusB));
			break;
		case SNAP_TO_CENTER:
			t = new Point2d[1];
			t[0] = cs.toUCS(m_Center);
			break;
		default:
			throw new RuntimeException("UNIMPLEMENTED SnapMode");
		}
		return GeoMath.findNearest(snapAt, t);
	}

	/**
	 * Grips -1 and 0 only move the center; because the radii are stored relative to it, the whole
	 * ellipse follows. Grips 3 and 4 reverse the subtraction, so dragging the opposite end still
	 * gives a vector pointing from the center toward tip 1 or tip 2. An unlisted grip changes
	 * nothing but still sends the change notifications.
	 */
	public void setHandles(Point2d[] handles, int grip) {
		aboutToChange(this);
		switch (grip) {
		case -1:
			m_Center = handles[0];
			break;
		case 0:
			m_Center = handles[0];
			break;
		case 1:
			m_RadiusA = handles[1].substract(m_Center);
			break;
		case 2:
			m_RadiusB = handles[2].substract(m_Center);
			break;
		case 3:
			m_RadiusA = m_Center.substract(handles[3]);
			break;
		case 4:
			m_RadiusB = m_Center.substract(handles[4]);
			break;
		}
		hasChanged(this);
		shapeChanged();
	}

	public Shape getShape() {
		// Unit circle scaled, sheared and rotated onto the radius vectors,
		// then moved to the center
		double al = m_RadiusA.length();
		// A zero length is replaced so that the divisions below never divide by zero.
		if (al == 0)
			al = Double.MIN_NORMAL;
		double cos = m_RadiusA.x / al;
		double sin = m_RadiusA.y / al;
		if (Double.isInfinite(cos) || Double.isNaN(cos)
				|| Double.isInfinite(sin) || Double.isNaN(sin)) {
			sin = 0;
			cos = 1;
		}
		// rot turns the x axis onto radius A. ir is its transpose, which is its inverse, and is
		// used to express radius B in A's frame.
		AffineTransform rot = new AffineTransform(cos, sin, -sin, cos, 0, 0);
		AffineTransform ir = new AffineTransform(cos, -sin, sin, cos, 0, 0);
		// inverse of standard rotation matrix

		double ra = m_RadiusA.length();
		Point2D tb = ir.transform(m_RadiusB.asPoint2D(), null);

		// In A's frame, B's y component is its distance from axis A, and x/y is the shear that
		// tilts the unit circle's top point onto B. Example: A = (2, 0) and B = (1, 1) give ra 2,
		// rb 1 and shr 1. The point (0, 1) is scaled to (0, 1) and sheared to (1, 1), which is B.
		double rb = Math.abs(tb.getY());
		double shr = tb.getX() / tb.getY();
		if (ra == 0 || Double.isInfinite(ra) || Double.isNaN(ra))
			ra = Double.MIN_NORMAL;
		if (rb == 0 || Double.isInfinite(rb) || Double.isNaN(rb))
			rb = Double.MIN_NORMAL;
		// An infinite or NaN shear (B along A) falls back to none.
		if (shr == 0 || Double.isInfinite(shr) || Double.isNaN(shr))
			shr = 0;

		Shape t = new Ellipse2D.Double(-1, -1, 2, 2);
		AffineTransform tf = new AffineTransform();
		// Each preConcatenate applies after the previous step, so points are scaled first and
		// translated last. The point (1, 0) ends up at center + A.
		tf.preConcatenate(AffineTransform.getScaleInstance(ra, rb));
		tf.preConcatenate(AffineTransform.getShearInstance(shr, 0));
		tf.preConcatenate(rot);
		tf.preConcatenate(AffineTransform.getTranslateInstance(m_Center.x,
				m_Center.y));
		GeneralPath gp = new GeneralPath();
		gp.append(t.getPathIterator(tf), false);
		return gp;
	}

	protected void cacheIt() {
		m_ShapeCache = m_LineStyle.createStrokedShape(getShape());
	}

	public String getName() {
		return "Ellipse";
	}

	// AreaBoundaryInterface
	public boolean isClosedPath() {
		return true;
	}

	public Point2d getPathEnd(int i) {
		return null;
	}// !closed

	public void addPath(GeneralPath gp, int i) {
		gp.append(getShape(), false);
	}

	public Point2d getCenter(Point2d hint) {
		return m_Center;
	}

	/**
	 * Maps the center and both axis tips, then stores each radius as its tip minus the new center.
	 * oldCenter is kept because m_Center is overwritten first. A quick transform skips only the
	 * undo notifications, not shapeChanged.
	 */
	public void transform(Transform2d tm, boolean quick) {
		if (!quick)
			aboutToChange(this);
		Point2d oldCenter = m_Center;
		m_Center = tm.transform(m_Center);
		m_RadiusA = tm.transform(oldCenter.add(m_RadiusA))
				.substract(m_Center);
		m_RadiusB = tm.transform(oldCenter.add(m_RadiusB))
				.substract(m_Center);
		shapeChanged();
		if (!quick)
			hasChanged(this);
	}

	private Point2d		m_Center	= new Point2d();
	/**
	 * The radius vectors are offsets from m_Center, not absolute points; getHandles adds them to
	 * it.
	 */
	private Point2d		m_RadiusA	= new Point2d();
	private Point2d		m_RadiusB	= new Point2d();
}
