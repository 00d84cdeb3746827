package tallaVan.elements;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.AreaBoundaryInterface;
import tallaVan.DraftDocument;
import tallaVan.Func;
import tallaVan.GeoMath;
import tallaVan.commands.SnapMode;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.io.Serializable;

/**
 * Circular arc kept as center, radius, start angle and signed arc angle (radians; the point at
 * angle a is center + r * (cos a, sin a), a positive arc runs towards growing angles).
 */
public final class ArcShape extends ArrowedShape implements Serializable, AreaBoundaryInterface {
	static final long serialVersionUID = 1L;

	private Point2d m_Center = new Point2d();
	private double m_Radius;
	private double m_StartAngle;
	private double m_ArcAngle;

	public ArcShape(LineStyle lineStyle) {
		super(lineStyle);
		// Builds the cached outline and arrows for the initial empty arc.
		shapeChanged();
	}

	public void set(Point2d center, double r, double startAngle, double arcAngle) {
		// Changes follow the same order in set, setHandles and transform: aboutToChange, the new
		// values, shapeChanged, then hasChanged.
		aboutToChange(this);
		// The given point is kept, not copied. clone gives each copy its own center.
		m_Center = center;
		m_Radius = r;
		m_StartAngle = startAngle;
		m_ArcAngle = arcAngle;
		shapeChanged();
		hasChanged(this);
	}

	public Point2d getCenter() {
		return m_Center;
	}

	public double getRadius() {
		return m_Radius;
	}

	public double getAngle() {
		return m_StartAngle;
	}

	public double getArcAngle() {
		return m_ArcAngle;
	}

	private Point2d pointAt(double angle) {
		return m_Center.add(GeoMath.vector(angle, m_Radius));
	}

	private Point2d getStartPoint() {
		return pointAt(m_StartAngle);
	}

	private Point2d getEndPoint() {
		return pointAt(m_StartAngle + m_ArcAngle);
	}

	private Point2d getMidPoint() {
		return pointAt(m_StartAngle + m_ArcAngle / 2);
	}

	@Override
	public void validate(ShapeSpace space) {
		super.validate(space);
		Assert.VALIDATE(m_Center);
		Assert.VALIDATE(m_Radius);
		Assert.VALIDATE(m_StartAngle);
		Assert.VALIDATE(m_ArcAngle);
		// Radius is never negative: setHandles and transform only set it from a distance.
		Assert.ASSERT(m_Radius >= 0);
	}

	@Override
	public String getInfo(DraftDocument document, boolean verbose) {
		if (verbose) {
			return super.getInfo(document, verbose) +
					"Center  " + formatPosition(document, m_Center) + "\n" +
					"Radius  " + formatLength(document, m_Radius) + "\n" +
					"Start  " + formatAngle(document, m_StartAngle) + "\n" +
					"Arc  " + formatAngle(document, m_ArcAngle) + "\n" +
					"Length  " + formatLength(document, Math.abs(m_ArcAngle) * m_Radius) + "\n";
		}
		return "R " + formatLength(document, m_Radius) + " " + getUnitName(document);
	}

	@Override
	public Object clone() {
		ArcShape c = (ArcShape) super.clone();
		// A clone gets its own center point, so moving one arc does not move the other.
		c.m_Center = new Point2d(m_Center);
		return c;
	}

	/** Handles: 0 center, 1 start point, 2 end point, 3 middle of the arc. */
	@Override
	public Point2d[] getHandles() {
		return new Point2d[] {m_Center, getStartPoint(), getEndPoint(), getMidPoint()};
	}

	/**
	 * The center handle (or -1) moves the arc; the start and end handles move that end along the
	 * circle, keeping the other end and the direction; every rim handle also sets the radius.
	 */
	@Override
	public void setHandles(Point2d[] handles, int handle) {
		aboutToChange(this);
		switch (handle) {
		case 1:
			// The end angle is taken before the start changes, so the far end stays where it was.
			double end = m_StartAngle + m_ArcAngle;
			m_StartAngle = GeoMath.angle(m_Center, handles[1]);
			// The old sign sets the direction of the new arc. A zero arc counts as running towards
			// falling angles here.
			m_ArcAngle = Func.modAngle(GeoMath.arcAngle(m_StartAngle, end, m_ArcAngle > 0));
			m_Radius = m_Center.distance(handles[1]);
			break;
		case 2:
			m_ArcAngle = Func.modAngle(GeoMath.arcAngle(m_StartAngle, GeoMath.angle(m_Center, handles[2]), m_ArcAngle > 0));
			m_Radius = m_Center.distance(handles[2]);
			break;
		// The middle handle only changes the radius; both angles stay.
		case 3:
			m_Radius = m_Center.distance(handles[3]);
			break;
		// The center handle (index 0, or -1) moves the center only, so the whole arc moves with
		// it.
		default:
			m_Center = handles[0];
			break;
		}
		shapeChanged();
		hasChanged(this);
	}

	@Override
	public Point2d snapToPoint(SnapMode mode, Point2d snapAt, CoordinateSystem cs, boolean selected) {
		Point2d[] t;
		// Only end and center snapping are handled; other modes throw. Candidates are converted to
		// the coordinate system before the nearest one to snapAt is chosen.
		switch (mode) {
		case SNAP_TO_END:
			t = new Point2d[] {cs.toUCS(getStartPoint()), cs.toUCS(getEndPoint())};
			break;
		case SNAP_TO_CENTER:
			t = new Point2d[] {cs.toUCS(m_Center)};
			break;
		default:
			throw new RuntimeException("UNIMPLEMENTED SnapMode");
		}
		return GeoMath.findNearest(snapAt, t);
	}

	/**
	 * The radius follows the transformed start point; a mirroring transform reverses the arc's
	 * direction.
	 */
	@Override
	public void transform(Transform2d tm, boolean quick) {
		if (!quick) aboutToChange(this);
		// The start point is transformed before the center changes, because getStartPoint is
		// computed from the current center.
		Point2d start = tm.transform(getStartPoint());
		m_Center = tm.transform(m_Center);
		// The radius comes from one transformed point, so under uneven scaling the arc stays
		// circular.
		m_Radius = m_Center.distance(start);
		m_StartAngle = GeoMath.angle(m_Center, start);
		// A negative determinant means a mirror, so the arc must run the other way from its new
		// start.
		if (tm.getDeterminant() < 0) m_ArcAngle = -m_ArcAngle;
		shapeChanged();
		if (!quick) hasChanged(this);
	}

	/** Arc2D angles are in degrees and run the other way, hence the negation. */
	@Override
	public Shape getShape() {
		// Arc2D takes the circle's bounding square, whose corner lies one radius left of and above
		// the center.
		double r2 = 2 * m_Radius;
		return new Arc2D.Double(m_Center.x - m_Radius, m_Center.y - m_Radius, r2, r2,
				-Math.toDegrees(m_StartAngle), -Math.toDegrees(m_ArcAngle), Arc2D.OPEN);
	}

	/** Arrows sit at the ends, their bodies running along the arc by the arrow length. */
	@Override
	protected void cacheIt() {
		// Makes the arrow bodies point into the arc. A zero arc counts as positive here.
		double sign = (m_ArcAngle < 0) ? -1 : 1;
		if (m_Arrow1 != null) {
			Point2d p = getStartPoint();
			Point2d q = pointAt(m_StartAngle + sign * arrowAngle(m_Arrow1));
			m_Arrow1.cacheIt(p.x, p.y, q.x, q.y);
		}
		if (m_Arrow2 != null) {
			double end = m_StartAngle + m_ArcAngle;
			Point2d p = getEndPoint();
			// The second arrow's body runs back from the end point along the arc.
			Point2d q = pointAt(end - sign * arrowAngle(m_Arrow2));
			m_Arrow2.cacheIt(p.x, p.y, q.x, q.y);
		}
		m_ShapeCache = m_LineStyle.createStrokedShape(getShape());
	}

	private double arrowAngle(Arrow arrow) {
		// Arrow length turned into an angle along the arc, e.g. length 2 on radius 10 gives 0.2
		// radians. With a zero radius or zero length, a tiny fixed angle avoids dividing by zero.
		return (m_Radius > 0 && arrow.m_Length > 0) ? arrow.m_Length / m_Radius : 1e-3;
	}

	@Override
	public String getName() {
		return "Arc";
	}

	public boolean isClosedPath() {
		return false;
	}

	public Point2d getPathEnd(int end) {
		// End 1 is the start point; any other value gives the end point.
		return (end == 1) ? getStartPoint() : getEndPoint();
	}

	/** Runs from the given end to the other, joined to the path's current point. */
	public void addPath(GeneralPath gp, int end) {
		double r2 = 2 * m_Radius;
		// Walking from the end point runs the arc backwards: it starts at the end angle with the
		// sweep negated.
		double from = (end == 1) ? m_StartAngle : m_StartAngle + m_ArcAngle;
		double arc = (end == 1) ? m_ArcAngle : -m_ArcAngle;
		// With connect set to true, the arc is joined to the path's current point by a line.
		gp.append(new Arc2D.Double(m_Center.x - m_Radius, m_Center.y - m_Radius, r2, r2,
				-Math.toDegrees(from), -Math.toDegrees(arc), Arc2D.OPEN), true);
	}

	/**
	 * An arc has one center, so the hint is not used.
	 */
	public Point2d getCenter(Point2d hint) {
		return m_Center;
	}
}
