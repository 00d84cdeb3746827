/*
 * Holds a polyline as an array of Point2d vertices, open or closed, with optional arrows at its
 * ends. Each edit builds a new array or replaces entries between aboutToChange and hasChanged
 * calls for the shape and the array, and calls shapeChanged. getShape builds the path and
 * recomputes the length, and cacheIt strokes that path with the pen and places the arrows. Picking
 * and snapping search for the nearest vertex, segment or midpoint.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;

import tallaVan.AreaBoundaryInterface;
import tallaVan.DraftDocument;
import tallaVan.GeoMath;
import tallaVan.commands.SnapMode;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 *	A series of line segments
 *	 
 */
public final class LineShape extends ArrowedShape implements Serializable, AreaBoundaryInterface
{
	
	static final long serialVersionUID = 1;
	
	/** moved to m_Points */
	private Point2d	m_Point1 = null;
	/** moved to m_Points */
	private Point2d m_Point2 = null;
	/** vertexes of polyline */
	private Point2d[] m_Points;
	private boolean m_IsClosed = false;
	/** force spline shape */
	private boolean m_IsSpline;
	
	private transient double m_Length;
	
	@Override
	public void explode(DraftDocument doc)
	{
		int m = m_Points.length;
		// A closed polyline has one more segment, from the last vertex back to the first: three
		// closed vertices give three two-point lines.
		int n = (m_IsClosed ? 1 : 0) + m - 1;
		for(int i=0; i<n; i++)
		{
			LineShape nl = new LineShape(getLineStyle());
			nl.addPoint(m_Points[i]);
			nl.addPoint(m_Points[(i+1)%m]);
			doc.insertAfter(nl,this,null);
			doc.getSelection().add(nl);
		}
		// Each piece is inserted after this shape and selected before the shape itself is removed.
		doc.remove(this);
	}
	
	public void closePolyline()
	{
		m_IsClosed = true;
		shapeChanged();
	}
	
	private void readObject(ObjectInputStream s) throws IOException
	{
		try
		{
			s.defaultReadObject();
			if(m_Points == null) m_Points = new Point2d[0];
			// Older streams stored only two endpoints; they are appended to the vertex array and
			// cleared so they are not converted again.
			if(m_Point1 != null) { internalAddPoint(m_Points.length,m_Point1); m_Point1=null; }
			if(m_Point2 != null) { internalAddPoint(m_Points.length,m_Point2); m_Point2=null; }
		}
		catch(Exception e)
		{
			// Read errors are printed and passed on, so no partly loaded shape is returned.
			e.printStackTrace();
			throw new IOException(e);
		}
	}
	
	@Override
	public Object clone()
	{
		LineShape c = (LineShape)super.clone();
		// Copies each vertex, so moving a clone's points leaves this shape's points unchanged.
		c.m_Points = new Point2d[m_Points.length];
		for(int i=0;i<c.m_Points.length;i++) c.m_Points[i] = new Point2d(m_Points[i]);
		return c;
	}
	
	/**
	 * inserts point at
	 */
	private void internalAddPoint(int at,Point2d p)
	{
		// Valid positions are 0 to the current length; inserting p at 1 into [A,B] gives [A,p,B].
		Point2d[] t = new Point2d[m_Points.length+1];
		for(int i=0; i<at; i++) t[i] = m_Points[i];
		for(int i=at; i<m_Points.length; i++) t[i+1] = m_Points[i];
		t[at] = p;
		m_Points = t;
	}
	
	/**
	 * inserts point at
	 */
	public void insertPoint(int at,Point2d p)
	{
		aboutToChange(this);
		aboutToChange(m_Points);
		
		internalAddPoint(at,p);
	
		shapeChanged();
		hasChanged(m_Points);
		hasChanged(this);
	}
	
	public void addPoint(Point2d p)
	{
		aboutToChange(this);
		aboutToChange(m_Points);
		
		internalAddPoint(m_Points.length,p);
	
		shapeChanged();
		hasChanged(m_Points);
		hasChanged(this);
	}
	
	public void removePoint(int x)
	{
		// An out-of-range index is ignored with no notification.
		if((x<0) || (x>=m_Points.length)) return;
	
		aboutToChange(this);
		aboutToChange(m_Points);
		
		for(int i=x; i<m_Points.length-1; i++) m_Points[i]=m_Points[i+1];
		
		Point2d[] t = new Point2d[m_Points.length-1];
		for(int i=0; i<t.length; i++) t[i]=m_Points[i];
		m_Points = t;
	    
		shapeChanged();
		hasChanged(m_Points);
		hasChanged(this);
	}
	
	public int getPointCount() { return m_Points.length; }
	
	public Point2d getPoint(int i)
	{
		if(i<0) return null;
		if(i>=m_Points.length) return null;
		return m_Points[i];
	}
	
	public void setPoint(int i, Point2d p)
	{
		aboutToChange(this);
		aboutToChange(m_Points);
		// An index outside the array throws ArrayIndexOutOfBoundsException after aboutToChange has
		// already been called.
		m_Points[i] = p;
		shapeChanged();
		hasChanged(m_Points);
		hasChanged(this);
	}
	
	@Override
	public void validate(ShapeSpace space)
	{
		super.validate(space);
	}
	
	@Override
	public String getInfo(DraftDocument document,boolean verbose)
	{
		if(verbose)
		{
			String t = super.getInfo(document,verbose);
            // The length is the value last computed by getShape, since it is transient and not
            // read from the stream.
            t += "Length" + "  " + formatLength(document,m_Length) + "\n";
			// Verbose output lists at most the first 20 vertices.
			for(int i=0; i<Math.min(20,m_Points.length); i++)
                t += "[" + i + "] " + formatPosition(document,m_Points[i]) + "\n";
			return t;
		}
		return "L " + formatLength(document,m_Length) + " " + getUnitName(document);		
	}
	
	public Point2d getPathEnd(int i)
	{
		// End 1 is the first vertex; any other value gives the last.
		if(i==1) return m_Points[0];
		return m_Points[m_Points.length-1];
	}
	public void addPath(GeneralPath gp,int end)
	{
		boolean c = isClosedPath();
		int n = m_Points.length;
		// Walks from the chosen end towards the other, backwards from the last point; indices wrap
		// modulo the point count. A closed path adds one step back to the start, and its first
		// point uses moveTo.
		int f = ((end==1)?0:(n-1));
		n+=(c?1:0);
		for(int i=f; i<(f+n); i++)
		{
			int k = ((end==1)?i:(2*f-i+m_Points.length))%m_Points.length;
			float x = (float)m_Points[k].x;
			float y = (float)m_Points[k].y;
			// An open path's first point uses lineTo and joins the path already in gp, so gp needs
			// a current point.
			if(c) gp.moveTo(x,y);
			else gp.lineTo(x,y);
			c = false;
		}
	}
	
	/**
	 * build empty LineShape
	 */
	public LineShape(LineStyle pen)
	{
		super(pen);
		m_Points = new Point2d[0];
		shapeChanged();
	}
	
	public LineShape(LineStyle pen,Point2d p1,Point2d p2)
	{
		this(pen);
		addPoint(p1);
		addPoint(p2);
	}
	
	/**
	 * points can be moved individually or as a polyline
	 */
	@Override
	public void setHandles(Point2d[] handles, int handle)
	{
		aboutToChange(this);
		aboutToChange(m_Points);
		// With a negative handle every vertex is taken from handles, which must be at least as
		// long as the vertex array.
		if(handle<0) for(int i=0; i<m_Points.length; i++) m_Points[i] = handles[i];
		else m_Points[handle] = handles[handle];
		shapeChanged();
		hasChanged(m_Points);
		hasChanged(this);
	}
	
	@Override
	public Point2d[] getHandles()
	{
		if(m_Points.length==0) return new Point2d[0];
		Point2d[] t = new Point2d[m_Points.length];
		// The array is new but holds the same Point2d objects as the shape.
		for(int i=0; i<m_Points.length; i++) t[i]=m_Points[i];
		return t;
	}
	
	@Override
	public Rectangle2d getExtents(Transform2d tform)
	{
		if(m_Points.length==0) return new Rectangle2d();
		Point2d min = null;
		Point2d max = null;
		for(int i=0; i<m_Points.length; i++)
		{
			Point2d p = tform.transform(m_Points[i],null);
			min = GeoMath.min(min,p);
			max = GeoMath.max(max,p);
		}
		// TODO: adjust extends considering arrows
		double w = m_LineStyle.getWidth()/2.0;
		
		// The box is widened by half the pen width on every side so thick lines fit inside it.
		return new Rectangle2d(min.x-w,min.y-w,max.x+w,max.y+w);
	}
	
	@Override
	protected void cacheIt()
	{
		if(m_Arrow1 != null)
		{
			int i = 0;
			// The first arrow sits at the first vertex and points along the first segment, so a
			// shape with arrows needs at least two vertices.
			m_Arrow1.cacheIt(m_Points[i].x,m_Points[i].y,m_Points[i+1].x,m_Points[i+1].y);
		}
		
		if(m_Arrow2 != null)
		{
			int i = m_Points.length-1;
			m_Arrow2.cacheIt(m_Points[i].x,m_Points[i].y,m_Points[i-1].x,m_Points[i-1].y);
		}
		m_ShapeCache = m_LineStyle.createStrokedShape(getShape());
	}
	
	public static String getNameStatic()
	{
		return "Line";
	}
	@Override
	public String getName()
	{
		return getNameStatic();
	}

	@Override
	public void transform(Transform2d tform, boolean quick)
	{
		// A quick transform skips the change notifications but still rebuilds the cache.
		if(!quick) aboutToChange(this);
		Point2d[] t = new Point2d[m_Points.length];
		for(int i=0; i<m_Points.length; i++)
		{
			t[i] = tform.transform(m_Points[i]);
		}
		m_Points = t;
		shapeChanged();
		if(!quick) hasChanged(this);
	}
	
	public boolean isClosedPath()
	{
		return m_IsClosed;
	}
	
	public int pickSegment(Point2d p)
	{
		int n = m_Points.length;
		// n segments when closed, n-1 when open.
		int nc = n + (m_IsClosed ? 0 : -1);
		int s=-1;
		double pd = 0;
		for(int i=0; i<nc; i++)
		{
			GeoMath.Line l = new GeoMath.Line(m_Points[i%n],m_Points[(i+1)%n]);
			double d = GeoMath.distance(l,p);
			// A tie keeps the earlier segment because the test is strictly less.
			if((s<0) || (d<pd)) { s = i; pd = d; }
		}
		return s;
	}
	
	public int getPointIndex(Point2d p)
	{
		int j = -1;
		double l = 0;
		for(int i=0;i<m_Points.length; i++)
		{
			// Returns the nearest vertex, or -1 when there are none.
			if((j < 0) || (m_Points[i].distance(p)<l))
			{
				j = i;
				l = m_Points[i].distance(p);
			}
		}
		return  j;
	}
	
	public GeoMath.Line getSegment(int i)
	{
		Point2d p1 = m_Points[i];
		// The index wraps, so the last index gives the closing segment from the last vertex to the
		// first.
		Point2d p2 = m_Points[(i+1)%m_Points.length];
		if((p1==null) || (p2==null)) { System.out.println("BUG123"); }
		return new GeoMath.Line(p1,p2);
	}

	public GeoMath.Line getSegment(Point2d p)
	{
		int i = getSegmentIndex(p);
		return new GeoMath.Line(m_Points[i],m_Points[(i+1)%m_Points.length]);
	}
	
	public int getSegmentIndex(Point2d p)
	{
		int n = m_Points.length;
		int nc = n + (m_IsClosed ? 0 : -1);
		double pd = 0;
		int j = -1;
		
		for(int i=0; i<nc; i++)
		{
			GeoMath.Line l = new GeoMath.Line(m_Points[i],m_Points[(i+1)%n]);
			
			double d = GeoMath.distance(l,p);
			if((j < 0) || (d<pd)) { j = i; pd = d; }
		}
		return j;
	}
	
	public Point2d getCenter(Point2d hint)
	{
		// Uses the midpoint of the segment nearest to hint.
		GeoMath.Line s = getSegment(hint);
		return new Point2d((s.x1+s.x2)/2,(s.y1+s.y2)/2);
	}
	
	/**
	 * snaps to endpoints or segment centers of polylines
	 */
	@Override
	public Point2d snapToPoint(SnapMode mode, Point2d snapAt, CoordinateSystem cs, boolean selected)
	{
		int n = m_Points.length;
		Point2d[] t;
				
		switch(mode)
		{
		case SNAP_TO_END:
			t = new Point2d[n];
			// Candidates are converted with cs.toUCS, so snapAt is compared in those coordinates.
			for(int i=0; i<n; i++) t[i] = cs.toUCS(m_Points[i]);
			break;
		case SNAP_TO_CENTER:
			// Midpoints are taken of every segment, including the closing one when closed.
			int m = (isClosedPath()) ? n : n-1;
			t = new Point2d[m];
			for(int i=0; i<m; i++)
			{
				Point2d p1 = m_Points[i];
				Point2d p2 = m_Points[(i+1)%n];
				t[i] = cs.toUCS(new Point2d((p1.x+p2.x)/2.0,(p1.y+p2.y)/2.0));
			}
			break;
		default:
			// Only end and center snapping are handled; other modes throw.
			throw new RuntimeException("UNIMPLEMENTED SnapMode");
		}
		return GeoMath.findNearest(snapAt,t);    
	}
	
	public Shape getShape()
	{
		
		GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD,m_Points.length);
		if(m_Points.length > 0)
		{
			gp.moveTo((float)m_Points[0].x,(float)m_Points[0].y);
			// Also recomputes the cached length; closed vertices (0,0),(3,0),(3,4) give 3+4+5=12.
			m_Length = 0;
			for(int i=1; i<m_Points.length;i++)
			{
				gp.lineTo((float)m_Points[i].x,(float)m_Points[i].y);
				m_Length += m_Points[i-1].distance(m_Points[i]);
			}
			if(m_IsClosed)
			{
				gp.closePath();
				m_Length += m_Points[m_Points.length-1].distance(m_Points[0]);				
			}
			return gp;
		}
		
		return gp;
	}
}
