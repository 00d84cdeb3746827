package tallaVan.elements;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.ColoredImage;
import tallaVan.DraftDocument;
import tallaVan.GeoMath;
import tallaVan.RenderContext;
import tallaVan.commands.SnapMode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.io.Serializable;

/**
 * A reference point drawn as a small cross of fixed screen size. It has no line style. Temporary
 * marks are construction aids that the guide dialog can delete all at once.
 */
public final class ReferenceMark extends PrimitiveShape implements Serializable {
	static final long serialVersionUID = 1L;

	/** Half the size of the cross, in pixels. */
	private static final double SIZE = 4;

	private Point2d m_Point;
	private boolean m_Temp;

	public ReferenceMark(Point2d p, boolean temp) {
		super(null);
		m_Point = p;
		m_Temp = temp;
		shapeChanged();
	}

	public Point2d getPoint() {
		return m_Point;
	}

	public boolean isTemp() {
		return m_Temp;
	}

	/** Only the point is checked: a mark has no line style to validate. */
	@Override
	public void validate(ShapeSpace space) {
		Assert.VALIDATE(m_Point);
	}

	@Override
	public String getInfo(DraftDocument document, boolean verbose) {
		if (verbose) return super.getInfo(document, verbose) + "Position  " + formatPosition(document, m_Point) + "\n";
		return formatPosition(document, m_Point);
	}

	@Override
	public Object clone() {
		ReferenceMark c = (ReferenceMark) super.clone();
		c.m_Point = new Point2d(m_Point);
		return c;
	}

	/** A point cannot be reduced to lines. */
	@Override
	public boolean canExplode() {
		return false;
	}

	@Override
	public Point2d[] getHandles() {
		return new Point2d[] {m_Point};
	}

	@Override
	public void setHandles(Point2d[] handles, int handle) {
		aboutToChange(this);
		m_Point = handles[Math.max(handle, 0)];
		shapeChanged();
		hasChanged(this);
	}

	@Override
	public Point2d snapToPoint(SnapMode mode, Point2d snapAt, CoordinateSystem cs, boolean selected) {
		return GeoMath.findNearest(snapAt, new Point2d[] {cs.toUCS(m_Point)});
	}

	@Override
	public void transform(Transform2d tm, boolean quick) {
		if (!quick) aboutToChange(this);
		m_Point = tm.transform(m_Point);
		shapeChanged();
		if (!quick) hasChanged(this);
	}

	/** The geometry of a mark is its point. */
	@Override
	public Shape getShape() {
		return new Line2D.Double(m_Point.x, m_Point.y, m_Point.x, m_Point.y);
	}

	@Override
	protected void cacheIt() {
		m_ShapeCache = getShape();
	}

	/** Draws the cross with a hairline, scaled so that it keeps its screen size at every zoom. */
	@Override
	protected void paint2(Graphics2D g2, RenderContext hints) {
		if (hints.m_Printing && !m_Printable) return;
		Color c = hints.m_Active ? hints.m_Color : Color.lightGray;
		double scale = Math.sqrt(Math.abs(g2.getTransform().getDeterminant()));
		double d = (scale > 0) ? SIZE / scale : SIZE;
		g2.setColor(c != null ? c : ColoredImage.getForeground());
		g2.setStroke(new BasicStroke(0f));
		g2.draw(new Line2D.Double(m_Point.x - d, m_Point.y, m_Point.x + d, m_Point.y));
		g2.draw(new Line2D.Double(m_Point.x, m_Point.y - d, m_Point.x, m_Point.y + d));
	}

	@Override
	public String getName() {
		return "Reference Mark";
	}
}
