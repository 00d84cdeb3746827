/*
 * Represents a region bounded by a GeneralPath and filled with a FillPattern, which defaults to a
 * HatchPattern. Painting hands the path to the pattern as its clip shape, and the cached shape is
 * the path's filled Area. Snapping, handles and transforms all work on the path's coordinates.
 * Edits replace m_Path with a transformed clone rather than changing it in place. Serialization is
 * custom: writeObject and readObject store the pattern and then the path segment by segment, and
 * the two methods must keep the same order.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.GeoMath;
import tallaVan.RenderContext;
import tallaVan.commands.SnapMode;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

//! A path area filled with a pattern
public class HatchedArea extends PrimitiveShape implements Serializable {
    static final long serialVersionUID = 1L;

    public Shape getShape() {
        return m_Path;
    }

    private GeneralPath m_Path;
    private FillPattern m_Pattern;

    public void beInSpace(ShapeSpace space, Layer layer) {
        super.beInSpace(space, layer);
        m_Pattern.beInSpace(space);
    }

    public void validate(ShapeSpace space) {
        // Checks all six coordinates of each segment. A fresh array per segment leaves the slots a
        // segment does not use at zero.
        PathIterator pi = m_Path.getPathIterator(new AffineTransform());
        while (!pi.isDone()) {
            float[] t = new float[6];
            pi.currentSegment(t);
            for (int i = 0; i < t.length; i++) {
                Assert.VALIDATE(t[i]);
            }
            pi.next();
        }
    }

    public Object clone() {
        // Only the path is replaced by a copy here; the pattern reference stays as super.clone
        // left it.
        HatchedArea c = (HatchedArea) super.clone();
        c.m_Path = (GeneralPath) m_Path.clone();
        return c;
    }

    public HatchedArea() {
        super(null);
        m_Path = new GeneralPath();
        m_Pattern = new HatchPattern();
        shapeChanged();
    }

    public HatchedArea(FillPattern pattern, GeneralPath path) {
        super(null);
        m_Path = path;
        m_Pattern = pattern;
        shapeChanged();
    }

    protected void cacheIt() {
        // The cached shape is the filled region, not a stroked outline, because the area has no
        // pen.
        m_ShapeCache = new Area(m_Path);
    }

    /**
     * Stream layout: the pattern object, then the path's winding rule, then for each segment the
     * marker 1, the segment type and six floats, ending with a single 0. These are the class's
     * only two instance fields, so no default fields are written.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(m_Pattern);
        PathIterator pi = m_Path.getPathIterator(new AffineTransform());
        out.writeInt(pi.getWindingRule());
        while (!pi.isDone()) {
            float[] t = new float[6];
            int type = pi.currentSegment(t);
            out.writeInt(1);
            out.writeInt(type);
            for (int i = 0; i < t.length; i++) {
                out.writeFloat(t[i]);
            }
            pi.next();
        }
        out.writeInt(0);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        m_Pattern = (FillPattern) in.readObject();
        m_Path = new GeneralPath(in.readInt());
        while (true) {
            // A 0 marker ends the path. A segment of unrecognised type is read and skipped.
            if (in.readInt() == 0) {
                break;
            }
            int type = in.readInt();
            float[] t = new float[6];
            for (int i = 0; i < t.length; i++) {
                t[i] = in.readFloat();
            }
            switch (type) {
            case PathIterator.SEG_CLOSE:
                m_Path.closePath();
                break;
            case PathIterator.SEG_MOVETO:
                m_Path.moveTo(t[0], t[1]);
                break;
            case PathIterator.SEG_LINETO:
                m_Path.lineTo(t[0], t[1]);
                break;
            case PathIterator.SEG_QUADTO:
                m_Path.quadTo(t[0], t[1], t[2], t[3]);
                break;
            case PathIterator.SEG_CUBICTO:
                m_Path.curveTo(t[0], t[1], t[2], t[3], t[4], t[5]);
                break;
            }
        }
    }

    public void paint2(Graphics2D g2, RenderContext context) {
        m_Pattern.paint(g2, m_Path, context);
    }

    /**
     * Counts the non-close segments first to size the array, then fills it on a second pass. The
     * first coordinate pair is used, which for quadratic and cubic segments is the first control
     * point. mode and selected are ignored.
     */
    public Point2d snapToPoint(SnapMode mode, Point2d snapAt, CoordinateSystem cs, boolean selected) {
        // snap to the first point of every non-close segment
        PathIterator pi = m_Path.getPathIterator(new AffineTransform());
        float[] f = new float[6];
        int n = 0;
        while (!pi.isDone()) {
            final int type = pi.currentSegment(f);
            if (type != PathIterator.SEG_CLOSE) {
                n++;
            }
            pi.next();
        }
        Point2d[] t = new Point2d[n];
        pi = m_Path.getPathIterator(new AffineTransform());

        int i = 0;
        while (!pi.isDone()) {
            final int type = pi.currentSegment(f);
            if (type != PathIterator.SEG_CLOSE) {
                t[i] = cs.toUCS(new Point2d(f[0], f[1]));
                i++;
            }
            pi.next();
        }
        return GeoMath.findNearest(snapAt, t);
    }

    public Point2d[] getHandles() {
        // The corners come in this order: min-min, max-min, max-max, min-max of the path's bounds.
        Rectangle2D r = m_Path.getBounds2D();
        Point2d[] p = new Point2d[4];
        p[0] = new Point2d(r.getMinX(), r.getMinY());
        p[1] = new Point2d(r.getMaxX(), r.getMinY());
        p[2] = new Point2d(r.getMaxX(), r.getMaxY());
        p[3] = new Point2d(r.getMinX(), r.getMaxY());
        return p;
    }

    // Moves the whole area by the offset of the dragged handle
    public void setHandles(Point2d[] handles, int grip) {
        aboutToChange(this);
        Point2d[] t = getHandles();
        if (grip < 0) {
            grip = 0;
        }

        // The whole path moves by the dragged corner's offset. Example: corner 0 at (0, 0) dragged
        // to (3, 1) shifts every point by (3, 1).
        Point2d delta = (handles[grip]).substract(t[grip]);

        AffineTransform m = AffineTransform.getTranslateInstance(delta.x, delta.y);

        // The path is cloned before it is transformed, as in transform, so the old object stays
        // unchanged.
        m_Path = (GeneralPath) m_Path.clone();
        m_Path.transform(m);

        hasChanged(this);

        shapeChanged();
    }

    public void transform(Transform2d tm, boolean quick) {
        if (!quick) {
            aboutToChange(this);
        }
        m_Path = (GeneralPath) m_Path.clone(); // Important for undo
        m_Path.transform(tm);
        if (!quick) {
            hasChanged(this);
        }
        shapeChanged();
    }

    public Point2d getCenter(Point2d hint) {
        // Returns the midpoint of the m_MinX..m_MaxX and m_MinY..m_MaxY bounds; hint is ignored.
        return new Point2d((m_MinX + m_MaxX) / 2, (m_MinY + m_MaxY) / 2);
    }

    public Shape getOutline() {
        // Returns the live path, not a copy.
        return m_Path;
    }

    public void clearAllCaches() {
        m_Pattern.clearAllCaches();
    }

    public String getName() {
        return "Filled Area";
    }
}
