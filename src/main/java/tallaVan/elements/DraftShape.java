package tallaVan.elements;

import jApp.Document;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Selectable;
import jApp.Transform2d;
import jApp.UndoableInterface;
import jApp.Undoer;
import jApp.Unit;

import tallaVan.ColoredImage;
import tallaVan.DraftDocument;
import tallaVan.GeoMath;
import tallaVan.RenderContext;
import tallaVan.commands.SnapMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.JPopupMenu;

/** 
 * <p> The base class for all drawable objects in the document model</p>
 * <p> DraftShapes can accept mouse events and interact with the document</p>
 */
public abstract class DraftShape implements UndoableInterface, Cloneable, Serializable, Selectable {

    static final long serialVersionUID = 1L;

    private boolean m_Selected;

    protected double m_MinX;
    protected double m_MinY;
    protected double m_MaxX;
    protected double m_MaxY;
    protected Layer m_Layer;
    protected ShapeSpace m_Space;


    //////////////////// debugging interface /////////////////////////////

    // debugging text to display on drawing only
    private static transient String m_DebugData;

    public void setDebugData(String m_DebugData) {
    }

    public String getDebugData() {
        return m_DebugData;
    }


    ////////////////// space interface //////////////////////////

    // move this shape to a new layer
    public void moveToLayer(Layer layer) {
        // Wrapped in undo hooks, unlike setLayer and beInLayer, which change the layer without a
        // record.
        aboutToChange(this);
        m_Layer = layer;
        hasChanged(this);
    }

    // move this shape to a new layer space
    public void moveToSpace(ShapeSpace space) {
        m_Space = space;
    }

    // change shape from one layer to another
    public void changeLayer(Layer oldlayer, Layer newlayer) {
        // A null oldlayer moves the shape regardless of its current layer.
        if (m_Layer == oldlayer || oldlayer == null) {
            aboutToChange(this);
            m_Layer = newlayer;
            hasChanged(this);
        }
    }

    // get the space this shape is a member of
    public ShapeSpace getSpace() {
        return m_Space;
    }

    // recursively find the groupShape that contains search
    public ShapeGroup findContainer(ShapeGroup container, DraftShape shape) {
        return (shape == this) ? container : null;
    }


    // convert geometry to line segments
    public LinkedList<GeoMath.Line> asLineSegments() {
        return new LinkedList<GeoMath.Line>();
    }

    public void checkAndFixIntegrity(ShapeSpace space) {

        // Repairs in order: space first, because the layer checks below query m_Space.
        if (m_Space != space) {
            System.out.println("Integrity (1) " + this + ".m_Space was " + m_Space + " fixed to " + space);
            m_Space = space;
        }

        // Groups must have no layer; every other shape must have a layer that its space contains.
        if (this instanceof ShapeGroup) {
            if (m_Layer != null) {
                System.out.println("Integrity (2) " + this + ".m_Layer was " + m_Layer + " fixed to " + null);
                m_Layer = null;
            }
        } else if (!m_Space.contains(m_Layer)) {
            if (m_Layer != null) {
                m_Space.addLayer(m_Layer);
                System.out.println("Integrity (3) " + this + ".m_Layer was not in m_Space, fixed by inserting layer to space");
            } else {
                String laf = "lost & found";
                // A shape with no layer goes to the "lost & found" layer, created when the space
                // lacks it.
                m_Layer = space.getLayer(laf);
                if (m_Layer == null) {
                    m_Layer = new Layer(laf, m_Space);
                }
                System.out.println("Integrity (4) " + this + ".m_Layer was null, fixed to " + m_Layer);
            }
        }

        Double.isNaN(m_MinX);
    }

    public void validate(ShapeSpace space) {

        Assert.VALIDATE(m_MinX);
        Assert.VALIDATE(m_MinY);
        Assert.VALIDATE(m_MaxX);
        Assert.VALIDATE(m_MaxY);

        // Mirrors checkAndFixIntegrity: only groups may lack a layer, and every shape must share
        // the root space passed in.
        if (!(this instanceof ShapeGroup)) {
            Assert.ASSERT(m_Layer != null);
        }
        Assert.ASSERT(m_Space != null);
        if (m_Layer != null && m_Space != null) {
            Assert.ASSERT(m_Space.contains(m_Layer));
        }
        if (m_Space != null) {
            Assert.ASSERT(m_Space.getRootGroup() != null);
            Assert.ASSERT(m_Space.getRootGroup().contains(this));
            Assert.ASSERT(m_Space == space); // all shapes must be at the same root
        }
    }

    public void fixSpaceRefs(ShapeSpace space) {
        if (space != m_Space) {
            System.out.println("fixing space ref, was " + m_Space + " now " + space);
            m_Space = space;
        }
    }

    // output serialize
    public void writeXMLoutput_Point2d(PrintWriter out, String tab, String name, Point2d p) {
        out.print(tab + "<" + name);
        out.print(" x='" + p.x + "'");
        out.print(" y='" + p.y + "'");
        out.println("/>");
    }

    public void writeXMLoutput_double(PrintWriter out, String tab, String name, double value) {
        out.print(tab + "<" + name);
        out.print(" value='" + value + "'");
        out.println("/>");
    }

    public void writeXMLoutput(PrintWriter out, String tab) {
        if (m_Layer != null) {
            out.print(" layer='" + LineStyle.xmlEscaped(m_Layer.getName()) + "'");
        }
    }

    ////////// informational interface /////////////////////////////

    // get a command line info description
    public String getInfo(DraftDocument document, boolean verbose) {
        String layer = "";
        if (m_Layer != null && verbose) {
            layer = "Layer " + m_Layer.getName() + "\n";
        }
        // Debug text, when set, is shown first; the layer line appears only in verbose mode.
        return ((m_DebugData == null ? "" : m_DebugData + "\n") +
                "Shape " + getName() + "\n" +
                layer);
    }

    protected static String formatAngle(DraftDocument document, double x) {
        Unit unit = Unit.DEG;
        // Angles are taken as radians and shown in degrees with the display format.
        double l = unit.convertTo(x);
        String formatString = document.m_PreferencesDialog.getDisplayFormat().stringValue();
        DecimalFormat format = new DecimalFormat(formatString);
        return format.format(l) + Unit.DEG.getName();
    }

    protected static String formatLength(DraftDocument document, double x) {
        CoordinateSystem ucs = document.getCoordinateSystem();
        Unit unit = ucs.getWorldUnit();
        // Lengths are divided by the coordinate system scale before unit conversion; e.g. 50 at
        // scale 2 yields 25 world units before conversion.
        double l = unit.convertTo(x / ucs.getScale());
        String formatString = document.m_PreferencesDialog.getDisplayFormat().stringValue();
        DecimalFormat format = new DecimalFormat(formatString);
        return format.format(l);
    }

    static String getUnitName(DraftDocument document) {
        CoordinateSystem ucs = document.getCoordinateSystem();
        Unit unit = ucs.getWorldUnit();
        return unit.getName();
    }

    public static String formatPosition(DraftDocument document, Point2d x) {
        CoordinateSystem ucs = document.getCoordinateSystem();
        ucs.getWorldUnit();
        // Positions are converted to UCS before formatting, x and y separated by four spaces.
        Point2d p = ucs.toUCS(x);
        String formatString = document.m_PreferencesDialog.getDisplayFormat().stringValue();
        DecimalFormat format = new DecimalFormat(formatString);
        return format.format(p.x) + "    " + format.format(p.y);
    }


    //////////////////// undo/drawOn interface //////////////////////

    // get the undoer
    public final Undoer getUndoer() {
        // Returns null for a shape with no space, such as a fresh clone.
        return (m_Space != null) ? m_Space.getUndoer() : null;
    }

    public void beInSpace(ShapeSpace space, Layer layer) {
        m_Space = space;
        // A null layer argument keeps the shape on the space's matching layer for its current
        // m_Layer.
        beInLayer((layer != null) ? layer : m_Space.getLayer(m_Layer));
    }

    public final boolean isVisible() {
        // A shape with no layer counts as visible.
        return !(m_Layer != null && !m_Layer.m_Visible);
    }

    public Layer getLayer() {
        return m_Layer;
    }

    public void beInLayer(Layer _layer) {
        m_Layer = _layer;

        // if the layer we're being added is not visible, make it visible
        if (m_Layer != null) {
            // Adding a shape to a hidden layer makes the whole layer visible.
            if (!m_Layer.isVisible()) {
                m_Layer.setVisible(true);
            }
        }
    }

    // change the _layer we are in
    public void setLayer(Layer _layer) {
        m_Layer = _layer;
    }

    public void stateRestored() {
        shapeChanged();
    }

    public interface Visitor {
        boolean visit(DraftShape shape);
    }


    //////////////////// undo/redo interface //////////////////////

    // an object wishes to change itself
    public void aboutToChange(Object object) {
        // Both hooks do nothing without a space or undoer, so edits to detached shapes are not
        // recorded.
        if (m_Space != null) { // when undo/redo the shape wont have a space ref
            Undoer undoer = m_Space.getUndoer();
            if (undoer != null) undoer.aboutToChange(object);
        }
    }

    // an object has changed
    public void hasChanged(Object object) {
        if (m_Space != null) { // when undo/redo the shape wont have a space ref
            Undoer undoer = m_Space.getUndoer();
            if (undoer != null) undoer.hasChanged(object);
        }
    }

    public void popuplateRightClickMenu(DraftDocument document, JPopupMenu menu, Hashtable menuitems) {
        // override me
    }

    public boolean canExplode() {
        return false;
    }

    public void explode(DraftDocument d) {
        // nothing
    }

    ///////////////////////////// bounding box interface //////////////////////////

    ///////////////////////////// selector interface //////////////////////////

    // returns true if the extents of this shape overlap r, or if r is null
    public boolean intersectsExtents(Rectangle2d r) {
        // Extents are half-open on the low side of r: a shape touching r.x1 at its max edge is
        // excluded, one touching r.x2 at its min edge is included. A null r matches every shape.
        return (r == null ||
                (m_MinX <= r.x2 && r.x1 < m_MaxX && m_MinY <= r.y2 && r.y1 < m_MaxY));
    }

    // inform a shape that its geometry has changed
    protected void shapeChanged() {
        // override me
    }

    public final boolean isSelected() {
        return m_Selected;
    }

    public final void select(boolean select) {
        m_Selected = select;
    }

    public static Point2d readPoint2D(ObjectInput in) throws IOException, ClassNotFoundException {
        // Reads x then y, the order writePoint2D writes them.
        return new Point2d(in.readDouble(), in.readDouble());
    }

    public void writePoint2D(ObjectOutput out, Point2d p) throws IOException {
        out.writeDouble(p.x);
        out.writeDouble(p.y);
    }


    ////////// drawOn interface ////////////////////////XL///////

    // simply draw yourself
    protected void paint2(Graphics2D g2, RenderContext hints) {
    }

    public void paint(Graphics2D g2, RenderContext hints, Visitor visitor) {

        // A shape passes the layer filter when it is on the requested layer, has no layer, or the
        // render asks for all layers; hidden layers are filtered later, after the visitor.
        boolean maybeVisible = (m_Layer == hints.m_Layer || m_Layer == null || hints.m_Layer == null); // pass shape if conditions are satisfied

        if (maybeVisible) {

            // A visitor returning false stops this shape from painting, but only for shapes that
            // passed the layer filter.
            if ((visitor != null) && (!visitor.visit(this))) return; // let visitor look at the shape

            if ((m_Layer == null || m_Layer.m_Visible) && intersectsExtents(hints.m_RegionOfInterest)) {
                // With its layer's Use Color on, a shape shown in its own colour takes the layer's,
                // on screen and on paper; selected, highlighted and inactive shapes keep theirs.
                if (m_Layer != null && m_Layer.getUseColor() && hints.m_Active && hints.m_Color == null)
                    hints = new RenderContext(ColoredImage.colorTransform(m_Layer.getColor()), hints.m_Selected, true, hints.m_Hilite,
                            hints.m_Layer, hints.m_Printing, hints.m_RegionOfInterest, hints.m_MinFontSize);
                paint2(g2, hints);
            }
        }
    }


    ////////////////// transform interface /////////////////////////XL///////

    // transform yourself by given transform
    public abstract void transform(Transform2d tform, boolean quick);

    private static Color purple = new Color(255, 0, 255);

    protected final Color getHiliteColor() {
        return purple;
    }

    protected final Color getSelectColor() {
        return new Color(0, 0, 255);
    }


    //////////////// snap interface //////////////////////Xll////////


    public void setHandles(Point2d[] handles, int handle) {
        // override me
    }

    public Point2d[] getHandles() {
        return new Point2d[0];
    }

    // returns a snap point in UCS for given snapmode
    public abstract Point2d snapToPoint(SnapMode mode, Point2d snapAt, CoordinateSystem cs, boolean selected);


    ///////////////////  cloneable interface //////////////////Xll////////

    @Override
    public Object clone() {
        try {
            DraftShape cloned = (DraftShape) (super.clone());
            // The clone keeps layer, bounds and selection but has no space, so it records no undo
            // until beInSpace or moveToSpace sets one.
            cloned.m_Space = null; // never clone this !!!!!!!!
            return cloned;
        } catch (CloneNotSupportedException e) {
        }
        // Reached only if super.clone throws, which Cloneable on this class prevents.
        return null;
    }

    // determine X-Y orthogonal bounding box for this shape
    public Rectangle2d getExtents(Transform2d tform) {

        // fall back on debug code that knows something is wrong
        if (Double.isNaN(m_MinX) || Double.isNaN(m_MinY) || Double.isNaN(m_MaxX) || Double.isNaN(m_MaxY)) {
            System.out.println("NaN detected in DraftShape.getExtents()");
            shapeChanged();
            if (Double.isNaN(m_MinX) || Double.isNaN(m_MinY) || Double.isNaN(m_MaxX) || Double.isNaN(m_MaxY)) {
                System.out.println("...could not fix it");
            }
        }

        // All four corners are transformed because a rotation can move any of them to the extreme;
        // e.g. the box (0,0)-(2,1) turned 90 degrees gives (-1,0)-(0,2).
        Point2d aa = tform.transform(new Point2d(m_MinX, m_MinY));
        Point2d bb = tform.transform(new Point2d(m_MinX, m_MaxY));
        Point2d cc = tform.transform(new Point2d(m_MaxX, m_MaxY));
        Point2d dd = tform.transform(new Point2d(m_MaxX, m_MinY));

        double minx = Math.min(Math.min(aa.x, bb.x), Math.min(cc.x, dd.x));
        double miny = Math.min(Math.min(aa.y, bb.y), Math.min(cc.y, dd.y));
        double maxx = Math.max(Math.max(aa.x, bb.x), Math.max(cc.x, dd.x));
        double maxy = Math.max(Math.max(aa.y, bb.y), Math.max(cc.y, dd.y));

        return new Rectangle2d(minx, miny, maxx, maxy);
    }


    // display name of the shape
    public String getName() {
        return "";
    }

    ///////////////////// mouse interface ///////////////////////////////

    public void doubleClick(DraftDocument d, MouseEvent e) {
        // double click on a shape
    }

    ///////////////////// layer locking interface ///////////////////////////////

    public boolean isLocked() {
        return m_Layer != null && m_Layer.isLocked();
    }

    ///////////////////// debugging //////////////////////////////

    public Shape getOutline() {
        return null;
    }

    public void paint(Graphics2D g2) {
        paint2(g2, RenderContext.AS_NORMAL);
    }

    ///////////////////// document interface//////////////////////////////

    public void addItemsToRightClick(Document document, JPopupMenu popupMenu) {
        // override me
    }

    public void clearAllCaches() {
        // optimize this shape for quicker subsequent drawing
    }
}
