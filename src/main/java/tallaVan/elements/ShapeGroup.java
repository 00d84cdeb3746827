package tallaVan.elements;

import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.TransformFactory;
import jApp.Undoer;

import tallaVan.GeoMath;
import tallaVan.RenderContext;
import tallaVan.commands.SnapMode;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A group of shapes, possibly nested; the shape space is a tree of them. A group has no layer of
 * its own: its children keep theirs. Its origin and reference points (e.g. the measured points of a
 * dimension) move with it and are its handles.
 */
public final class ShapeGroup extends DraftShape implements Serializable, Iterable<DraftShape> {
	static final long serialVersionUID = 1L;

	private ShapeList m_Shapes = new ShapeList(this);
	private Point2d m_Origin;
	private Point2d[] m_RefPoints;

	public ShapeGroup(Point2d origin) {
		m_Origin = origin;
		m_RefPoints = new Point2d[0];
		shapeChanged();
	}

	/** The first reference point is also the origin. */
	public ShapeGroup(LinkedList<Point2d> refs) {
		m_RefPoints = refs.toArray(new Point2d[refs.size()]);
		m_Origin = refs.isEmpty() ? new Point2d() : new Point2d(m_RefPoints[0]);
		shapeChanged();
	}

	////////////////// children //////////////////////////

	public void add(DraftShape shape) {
		add(shape, false);
	}

	/** Adds the shape last (on top) or first (under the others), recorded for undo. */
	public void add(DraftShape shape, boolean first) {
		m_Shapes.add(shape, first);
		shape.moveToSpace(m_Space);
		shapeChanged();
	}

	/** Adds without undo records, for bulk imports whose shapes are already in the space. */
	public void quickAdd(DraftShape shape, boolean first) {
		m_Shapes.add(shape, (Undoer) null, first);
	}

	public void remove(DraftShape shape) {
		m_Shapes.remove(shape);
		shapeChanged();
	}

	public void insertAfter(DraftShape insert, DraftShape after) {
		m_Shapes.insertAfter(insert, after);
		insert.moveToSpace(m_Space);
		shapeChanged();
	}

	/** True if the shape is this group or lies anywhere below it. */
	public boolean contains(DraftShape shape) {
		return findContainer(this, shape) != null;
	}

	@SuppressWarnings("unchecked")
	public Iterator<DraftShape> iterator() {
		return m_Shapes.listIterator();
	}

	@Override
	public ShapeGroup findContainer(ShapeGroup container, DraftShape shape) {
		if (shape == this) return container;
		for (DraftShape s : this) {
			ShapeGroup found = s.findContainer(this, shape);
			if (found != null) return found;
		}
		return null;
	}

	/** Repairs, then verifies, everything below this group. */
	public void fixThem() {
		checkAndFixIntegrity(m_Space);
		fixSpaceRefs(m_Space);
		validate(m_Space);
	}

	////////////////// space and layers //////////////////////////

	@Override
	public void checkAndFixIntegrity(ShapeSpace space) {
		super.checkAndFixIntegrity(space);
		for (DraftShape s : this) s.checkAndFixIntegrity(space);
	}

	@Override
	public void validate(ShapeSpace space) {
		super.validate(space);
		Assert.VALIDATE(m_Origin);
		for (Point2d p : m_RefPoints) Assert.VALIDATE(p);
		for (DraftShape s : this) s.validate(space);
	}

	@Override
	public void fixSpaceRefs(ShapeSpace space) {
		super.fixSpaceRefs(space);
		for (DraftShape s : this) s.fixSpaceRefs(space);
	}

	/** The children go to the layer given, or keep theirs when it is null. */
	@Override
	public void beInSpace(ShapeSpace space, Layer layer) {
		m_Space = space;
		for (DraftShape s : this) s.beInSpace(space, layer);
	}

	@Override
	public void moveToSpace(ShapeSpace space) {
		super.moveToSpace(space);
		for (DraftShape s : this) s.moveToSpace(space);
	}

	@Override
	public void beInLayer(Layer layer) {
		for (DraftShape s : this) s.beInLayer(layer);
	}

	@Override
	public void moveToLayer(Layer layer) {
		for (DraftShape s : this) s.moveToLayer(layer);
	}

	@Override
	public void changeLayer(Layer oldlayer, Layer newlayer) {
		for (DraftShape s : this) s.changeLayer(oldlayer, newlayer);
	}

	@Override
	public void clearAllCaches() {
		super.clearAllCaches();
		for (DraftShape s : this) s.clearAllCaches();
	}

	////////////////// geometry //////////////////////////

	/** Union of the children's extents; an empty group is its origin. */
	@Override
	public Rectangle2d getExtents(Transform2d tform) {
		double x1 = Double.POSITIVE_INFINITY, y1 = Double.POSITIVE_INFINITY;
		double x2 = Double.NEGATIVE_INFINITY, y2 = Double.NEGATIVE_INFINITY;
		for (DraftShape s : this) {
			Rectangle2d r = s.getExtents(tform);
			x1 = Math.min(x1, r.x1);
			y1 = Math.min(y1, r.y1);
			x2 = Math.max(x2, r.x2);
			y2 = Math.max(y2, r.y2);
		}
		if (x1 > x2) {
			Point2d o = tform.transform(m_Origin);
			return new Rectangle2d(o.x, o.y, o.x, o.y);
		}
		return new Rectangle2d(x1, y1, x2, y2);
	}

	@Override
	protected void shapeChanged() {
		super.shapeChanged();
		Rectangle2d r = getExtents(new Transform2d());
		m_MinX = r.x1;
		m_MinY = r.y1;
		m_MaxX = r.x2;
		m_MaxY = r.y2;
	}

	/** Children may have been edited on their own, so the extents are brought up to date first. */
	@Override
	public boolean intersectsExtents(Rectangle2d r) {
		shapeChanged();
		return super.intersectsExtents(r);
	}

	@Override
	public LinkedList<GeoMath.Line> asLineSegments() {
		LinkedList<GeoMath.Line> lst = new LinkedList<GeoMath.Line>();
		for (DraftShape s : this) lst.addAll(s.asLineSegments());
		return lst;
	}

	@Override
	public Shape getOutline() {
		GeneralPath p = new GeneralPath();
		for (DraftShape s : this) {
			Shape o = s.getOutline();
			if (o != null) p.append(o, false);
		}
		return p;
	}

	@Override
	public void transform(Transform2d tform, boolean quick) {
		if (!quick) aboutToChange(this);
		for (DraftShape s : this) s.transform(tform, quick);
		m_Origin = tform.transform(m_Origin);
		Point2d[] t = new Point2d[m_RefPoints.length];
		for (int i = 0; i < t.length; i++) t[i] = tform.transform(m_RefPoints[i]);
		m_RefPoints = t;
		shapeChanged();
		if (!quick) hasChanged(this);
	}

	/** Handle 0 is the origin, the others are the reference points. */
	@Override
	public Point2d[] getHandles() {
		Point2d[] t = new Point2d[m_RefPoints.length + 1];
		t[0] = m_Origin;
		System.arraycopy(m_RefPoints, 0, t, 1, m_RefPoints.length);
		return t;
	}

	/** Dragging any handle moves the whole group. */
	@Override
	public void setHandles(Point2d[] handles, int handle) {
		int i = Math.max(handle, 0);
		Point2d d = handles[i].substract(getHandles()[i]);
		transform(TransformFactory.getTranslateInstance(d.x, d.y), false);
	}

	/** The nearest snap point of any child, or for end snapping also of a reference point. */
	@Override
	public Point2d snapToPoint(SnapMode mode, Point2d snapAt, CoordinateSystem cs, boolean selected) {
		LinkedList<Point2d> t = new LinkedList<Point2d>();
		for (DraftShape s : this) {
			Point2d p = s.snapToPoint(mode, snapAt, cs, selected);
			if (p != snapAt) t.add(p);
		}
		if (mode == SnapMode.SNAP_TO_END) {
			for (Point2d p : m_RefPoints) t.add(cs.toUCS(p));
		}
		return GeoMath.findNearest(snapAt, t.toArray(new Point2d[t.size()]));
	}

	////////////////// drawing and output //////////////////////////

	/** Each child is drawn as a shape of its own, with its layer's visibility. */
	@Override
	protected void paint2(Graphics2D g2, RenderContext hints) {
		for (DraftShape s : this) s.paint(g2, hints, null);
	}

	@Override
	public void writeXMLoutput(PrintWriter out, String tab) {
		String tab2 = tab + "   ";
		out.print(tab + "<group");
		super.writeXMLoutput(out, tab);
		out.println(">");
		writeXMLoutput_Point2d(out, tab2, "origin", m_Origin);
		for (Point2d p : m_RefPoints) writeXMLoutput_Point2d(out, tab2, "ref", p);
		for (DraftShape s : this) {
			if (s instanceof ShapeGroup) {
				s.writeXMLoutput(out, tab2);
			} else {
				out.print(tab2 + "<shape type='" + s.getName() + "'");
				s.writeXMLoutput(out, tab2);
				out.println("/>");
			}
		}
		out.println(tab + "</group>");
	}

	@Override
	public Object clone() {
		ShapeGroup c = (ShapeGroup) super.clone();
		c.m_Shapes = m_Shapes.clone(c);
		c.m_Origin = new Point2d(m_Origin);
		c.m_RefPoints = new Point2d[m_RefPoints.length];
		for (int i = 0; i < m_RefPoints.length; i++) c.m_RefPoints[i] = new Point2d(m_RefPoints[i]);
		return c;
	}

	@Override
	public String getName() {
		return "Group";
	}
}
