package tallaVan.elements;

import tallaVan.DraftDocument;
import tallaVan.GeoMath;
import tallaVan.RenderContext;
import tallaVan.ShapeInterface;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.PathIterator;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.JPopupMenu;

public abstract class PrimitiveShape extends DraftShape implements Serializable, Cloneable, ShapeInterface
{
    static final long serialVersionUID = 1L;
    protected transient Shape m_ShapeCache; // A transient drawing outline of this shape with lw's included.
    /**
     * Each subclass uses this style in its own way; for most it must be a style held by the
     * shape's space.
     */
    protected LineStyle m_LineStyle = new LineStyle(""); // The line style of this shape, its effect is based on subclass of PrimitiveShape
    protected boolean 	m_Printable = true;

    /** Add this shape its shape space.
     * @param space The shape's new shape space.
     */
    public void moveToSpace(ShapeSpace space)
    {
        super.moveToSpace(space);
    }
    
 
    /** Helper method for the asLineSegments() method that
     * calls itself recursively.
     */
    private static final double flatness = 0.1;
    /**
     * Splits the cubic in halves until flatter than 0.1, then adds one chord from the start point
     * to the first control point and returns its length. The list may be null when only the total
     * length is wanted.
     */
    public static double subdivide(LinkedList<GeoMath.Line> lst,
                                     CubicCurve2D c)
    {
        if (c.getFlatness() < flatness)
        {
            if (lst != null) lst.add(new GeoMath.Line(c.getX1(),c.getY1(),c.getX2(),c.getY2()));
            double x = c.getX1()-c.getX2();
            double y = c.getY1()-c.getY2();
            return Math.sqrt(x*x+y*y);
        }
        else
        {
            CubicCurve2D s1 = new CubicCurve2D.Double();
            CubicCurve2D s2 = new CubicCurve2D.Double();
            c.subdivide(s1,s2);
            return (subdivide(lst,s1) + subdivide(lst,s2));
        }
    }

    
    /** Helper method for the asLineSegments() method that
     * calls itself recursively.
     */
    public static double subdivide(LinkedList<GeoMath.Line> lst,
                                     QuadCurve2D c)
    {
        if (c.getFlatness() < flatness)
        {
            if (lst != null) lst.add(new GeoMath.Line(c.getX1(),c.getY1(),c.getX2(),c.getY2()));
            double x = c.getX1()-c.getX2();
            double y = c.getY1()-c.getY2();
            return Math.sqrt(x*x+y*y);
        }
        else
        {
            QuadCurve2D s1 = new QuadCurve2D.Double();
            QuadCurve2D s2 = new QuadCurve2D.Double();
            c.subdivide(s1,s2);
            return (subdivide(lst,s1) + subdivide(lst,s2));
        }
    }

    /** Piecewise linear approximation of this shape; curved portions are subdivided into lines.
     * @return List of GeoMath.Line objects that approximate the shape
     */
    public LinkedList<GeoMath.Line> asLineSegments()
    {
        LinkedList<GeoMath.Line> lst = new LinkedList<GeoMath.Line>();
        Shape shape = getShape();
        if (shape != null)
        {
            PathIterator i = shape.getPathIterator(null);
            double x = 0;
            double y = 0;
            while (!i.isDone())
            {
                // Six slots hold the most coordinates a segment can have (a cubic's three points).
                double[] p = new double[6];
                int seg = i.currentSegment(p);
                switch (seg)
                {
                    case PathIterator.SEG_MOVETO:
                        x = p[0]; y = p[1];
                    break;
                    case PathIterator.SEG_LINETO:
                        lst.add(new GeoMath.Line(x, y, p[0], p[1]));
                        x = p[0]; y = p[1];
                    break;
                    case PathIterator.SEG_QUADTO:
                        subdivide(lst, new QuadCurve2D.Double(x, y, p[0], p[1], p[2], p[3]));
                        x = p[2]; y = p[3];
                    break;
                    case PathIterator.SEG_CUBICTO:
                        subdivide(lst, new CubicCurve2D.Double(x, y, p[0], p[1], p[2], p[3], p[4], p[5]));
                        x = p[4]; y = p[5];
                    break;
                    // A closing segment adds no line back to the subpath start.
                    case PathIterator.SEG_CLOSE: break;
                }
                i.next();
            }
        return lst;
        }
        return lst;
    }

    public boolean canExplode() {return true;}
    
    /** Explode me and select all the exploded contents. If not overriden  reduces me to lines */
    public void explode(DraftDocument doc) 
    {
        // Throws NoSuchElementException if the shape yields no segments, via getFirst.
        LinkedList<GeoMath.Line> lst = asLineSegments();
        LineShape nl = new LineShape(getLineStyle());
        nl.addPoint(lst.getFirst().getP1());
        for (GeoMath.Line l : lst) nl.addPoint(l.getP2());
        
        doc.insertAfter(nl, this, null);
        doc.remove(this);
        doc.getSelection().add(nl);
    }
    
    public void checkAndFixIntegrity(ShapeSpace space)
    {
        super.checkAndFixIntegrity(space);
        
        // Reference marks must have no style, hatched areas are skipped, and every other shape is
        // made to hold a style from its space.
        if (this instanceof ReferenceMark)
        {
            if (m_LineStyle != null) 
            {
                System.out.println("Integrity (7) "+this+".m_LineStyle was "+m_LineStyle+" fixed to "+null); 
                m_LineStyle = null;
            }
        }
        else if (!(this instanceof HatchedArea))
        {
            if (!m_Space.contains(m_LineStyle))
            {
                if (m_LineStyle == null) 
                {
                    m_LineStyle = m_Space.getLineStyle(new LineStyle("Lost Style")); 
                    System.out.println("Integrity (5) "+this+".m_LineStyle was null fixed to "+m_LineStyle);
                }
                else
                {
                    // Swaps in the space's style for this one, which makes the shape point into
                    // its space.
                    m_LineStyle = m_Space.getLineStyle(m_LineStyle); 
                    System.out.println("Integrity (6) "+this+".m_LineStyle was not in m_Space fixed by inserting line style");
                }
            }
        }
    }
    
    public void validate(ShapeSpace space)
    {
        super.validate(space);
        Assert.ASSERT(m_LineStyle != null);

        if (m_Space != null)
            Assert.ASSERT(m_Space.contains(m_LineStyle));

    }

    public void setPrintable(boolean printable)
    {
        m_Printable = printable;
    }

    /** Writes XML to out.
     * @param out
     * @param tab Leading spaces indenting this XML.
     */
    public void writeXMLoutput(PrintWriter out, String tab)
    {
        super.writeXMLoutput(out, tab);
        
        if (m_LineStyle  != null) out.print(" linestyle='"+LineStyle.xmlEscaped(m_LineStyle.getName())+"'");
        out.print(" printable='"+m_Printable+"'");
    }

    public void beInSpace(ShapeSpace space, Layer layer)
    {
        super.beInSpace(space, layer);
        // Replaced inside the change brackets so the style swap is recorded like any other edit.
        aboutToChange(this);
        m_LineStyle = space.getLineStyle(m_LineStyle);
        hasChanged(this);
    }

    public void popuplateRightClickMenu(DraftDocument document, JPopupMenu menu, Hashtable menuitems)
    {
        super.popuplateRightClickMenu(document, menu, menuitems);

        if (!menuitems.containsKey(document.m_LineStylesMenu))
        {
            menuitems.put(document.m_LineStylesMenu, this);
            menu.add(document.m_LineStylesMenu);
        }
        return;
    }
   
   protected void shapeChanged()
   {
       super.shapeChanged();
       m_ShapeCache = null;
       // Rebuilding right away keeps the bounds in step with the new outline; if cacheIt leaves no
       // shape, the old bounds stay.
       cacheIt(); // Some objects need this done now for bounding Boxes.
       if (m_ShapeCache != null)
       {
           Rectangle2D r = m_ShapeCache.getBounds2D();
           m_MinX = r.getX();
           m_MinY = r.getY();
           m_MaxX = m_MinX + r.getWidth();
           m_MaxY = m_MinY + r.getHeight();
       }
   }

    /** Sets the members.
     * @param _lineStyle LineStyle for this object.
     */
    protected PrimitiveShape(LineStyle _lineStyle)
    {
        m_LineStyle = _lineStyle;
    }

    public LineStyle getLineStyle() {return m_LineStyle;}

    public void setLineStyle(LineStyle _lineStyle)
    {
        aboutToChange(this);
        m_LineStyle = _lineStyle;
        shapeChanged();
        hasChanged(this);
    }
    
    /** Clone this shape and clear the clone's cached shape. **/
    public Object clone()
    {
        PrimitiveShape c = (PrimitiveShape) super.clone();
        c.m_ShapeCache = null;
        return c;
    }
  
    /** Caches local shape coordinates in m_ShapeCache. This creates a shape OUTLINE for fill and stroke primitives and a unfilled Shape centerline for others such as text and images */
    protected void cacheIt()
    {}

    /** Paints the cached shape with this shape's line style, or with the hilite style.
     */
    protected void paint2(Graphics2D g2, RenderContext hints)
{
    if (hints.m_Printing && !m_Printable) return;

    if (m_ShapeCache == null) cacheIt(); // Does bulk of work and optimizations.
    
    Color c = null;
    // Inactive shapes are always drawn light gray, over the style's color.
    if (hints.m_Active) c = hints.m_Color;
    else c = Color.lightGray;
 
    if (hints.m_Hilite) m_LineStyle.setHiliteStyle(g2, c);
    else m_LineStyle.configureGraphicsLineStyle(g2);
    
    if (c != null) g2.setColor(c);
    
    if (m_ShapeCache != null)
    {
        // Hairline widths cannot be filled as an outline, so the shape is stroked instead.
        if (LineStyle.m_OnepixelWidth || m_LineStyle.hasZeroWidth()) g2.draw(m_ShapeCache); // Zero width lines require draw command for speed.
        else g2.fill(m_ShapeCache);
    }
    }

    /** Intersection points with another shape; not supported here, always null.
     */
    public Point[] intersect(PrimitiveShape shape)
    {
        return null;
    }

    /** Return string of information about this object.
     * @param document The document where located.
     * @param verbose True if full information needed.
     */
    public String getInfo(DraftDocument document, boolean verbose)
    {
        if (verbose && m_LineStyle != null) return super.getInfo(document, verbose)+ ("Style "+m_LineStyle.getName()+"\n");
        return super.getInfo(document, verbose);
    }


    private static BasicStroke m_OutlineStroke = new BasicStroke();

    public Shape getOutline()
    {
        // Outline of the plain shape with a default 1-unit stroke, regardless of the line style.
        return m_OutlineStroke.createStrokedShape(getShape()); 
    }
    
    
    /** First aggresively clear all of my breakout caches (if any), then super clears my superclass */
    public void clearAllCaches()
    {
        super.clearAllCaches();
        m_ShapeCache = null;
    }
}
