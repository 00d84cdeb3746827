/*
 * Represents a circle as a center and a radius point, with the radius stored as the distance
 * between them. Each constructor and each mutator (set, setHandles, transform) recomputes that
 * radius and then calls shapeChanged. set and setHandles wrap their edits in aboutToChange and
 * hasChanged, and transform does so unless quick is set. Drawing and path building use an
 * Ellipse2D bounding box, and snapping works on copies of the points converted into a given
 * coordinate system.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.AreaBoundaryInterface;
import tallaVan.DraftDocument;
import tallaVan.GeoMath;
import tallaVan.commands.SnapMode;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.io.Serializable;

public final class CircleShape extends PrimitiveShape implements Serializable, AreaBoundaryInterface
{
  static final long serialVersionUID = 1;
  private Point2d m_Center = new Point2d();
  private Point2d m_RadiusPoint = new Point2d();
  /**
   * Equals the center-to-radius-point distance, except in the (ls, c, r) constructor, where it is
   * taken as given and the radius point is placed to the right of the center.
   */
  private double m_Radius;

  public void validate(ShapeSpace ss)
  {
    super.validate(ss);
    Assert.VALIDATE(m_Center);
    Assert.VALIDATE(m_RadiusPoint);
    Assert.VALIDATE(m_Radius);
    Assert.ASSERT(m_Radius >= 0);
  }

  public String getInfo(DraftDocument f, boolean detail)
  {
    if (detail)
      return super.getInfo(f, detail)
        + "Center  " + formatPosition(f, m_Center) + "\n"
        + "Radius  " + formatLength(f, m_Radius) + "\n"
        + "Diameter  " + formatLength(f, 2 * m_Radius) + "\n";
    return "R " + formatLength(f, m_Radius) + " " + getUnitName(f);
  }

  public Object clone()
  {
    // Gives the clone its own point objects rather than sharing this circle's center and radius
    // point.
    CircleShape c = (CircleShape) super.clone();
    c.m_Center = new Point2d(m_Center);
    c.m_RadiusPoint = new Point2d(m_RadiusPoint);
    return c;
  }

  public Point2d getCenter()
  {
    return m_Center;
  }

  public double getRadius()
  {
    return m_Radius;
  }

  public GeoMath.Circle asGeoMathCircle()
  {
    return new GeoMath.Circle(m_Center.x, m_Center.y, m_Radius);
  }

  public CircleShape(LineStyle ls)
  {
    super(ls);
    shapeChanged();
  }

  public CircleShape(LineStyle ls, Point2d c, Point2d r)
  {
    super(ls);
    m_Center = c;
    m_Radius = c.distance(r);
    m_RadiusPoint = r;
    shapeChanged();
  }

  public CircleShape(LineStyle ls, Point2d c, double r)
  {
    super(ls);
    m_Center = c;
    m_Radius = r;
    // For example, c = (1, 2) and r = 3 put the radius point at (4, 2).
    m_RadiusPoint = new Point2d(c.x + r, c.y);
    shapeChanged();
  }

  public void set(Point2d c, Point2d r)
  {
    aboutToChange(this);
    m_Center = c;
    m_RadiusPoint = r;
    m_Radius = c.distance(r);
    shapeChanged();
    hasChanged(this);
  }

  public Point2d[] getHandles()
  {
    Point2d t[];
    t = new Point2d[5];
    t[0] = m_Center;
    t[1] = m_RadiusPoint;
    // d is the center-to-radius-point vector, so t[2] is the point diametrically opposite the
    // radius point, and t[3] and t[4] lie on the perpendicular of d through the center.
    Point2d d = m_RadiusPoint.substract(m_Center);
    t[2] = m_Center.substract(d);
    d = GeoMath.orthoVector(d);
    t[3] = m_Center.substract(d);
    t[4] = m_Center.add(d);
    return t;
  }

  public Point2d snapToPoint(SnapMode snapMode, Point2d from, CoordinateSystem cs, boolean selected)
  {
    Point2d t[];
    Point2d c = cs.toUCS(m_Center);
    Point2d r = cs.toUCS(m_RadiusPoint);
    // The radius is measured again after conversion because the coordinate system's scale changes
    // lengths.
    double radius = c.distance(r);
    switch (snapMode)
    {
      case SNAP_TO_END:
        Point2d td[] = getHandles();
        // Holds the four axis-aligned quadrant points followed by every handle converted to UCS.
        Point2d tt[] = new Point2d[4 + (td != null ? td.length : 0)];
        tt[0] = c.add(new Point2d(radius, 0));
        tt[1] = c.add(new Point2d(0, radius));
        tt[2] = c.add(new Point2d(-radius, 0));
        tt[3] = c.add(new Point2d(0, -radius));
        if (td != null)
          for (int i = 0; i < td.length; i++)
          {
            tt[4 + i] = cs.toUCS(td[i]);
          }
        t = tt;
        break;
      case SNAP_TO_CENTER:
        t = new Point2d[1];
        t[0] = c;
        break;
      default:
        // Only end and center snapping are supported; any other mode throws.
        throw new RuntimeException("UNIMPLEMENTED SnapMode");
    }
    return GeoMath.findNearest(from, t);
  }

  public void setHandles(Point2d[] t, int n)
  {
    aboutToChange(this);
    // Handle 0 is always the new center, and n selects which handle becomes the new radius point,
    // falling back to handle 1 when n is zero or negative. Dragging handle 2, for example, makes
    // t[2] the radius point.
    int i = 1;
    m_Center = t[0];
    if (n > 0) i = n;
    m_RadiusPoint = t[i];
    m_Radius = t[0].distance(m_RadiusPoint);
    shapeChanged();
    hasChanged(this);
  }

  public Shape getShape()
  {
    // Builds the bounding square of side 2r: center (5, 5) and radius 2 give x = 3, y = 3, width
    // 4, height 4.
    double r2 = 2 * m_Radius;
    return new Ellipse2D.Double(m_Center.x - m_Radius, m_Center.y - m_Radius, r2, r2);
  }

  protected void cacheIt()
  {
    m_ShapeCache = m_LineStyle.createStrokedShape(getShape());
  }

  public String getName()
  {
    return "Circle";
  }

  public boolean isClosedPath()
  {
    return true;
  }

  public Point2d getPathEnd(int i)
  {
    // A closed circle has no path ends.
    return null;
  }

  public void addPath(GeneralPath p, int i)
  {
    p.append(getShape(), false);
  }

  public Point2d getCenter(Point2d hint)
  {
    return m_Center;
  }

  public void transform(Transform2d tm, boolean quick)
  {
    // With quick set, the points are still moved, but no change notifications are sent.
    if (!quick) aboutToChange(this);
    m_Center = tm.transform(m_Center);
    m_RadiusPoint = tm.transform(m_RadiusPoint);
    // The radius comes from the transformed points, so a transform that scales by 2 doubles it.
    m_Radius = m_Center.distance(m_RadiusPoint);
    shapeChanged();
    if (!quick) hasChanged(this);
  }
}
