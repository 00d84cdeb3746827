/*
 * Models an elliptical arc from a center, two radius vectors that need not be perpendicular, and a
 * start angle and sweep in radians. getShape builds an axis-aligned Arc2D from the length of A and
 * B's part perpendicular to A, then shears, rotates and translates it into place. getHandles and
 * snapToPoint compute the same arc ends directly from the radius vectors. setHandles maps dragged
 * end handles back into angles with transformToEllipseSpace. Each edit is bracketed by
 * aboutToChange and hasChanged for undo, then followed by shapeChanged.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.AreaBoundaryInterface;
import tallaVan.DraftDocument;
import tallaVan.Func;
import tallaVan.GeoMath;
import tallaVan.commands.SnapMode;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.io.Serializable;

public final class EllipseArcShape extends PrimitiveShape implements Serializable, AreaBoundaryInterface {
	static final long serialVersionUID = 1L;

	private Point2d m_Center = new Point2d();
	private Point2d m_RadiusA = new Point2d();
	private Point2d m_RadiusB = new Point2d();
	/**
	 * Both angles are in radians; getShape negates them and converts them to degrees for Arc2D,
	 * and a sign change in m_ArcAngle reverses the sweep direction.
	 */
	private double m_ArcAngle;
	private double m_StartAngle;

    public void validate(ShapeSpace space) {
        super.validate(space);
	}

    public String getInfo(DraftDocument document, boolean verbose) {
        if (verbose) {
            return super.getInfo(document, verbose) +
                    "Center  " + formatPosition(document, m_Center) + "\n" +
                    "Radius A " + formatLength(document, m_RadiusA.length()) + "\n" +
                    "Diameter A  " + formatLength(document, 2 * m_RadiusA.length()) + "\n" +
                    "Radius B " + formatLength(document, m_RadiusB.length()) + "\n" +
                    "Diameter B  " + formatLength(document, 2 * m_RadiusB.length()) + "\n" +
                    "Start  " + formatAngle(document, m_StartAngle) + "\n" +
                    "Arc  " + formatAngle(document, m_ArcAngle) + "\n";
        } else {
            return "R " +
                    formatLength(document, m_RadiusA.length()) + " / " +
                    formatLength(document, m_RadiusB.length()) + " " +
                    getUnitName(document);
        }
    }

    /**
     * super.clone already drops the space reference; this also gives the copy its own Point2d
     * objects, so later edits to one shape's points do not reach the other.
     */
    public Object clone() {
		EllipseArcShape c = (EllipseArcShape) super.clone();
		c.m_Center = new Point2d(m_Center);
		c.m_RadiusA = new Point2d(m_RadiusA);
		c.m_RadiusB = new Point2d(m_RadiusB);
		return c;
	}

	public Point2d getCenter() {
		return m_Center;
	}

    public EllipseArcShape(LineStyle pen) {
		super(pen);
		shapeChanged();
	}

    /**
     * The given points are stored as references, not copied.
     */
    public EllipseArcShape(LineStyle pen, Point2d p, Point2d pa, Point2d pb, double fa, double da) {
		super(pen);
		m_Center = p;
		m_RadiusA = pa;
		m_RadiusB = pb;
		m_StartAngle = fa;
		m_ArcAngle = da;
		shapeChanged();
	}

    /**
     * The handle order is center, center+A, center+B, center-A, center-B, arc start, arc end, and
     * setHandles indexes the same way. For example, A=(2,0), B=(0,1), start 0, arc PI/2: A x B = 2
     * > 0, so b=(0,-1), and the handles are center+(2,0) and center+(0,1).
     */
    public Point2d[] getHandles(){

		// Angles are negated as in getShape, and B is turned over where its shear turns it (A x B > 0).
		final double cos1 = Math.cos(-m_StartAngle);
		final double sin1 = Math.sin(-m_StartAngle);
		final double cos2 = Math.cos(-m_StartAngle-m_ArcAngle);
		final double sin2 = Math.sin(-m_StartAngle-m_ArcAngle);
		final Point2d a = m_RadiusA;
		final Point2d b = a.x * m_RadiusB.y > a.y * m_RadiusB.x ? m_RadiusB.scale(-1) : m_RadiusB;
		return new Point2d[] {
			m_Center,
			m_Center.add(m_RadiusA),
			m_Center.add(m_RadiusB),
			m_Center.substract(m_RadiusA),
			m_Center.substract(m_RadiusB),
			m_Center.add(a.scale(cos1).add(b.scale(sin1))),
			m_Center.add(a.scale(cos2).add(b.scale(sin2))) };
	}

    /**
     * Moving the center leaves the radius vectors unchanged, so the whole arc translates. Handles
     * 3 and 4 store the negated offset so that the opposite side mirrors the drag.
     */
    public void setHandles(Point2d[] handles, int handle) {

		aboutToChange(this);
		switch(handle){
		case -1: // center modify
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
		case 5: // start angle
		// Both end handles are re-read together: the start comes from handle 5 and the sweep is
		// measured to handle 6. Passing m_ArcAngle > 0 keeps the current sweep direction.
		case 6: // start angle and arc angle
			m_StartAngle = GeoMath.angle(transformToEllipseSpace(m_Center, m_RadiusA, m_RadiusB, handles[5]));
			m_ArcAngle = Func.modAngle(GeoMath.arcAngle(
    			m_StartAngle,
					GeoMath.angle(transformToEllipseSpace(m_Center, m_RadiusA, m_RadiusB, handles[6])),
    			m_ArcAngle > 0));

            break;
		default:
			break;
        }
        hasChanged(this);
		shapeChanged();
	}

    /**
     * When quick is true, nothing is recorded for undo.
     */
    public void transform(Transform2d tm, boolean quick) {
		if(!quick)
			aboutToChange(this);
		// transform center
        final Point2d oldCenter = m_Center;
		m_Center = tm.transform(m_Center);
		// transform radius a & b
		m_RadiusA = tm.transform(oldCenter.add(m_RadiusA)).substract(m_Center);
		m_RadiusB = tm.transform(oldCenter.add(m_RadiusB)).substract(m_Center);
		// notify
		shapeChanged();
		if(!quick) {
			hasChanged(this);
		}
	}

    /**
     * Only center and end snapping are supported; any other mode throws.
     */
    public Point2d snapToPoint(SnapMode mode, Point2d snapAt, CoordinateSystem cs, boolean selected) {
		Point2d t[];
		switch(mode){
		default:
			throw new RuntimeException("UNIMPLEMENTED SnapMode");
		case SNAP_TO_CENTER:
			t = new Point2d[]{cs.toUCS(m_Center)};
			break;
		// The four axis tips and the two arc ends are candidates, computed as in getHandles, and
		// the one nearest snapAt in UCS wins.
		case SNAP_TO_END:
			final double cos1 = Math.cos(-m_StartAngle);
			final double sin1 = Math.sin(-m_StartAngle);
			final double cos2 = Math.cos(-m_StartAngle-m_ArcAngle);
			final double sin2 = Math.sin(-m_StartAngle-m_ArcAngle);
			final Point2d a = m_RadiusA;
			final Point2d b = a.x * m_RadiusB.y > a.y * m_RadiusB.x ? m_RadiusB.scale(-1) : m_RadiusB;
			t = new Point2d[]{
                    cs.toUCS(m_Center.add(m_RadiusA)),
                    cs.toUCS(m_Center.add(m_RadiusB)),
                    cs.toUCS(m_Center.substract(m_RadiusA)),
                    cs.toUCS(m_Center.substract(m_RadiusB)),
                    cs.toUCS(m_Center.add(a.scale(cos1).add(b.scale(sin1)))),
                    cs.toUCS(m_Center.add(a.scale(cos2).add(b.scale(sin2))))};
			break;
		}
		return GeoMath.findNearest(snapAt, t);
	}

    public Shape getShape() {
		// convert to shape
		double al = m_RadiusA.length();
		double cos = m_RadiusA.x / al; // cosine of the radius A direction
		double sin = m_RadiusA.y / al; // sine of the radius A direction
		// A zero-length radius A gives NaN here, so the frame falls back to the unrotated axes.
		if(Double.isInfinite(cos) || Double.isNaN(cos) || Double.isInfinite(sin) || Double.isNaN(sin)) {
			cos=1; sin=0;
		}
		AffineTransform r = new AffineTransform(cos, sin, -sin, cos, 0,0); // rotate
		AffineTransform ir = new AffineTransform(cos, -sin, sin, cos, 0,0); // inverse r
		// calculate angle between radiusA and radiusB
		double ra = m_RadiusA.length();
		// After undoing A's rotation, tb.y is B's component perpendicular to A, which is the Arc2D
		// half-height. tb.x / tb.y is the shear that leans the vertical axis onto B.
		Point2D tb = ir.transform(m_RadiusB.asPoint2D(), null); // untransform radiusB (to vertical)
		double rb = Math.abs(tb.getY());
		double shx = tb.getX() / tb.getY();
        double delta = -m_ArcAngle * 180 / Math.PI;
        double from = -m_StartAngle * 180 / Math.PI;
        Shape t = new Arc2D.Double(-ra, -rb, 2*ra, 2*rb, from, delta, Arc2D.OPEN);

        // double check that nothings == 0 or is NaN
        if (ra == 0 || Double.isInfinite(ra) || Double.isNaN(ra)) ra = Double.MIN_NORMAL;
        if (rb == 0 || Double.isInfinite(rb) || Double.isNaN(rb)) rb = Double.MIN_NORMAL;
        // When B lies along A, tb.y is 0 and the quotient is infinite or NaN, so no shear is
        // applied.
        if (shx == 0 || Double.isInfinite(shx) || Double.isNaN(shx)) shx = 0;

        AffineTransform tf = new AffineTransform();
        // Because each step is pre-concatenated, points are sheared first, then rotated, then
        // translated onto the center.
        tf.preConcatenate(AffineTransform.getShearInstance(shx, 0)); // shears manipulate both sides of the axis
        tf.preConcatenate(r); // rotate
        tf.preConcatenate(AffineTransform.getTranslateInstance(m_Center.x, m_Center.y));
        GeneralPath gp = new GeneralPath();
        gp.append(t.getPathIterator(tf), false);
        return gp;
	}

    @Override
    protected void cacheIt() {
        // The cache holds the arc outline as stroked by the line style, not the bare path.
        m_ShapeCache = m_LineStyle.createStrokedShape(getShape());
    }

    public String getName() {
		return "EllipseArc";
	}

    public boolean isClosedPath() {
		return true;
	}

    public Point2d getPathEnd(int i) {
		return null;
	}

    public void addPath(GeneralPath gp, int i) {
		// just add the shape we're going to cache
        gp.append(getShape(), false);
	}

	@Override
    public Point2d getCenter(Point2d hint) {
    	return m_Center;
    }

    /**
     * This uses the same frame as getShape, with an added scale by the two radii, and inverts it.
     * A point on the ellipse therefore lands on the unit circle, and its angle there is the
     * parameter that setHandles stores.
     */
    public static Point2d transformToEllipseSpace(final Point2d center, final Point2d radiusA, final Point2d radiusB, final Point2d x) {

		// convert to shape
		double al = radiusA.length();
		double cos = radiusA.x / al; // cosine of the radius A direction
		double sin = radiusA.y / al; // sine of the radius A direction
		AffineTransform rotatiion = new AffineTransform(cos, sin, -sin, cos, 0,0); // rotate
		AffineTransform ir = new AffineTransform(cos, -sin, sin, cos, 0,0); // inverse rotation
		// calculate angle between radiusA and radiusB
		double ra = radiusA.length();
		Point2D tb = ir.transform(radiusB.asPoint2D(), null); // untransform radiusB (to vertical)
		double rb = Math.abs(tb.getY());
		double shx = tb.getX() / tb.getY();
        AffineTransform tf = new AffineTransform();
        tf.preConcatenate(AffineTransform.getScaleInstance(ra, rb)); // remove radii
        tf.preConcatenate(AffineTransform.getShearInstance(shx, 0)); // shears manipulate both sides of the axis
        tf.preConcatenate(rotatiion); // rotate
        tf.preConcatenate(AffineTransform.getTranslateInstance(center.x, center.y));
        // If the frame cannot be inverted, the stack trace is printed and null is returned.
        try {
            return new Point2d(tf.inverseTransform(x.asPoint2D(), null));
        } catch (NoninvertibleTransformException e) {
            e.printStackTrace();
            return null;
        }
	}
}
