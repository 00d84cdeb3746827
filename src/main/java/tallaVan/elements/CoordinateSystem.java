/*
 * Maps points, lengths and angles between world coordinates (WCS) and a user coordinate system
 * (UCS). That system is defined by an origin, a rotation, a handedness, and a scale equal to the
 * converted paper dimension divided by the converted world dimension. The to-WCS matrix and its
 * inverse are built lazily by updateCache and kept in transient fields. The setters that change
 * origin, rotation, handedness, units or dimensions clear both matrices, so they are rebuilt on
 * next use. paintOriginIcon draws a rotated origin marker with an optional caption in a view.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.Unit;

import tallaVan.ColoredImage;
import tallaVan.DraftView;
import tallaVan.icons.Icons;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public final class CoordinateSystem implements Serializable, Cloneable
{
  static final long serialVersionUID = 1;
  public static final int RIGHT_HANDED = 0;
  public static final int LEFT_HANDED = 1;
  private Point2d m_Origin = new Point2d();
  private double m_Rotation = 0;
  public int m_Kind = RIGHT_HANDED;
  private String m_Name = "Paper CS";
  private Unit m_PaperUnit = Unit.MM;
  private double m_PaperDim = 1;
  private Unit m_WorldUnit = Unit.MM;
  private double M_WorldDim = 1;
  /**
   * Null means stale. Because these fields are not serialized, both matrices are rebuilt after
   * deserialization.
   */
  private transient Transform2d toWCSMat;
  private transient Transform2d toUCSMat;

  public String toString()
  {
    return m_Name;
  }

  private static ColoredImage Licon = new ColoredImage(Icons.class.getResourceAsStream("originl.gif"));
  private static ColoredImage Ricon = new ColoredImage(Icons.class.getResourceAsStream("originr.gif"));

  private void readObject(ObjectInputStream s) throws IOException
  {
    try
    {
      s.defaultReadObject();
      // Null units and zero dimensions read from the stream are reset to MM and 1, so getScale
      // does not work from a zero dimension.
      if (m_PaperUnit == null)
        m_PaperUnit = Unit.MM;
      if (m_PaperDim == 0)
        m_PaperDim = 1;
      if (m_WorldUnit == null)
        m_WorldUnit = Unit.MM;
      if (M_WorldDim == 0)
        M_WorldDim = 1;
    } catch (ClassNotFoundException e)
    {
      System.out.println(e);
    }
  }

  public int getHandedness()
  {
    return m_Kind;
  }

  public boolean isRightHanded()
  {
    if (m_Kind == RIGHT_HANDED)
      return true;
    return false;
  }

  public void setHandedness(int x)
  {
    m_Kind = x;
    clearCache();
  }

  public double getPaperDim()
  {
    return m_PaperDim;
  }

  public String getName()
  {
    return m_Name;
  }

  public void setName(String x)
  {
    // The name does not affect the transforms, so the cache is kept.
    m_Name = x;
  }

  public Unit getPaperUnit()
  {
    return m_PaperUnit;
  }

  public double getWorldDim()
  {
    return M_WorldDim;
  }

  public Unit getWorldUnit()
  {
    return m_WorldUnit;
  }

  public void setPaperDim(double x)
  {
    m_PaperDim = x;
    clearCache();
  }

  public void setPaperUnit(Unit x)
  {
    m_PaperUnit = x;
    clearCache();
  }

  public void setWorldDim(double x)
  {
    M_WorldDim = x;
    clearCache();
  }

  public void setWorldUnit(Unit x)
  {
    m_WorldUnit = x;
    clearCache();
  }

  private void clearCache()
  {
    toWCSMat = null;
    toUCSMat = null;
  }

  public void setRotation(double x)
  {
    m_Rotation = x;
    clearCache();
  }

  public void setOrigin(Point2d x)
  {
    // Stores a copy, and getOrigin also returns a copy, so outside changes to a point cannot move
    // the origin.
    m_Origin = new Point2d(x);
    clearCache();
  }

  public double getScale()
  {
    // With both units in MM, a paper dimension of 1 and a world dimension of 100 give a scale of
    // 0.01 when convertFrom is proportional.
    return m_PaperUnit.convertFrom(m_PaperDim) / m_WorldUnit.convertFrom(M_WorldDim);
  }

  public double getRotation()
  {
    return m_Rotation;
  }

  public Point2d getOrigin()
  {
    return new Point2d(m_Origin);
  }

  private void updateCache()
  {
    // toUCSMat is the inverse of toWCSMat, so the forward matrix must exist before the inverse is
    // built. clearCache nulls both together.
    if (toWCSMat == null)
    {
      Transform2d m = Transform2d.getTranslateInstance(m_Origin.x, m_Origin.y);
      m.rotate(-m_Rotation);
      m.scale(getScaleX(), getScaleY());
      toWCSMat = m;
    }
    if (toUCSMat == null)
    {
      toUCSMat = toWCSMat.getInverse();
    }
  }


  public Point2d toWCS(Point2d p)
  {
    updateCache();
    return toWCSMat.transform(p, null);
  }

  public double getScaleX()
  {
    return getScale();
  }

  public double getScaleY()
  {
    // Right-handed systems mirror y by negating its scale, so a scale of 0.5 gives x 0.5 and y
    // -0.5.
    return isRightHanded() ? -getScale() : getScale();
  }


  /**
   * The scalar converters apply only the scale, ignoring origin and rotation, so they suit lengths
   * and offsets. In a right-handed system, toWCSy(10) at scale 0.5 gives -5.
   */
  public double toWCSx(double x)
  {
    return (x * getScaleX());
  }

  public double toUCSx(double x)
  {
    return (x / getScaleX());
  }

  public double toWCSy(double y)
  {
    return (y * getScaleY());
  }

  public double toUCSy(double y)
  {
    return (y / getScaleY());
  }

  /**
   * Right-handed systems also negate angles. With rotation 0.3, toUCSa(1) gives -1.3, and
   * toWCSa(-1.3) gives -(-1.3 + 0.3) = 1, recovering the input.
   */
  public double toUCSa(double a)
  {
    if (isRightHanded())
      return (-a - getRotation());
    return (a - getRotation());
  }

  public double toWCSa(double a)
  {
    if (isRightHanded())
      return -(a + getRotation());
    return (a + getRotation());
  }


  public Point2d toUCS(Point2d p)
  {
    updateCache();
    return toUCSMat.transform(p, null);
  }

  public Transform2d getToUCSTransform()
  {
    updateCache();
    // Returns the cached instance itself, which the next setter discards and replaces.
    return toUCSMat;
  }

  public Transform2d getToWCSTransform()
  {
    updateCache();
    return toWCSMat;
  }

  public Object clone()
  {
    try
    {
      // A shallow copy: the clone shares the origin point, the units and any cached matrices with
      // this object.
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      return null;
    }
  }

  static Font font = new Font("SansSerif", Font.PLAIN, 9);

  public static void paintOriginIcon(DraftView view, String caption, Point2d location, double rotation,
                                     boolean LeftHanded)
  {
    Point lp = view.worldToView(location);
    Graphics2D pg = view.getPanelGraphics();
    ColoredImage icon = LeftHanded ? Licon : Ricon;
    // Moves to the origin's view position, rotates by the view rotation minus the system rotation,
    // then offsets by (-15, -15), so the image point at (15, 15) lands on the origin.
    AffineTransform tm = new AffineTransform();
    tm.translate(lp.getX(), lp.getY());
    tm.rotate(-rotation + view.getRotation());
    tm.translate(-15, -15);
    pg.drawImage(icon.getImage(), tm, null);
    if (caption != null)
    {
      pg.setFont(font);
      pg.setColor(Color.GRAY);
      // The caption is drawn 20 pixels left of and below the origin's view position.
      pg.drawString(caption, lp.x - 20.0F, lp.y + 20.0F);
    }
  }
}
