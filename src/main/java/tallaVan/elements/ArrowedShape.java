package tallaVan.elements;

import tallaVan.RenderContext;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * A line-like shape that may end in an arrow head or a dash at either end. Subclasses place the
 * arrows in their cacheIt(); this class draws them and counts them in the bounds.
 */
public abstract class ArrowedShape extends PrimitiveShape implements Serializable {
	static final long serialVersionUID = 1L;

	protected Arrow m_Arrow1;
	protected Arrow m_Arrow2;

	protected ArrowedShape(LineStyle lineStyle) {
		super(lineStyle);
	}

	public Arrow getArrow1() {
		return m_Arrow1;
	}

	public Arrow getArrow2() {
		return m_Arrow2;
	}

	public void setArrow1(Arrow arrow) {
		aboutToChange(this);
		m_Arrow1 = arrow;
		shapeChanged();
		hasChanged(this);
	}

	public void setArrow2(Arrow arrow) {
		aboutToChange(this);
		m_Arrow2 = arrow;
		shapeChanged();
		hasChanged(this);
	}

	@Override
	protected void shapeChanged() {
		super.shapeChanged();
		addToBounds(m_Arrow1);
		addToBounds(m_Arrow2);
	}

	private void addToBounds(Arrow arrow) {
		if (arrow == null || arrow.m_Shape == null) return;
		Rectangle2D r = arrow.m_Shape.getBounds2D();
		m_MinX = Math.min(m_MinX, r.getMinX());
		m_MinY = Math.min(m_MinY, r.getMinY());
		m_MaxX = Math.max(m_MaxX, r.getMaxX());
		m_MaxY = Math.max(m_MaxY, r.getMaxY());
	}

	/** Draws the line, then the arrows in the colour and stroke the line was drawn with. */
	@Override
	protected void paint2(Graphics2D g2, RenderContext hints) {
		super.paint2(g2, hints);
		if (hints.m_Printing && !m_Printable) return;
		if (m_Arrow1 != null) m_Arrow1.paint(g2);
		if (m_Arrow2 != null) m_Arrow2.paint(g2);
	}

	@Override
	public Object clone() {
		ArrowedShape c = (ArrowedShape) super.clone();
		if (m_Arrow1 != null) c.m_Arrow1 = (Arrow) m_Arrow1.clone();
		if (m_Arrow2 != null) c.m_Arrow2 = (Arrow) m_Arrow2.clone();
		return c;
	}

	/** A filled triangular arrow head of the given length and width. */
	public static class Arrow implements Serializable, Cloneable {
		static final long serialVersionUID = 1L;

		public double m_Length;
		public double m_HalfWidth;
		protected transient Shape m_Shape;

		public Arrow(double length, double width) {
			m_Length = length;
			m_HalfWidth = width / 2;
		}

		/** Places the arrow with its tip at x1,y1 and its body pointing towards x2,y2. */
		public void cacheIt(double x1, double y1, double x2, double y2) {
			double dx = x2 - x1;
			double dy = y2 - y1;
			double l = Math.sqrt(dx * dx + dy * dy);
			if (l != 0.0) {
				dx /= l;
				dy /= l;
			}
			double bx = x1 + dx * m_Length;
			double by = y1 + dy * m_Length;
			GeneralPath p = new GeneralPath();
			p.moveTo((float) x1, (float) y1);
			p.lineTo((float) (bx - dy * m_HalfWidth), (float) (by + dx * m_HalfWidth));
			p.lineTo((float) (bx + dy * m_HalfWidth), (float) (by - dx * m_HalfWidth));
			p.closePath();
			m_Shape = p;
		}

		protected void paint(Graphics2D g2) {
			if (m_Shape != null) g2.fill(m_Shape);
		}

		@Override
		public Object clone() {
			try {
				Arrow c = (Arrow) super.clone();
				c.m_Shape = null;
				return c;
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
	}

	/** A tick of the given size drawn across the line end at 45 degrees, in the line's stroke. */
	public static class Dash extends Arrow {
		static final long serialVersionUID = 1L;

		public Dash(double size, double w) {
			super(size, w);
		}

		@Override
		public void cacheIt(double x1, double y1, double x2, double y2) {
			double dx = x2 - x1;
			double dy = y2 - y1;
			double l = Math.sqrt(dx * dx + dy * dy);
			double s = (l != 0.0) ? m_Length / (2 * l * Math.sqrt(2)) : 0;
			double vx = (dx - dy) * s;
			double vy = (dx + dy) * s;
			m_Shape = new Line2D.Double(x1 - vx, y1 - vy, x1 + vx, y1 + vy);
		}

		@Override
		protected void paint(Graphics2D g2) {
			if (m_Shape != null) g2.draw(m_Shape);
		}
	}
}
