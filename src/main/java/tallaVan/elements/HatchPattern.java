/*
 * Fills a shape with parallel lines m_Spacing apart, drawn with the pattern's own line style.
 * paint narrows the clip to the shape, then switches the graphics to a frame built from m_Origin
 * and m_Angle in which the lines are horizontal. It draws lines across the shape's extent in that
 * frame, then restores the previous transform and clip. validate and beInSpace tie the line style
 * to a ShapeSpace.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.Unit;

import tallaVan.GeoMath;
import tallaVan.RenderContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

public class HatchPattern extends FillPattern implements Serializable, Cloneable {
    static final long serialVersionUID = 1L;

    public LineStyle m_LineStyle;
    private double m_Angle; // direction of the hatch lines
    private double m_Spacing; // distance between lines; nothing is drawn unless > 0
    private Point2d m_Origin;

    private String m_Name = "New Hatch";

    public HatchPattern(String name, Point2d origin, double angle, double spacing, LineStyle linestyle) {
        m_Name = name;
        m_Origin = origin;
        m_Angle = angle;
        m_Spacing = spacing;
        m_LineStyle = linestyle;
    }

    public double getAngle() {
        return m_Angle;
    }

    public double getSpacing() {
        return m_Spacing;
    }

    /**
     * Returns a copy, whereas setOrigin keeps the caller's object.
     */
    public Point2d getOrigin() {
        return new Point2d(m_Origin);
    }

    public LineStyle getLineStyle() {
        return m_LineStyle;
    }

    public void setAngle(double angle) {
        m_Angle = angle;
    }

    public void setSpacing(double spacing) {
        m_Spacing = spacing;
    }

    public void setOrigin(Point2d origin) {
        m_Origin = origin;
    }

    public String getName() {
        // A null name is replaced by an empty string and stored, so callers never receive null.
        if (m_Name == null) // fixup
        {
            m_Name = "";
        }
        return m_Name;
    }

    public void validate(ShapeSpace space) {
        Assert.VALIDATE(m_Origin);
        Assert.VALIDATE(m_Angle);
        Assert.VALIDATE(m_Origin);
        Assert.ASSERT(m_LineStyle != null);
        m_LineStyle.validate();
        Assert.ASSERT(space.contains(m_LineStyle));
    }

    public void beInSpace(ShapeSpace space) {
        // Swaps m_LineStyle for the instance the space returns for it; validate later requires the
        // space to contain that style.
        m_LineStyle = space.getLineStyle(m_LineStyle);
    }

    public HatchPattern() {
        m_LineStyle = new LineStyle("");
        m_Angle = Math.PI / 4;
        m_Spacing = Unit.MM.convertFrom(2);
        m_Origin = new Point2d(0.0, 0.0);
    }

    public HatchPattern(LineStyle lineStyle, Point2d origin, double angle, double spacing) {
        m_LineStyle = lineStyle;
        m_Angle = angle;
        m_Spacing = spacing;
        m_Origin = origin;
    }

    public void paint(Graphics2D g2, Shape shape, RenderContext context) {
        // Inactive drawing uses light gray instead of the context color.
        final Color color = context.m_Active ? context.m_Color : Color.lightGray;

        // clip to the shape
        Shape clip = g2.getClip();

        // The new clip is the shape intersected with any existing clip, so hatching stays inside
        // both.
        Area newClip = new Area(shape);
        if (clip != null) {
            newClip.intersect(new Area(clip));
        }
        g2.setClip(newClip);

        final AffineTransform st = g2.getTransform(); // store active Transform
        AffineTransform tm = new Transform2d();
        tm.preConcatenate(AffineTransform.getTranslateInstance(-m_Origin.x, -m_Origin.y));
        tm.preConcatenate(AffineTransform.getRotateInstance(-m_Angle));
        g2.transform(tm);

        // Mapping the shape's bounds through the inverse gives the area to cover in the hatch
        // frame. Drawing happens in that frame after g2.transform(tm).
        AffineTransform im = ((Transform2d) tm).getInverse();
        Rectangle2D r = GeoMath.getExtents(shape.getBounds2D(), im);
        if (m_LineStyle != null)
        {
            m_LineStyle.configureGraphicsLineStyle(g2);
            if (color != null)
                g2.setColor(color);
            double x0 = r.getMinX();
            double x1 = r.getMaxX();
            // Rounding the first line down to a multiple of the spacing keeps lines at fixed
            // positions in the hatch frame, so neighbouring shapes with the same pattern line up.
            // Example: spacing 2 and minY -3.5 give lines at -4, -2, 0 and so on, while below
            // maxY.
            double y0 = Math.floor(r.getMinY() / m_Spacing) * m_Spacing; // round
                                                                         // down
            double y1 = r.getMaxY();

            if (m_Spacing > 0) {
                for (double y = y0; y < y1; y += m_Spacing) {
                    g2.draw(new Line2D.Double(x0, y, x1, y));
                }
            }
        }

        // restore old transform
        g2.setTransform(st);
        // Puts back the clip saved at the start, including null when there was none.
        g2.setClip(clip);
    }

    public void clearAllCaches() {
        super.clearAllCaches();
    }
}
