package tallaVan.elements;

import jApp.Point2d;

import tallaVan.RenderContext;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;

import javax.swing.ImageIcon;

/** Image pattern fill.
 */

public class PatternFill extends FillPattern implements Serializable, Cloneable
{
    /**
     * Tiled image fill kept as ARGB pixels so it serializes without an Image; the paint is rebuilt
     * lazily.
     */
    static final long serialVersionUID = 1L;
    
    private int[] 	    m_Data  = new int[0]; // The core of the pattern: an integer ARGB value for each pixel
    private Point2d     m_PatternOrigin = new Point2d(); // Absolute paint origin point.
    private double      m_PatternScale; // This is the scale at which the data pixels will be painted.
    private int         m_PatternWidth; // Width of pattern buffer.
    private int         m_PatternHeight; // Height of pattern buffer.
    
    
    public String m_Name   = "New Pattern";     
    
    @Override
    public String getName() {return m_Name;}
    
    private transient Paint   m_Paint; // Conversion of Image to Paint, if it exists.
    
    /** Create an empty pattern. */
    public PatternFill()
    {
    }
    
    /** Create a pattern from an image file at scale 1 */
    public PatternFill(String name, File file)
    {
        Image source = new ImageIcon(file.getAbsolutePath()).getImage();

        int w = source.getWidth(null);
        int h = source.getHeight(null);
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D big = bi.createGraphics();
        
        big.drawImage(source, 0, 0, null);

        m_Name = name;
        m_PatternScale = 1;
        m_PatternWidth = w;
        m_PatternHeight = h;
        
        m_Data = new int[w*h];
        bi.getRGB(0, 0, w, h, m_Data, 0, w);
    }
    
  
    /** Create a pattern sharing the data of a source, painted at the given scale */
    public PatternFill(String name, double scale, PatternFill source)
    {
        m_Name = name;
        m_PatternScale = scale;
        // Shares the pixel array and origin point with the source, so changes to either show in
        // both.
        m_Data = source.m_Data;
        m_PatternWidth = source.m_PatternWidth;
        m_PatternHeight = source.m_PatternHeight;
        m_PatternOrigin = source.m_PatternOrigin;
    }

    
    /** The size in document units at which one data pixel is painted. */
    public double getScale() {return m_PatternScale;}

    @Override
    public void beInSpace(ShapeSpace space)
    {
    }

    
    @Override
    public void paint(Graphics2D g2, Shape shape, RenderContext context)
    {
        int w = m_PatternWidth;
        int h = m_PatternHeight;
        
        // Built once and cached. A zero-size pattern never builds a paint and paints nothing.
        if (m_Paint == null && w > 0 && h > 0)
        {
            BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            bi.createGraphics();
            double res = m_PatternScale;
            
            // Tile size in user space is the pixel size times the scale: 10x8 pixels at scale 2
            // tile as 20x16.
            Rectangle r = new Rectangle(0, 0, (int) (w*res), (int) (h*res));
            bi.setRGB(0, 0, w, h, m_Data, 0, w);
            m_Paint = new TexturePaint(bi,r); 
        }
        
        if (m_Paint != null)
        {
            g2.setPaint(m_Paint);
            g2.fill(shape);
        }
    }

    
    /** Main for testing/debug */
    public static void main(String[] args) throws Exception
    {
        BufferedImage bi = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        System.out.println(bi.getData().getTransferType());
    }
    
}
