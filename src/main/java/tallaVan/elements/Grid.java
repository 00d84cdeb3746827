/*
 * Describes a named dot grid whose frame is rotated by m_Rotation and placed at m_Origin. The grid
 * is used both to draw dots over the visible part of a view and to snap points. paint and snap
 * build the same grid-to-world transform. paint works in grid coordinates to find which dots are
 * on screen, then draws them in device pixels. snap rounds in grid coordinates and maps the result
 * back. The fields are public and are read directly at each call.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.DraftView;
import tallaVan.GeoMath;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

//! A rotated point grid used for display and snapping
public final class Grid implements Serializable, Cloneable {
	static final long serialVersionUID = 1L;

	public static final int NORMAL = 0;
	public static final int ISO_LEFT = 1;
	public static final int ISO_RIGHT = 2;
	public static final int ISO_TOP = 3;

	public String m_Name = "New Grid";
	public Color m_Color = Color.red;
	public Point2d m_Origin = new Point2d(0, 0);
	public double m_Rotation = 0;
	public double m_Spacing = 2;
	/**
	 * Only every m_Ticks-th spacing is painted, while snap uses m_Spacing itself.
	 */
	public int m_Ticks = 5;
	public int m_Kind = NORMAL;
	public boolean m_Visible = true;

	public void setOrigin(Point2d origin, double rot) {
		m_Origin = origin;
		m_Rotation = rot;
	}

	public Grid() {
	}

	public Color getColor() {
		return m_Color;
	}

	public String toString() {
		return m_Name;
	}

	public Grid(String name, int kind, Point2d origin, double rotation,
			double minstep, int level, Color color) {
		this(name, kind, origin, rotation, minstep, level, color, true);
	}

	public Grid(String name, int kind, Point2d origin, double rotation,
			double minstep, int level, Color color, boolean visible) {
		m_Name = name;
		m_Color = color;
		m_Origin = origin;
		m_Rotation = rotation;
		m_Spacing = minstep;
		m_Ticks = level;
		m_Kind = kind;
		m_Visible = visible;
	}

	/**
	 * This is a shallow copy: the clone shares the original's origin point and color object. The
	 * class is Cloneable, so the null branch is not reached.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * A grid point is rotated by m_Rotation about the grid origin, then moved to m_Origin, which
	 * gives world coordinates.
	 */
	private Transform2d getGridTransform() {
		Transform2d tm = TransformFactory.getRotateInstance(m_Rotation);
		tm.preConcatenate(TransformFactory.getTranslateInstance(m_Origin.x,
				m_Origin.y));
		return tm;
	}

	public void paint(Graphics2D g2, DraftView view) {
		if (!m_Visible)
			return;

		AffineTransform tm = getGridTransform(); // [Grid->World]
		AffineTransform itm = GeoMath.invert(tm); // [World->Grid]

		// determine the visible rectangle in grid space
		// VCS is on screen
		// World is the real drawing [W]
		AffineTransform ivm = view.getInverseViewTransform();// [VCS->World]
		// The view's pixel rectangle is taken to world coordinates and then to grid coordinates.
		// Each step uses the bounding box of the transformed rectangle, so the result covers the
		// view even when the grid is rotated.
		Dimension vs = view.getSize();// VCS size
		Rectangle2D vr = new Rectangle2D.Double(0, 0, vs.width, vs.height); // VCS
																			// rect
		Rectangle2D ur = GeoMath.getExtents(vr, ivm);// transformed
														// VCS->World=UCS
		Rectangle2D gr = GeoMath.getExtents(ur, itm);// World->Grid

		double delta = m_Spacing * m_Ticks; // spacing between drawn dots
		// The bounds are widened outward to whole multiples of delta. Example: spacing 2 and ticks
		// 5 give delta 10. Grid x from -13 to 27 becomes -20 to 30, which is five gaps and, after
		// the increment below, six columns.
		double left = Math.floor(gr.getMinX() / delta) * delta;
		double right = Math.ceil(gr.getMaxX() / delta) * delta;
		double bottom = Math.floor(gr.getMinY() / delta) * delta;
		double top = Math.ceil(gr.getMaxY() / delta) * delta;

		// draw grid
		AffineTransform t = g2.getTransform();
		g2.transform(tm); // forward transformation

		AffineTransform pt = g2.getTransform();
		// The combined grid-to-device transform is captured first. The graphics transform is then
		// cleared, so dots are drawn as single device pixels at any zoom.
		g2.setTransform(new AffineTransform());

		// device positions of the first dot and one step along each axis
		Point2D P1 = pt.transform(new Point2D.Double(left, bottom), null);
		Point2D P2 = pt.transform(new Point2D.Double(left + delta, bottom),
				null); // step
						// to
						// right
		Point2D P3 = pt.transform(new Point2D.Double(left, bottom + delta),
				null); // step
						// to
						// top

		double x, y, dx, dy, dx1, dy1, x1, y1;
		x = x1 = P1.getX();
		y = y1 = P1.getY();
		dx = P2.getX() - x;
		dy = P2.getY() - y;
		dx1 = P3.getX() - x;
		dy1 = P3.getY() - y;
		int xn = (int) ((right - left) / delta);
		int yn = (int) ((top - bottom) / delta);
		// thin out dots closer than 16 pixels
		while (Math.sqrt(dx * dx + dy * dy) < 16) {
			// Only the step along the grid's x axis is measured. Both steps double together and
			// the counts halve, so the drawn span stays roughly the same.
			dx *= 2;
			dy *= 2;
			dx1 *= 2;
			dy1 *= 2;
			xn /= 2;
			yn /= 2;
		}

		xn++;
		yn++; // include the last row and column
		g2.setColor(m_Color);
		// Each row starts at the previous row's start plus the vertical step. Within a row the
		// horizontal step is added for each dot, and coordinates are truncated to whole pixels.
		for (int iy = 0; iy < yn; iy++) {
			x = x1;
			y = y1;
			x1 += dx1;
			y1 += dy1;
			for (int ix = 0; ix < xn; ix++) {
				g2.fillRect((int) x, (int) y, 1, 1);
				x += dx;
				y += dy;
			}
		}

		// Restores the transform saved before drawing; the color set above is left in place.
		g2.setTransform(t);
	}

	/**
	 * Returns p unchanged when the grid is hidden. Otherwise each grid coordinate is rounded to
	 * the nearest multiple of m_Spacing, with halves rounding up. With spacing 2, 2.9 goes to 2,
	 * while 3.0 and 3.1 both go to 4.
	 */
	public Point2d snap(Point2d p) {
		if (!m_Visible)
			return p;
		Transform2d tm = getGridTransform();
		Transform2d itm = tm.getInverse();
		Point2d t = itm.transform(p, null);
		double roundup = 0.5 * m_Spacing;
		Point2d t1 = new Point2d(Math.floor((t.x + roundup) / m_Spacing)
				* m_Spacing, Math.floor((t.y + roundup) / m_Spacing)
				* m_Spacing);
		return tm.transform(t1, null);
	}

	public String getName() {
		return m_Name;
	}
}
