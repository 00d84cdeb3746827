/*
 * Represents a drawn path whose points each carry a SegmentType that says how the path continues
 * from that point: a straight line, a quadratic or cubic curve (followed by its control points),
 * or a run of Catmull-Rom spline points. getShape walks m_Segments to build a GeneralPath and, as
 * a side effect, recomputes m_Length, which cacheIt, addPath and getInfo rely on. insertPoint,
 * addPoint, removePoint, setPoint and setHandles call aboutToChange on the object and the array
 * before editing, then shapeChanged and hasChanged. Dragging goes through setHandles and
 * addjustHandle, which move neighbouring control points along intersected lines so handles stay
 * aligned.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.AreaBoundaryInterface;
import tallaVan.DraftDocument;
import tallaVan.GeoMath;
import tallaVan.RenderContext;
import tallaVan.commands.SnapMode;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.QuadCurve2D;
import java.io.PrintWriter;
import java.io.Serializable;

public final class Spline extends ArrowedShape implements Serializable,
		AreaBoundaryInterface {
	static final long serialVersionUID = 1L;
	/**
	 * Ordered path points; a point's type describes the piece that leaves it, and a quadratic or
	 * cubic start is followed by one or two CONTROL_POINT entries before its end point.
	 */
	private Segment[] m_Segments; 
	/**
	 * When true, wrap takes indices modulo the point count so the last curve can end on point 0,
	 * and getShape closes the path.
	 */
	private boolean m_IsClosed=false;
	/**
	 * Set only as a side effect of getShape and not serialized, so it is current only after the
	 * shape has been built.
	 */
	private transient double m_Length;

	/** does not calculate arrow positions */
	private int cacheLineSplineSegment(GeneralPath gp, int i, int n){
		// The post-increment also steps over the first non-spline point, so that point is included
		// as the run's end; types S,S,L from k=0 give i=3 and six coordinates.
		int k=i;
		while (i < n  && m_Segments[i++].type == SegmentType.SPLINE_SEGMENT);
		int m=(i-k)*2;
		// The generated curve is closed only when the whole path is one spline run.
		boolean clse=(m_IsClosed && (i-k)==n);
		double[] pnts = new double[m];
		int j=0;
		while (j<m) { 
			pnts[j++]=m_Segments[k].x; 
			pnts[j++]=m_Segments[k].y; 
			k++; 
		}

		pnts=CatmullRomSpline2D.generate(pnts, 100, clse);
		j=0;
		while (j<pnts.length) { 
			gp.lineTo((float)pnts[j++],(float)pnts[j++]);
			// From the second generated point on, each point adds its distance from the previous
			// one to m_Length.
			if (j>=4){
				double dx=pnts[j-4]-pnts[j-2];
				double dy=pnts[j-3]-pnts[j-1];
				m_Length+=Math.sqrt(dx*dx+dy*dy);
			}
		}
		// The run ends on the first point that is not a spline point, which starts the next segment.
		return (m_Segments[i-1].type == SegmentType.SPLINE_SEGMENT) ? i : i-1;
	}
	
	protected void cacheIt(){
		// Arrow 1 runs from the first point toward the second and arrow 2 from the last toward the
		// one before, so a set arrow needs at least two points.
		if (m_Arrow1!=null) {
			int i=0;
			m_Arrow1.cacheIt(
				m_Segments[i].x,m_Segments[i].y, 
				m_Segments[1].x,m_Segments[i+1].y);	
		}
		if (m_Arrow2!=null) {
			int i=m_Segments.length-1;
			m_Arrow2.cacheIt(
					m_Segments[i  ].x,m_Segments[i  ].y, 
					m_Segments[i-1].x,m_Segments[i-1].y);	
		}
		// getShape here also refreshes m_Length before the stroked outline is cached.
		m_ShapeCache = m_LineStyle.createStrokedShape(getShape()); 
	}
	
	public void paint2(Graphics2D g2,RenderContext hints){
		super.paint2(g2,hints);
		LineStyle.setBoxBorderPen(g2);
		if(hints.m_Selected == false) return;
		for (int i = 0,n=m_Segments.length; i < n; i++) {
			SegmentType tpy = m_Segments[i].type;
			// Each quadratic or cubic start point gets lines to its previous and next points;
			// these wrap when closed and are skipped at open ends.
			if((tpy == SegmentType.QUADRATIC_SEGMENT
			 ||tpy == SegmentType.CUBIC_SEGMENT)){
				Segment p=m_Segments[i];
				if(i > 0 || m_IsClosed){
					Segment p2=m_Segments[wrap(i-1)];
					g2.draw(new Line2D.Double(p.x,p.y,p2.x,p2.y));	// draw handles
				}
				if(i < n-1 || m_IsClosed){
					Segment p2=m_Segments[wrap(i+1)];
					g2.draw(new Line2D.Double(p.x,p.y,p2.x,p2.y));
				}
			}
		}
	}
	
	
	public void closePolyline(){
		m_IsClosed=true;
		int m=m_Segments.length-1;
		int i=m;
		// Steps back over trailing control points to the last anchor i.
		while((i>=0)&&(m_Segments[i].type == SegmentType.CONTROL_POINT)){i--;}
		// trailing control points are kept only when they complete the last curve
		if(m_Segments[i].type == SegmentType.CUBIC_SEGMENT){
			// For ..., C, CP, CP (m-i==2) everything is kept and the closing curve ends on point 0
			// through wrap; with fewer control points the array is cut right after C.
			if((m-i) == 2)i=m+1; else i++;
		}else if(m_Segments[i].type == SegmentType.QUADRATIC_SEGMENT){
			if((m-i) == 1)i=m+1; else i++;
		}else{
			i=m+1;
		}
		Segment[] t=new Segment[i];
		for(int j=0;j<i;j++){
			t[j]=m_Segments[j];
		}
		m_Segments=t;
		// A zero move re-aligns the neighbours of the new last point across the closing joint.
		addjustHandle(i-1,new Point2d());
		shapeChanged();
	}
	
	
	
	public Object clone(){
		Spline c=(Spline)super.clone();
		c.m_Segments=new Segment[m_Segments.length];
		for(int i=0;i<c.m_Segments.length;i++)c.m_Segments[i]=new Segment(m_Segments[i]);
		return c;
	}
	
	private void internalAddPoint(int at, Segment p){
		// Builds an array one longer, shifting entries from at onward up by one; at must lie
		// between 0 and the current length.
		Segment[] t=new Segment[m_Segments.length+1];
		int i;
		for(i=0;i<at;i++)t[i]= m_Segments[i];
		for(i=at;i<m_Segments.length;i++)t[i+1]=m_Segments[i];
		t[at]=p;
		m_Segments=t;
	}
	
	public void insertPoint(int at, Segment p){
		aboutToChange(this);
		aboutToChange(m_Segments);
		internalAddPoint(at,p);
		shapeChanged();
		hasChanged(m_Segments);
		hasChanged(this);
	}
	
	
	public void addPoint(Point2d p, SegmentType type){
		try{
		aboutToChange(this);
		aboutToChange(m_Segments);
		int m=m_Segments.length-1;
		int n;
		if(m >= 0){
			// The previous last point takes the requested type because a type describes the piece
			// leaving it; control points keep theirs.
			if(m_Segments[m].type != SegmentType.CONTROL_POINT){
				m_Segments[m].type=type;
			}
			n=m; while((n>0)&&(m_Segments[n].type == SegmentType.CONTROL_POINT))n--;
			SegmentType tp=m_Segments[n].type;
			int k=0;
			if(tp == SegmentType.QUADRATIC_SEGMENT) k=1;
			if(tp == SegmentType.CUBIC_SEGMENT)     k=2;
			// Until the last anchor has k control points (1 quadratic, 2 cubic), the new point
			// becomes a control point: adding three cubic points after anchor P gives CP, CP, then
			// an end point with the requested type.
			if((m-n)<k){ 
				type=SegmentType.CONTROL_POINT;
			}
		}
		Segment xp=new Segment(p,type);
		internalAddPoint(m_Segments.length,xp);
		if(type == SegmentType.CONTROL_POINT){
			// A new control point gets a zero move so it lines up with its neighbours.
			addjustHandle(m_Segments.length-1,new Point2d());
		}
		shapeChanged();
		hasChanged(m_Segments);
		hasChanged(this);}
		catch(Exception e){e.printStackTrace();}
	}
	
	
	public void removePoint(int x){
		if(x<0)return;
		if(x>=m_Segments.length)return;
		aboutToChange(this);
		aboutToChange(m_Segments);
		int i;
		// Shifts later entries down over x, then copies all but the last into a shorter array.
		for(i=x;i<m_Segments.length-1;i++){
			m_Segments[i]=m_Segments[i+1];
		}
		Segment[] t=new Segment[m_Segments.length-1];
		for(i=0;i<t.length;i++){
			t[i]=m_Segments[i];
		}
		m_Segments=t;
		shapeChanged();
		hasChanged(m_Segments);
		hasChanged(this);
	}
	
	
	public int getPointCount(){return m_Segments.length;}
	
	
	public Point2d getPoint(int i){
		// Out-of-range indices return null rather than throwing.
		if(i<0) return null;
		if(i>=m_Segments.length) return null;
		return m_Segments[i].asPoint2d();
	}
	
	public void setPoint(int i, Segment p){
		aboutToChange(this);
		aboutToChange(m_Segments);
		m_Segments[i]=p;
		shapeChanged();
		hasChanged(m_Segments);
		hasChanged(this);
	}


	public void validate(ShapeSpace space) {
		super.validate(space);
	}
	
	public String getInfo(DraftDocument document, boolean verbose) {
		String r;
		if(verbose){
			r=super.getInfo(document, verbose);
			// Reports whatever the last getShape call left in m_Length.
			r+="Length  "+formatLength(document, m_Length)+"\n";
			// Verbose output lists at most the first 20 points.
			for (int i = 0; i < Math.min(20,m_Segments.length); i++) {
				r+="["+i+"] "+formatPosition(document, m_Segments[i].asPoint2d())+"\n";
			}
		}else{
			r="L "+formatLength(document, m_Length)+" "+getUnitName(document);
		}
		return r;
	}

	public void writeXMLoutput(PrintWriter out,String tab){	}
	
	// returns the first point for i == 1, otherwise the last one
	public Point2d getPathEnd(int i){
		Segment p=(i==1) ? m_Segments[0] : m_Segments[m_Segments.length-1];
		return new Point2d(p.x,p.y);
	}
	
	public Spline(LineStyle pen) { super(pen); 
		m_Segments=new Segment[0];
		shapeChanged();
	}

	/// add path information to generalPath
	public void addPath(GeneralPath gp, int end) {
		// Re-emits each segment of this spline's own path into gp; getShape also recomputes
		// m_Length here.
		Shape shape = getShape();
		PathIterator pi=shape.getPathIterator(null);
		float[] t=new float[6];
		while(pi.isDone()==false){
			switch(pi.currentSegment(t)){
			case PathIterator.SEG_MOVETO:  gp.moveTo(t[0],t[1]); break;
			case PathIterator.SEG_LINETO:  gp.lineTo(t[0],t[1]); break;
			case PathIterator.SEG_QUADTO:  gp.quadTo(t[0],t[1],t[2],t[3]); break;
			case PathIterator.SEG_CUBICTO: gp.curveTo(t[0],t[1],t[2],t[3],t[4],t[5]); break;
			case PathIterator.SEG_CLOSE:   gp.closePath(); break;
			}
			pi.next();
		}
	}
	
	
	/**
	 * Open paths use indices as given; closed ones wrap both ways, e.g. with 5 points wrap(7)=2,
	 * wrap(-1)=4, wrap(-6)=4.
	 */
	private int wrap(int x){
		if(m_IsClosed==false) return x;
		if(x>=0) return x % m_Segments.length;
		int n=m_Segments.length;
		return (n-1)-((-x-1) % n);
	}
	
	private void moveHandle(int i, Point2d delta){
		if((i<0)||(i>=m_Segments.length))return;
		m_Segments[i]=new Segment(m_Segments[i].asPoint2d().add(delta),m_Segments[i].type);
	}

	@SuppressWarnings("unused")
	private void alingHandleOBSOLETE(int i, int d){
		if((m_IsClosed==false) &&( (i+d+d<0) ||(i+d+d>=m_Segments.length)))return;
		if( m_Segments[i+d].type == SegmentType.CONTROL_POINT)return;
		Point2d pp=m_Segments[i+d].asPoint2d();
		double l=m_Segments[i+d+d].asPoint2d().distance(pp);
		Point2d dv=pp.substract(m_Segments[i].asPoint2d());
		Point2d np=dv.scale(l/dv.length()).add(pp);
		m_Segments[i+d+d]=new Segment(np,m_Segments[i+d+d].type);
	}

	/**
	 * After anchor i moves by delta, the adjacent control point i1 is set where the old handle
	 * line, shifted by delta, meets the line from i1 to i2; a null intersection leaves i1
	 * unchanged.
	 */
	private void intersect(int i, int d, Point2d delta){
		if((m_IsClosed==false) &&( (i+d+d<0) || (i+d+d>=m_Segments.length)))return;
			// For d>0 the curve leaving i counts, for d<0 the curve ending at i.
			SegmentType st=segType(i,d);
			if( (st != SegmentType.CUBIC_SEGMENT) &&
				(st!= SegmentType.QUADRATIC_SEGMENT))return;
		int i1=wrap(i+d);
		int i2=wrap(i+2*d);
			GeoMath.Line l1=new GeoMath.Line(
				m_Segments[i ].asPoint2d().add(delta),
				m_Segments[i1].asPoint2d().add(delta));
			GeoMath.Line l2=new GeoMath.Line(
				m_Segments[i1].asPoint2d(),
				m_Segments[i2].asPoint2d());
			Point2d[] r=GeoMath.intersect(l1,l2);
			if(r!=null){
				m_Segments[i1]=new Segment(r[0],m_Segments[i1].type);
			}
	}
	
	/**
	 * After control point i moved, if its neighbour i1 is an anchor, the far-side point i2 is
	 * placed where line i–i1 meets line i2–i3, keeping both handles at that anchor on one line.
	 */
	private void intersect(int i, int d){
		if((m_IsClosed==false) &&(( i+d+d+d<0) || ( i+d+d+d>=m_Segments.length)) ) return;
		int i1=wrap(i+d);
		int i2=wrap(i+2*d);
		if( m_Segments[i1].type == SegmentType.CONTROL_POINT) return;
		int i3=wrap(i+3*d);
			GeoMath.Line l1=new GeoMath.Line(
				m_Segments[i ].asPoint2d(),
				m_Segments[i1].asPoint2d());
			GeoMath.Line l2=new GeoMath.Line(
				m_Segments[i2].asPoint2d(),
				m_Segments[i3].asPoint2d());
			Point2d[] r=GeoMath.intersect(l1,l2);
			if(r!=null){
				m_Segments[i2]=new Segment(r[0],m_Segments[i2].type);
			}
	}
	
	private SegmentType segType(int i, int d){
		if(d>0) return m_Segments[i].type;
		// Steps back at least once and past control points to the anchor whose curve reaches i.
		do i+=d;while( m_Segments[wrap(i)].type == SegmentType.CONTROL_POINT);
		return m_Segments[wrap(i)].type;
	}
	
	public void addjustHandle(int i, Point2d delta){
		if(i<0) return;
		// For an anchor the intersections run first because they add delta to its unmoved
		// position; a control point is moved first because its intersections read the new
		// position.
		if( m_Segments[i].type != SegmentType.CONTROL_POINT){
			intersect( i,-1,delta);
			intersect( i,+1,delta);
			moveHandle(i,     delta);
		}else {
			moveHandle(i,delta);
			intersect( i,-1);
			intersect( i,+1);
		}
	}
	

	/**
	 * Only handles[i] is read; its offset from the stored point drives addjustHandle, and a
	 * negative i only refreshes the shape.
	 */
	public void setHandles(Point2d[] handles, int i) {  
		aboutToChange(this);
		aboutToChange(m_Segments);
		if( i>=0){
			Point2d delta=handles[i].substract(new Point2d(m_Segments[i].x,m_Segments[i].y));
			addjustHandle(i,delta);
		}
		shapeChanged();
		hasChanged(m_Segments);
		hasChanged(this);
	}
	
	public Point2d[] getHandles() {
		int n = m_Segments.length;
		if(n<1) return new Point2d[0];
		Point2d[] t=new Point2d[n];
		for(int i=0;i<n;i++){
			t[i] = m_Segments[i].asPoint2d();
		}
		return t;
		
	}
	
	public static String getNameStatic() { return "Spline"; }
	public String getName() { return getNameStatic(); }

	public void transform(Transform2d tform, boolean quick) {
		// quick skips the change notifications but still rebuilds the points and calls
		// shapeChanged.
		if(quick == false) aboutToChange(this);
		Segment[] t=new Segment[m_Segments.length];
		for(int i=0;i<m_Segments.length;i++){
			t[i]=new Segment(tform.transform(m_Segments[i].asPoint2d()),m_Segments[i].type);
		}
		m_Segments=t;
		shapeChanged();
		if(quick == false) hasChanged(this);
	}
	
	
	public boolean isClosedPath(){ return m_IsClosed; }
	public Point2d getCenter(Point2d hint){ return null; }
	
	public Point2d snapToPoint(SnapMode mode, Point2d snapAt,
							CoordinateSystem cs, boolean selected) {
		int n=m_Segments.length;
		Point2d[] t;
		switch(mode){
		// Offers every stored point, control points included, converted by cs.
		case SNAP_TO_END:
			t=new Point2d[n];
			for (int i = 0; i < n; i++) {
				t[i]=cs.toUCS(m_Segments[i].asPoint2d());
			}
			break;
		case SNAP_TO_CENTER:
			// Segment midpoints: n-1 when open, and the closing edge's too when closed.
			int m=isClosedPath() ? n:n-1;
			t=new Point2d[m];
			for (int i = 0; i < m; i++) {
				// Midpoints are between stored points, not on the curve; % n pairs the last point
				// with point 0, so 4 points give 3 midpoints open and 4 closed.
				Point2d p1=m_Segments[i % n].asPoint2d();
				Point2d p2=m_Segments[(i+1) % n].asPoint2d();
				t[i]=cs.toUCS(new Point2d((p1.x+p2.x)/2,(p1.y+p2.y)/2));
			}
			break;
		default:
			throw new RuntimeException("UNIMPLEMENTED SnapMode");
		}
		return GeoMath.findNearest(snapAt,t);
	}
	
	/** Builds the outline path and recomputes m_Length; used in cacheIt and addPath */
	public Shape getShape() {
		GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD,m_Segments.length);
		// An empty spline returns an empty path and leaves m_Length as it was.
		if(m_Segments.length<=0) return gp;
		int i=0;
		int j=0;
		int n=m_Segments.length;
		gp.moveTo((float)m_Segments[0].x, (float)m_Segments[0].y);
		m_Length=0.0;
		try{
			while(i<n){ 
				// j keeps where the current piece began, for the fallback below.
				j=i;
	switch(m_Segments[i].type){
	case CONTROL_POINT: i++;
	break;
	case LINEAR_SEGMENT: 
		gp.lineTo(
				(float)m_Segments[++i].x, 
				(float)m_Segments[  i].y);
		m_Length+=m_Segments[i-1].asPoint2d().distance(m_Segments[i].asPoint2d());
	break;
	case QUADRATIC_SEGMENT:
	// Length is added before emitting because the quadTo arguments advance i; afterwards i sits on
	// the end point, which may equal n when the closing curve wrapped to point 0.
	m_Length+=subdivide(null, new QuadCurve2D.Double(
			m_Segments[i+0].x,
			m_Segments[i+0].y,
			m_Segments[i+1].x, 
			m_Segments[i+1].y, 
			m_Segments[wrap(i+2)].x, 
			m_Segments[wrap(i+2)].y));
		gp.quadTo(	(float)m_Segments[++i].x,(float)m_Segments[i].y, 
					(float)m_Segments[wrap(++i)].x,
					(float)m_Segments[wrap(i)].y);
					
		break;
	case CUBIC_SEGMENT:
		// Same pattern with two control points; the end uses wrap(i+3) so a closed path's last
		// cubic ends on point 0.
		m_Length+=subdivide(null, new CubicCurve2D.Double(
				m_Segments[i+0].x,
				m_Segments[i+0].y,
				m_Segments[i+1].x,
				m_Segments[i+1].y,
				m_Segments[i+2].x,
				m_Segments[i+2].y,
				m_Segments[wrap(i+3)].x,
				m_Segments[wrap(i+3)].y));
		
	  gp.curveTo(					    
	  (float)m_Segments[++i].x, (float)m_Segments[i].y,
	  (float)m_Segments[++i].x, (float)m_Segments[i].y,
	  (float)m_Segments[wrap(++i)].x, (float)m_Segments[wrap(i)].y);					   

	break;
	// The helper returns the index of the point that starts the next piece, or n.
	case SPLINE_SEGMENT: i=cacheLineSplineSegment(gp, i,n);
	  break;
	  }
	  }
	  }catch(ArrayIndexOutOfBoundsException x){
	  // When a piece needs a point past the array end, such as a LINEAR_SEGMENT on the last point
	  // of an open path, the points from j on are joined with straight lines not counted in
	  // m_Length.
	  for(i=j;i<m_Segments.length;i++) gp.lineTo(m_Segments[i].x, m_Segments[i].y);
	  }
	  // Draws the final edge back to the start when the last piece did not already wrap there.
	  if(m_IsClosed)gp.closePath();
	  return gp;
	}

}
