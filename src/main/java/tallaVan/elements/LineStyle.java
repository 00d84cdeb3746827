package tallaVan.elements;

import jApp.DocumentView;

import tallaVan.ColoredImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Line2D;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Serializable style of a line: name, width, color and an optional dash pattern. Stroke and
 * transformed color are cached and must be dropped whenever a field that feeds them changes.
 */
final public class LineStyle implements Serializable, Cloneable
{
    static final long serialVersionUID = 3L;
    
    private String          m_Name 	        ; // LineStyle Name
    private double          m_Width 	    ; // LineStyle Width
    private Color           m_Color 	    ; // LineStyle Color
    /**
     * A single very large element, as set by the name and width constructors, draws as a solid
     * line.
     */
    private double[]        m_Dashes        ; // Dash length then space length alternating, first is positive ending with positive element.
    
    /**
     * Filled only by updateStrokeCache, so it is stale or null until the stroke cache is rebuilt.
     */
    private transient Color         m_ColorCache ; // Cached color after color transformations.
    private transient BasicStroke   m_StrokeCache; // Cached stroke
    
    /**
     * Static, so it switches every LineStyle at once; existing stroke caches keep the old width
     * until cleared.
     */
    public static boolean           m_OnepixelWidth = false; // Draw with 1 pixel width if true.

    private transient ArrayList<ChangeListener> m_ChangeListeners; // Told when name, width, color or dashes change.

    public void addChangeListener(ChangeListener l)
    {
        if (m_ChangeListeners == null) m_ChangeListeners = new ArrayList<ChangeListener>();
        m_ChangeListeners.add(l);
    }

    public void removeChangeListener(ChangeListener l)
    {
        if (m_ChangeListeners != null) m_ChangeListeners.remove(l);
    }

    /** Listeners may remove or add themselves while being told, so a copy is walked. */
    private void fireStateChanged()
    {
        if (m_ChangeListeners == null) return;
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : new ArrayList<ChangeListener>(m_ChangeListeners)) l.stateChanged(e);
    }

 
    /** Copy source to this. */
    public void fix(LineStyle proto)
    {
        // Make sure fixing this invalidates caches.
        m_StrokeCache = null;
        m_ColorCache = null;

        if (proto.m_Dashes != null)
        {
            // Array equals compares identity, so this prints whenever the arrays are distinct
            // objects, even with the same contents.
            if (!proto.m_Dashes.equals(m_Dashes)) {System.out.println("fix dashes");}
            // Copied element by element so this style never shares the prototype's dash array.
            m_Dashes = new double[proto.m_Dashes.length];
            for (int i=0; i<m_Dashes.length; ++i) m_Dashes[i] = proto.m_Dashes[i];
        }
        else m_Dashes = null;
        if (!proto.m_Color.equals(m_Color)) {System.out.println("fix color");}
        m_Color = proto.m_Color;
        if (!proto.m_Name.equals(m_Name)) {System.out.println("fix name");}
        m_Name = proto.m_Name;
        if (proto.m_Width!=m_Width) {System.out.println("fix width");}    
        m_Width = proto.m_Width;
        fireStateChanged();
    }
    
    
    /**
     * Builds the stroke cache first if needed, so the result follows the current width, dashes and
     * one-pixel setting.
     */
    public Shape createStrokedShape(Shape shape) // If me, paint with this linestyle.
    {
        updateStrokeCache();
        return m_StrokeCache.createStrokedShape(shape);
    }
    
    /** Cleanly clears all caches.
     * 
     */
    public void clearAllCaches()
    {
        m_StrokeCache = null;
        m_ColorCache = null;
    }
    
    
    public static void setOnepixelWidth(boolean b)
    {
        m_OnepixelWidth = b;
    }

    
    /**
     * Requires a name, a color, a width above zero and, if dashes are set, every entry finite and
     * above zero.
     */
    public void validate()
    {
        Assert.ASSERT(m_Name != null);
        Assert.ASSERT(m_Color != null);
        Assert.ASSERT(m_Width > 0);
        if (m_Dashes != null)
        {
            for (int i=0; i<m_Dashes.length; ++i) {Assert.VALIDATE(m_Dashes[i]); Assert.ASSERT(m_Dashes[i] > 0);}
        }
    }


    /** Writes XML to out.
     * @param out
     * @param tab Leading spaces indenting this XML.
     */
    public void writeXMLoutput(PrintWriter out, String tab)
    {
        out.print(tab+"<linestyle");
        tab = tab+"   ";
        out.print(" name='"+xmlEscaped(m_Name)+"'");
        out.print(" width='"+m_Width+"'");
        out.print(" red='"+m_Color.getRed()+"'");
        out.print(" green='"+m_Color.getGreen()+"'");
        out.print(" blue='"+m_Color.getBlue()+"'");
        out.println(">");
        if (m_Dashes!=null) for (int i=0; i<m_Dashes.length; ++i) out.println(tab+"<dash len='"+m_Dashes[i]+"' />");
        out.println(tab+"</linestyle>");
    }

    /** The text with the characters that XML reads as markup written as entities. */
    static String xmlEscaped(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }
    
   
    
    /**
     * Fills the left 60 pixels (or the whole width if narrower) with the background, draws a
     * sample line there, and writes the name to its right.
     */
    public void drawSample(Graphics2D g2, Rectangle r, boolean inverted)
    {
        final int split = 60;
        String s = m_Name;
        int h = (int) r.getHeight();
        int w = (int) r.getWidth();
        Color fg = g2.getColor();
        g2.setColor(ColoredImage.getBackground());
        g2.fillRect(r.x+1, r.y+1, Math.min(split, w)-2, h-2);
        FontRenderContext frc = g2.getFontRenderContext();
        Font font = g2.getFont();
        LineMetrics lm = font.getLineMetrics(s,frc);
        double tx = r.getX() + split + 4;
        // Centers the text baseline vertically: with h=20 and ascent 12, the baseline sits 16
        // below the top, less 1.
        double ty = r.getY() + (h + lm.getAscent())/2.0 - 1.0;
        g2.setColor(fg);
        g2.drawString(s, (float)tx, (float)ty);
        DocumentView.setQualityHints(g2);
        configureGraphicsLineStyle(g2);
        
        double y = r.getY() + 0.5*r.getHeight();
        double hlw = 0.5*m_Width;
        double x = r.getX();

        // Pulls both ends in by half the line width plus 4 so the round caps stay inside the
        // sample box.
        double x0 = x + hlw + 4;
        double x1 = x + (Math.min(split,w)-4) - hlw;

        Line2D line = new Line2D.Double(x0, y, x1, y);
        g2.draw(line);
    }

private static Stroke onePixelWide = new BasicStroke(0.0F);

/**
 * Rebuilds stroke and transformed color together, so the color cache is always refreshed along
 * with the stroke.
 */
private void updateStrokeCache()
{
    if (m_StrokeCache == null)
    {
        float[] dsh = null;
        // A single-element array is treated as solid and passed as no dash pattern at all.
        if (m_Dashes != null && m_Dashes.length > 1)
        {
            dsh = new float[m_Dashes.length];
            for (int i=0; i<m_Dashes.length; ++i) 
            {
                dsh[i] = (float) m_Dashes[i];
                // Round caps extend each dash by half the width at both ends, eating into the gap;
                // adding the full width to each gap keeps it at its stated length. Width 2 with
                // pattern {5,3} gives {5,5}.
                if ((i&1)==1) dsh[i] += (float)m_Width; // Extra length for odd indxed (spaces)
            }
        }
        float w = (float) m_Width; 
        // Width 0 tells BasicStroke to draw the thinnest line the device can.
        if (m_OnepixelWidth) w = 0;
        m_StrokeCache = new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0, dsh, 0);
        m_ColorCache = ColoredImage.colorTransform(m_Color);
    }
}

    
    
    public void configureGraphicsLineStyle(Graphics2D g2)
    {
        updateStrokeCache();
        g2.setColor(m_ColorCache);
        g2.setStroke(m_StrokeCache);
    }
    
    /**
     * Sets a solid stroke in the given color without caching it, then drops the stroke cache so
     * the next normal configure rebuilds it.
     */
    public void setHiliteStyle(Graphics2D g2, Color c)
    {
        g2.setColor(ColoredImage.colorTransform(c));
        final float w = (float) (m_OnepixelWidth? 0:m_Width);
        g2.setStroke(new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0, null, 0));
        m_StrokeCache = null;
    }
    
    /** Make a named, black, 1pt width, solid line */
    public LineStyle(String name)
    {
        m_Name = name;
        m_Color = new Color(0,0,0);
        m_Width = 1.0;
        // Float.MAX_VALUE fits in the float array the stroke uses; a larger double would overflow
        // it.
        m_Dashes = new double[1]; m_Dashes[0]=Float.MAX_VALUE; // Makes a solid line
    }
 
    
    public LineStyle(double w)
    {
        m_Name = "Undefined";
        m_Color = new Color(0,0,0);
        m_Width = w;
        m_Dashes = new double[1]; m_Dashes[0]=Float.MAX_VALUE; // Makes a solid line
    }
 
    
    public LineStyle(String name, double width, double[] dashes, Color color)
    {
      m_Name    = name;
      m_Color   = color;
      m_Width   = width;
      // The dash array is kept, not copied, so later changes by the caller affect this style.
      m_Dashes  = dashes;
    }

    /** Like constructor but resets this existing object and clears its stroke cache. */
    public void resetStyle(String name, double width, double[] dashes, Color color)
    {
        this.m_Name    = name;
        this.m_Color   = color;
        this.m_Width   = width;
        this.m_Dashes  = dashes;
        // The color cache is left as is, but it is rebuilt together with the stroke on next use.
        this.m_StrokeCache = null;
        fireStateChanged();
    }

    public boolean equals(Object x)
    {
        if (!(x instanceof LineStyle)) return false;
        LineStyle pen = (LineStyle) x;
        if (!m_Color.equals(pen.m_Color)) return false;
        if (m_Width!=pen.m_Width) return false;
        // The name is compared too, so the distinct styles of a space, which are told apart by
        // name, never equal each other in its lists and combo boxes.
        if (!m_Name.equals(pen.m_Name)) return false;
        return java.util.Arrays.equals(m_Dashes, pen.m_Dashes); // Dash arrays compare by content; both null are equal
    }

    public int hashCode()
    {
        return m_Name.hashCode() ^ m_Color.hashCode() ^ java.util.Arrays.hashCode(m_Dashes);
    }
    
    public Color getColor() {return m_Color;}
    public String getName() {return m_Name;}
    public double getWidth() {return m_Width;}
    public double[] getDashes() {return m_Dashes;}
    public boolean hasZeroWidth() {if (m_Width==0) return true; else return false;} // If Zero width, we can paint lines with one pixel width.
    
    /** Clones this LineStyle except for the stroke cache. */
    public Object clone()
    {
        try
        {
            // Shallow copy: the clone shares the dash array and color with this style.
            LineStyle c = (LineStyle) super.clone();
            c.m_StrokeCache = null;
            c.m_ChangeListeners = null;
            return c;
        }
        catch (CloneNotSupportedException e) {System.out.println("Failed to clone"+this.getClass()); return null;}
    }
    

    private static float[] dashes = new float[] {3.0f,6.0f};
    public static void setBoxBorderPen(Graphics2D graphics)
    {
        final Color c = ColoredImage.getForeground();
        // Hairline width and a fixed 3-on, 6-off dash for selection box borders.
        final Stroke stroke = new BasicStroke(0f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_ROUND,0f,dashes,0f);
        graphics.setStroke(stroke);
        graphics.setColor(c);
    }

    public void setName(String name)
    {
        m_Name = name;
        fireStateChanged();
    }
    
}
