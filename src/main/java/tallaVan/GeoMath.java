/*
 * Plane-geometry helpers over jApp.Point2d: vector arithmetic and angles in radians, intersections
 * of lines and circles, common tangents, fillets and window clipping, plus two java.awt.geom
 * helpers. Line and Circle are plain value holders, and the static methods read their fields
 * directly. The intersect overloads return arrays of points, or null when there is no solution.
 * The fillet methods build on them: they offset both shapes by the fillet radius, intersect the
 * offsets to get candidate centres, and use findNearest against a hint point to pick one. Clipper
 * holds a window fixed at construction and clips segments by outcodes, or circles by intersecting
 * its four edge lines.
 */
package tallaVan;

import jApp.Point2d;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;

public final class GeoMath
{
    public static final double PI = Math.PI;
    public static final double PIx2 = PI * 2.0;
    public static final double PId2 = PI / 2.0;
    static final double epsilon = 0.08726646259971647;
    /**
     * intersectx divides the squared cross product by both squared lengths, which gives the
     * squared sine of the angle between the two segments, and compares that with this value; at or
     * below it the segments count as parallel.
     */
    static final double sqrEpsilon = 0.007615435494667714;

    /**
     * Demonstration that intersects two nearly parallel lines three ways and prints the coordinate
     * differences between the results.
     */
    public static void main(String[] args) throws Exception{
        double x1 = 2089426.5233462777, y1 = 1180182.387733969;
        double x2 = 2085646.6891757075, y2 = 1195618.7333999649;
        double x3 = 1889281.8148903656, y3 = 1997547.0560044837;
        double x4 = 2259977.3672236, y4 = 483675.17050843034;

        // Slope-intercept solution: from y = m1*x + b1 and y = m2*x + b2, x = (b2-b1)/(m1-m2);
        // this is the reference the two library calls are compared against.
        double m1 = (y2-y1)/(x2-x1);
        double m2 = (y4-y3)/(x4-x3);
        double b1 = y1 - m1*x1;
        double b2 = y3 - m2*x3;
        double x_i = (b2-b1)/(m1-m2);
        double y_i = m1*x_i + b1;
        Point2d p = intersect( new Line(x1,y1,x2,y2), new Line(x3,y3,x4,y4) )[0];
        Point2d p2 = intersectx( new Line(x1,y1,x2,y2), new Line(x3,y3,x4,y4) );

        System.out.println(x_i + " " + y_i );
        System.out.println(p.x + " " + p.y );
        System.out.println((x_i - p.x)+" "+(y_i-p.y));
        System.out.println((x_i - p2.x)+" "+(y_i-p2.y));
        System.out.println((y_i-p.y)/x3);
   }

    /**
     * Component-wise minimum, so the result is the lower-left corner of the box spanning both
     * points and need not equal either input; a null argument yields a copy of the other.
     */
    public static Point2d min( Point2d p1, Point2d p2 )
    {
        if ( p1 != null && p2 != null )
            return new Point2d( Math.min(p1.x, p2.x), Math.min(p1.y, p2.y) );
        else  if ( p1 == null )
            return new Point2d( p2 );
        else  if ( p2 == null )
            return new Point2d( p1 );
        else
           throw new IllegalArgumentException( "Both arguments to min() can't be null." );
    }

    /**
     * Component-wise maximum, the upper-right corner of the box spanning both points; a null
     * argument yields a copy of the other.
     */
    public static Point2d max( Point2d p1, Point2d p2 )
    {
        if ( p1 != null && p2 != null )
            return new Point2d( Math.max(p1.x, p2.x), Math.max(p1.y, p2.y) );
        else  if ( p1 == null )
            return new Point2d( p2 );
        else  if ( p2 == null )
            return new Point2d( p1 );
        else
           throw new IllegalArgumentException( "Both arguments to max() can't be null." );
    }

    /**
     * Unsigned gap between two angles folded into [0, PI], for inputs less than a full turn apart.
     * For example, a1 = 0.1 and a2 = 6.2 give 6.1, which is at least PI, so the result is PIx2 -
     * 6.1 ≈ 0.183.
     */
    public static double adistance( double a1, double a2 )
    {
        double a = Math.abs( a1-a2 );
        if ( a>=PI ) a = PIx2 - a;
        return a;
    }

    public static Point2d[] split( Point2d p1, Point2d p2, Point2d clue, double length )
    {
        return split( p1, p2, clue, length, 0 );
    }

    /**
     * Picks a base endpoint: use 1 means p1, any other nonzero value means p2, and 0 picks the
     * endpoint nearer to clue. The result is [base, point at distance length from base toward the
     * other end, other end]. For p1=(0,0), p2=(10,0), clue=(1,1) and length 3, the result is
     * [(0,0),(3,0),(10,0)]. A length beyond the segment lands past the far end, and equal
     * endpoints give a middle point equal to base.
     */
    public static Point2d[] split( Point2d p1, Point2d p2, Point2d clue, double length, int use )
    {
        if ( use == 0 )
            use = (clue.distance( p1 ) < clue.distance( p2 )) ? 1 : 2;
        Point2d base, point;
        if ( use == 1 ){
            base = p1;
            point = p2;
        }
        else {
            base = p2;
            point = p1;
        }
        // unitVector returns (0,0) for a zero difference, so coincident endpoints yield no NaN
        // here.
        Point2d unit = unitVector( point.substract( base ) );
        Point2d p = new Point2d( base.x + unit.x * length, base.y + unit.y * length );
        Point2d[] pnts = new Point2d[3];
        pnts[0] = base;
        pnts[1] = p;
        pnts[2] = point;
        return pnts;
    }

    /**
     * Cohen–Sutherland style clipper for the window Vx1..Vx2 by Vy1..Vy2. The comparisons in
     * outside assume Vx1 <= Vx2 and Vy1 <= Vy2, and a point exactly on an edge counts as inside.
     */
    public final static class Clipper
    {
        private double Vx1;
        private double Vx2;
        private double Vy1;
        private double Vy2;

        //2D Clip algorithm constants
        public static final int LEFT = 0x0001;
        public static final int RIGHT = 0x0002;
        public static final int BOTTOM = 0x0004;
        public static final int TOP = 0x0008;

        public Clipper( double Vx1, double Vy1, double Vx2, double Vy2 )
        {
            this.Vx1 = Vx1;
            this.Vx2 = Vx2;
            this.Vy1 = Vy1;
            this.Vy2 = Vy2;
        }

        /**
         * Builds the outcode of a point: at most one of LEFT/RIGHT and at most one of BOTTOM/TOP,
         * with 0 meaning inside or on the window. The incoming c is overwritten and never read.
         */
        public int outside( double x, double y, int c )
        {
            if ( x < Vx1 )
                c = LEFT;
            else if ( x > Vx2 )
                c = RIGHT;
            else
                c = 0;
            if ( y < Vy1 )
                c |= BOTTOM;
            else if ( y > Vy2 )
                c |= TOP;
            return c;
        }

        /**
         * Clips the segment from p1 to p2.
         */
        public Point2d[] clip( Point2d p1, Point2d p2 )
        {
            return clip( p1.x, p1.y, p2.x, p2.y );
        }

        public Point2d[] clip( Line l )
        {
            return clip( l.x1, l.y1, l.x2, l.y2 );
        }

        /**
         * Returns the visible part of the segment as two new points in the original order, or null
         * when it lies wholly outside. Example with window (10,10)-(20,20) and segment
         * (0,15)-(15,15): c1 = LEFT and c2 = 0, so p1 moves to (10,15); its code becomes 0 and the
         * loop ends with (10,15),(15,15).
         */
        public Point2d[] clip( double x1, double y1, double x2, double y2 )
        {
            int c1 = 0, c2 = 0;
            double x = 0, y = 0;

            c1 = outside( x1, y1, c1 );
            c2 = outside( x2, y2, c2 );
            while ( c1 != 0 || c2 != 0 ){
                // A bit set in both codes means both ends are beyond the same edge, so no part of
                // the segment can be visible.
                if ( ( c1 & c2 ) != 0 )
                    return null;
                // The first endpoint is moved while it is outside; the second is handled only
                // after the first is inside.
                int c = c1;
                if ( c == 0 )
                    c = c2;
                // The divisions cannot be by zero: the codes share no bit, so the other endpoint
                // is not beyond this edge and its coordinate differs from this one's.
                if ( (LEFT & c) != 0 ){
                    y = y1 + (y2 - y1) * (Vx1 - x1) / (x2 - x1);
                    x = Vx1;
                }
                else if ( (RIGHT & c) != 0 ){
                    y = y1 + (y2 - y1) * (Vx2 - x1) / (x2 - x1);
                    x = Vx2;
                }
                else if ( (BOTTOM & c) != 0 ){
                    x = x1 + (x2 - x1) * (Vy1 - y1) / (y2 - y1);
                    y = Vy1;
                }
                else if ( (TOP & c) != 0 ){
                    x = x1 + (x2 - x1) * (Vy2 - y1) / (y2 - y1);
                    y = Vy2;
                }
                // The moved endpoint is recoded because reaching one edge can still leave it
                // beyond the perpendicular edge, which takes another pass of the loop.
                if ( c == c1 ){
                    x1 = x;
                    y1 = y;
                    c1 = outside( x, y, c1 );
                }
                else{
                    x2 = x;
                    y2 = y;
                    c2 = outside( x, y, c2 );
                }
            }
            Point2d[] t = new Point2d[2];
            t[0] = new Point2d( x1, y1 );
            t[1] = new Point2d( x2, y2 );
            return t;
        }

    //--------------------------------------------------------------
    //                Circle Clipper
    //--------------------------------------------------------------

        private Point2d[] codeAndCheck( Point2d[] t, Point2d p )
        {
            // Appends p to a grown copy of t only when p lies inside the closed window. A corner
            // point can be appended twice, once by each edge that meets there.
            if ( outside( p.x, p.y, 0 ) == 0 ){
                int n = t.length;
                Point2d[] t2 = new Point2d[ n + 1 ];
                for( int i=0; i<n; i++ )
                    t2[ i ] = t[ i ];
                t2[ n ] = p;
                t = t2;
            }
            return t;
        }

        /**
         * Accepts the one- or two-point arrays returned by intersect, and null when that edge
         * misses the circle.
         */
        private Point2d[] codeAndCheck( Point2d[] t, Point2d[] p )
        {
            if ( p != null ){
                t = codeAndCheck( t, p[ 0 ] );
                if ( p.length > 1 )
                    t = codeAndCheck( t, p[ 1 ] );
            }
            return t;
        }

        /**
         * Collects the points where the circle crosses the window edges, in the order left, right,
         * bottom, top. Each edge is intersected as an infinite line, so only the inside filter in
         * codeAndCheck keeps the points to the edge's extent. Returns null when no edge point
         * survives, for example when the circle lies wholly inside or outside the window.
         */
        public Point2d[] clip( Circle circle )
        {
            Point2d[] t = new Point2d[0];
            t = codeAndCheck( t, intersect( new Line( Vx1, Vy1, Vx1, Vy2 ), circle ) );
            t = codeAndCheck( t, intersect( new Line( Vx2, Vy1, Vx2, Vy2 ), circle ) );
            t = codeAndCheck( t, intersect( new Line( Vx1, Vy1, Vx2, Vy1 ), circle ) );
            t = codeAndCheck( t, intersect( new Line( Vx1, Vy2, Vx2, Vy2 ), circle ) );
            if ( t.length == 0)
                return null;
            else
                return t;
        }
    }

    public static Point2d unitVector( Point2d p )
    {
        return unitVector( p, 1.0 );
    }

    /**
     * Scales p to length s, keeping its direction; a zero vector gives (0,0) instead of dividing
     * by zero.
     */
    public static Point2d unitVector( Point2d p, double s )
    {
        double l = Math.sqrt( p.x * p.x + p.y * p.y );
        double f = l == 0.0 ? 0.0 : s/l;
        return new Point2d( p.x * f, p.y * f );
    }

    public static Point2d vector( Point2d dir, double len )
    {
        Point2d u = unitVector( dir );
        return new Point2d( len * u.x, len * u.y );
    }

    /**
     * Vector of length len pointing from base toward end.
     */
    public static Point2d vector( Point2d base, Point2d end, double len )
    {
        return vector( unitVector( end.substract( base ) ), len );
    }

    /**
     * Polar to Cartesian: direction in radians from the positive x axis.
     */
    public static Point2d vector( double direction, double length )
    {
        return new Point2d( length*Math.cos(direction), length*Math.sin(direction) );
    }

    /**
     * Rotates p by +90 degrees, counterclockwise with y pointing up, keeping its length.
     */
    public static Point2d orthoVector( Point2d p )
    {
        return new Point2d( -p.y, p.x );
    }
    
    /**
     * Line through base perpendicular to dir; its second point lies |dir| away from base.
     */
    public static Line orthoLine( Point2d base, Point2d dir )
    {
        return new Line( base, base.add( orthoVector( dir ) ) );
    }

    /**
     * Unlike adistance, this only strips whole turns and does not fold: the result lies in [0,
     * PIx2]. For example, a1 = 7 and a2 = 0 give 7 - PIx2 ≈ 0.717.
     */
    public static double angleDistance( double a1, double a2 )
    {
        double d = Math.abs( a1-a2 );
        while ( d > PIx2 )
            d -= PIx2;
        return d;
    }

    /**
     * True when the dot product is positive, meaning the vectors are less than 90 degrees apart;
     * perpendicular vectors or a zero vector give false.
     */
    public static boolean paradir( Point2d v1, Point2d v2 )
    {
        if ( v1.x*v2.x + v1.y*v2.y > 0.0 )
            return true;
        else
            return false;
    }

    /**
     * Same value as Math.atan2(dy, dx), in (-PI, PI]; each branch feeds atan2 the dominant
     * component in the position it uses as the x argument. For example, dx=0 and dy=2 take the
     * second branch: PId2 - atan2(0,2) = PI/2. dx=dy=0 gives 0.
     */
    public static double angle( double dx, double dy )
    {
        if ( Math.abs(dx) >= Math.abs(dy) )
            return Math.atan2( dy, dx );
        else
            if ( dy > 0.0 )
                return PId2 - Math.atan2( dx, dy );
            else
                return Math.atan2( dx, -dy ) - PId2;
    }

    /**
     * Unsigned angle at vertex b between the rays to p1 and p2, in [0, PI]. Example: b=(0,0),
     * p1=(1,0), p2=(0,-1) give a1=0 and a2=-PI/2; arcAngle raises a2 to 3PI/2, and since that
     * exceeds PI the result is PI/2.
     */
    public static double angle( Point2d b, Point2d p1, Point2d p2 )
    {
        double a1 = angle( b, p1 );
        double a2 = angle( b, p2 );
        double a = Math.abs( arcAngle( a1, a2, true ) );
        if ( a > Math.PI )
            a = Math.PI*2 - a;
        return a;
    }

    public static double angle( double x0, double y0, double x1, double y1 )
    {
        return angle( x1 - x0, y1 - y0 );
    }

    public static double angle( Point2d p0, Point2d p1 )
    {
        return angle( p1.x - p0.x, p1.y - p0.y );
    }

    public static double angle( Point2d p )
    {
        return angle( p.x, p.y );
    }

    /**
     * Vector of length r at direction a, turned by -90 degrees when d is negative and by +90
     * degrees otherwise.
     */
    public static Point2d tangent_vector( double a, double d, double r )
    {
        double vx = Math.cos( a ) * r;
        double vy = Math.sin( a ) * r;
        if ( d < 0.0 )
            return new Point2d( vy, -vx );
        else
            return new Point2d( -vy, vx );
    }

    /**
     * Perpendicular of the radius vector r, with the turn chosen by the sign of d as in the
     * overload above.
     */
    public static Point2d tangent_vector( Point2d r, double d )
    {
        if ( d < 0.0 )
            return new Point2d( r.y, -r.x );
        else
            return new Point2d( -r.y, r.x );
    }

    /**
     * With cw true, a2 is raised by a full turn when it is below a1, so for angles from angle() in
     * (-PI, PI] the result lies in [0, PIx2). With cw false, the result is non-positive. Example:
     * a1=3, a2=-3 with cw true gives a2=3.283 and a result of ≈0.283.
     */
    public static double arcAngle( double a1, double a2, boolean cw )
    {
        if ( cw )
            {if ( a2<a1 ) a2 += PIx2;}
        else
            {if ( a1<a2 ) a2 -= PIx2;}
        return a2-a1;
    }

    public static Point2d selectMax( Point2d p, Point2d p1, Point2d p2 )
    {
        // On a tie in distance, p1 is returned.
        return (p.distance_sqr(p1) < p.distance_sqr( p2 )) ? p2 : p1;
    }

    public static Point2d selectMin( Point2d p, Point2d p1, Point2d p2 )
    {
        // On a tie in distance, p2 is returned.
        return (p.distance_sqr(p1) < p.distance_sqr( p2 )) ? p1 : p2;
    }

    /**
     * Index of the non-null point closest to nearestTo, comparing squared distances. A tie keeps
     * the earlier index. Returns -1 for a null array, an empty array or one holding only nulls.
     */
    public static int findNearestIndex( Point2d nearestTo, Point2d[] points )
    {
        if ( points == null )
            return -1;
        int nearest = -1;
        double d = 0;
        for( int i=0; i<points.length; i++ ){
            Point2d p = points[i];
            if ( p != null ){
                double t = nearestTo.distance_sqr( p );
                if ( nearest == -1 || t < d ) {
                    nearest = i;
                    d = t;
                }
            }
        }
        return nearest;
    }

    /**
     * Same search as findNearestIndex, but it returns the point itself. With no candidate it
     * returns nearestTo, the same reference, which the fillet methods test with == to detect
     * "nothing found".
     */
    public static Point2d findNearest( Point2d nearestTo, Point2d[] points )
    {
        if ( points == null )
            return null;
        Point2d nearest = null;
        double d = 0;
        for( int i=0; i<points.length; i++ ){
            Point2d p = points[i];
            if ( p != null ){
                double t = nearestTo.distance_sqr( p );
                if ( nearest == null || t < d ) {
                    nearest = points[i];
                    d = t;
                }
            }
        }
        return nearest != null ? nearest : nearestTo;
    }

    /**
     * Centre and radius; the fields are package-private and are read directly by the intersection
     * and fillet code.
     */
    public final static class Circle
    {
        double x, y, r;

        public Circle( double x, double y, double r )
        {
            this.x = x;
            this.y = y;
            // A negative radius is clamped to 0, so the fillet methods' radius-minus-fillet
            // circles become points when the fillet is larger.
            if ( r < 0 ) r = 0;
            this.r = r;
        }

        public String toString()
        {
            return "Circle "+x+","+y+","+r;
        }

        public Point2d getCenter()
        {
            return new Point2d( x, y );
        }

        public double getRadius()
        {
            return r;
        }
    }

    public final static class Line
    {
        public double x1, y1, x2, y2;

        /**
         * Sign of the cross product of the line direction with p - p1: 1 when p lies to the left
         * of the direction (counterclockwise with y up), -1 to the right, 0 on the line or for a
         * zero-length line. Example: line (0,0)-(10,0) and p=(0,1) give t = 10*1 - 0*0 > 0, so the
         * result is 1.
         */
        public int side( Point2d p )
        {
            double dx1 = x2 - x1, dy1 = y2 - y1,
                dx2 = p.x - x1, dy2 = p.y - y1;
            double t = dx1*dy2 - dy1*dx2;
            if ( t > 0 )
                return 1;
            else if ( t < 0 )
                return -1;
            else
                return 0;
        }

        public Line( Point2d p1, Point2d p2 )
        {
            x1 = p1.x;
            y1 = p1.y;
            x2 = p2.x;
            y2 = p2.y;
        }

        public Line( double x1, double y1, double x2, double y2 )
        {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }

        public Line( Point2d p, double dx, double dy )
        {
            x1 = p.x;
            y1 = p.y;
            x2 = x1 + dx;
            y2 = y1 + dy;
        }

        /**
         * Parallel copy of l shifted by r along the unit normal (dy,-dx), which lies to the right
         * of the direction with y up; a negative r shifts left. Example: l=(0,0)-(10,0) with r=2
         * gives (0,-2)-(10,-2). The fillet methods build both offsets with +r and -r.
         */
        public Line( Line l, double r )
        {
            double dx = l.x2 - l.x1,
                   dy = l.y2 - l.y1;
            double f = 1 / Math.sqrt( dx*dx + dy*dy );
            dx *= f;
            dy *= f;
            x1 = l.x1 + dy*r;
            y1 = l.y1 - dx*r;
            x2 = l.x2 + dy*r;
            y2 = l.y2 - dx*r;
        }

        /**
         * Line through p perpendicular to l, as long as l. Intersecting it with l gives the foot
         * of the perpendicular from p, which is how the fillets find their touch points on lines.
         */
        public Line( Line l, Point2d p )
        {
            double dx = l.x2-l.x1, dy = l.y2-l.y1;
            x1 = p.x;
            y1 = p.y;
            x2 = x1 + dy;
            y2 = y1 - dx;
        }

        public double length()
        {
            double dx = x2-x1, dy = y2-y1;
            return Math.sqrt( dx*dx + dy*dy );
        }

        public double angle()
        {
            return GeoMath.angle( x1, y1, x2, y2 );
        }

        /**
         * Moves p1 forward by s1 and p2 backward by s2 along the line's unit direction; negative
         * values lengthen the line. Example: (0,0)-(10,0) with shorten(1,2) becomes (1,0)-(8,0).
         */
        public void shorten( double s1, double s2 )
        {
            double dx = x2-x1, dy = y2-y1;
            double l = 1 / Math.sqrt( dx*dx + dy*dy );
            dx *= l;
            dy *= l;
            x1 += dx*s1;
            y1 += dy*s1;
            x2 -= dx*s2;
            y2 -= dy*s2;
        }

        /**
         * Returns a new point, so changing it does not move the line.
         */
        public Point2d getP1()
        {
            return new Point2d( x1, y1 );
        }

        public Point2d getP2()
        {
            return new Point2d( x2, y2 );
        }

        public void setP1( Point2d p )
        {
            x1 = p.x;
            y1 = p.y;
        }

        public void setP2( Point2d p )
        {
            x2 = p.x;
            y2 = p.y;
        }

        public String toString()
        {
            return "Line "+x1+","+y1+","+x2+","+y2;
        }
    }

    /**
     * Coefficients of the equation a*x + b*y = c. They are not scaled to unit length, so they suit
     * Cramer's rule but not distance formulas.
     */
    public static class NormalizedForm {
        public double a, b, c;
        public NormalizedForm(double a, double b, double c) {
            this.a = a;
            this.b = b;
            this.c = c;
        }
    }
    /**
     * Non-vertical lines use slope a, b = -1 and c = a*x1 - y1, which rearranges y = a*x + (y1 -
     * a*x1). Vertical lines use x = x1.
     */
    public static NormalizedForm calcNormalizedForm(final Line line) {
        if ( line.x1 != line.x2 ) { // Для прямых параллельных оси OY сокращение строк невозможно
            double a = (line.y1-line.y2)/(line.x1-line.x2);
            double b = -1;
            double c = a*line.x1-line.y1;
            return new NormalizedForm(a,b,c);
        }
        return new NormalizedForm(1.0,0.0,line.x1);
    }
    /**
     * Checked exception type declared by normal.
     */
    public static class Singularity extends Exception {
    }

    /**
     * Infinite-line intersection by Cramer's rule on the two normalized forms. Example:
     * (0,0)-(10,10) gives 1,-1,0 and (0,10)-(10,0) gives -1,-1,-10, so d=-2, dx=-10, dy=-10 and
     * the point is (5,5). Returns a one-element array, or null when the determinant is exactly
     * zero, which covers parallel and coincident lines; nearly parallel lines give very distant
     * points.
     */
    public static Point2d[] intersect( final Line line1, final Line line2 )
    {
        GeoMath.NormalizedForm n1 = calcNormalizedForm( line1 );
        GeoMath.NormalizedForm n2 = calcNormalizedForm( line2 );

        double d=n1.a*n2.b-n2.a*n1.b, dx=n1.c*n2.b-n2.c*n1.b, dy=n1.a*n2.c-n2.a*n1.c;
        if ( d == 0.0 ) return null; // Для параллельных прямых
        Point2d[] p = new Point2d[ 1 ];
        p[0] = new Point2d(dx/d,dy/d);
        return p;
    }

    /**
     * Real roots of a*x^2 + b*x + c, or null when the discriminant is negative. Two roots come out
     * ordered (-b-√d)/2a before (-b+√d)/2a, which is ascending when a > 0. A zero discriminant
     * gives a single root. Example: x^2 - 3x + 2 gives d=1 and roots 1, 2. The callers here always
     * pass a = k*k + 1 >= 1.
     */
    private static double[] solveSecondDecree(double a, double b, double c) // ax^2 + bx + c = 0
    {
        double d=b*b-4*a*c; // дискриминант
        if (d < 0.0) return null; // корней нет
        a=1.0/(2*a);
        double[] x;
        if (d > 0.0){ // два корня
            x=new double[2];
            d=Math.sqrt(d);
            x[0]=(-b-d)*a;
            x[1]=(-b+d)*a;
        } else {
            x=new double[1];
            x[0]=-b*a;
        }
        return x;
    }

    public static Point2d[] intersect( Circle c, Line l )
    // Точки пересечения прямой L1 с окружностью R
    {
        return intersect( l, c );
    }

    /**
     * Returns the one or two points where the infinite line meets the circle, or null when it
     * misses; a tangent line gives a single point.
     */
    public static Point2d[] intersect( Line l, Circle c )
    // Точки пересечения прямой L1 с окружностью R
    {
        // shift the line so that the circle is centred at the origin; the points are taken back
        // onto the given line o, so a point of an axis-parallel line keeps that line's coordinate
        final Line o = l;
        l = new Line( l.x1 - c.x, l.y1 - c.y, l.x2 - c.x, l.y2 - c.y );
        double dx=l.x1-l.x2, dy=l.y1-l.y2;
        // Solving for the coordinate with the larger delta keeps the slope k within [-1, 1], so
        // vertical and horizontal lines never divide by zero.
        if ( Math.abs(dx) > Math.abs(dy) ){ // решаем относительно x
            double k = dy / dx, b = l.y1 - k*l.x1;
            // x^2 + (k*x+b)^2 = r^2
            double[] t = solveSecondDecree( k*k + 1, 2*k*b, b*b - c.r*c.r );
            if ( t == null ) return null;
            Point2d[] p = new Point2d[ t.length ];
            // t is the shifted x, so adding c.x restores it. The y is taken from the original
            // line, because t - l.x1 equals x - o.x1.
            p[ 0 ] = new Point2d( t[ 0 ] + c.x, o.y1 + k * (t[ 0 ] - l.x1) );
            if ( t.length > 1 )
                p[ 1 ] = new Point2d( t[ 1 ] + c.x, o.y1 + k * (t[ 1 ] - l.x1) );
            return p;
        }
        else{ // решаем относительно y
            // Mirror case with x and y swapped. Example: circle (5,5,5) with line (0,0)-(10,10)
            // shifts to (-5,-5)-(5,5) and lands here with k=1 and b=0. Solving 2y^2 - 25 = 0 gives
            // y = ±3.536, and the points are (1.464,1.464) and (8.536,8.536).
            double k = dx / dy, b = l.x1 - k*l.y1;
            // (k*y+b)^2 + y^2 = r^2
            double[] t = solveSecondDecree( k*k + 1, 2*k*b, b*b - c.r*c.r );
            if ( t == null ) return null;
            Point2d[] p = new Point2d[ t.length ];
            p[ 0 ] = new Point2d( o.x1 + k * (t[ 0 ] - l.y1), t[ 0 ] + c.y );
            if ( t.length > 1 )
                p[ 1 ] = new Point2d( o.x1 + k * (t[ 1 ] - l.y1), t[ 1 ] + c.y );
            return p;
        }
    }

    /**
     * Centres l apart. The method returns null when the circles are too far apart, concentric, or
     * one lies inside the other (qy < 0). Otherwise it returns two points, which coincide when the
     * circles touch. Example: (0,0,5) and (8,0,5) give l=8, x=(25-25+64)/16=4, qy=25-16=9 and y=3,
     * so the points are (4,3) and (4,-3).
     */
    public static Point2d[] intersect( final Circle c1, final Circle c2 )
    // Точки пересечения окружности R1 с окружностью R2
    {
        double a = c2.x-c1.x, b = c2.y-c1.y;
        double l = Math.sqrt( a*a+b*b );
        if ( c1.r + c2.r < l ) return null;
        if ( l == 0 ) return null;

        if ( a == 0 && b == 0 && c1.r == c2.r ) return null;

        /*
         * Calculate the normalized vector between P0 and P1
         */
        double cos = a/l,
                sin  = b/l;

        /*
         * Calculate the distance of the projection of Pc onto P0Pl
         */
        double x = (c1.r*c1.r - c2.r*c2.r + l*l)/(2*l),
               qy = c1.r*c1.r - x*x;
        // x is the distance from c1's centre along the centre line to the common chord, and y is
        // half the chord. A negative qy means the chord does not exist.
        if ( qy < 0.0 )
            return null;
        double y = Math.sqrt( qy );

        Point2d[] p = new Point2d[ 2 ];
        // Rotates (x, y) and then (x, -y) from the centre-line frame back into world coordinates
        // around c1's centre.
        p[ 0 ] = new Point2d( x*cos - y*sin + c1.x, x*sin + y*cos + c1.y );
        y = -y;
        p[ 1 ] = new Point2d( x*cos - y*sin + c1.x, x*sin + y*cos + c1.y );
        return p;
    }

    /**
     * Foot of the perpendicular from p onto the infinite line l, as the one-element array from
     * intersect.
     */
    public static Point2d[] normal( Point2d p, Line l ) throws Singularity
                            // Нормаль из точки на прямую
    {
        // Создаём перпендикулярную линию L2
        double dx = l.x2 - l.x1;
        double dy = l.y2 - l.y1;
        Line l2 = new Line( p.x, p.y, p.x - dy, p.y + dx );
        return intersect( l, l2 );
    }

    /**
     * Common tangent of two circles, returned as [touch point on c1, touch point on c2]. The hint
     * points p1 and p2 choose which tangent: when both lie on the same side of the centre line,
     * the tangent touches both circles on that side; otherwise it crosses between them. Returns
     * null when both radii are zero, when one circle lies inside or touches the other from inside,
     * or when a crossing tangent is asked for overlapping circles.
     */
    public static Point2d[] tangent( Circle c1, Point2d p1, Circle c2, Point2d p2 )
    {
        Point2d[] points = null;

        // A zero-radius circle is swapped into the c2 slot so that the angle math always works
        // with a positive r1. The result order then follows the swap: points[0] lies on the
        // original c2.
        if ( c1.r == 0.0 ){ // c1 - точка
            if ( c2.r == 0.0 )
                return null;
            else
            {
                Circle tc = c1;
                c1 = c2;
                c2 = tc;
                Point2d tp = p1;
                p1 = p2;
                p2 = tp;
            }
        }
            {
                double x1 = c1.x;
                double y1 = c1.y;
                double x2 = c2.x;
                double y2 = c2.y;
                double vx = x2-x1;
                double vy = y2-y1;
                double l = Math.sqrt( vx*vx + vy*vy );
                double v1x = p1.x-x1;
                double v1y = p1.y-y1;
                double v2x = p2.x-x2;
                double v2y = p2.y-y2;
                double r1 = c1.r, r2 = c2.r;

                if ( l+Math.min( r1, r2 ) > Math.max( r1, r2 ) ) { // Под углом
                    points = new Point2d[2];
                    // Each factor is the cross product of a hint's offset from its centre with the
                    // centre-to-centre vector, so its sign tells the side of the centre line; a
                    // positive product means both hints are on the same side.
                    if ((v1x * vy - v1y * vx) * (v2x * vy - v2y * vx) > 0.0) { // внутреняя - точки рядом
                        // Угол между вектором и прямой OX
                        double a = GeoMath.angle(0, 0, vx, vy);
                        // Касательняя к лучу
                        double t = r2 - r1;
                        // On the same side, both touch points sit at the same angle a∓a1 from
                        // their own centres, because the two radii to a common tangent are
                        // parallel.
                        double a1 = GeoMath.angle(0, 0, Math.sqrt(l * l - t * t), r2 - r1) + Math.PI / 2;
                        if ((v1x * vy - v1y * vx) > 0.0) // точка против часовой начиная с OX
                            a -= a1;
                        else
                            a += a1;
                        double rx1 = x1 + r1 * Math.cos(a);
                        double ry1 = y1 + r1 * Math.sin(a);
                        double rx2 = x2 + r2 * Math.cos(a);
                        double ry2 = y2 + r2 * Math.sin(a);
                        points[0] = new Point2d(rx1, ry1);
                        points[1] = new Point2d(rx2, ry2);
                    } else { // внешняя - точки с разных сторон
                        double a = GeoMath.angle(0.0, 0.0, vx, vy);
                        // t is the distance from c1's centre to where a crossing tangent meets the
                        // centre line, split in the ratio r1:r2, and a1 is the angle whose cosine
                        // is r1/t. Example: (0,0,1) and (4,0,1) with a positive hint cross product
                        // give t=2 and a1=PI/3, so the points are (0.5,-0.866) and (3.5,0.866).
                        double t = l * r1 / (r1 + r2);
                        // Overlapping circles have no tangent crossing between them.
                        if ( t < r1 )
                            return null;
                        double a1 = GeoMath.angle(0, 0, r1, Math.sqrt(t * t - r1 * r1));
                        if ((v1x * vy - v1y * vx) > 0.0)
                            a -= a1;
                        else
                            a += a1;
                        double rx1 = x1 + r1 * Math.cos(a);
                        double ry1 = y1 + r1 * Math.sin(a);
                        // On the crossing tangent the radius to c2 points opposite to c1's, hence
                        // the subtraction.
                        double rx2 = x2 - r2 * Math.cos(a);
                        double ry2 = y2 - r2 * Math.sin(a);
                        points[0] = new Point2d(rx1, ry1);
                        points[1] = new Point2d(rx2, ry2);
                    }
                }
            }

        return points;
    }

    /**
     * Copies src into dst starting at n and returns the new count; a null src adds nothing. dst
     * must have room: the fillet callers use 8 slots, enough for four intersections of two points
     * each.
     */
    private static int concat( Point2d[] dst, Point2d[] src, int n )
    {
        if ( src == null )
            return n;
        for( int i=0; i<src.length; i++ )
            dst[ n+i ] = src[ i ];
        return n+src.length;
    }

    /**
     * Fillet arc of radius r tangent to both circles. The result is [arc centre, touch point on
     * c1, touch point on c2], or null when no candidate centre exists. Candidate centres lie on
     * circles grown or shrunk by r around each original centre, so every pairing of those offsets
     * is intersected.
     */
    public static Point2d[] fillet( Circle c1, Circle c2, Point2d tip, double r )
    {
        Circle c11 = new Circle( c1.x, c1.y, c1.r + r ),
               c12 = new Circle( c1.x, c1.y, c1.r - r ),
               c21 = new Circle( c2.x, c2.y, c2.r + r ),
               c22 = new Circle( c2.x, c2.y, c2.r - r );
        Point2d[] pnts = new Point2d[ 8 ];
        int n = 0;
        Point2d[] t;
        t = intersect( c11, c21 );
        n = concat( pnts, t, n );
        t = intersect( c11, c22 );
        n = concat( pnts, t, n );
        t = intersect( c12, c21 );
        n = concat( pnts, t, n );
        t = intersect( c12, c22 );
        n = concat( pnts, t, n );
        // Of all candidate centres, the one nearest tip picks which of the possible fillets is
        // meant; with none, findNearest gives tip itself back.
        Point2d px = findNearest( tip, pnts );
        if ( px == tip )
            return null;
        Point2d[] res = new Point2d[3];
        res[ 0 ] = px;
        // The touch point is where the ray from the circle's centre toward the fillet centre meets
        // the circle, picked as the intersection nearer to px.
        t = intersect( new Line( c1.getCenter(), px ), c1 );
        res[ 1 ] = findNearest( px, t );
        t = intersect( new Line( c2.getCenter(), px ), c2 );
        res[ 2 ] = findNearest( px, t );
        return res;
    }

    /**
     * Fillet between a line and a circle, with the same result layout as the circle-circle
     * version; the line is offset by r to both sides and the circle grown and shrunk by r.
     */
    public static Point2d[] fillet( Line l, Circle c, Point2d tip, double r )
    {
        Line l1 = new Line( l, r ),
             l2 = new Line( l, -r );
        Circle c1 = new Circle( c.x, c.y, c.r + r ),
               c2 = new Circle( c.x, c.y, c.r - r );
        Point2d[] pnts = new Point2d[ 8 ];
        int n = 0;
        Point2d[] t;
        t = intersect( l1, c1 );
        n = concat( pnts, t, n );
        t = intersect( l1, c2 );
        n = concat( pnts, t, n );
        t = intersect( l2, c1 );
        n = concat( pnts, t, n );
        t = intersect( l2, c2 );
        n = concat( pnts, t, n );
        Point2d px = findNearest( tip, pnts );
        if ( px == tip )
            return null;
        Point2d[] res = new Point2d[3];
        res[ 0 ] = px;
        // The touch point on the line is the foot of the perpendicular from the fillet centre.
        res[ 1 ] = intersect( l, new Line( l, px ) )[0];
        t = intersect( new Line( c.getCenter(), px ), c );
        res[ 2 ] = findNearest( px, t );
        return res;
    }

    /**
     * Fillet between two lines, returned as [centre, foot on l1, foot on l2]. Example:
     * l1=(0,0)-(10,0), l2=(0,0)-(0,10), r=1 and tip=(1,1) give candidates (1,-1), (-1,-1), (1,1)
     * and (-1,1); the nearest is (1,1), with feet (1,0) and (0,1). Parallel lines, and any
     * exception raised inside the block, yield null.
     */
    public static Point2d[] fillet( Line l1, Line l2, Point2d tip, double r )
    {
        try {
            Line l11 = new Line( l1, r ),
                 l12 = new Line( l1, -r ),
                 l21 = new Line( l2, r ),
                 l22 = new Line( l2, -r );
            Point2d[] pnts = new Point2d[4];
            Point2d[] t;
            t = intersect( l11, l21 );
            // The offsets are parallel to their originals, so if this pair has no intersection, no
            // offset pair does.
            if ( t == null )
                return null;
            else
                pnts[0] = t[0];
            t = intersect( l11, l22 );
            pnts[1] = t[0];
            t = intersect( l12, l21 );
            pnts[2] = t[0];
            t = intersect( l12, l22 );
            pnts[3] = t[0];
            Point2d[] res = new Point2d[3];
            res[0] = findNearest( tip, pnts );
            res[1] = intersect( l1, new Line( l1, res[0] ) )[0];
            res[2] = intersect( l2, new Line( l2, res[0] ) )[0];
            return res;
        }catch ( Exception e ) { return null; }
    }

    /**
     * Moves p by distance d toward pd, or away from it when d is negative. When the two points
     * coincide, l stays 0 and a copy of p comes back.
     */
    public static Point2d movePoint( Point2d p, Point2d pd, double d )
    {
        double x = p.x, y = p.y,
               dx = pd.x-x, dy = pd.y-y,
               l = Math.sqrt( dx*dx + dy*dy );

        if ( l != 0.0 )
            l = 1 / l;
        return new Point2d( x + l*dx*d, y + l*dy*d );
    }

    /**
     * Prints the touch points of a same-side tangent and of a crossing tangent for two sample
     * circles.
     */
    public static void test_tangent()
    {
        Circle c1 = new Circle( 2, 0.5, 2 ); Point2d p1 = new Point2d( 2, 3 );
        Circle c2 = new Circle( 9, -0.5, 1); Point2d p2 = new Point2d( 9, -4 );
        Point2d[] points = tangent( c1, p1, c2, p2 );
        for( int i=0; i<points.length; i++ )
            System.out.println( "Tangent "+points[ i ] );

        p2 = new Point2d( 9, 4 );
        points = tangent( c1, p1, c2, p2 );
        for( int i=0; i<points.length; i++ )
            System.out.println( "Tangent "+points[ i ] );
    }

    /**
     * Prints the two crossing points of two overlapping sample circles.
     */
    public static void test_intersection_circle_circle(  )
    {
    Circle c1 = new Circle( -5.0, -158.5, 24.86 );
    Circle c2 = new Circle( -17.5, -143.0, 50.0 );
    Point2d[] p1 = intersect( c1, c2 );
    for( int i=0; i<p1.length; i++ )
        System.out.println( "Intersection "+p1[ i ] );
    }

    /**
     * Prints the crossing (5,5) of the two diagonals of a 10 by 10 square.
     */
    public static void test_intersection_line_line(  )
    {
    Line l1 = new Line( 0, 0, 10, 10 );
    Line l2 = new Line( 0, 10, 10, 0 );
    Point2d[] p2 = intersect( l1, l2 );
    for( int i=0; i<p2.length; i++ )
        System.out.println( "Intersection "+p2[ i ] );
    }

    /**
     * Prints where a diagonal line crosses a circle centred on it.
     */
    public static void test_intersection_line_circle(  )
    {
    Circle c3 = new Circle( 5.0, 5.0, 5 );
    Line l3 = new Line( 0, 0, 10, 10 );
    Point2d[] p3 = intersect( c3, l3 );
    for( int i=0; i<p3.length; i++ )
        System.out.println( "Intersection "+p3[ i ] );
    }

    /**
     * Clips three sample circles against the window (10,10)-(20,20) and prints the edge points
     * kept each time.
     */
    public static void test_clipper()
    {
    Clipper clipper = new Clipper( 10, 10, 20, 20 );
    Point2d[] t = clipper.clip( new Circle( 15, 15, 6 ) );
    int i;
    for( i=0; i<t.length; i++ )
        System.out.println( "cliped["+i+"]="+t[i] );
    System.out.println();

    t = clipper.clip( new Circle( 20, 15, 6 ) );
    for( i=0; i<t.length; i++ )
        System.out.println( "cliped["+i+"]="+t[i] );
    System.out.println();

    t = clipper.clip( new Circle( 20, 10, 5 ) );
    for( i=0; i<t.length; i++ )
        System.out.println( "cliped["+i+"]="+t[i] );
    System.out.println();
    }

    /**
     * Runs only the clipper demonstration.
     */
    public static void test()
    {
        test_clipper();
    }

    // ----------------------------------- AWT utils -----------------------------------

    public static Rectangle2D getExtents( Rectangle2D r, AffineTransform m )
    {
        // Axis-aligned bounds of the transformed rectangle. All four corners are transformed in
        // place, because under rotation or shear the extremes can come from any corner, not just
        // the min and max corners.
        double t[] = new double[8];
        double x0 = r.getMinX(), y0 = r.getMinY(), x1 = r.getMaxX(), y1 = r.getMaxY();
        t[0] = x0; t[1] = y0; t[2] = x1; t[3] = y0; t[4] = x1; t[5] = y1; t[6] = x0; t[7] = y1;
        m.transform( t, 0, t, 0, 4 );
        x0 = Math.min( Math.min( t[0], t[2] ), Math.min( t[4], t[6] ) );
        y0 = Math.min( Math.min( t[1], t[3] ), Math.min( t[5], t[7] ) );
        x1 = Math.max( Math.max( t[0], t[2] ), Math.max( t[4], t[6] ) );
        y1 = Math.max( Math.max( t[1], t[3] ), Math.max( t[5], t[7] ) );
        return new Rectangle2D.Double( x0, y0, x1 - x0, y1 - y0 );
    }

    /**
     * Returns null instead of throwing when the transform has no inverse.
     */
    public static AffineTransform invert( AffineTransform m )
    {
        try{
            return m.createInverse();
        }
        catch ( NoninvertibleTransformException e ){
            return null;
        }
    }
    
    // ----------------------------------- AWT utils -----------------------------------
    
    public static double distance( Line l, Point2d p )
    {
        // Perpendicular distance from p to the infinite line through l. The line is written as x =
        // k*y + C or y = k*x + C, whichever keeps |k| <= 1, and the distance is |residual| /
        // √(k²+1). Example: l=(0,0)-(10,0) and p=(3,4) take the second form with k=0 and C=0,
        // giving |0 - 4 + 0| / 1 = 4.
        double dx = l.x2 - l.x1, dy = l.y2 - l.y1;
        if ( Math.abs( dy ) > Math.abs( dx ) ){ // решаем относительно x
            double k = dx/dy;
            //Ax+By+C=0
            double A=k, C=l.x1-k*l.y1;
            return Math.abs(A*p.y-p.x+C)/Math.sqrt(A*A+1);
        }
        else{ // решаем относительно y
            double k = dy/dx;
            double A=k, C=l.y1-k*l.x1;
            return Math.abs(A*p.x-p.y+C)/Math.sqrt(A*A+1);
        }
    }
    
    /**
     * Intersection of the two segments as finite pieces, unlike intersect: s and t are the
     * parameters along l0 and l1, and either falling outside [0, 1] gives null, as do nearly
     * parallel segments. Example: (0,0)-(2,0) and (1,-1)-(1,1) give kross=4 and s=t=0.5, so the
     * result is (1,0).
     */
    public static Point2d intersectx( Line l0, Line l1 )
    {
        Point2d p0 = l0.getP1(), d0 = l0.getP2().substract( p0 );
        Point2d p1 = l1.getP1(), d1 = l1.getP2().substract( p1 );
        Point2d e = p1.substract( p0 );

        // kross is the 2D cross product of the directions; it is zero for parallel segments and is
        // used as the common denominator for s and t.
        double kross = d0.x * d1.y - d0.y * d1.x;
        double sqrKross = kross * kross;
        double sqrLen0 = d0.x*d0.x + d0.y*d0.y, sqrLen1 = d1.x*d1.x + d1.y*d1.y;

        if ( sqrKross > sqrEpsilon * sqrLen0 * sqrLen1 ){
            // line segments are not parallel
            double s = (e.x * d1.y - e.y * d1.x) / kross;
            if (s < 0 || s > 1)
            {
                return null;
            }

            double t = (e.x * d0.y - e.y * d0.x) / kross;
            if (t < 0 || t > 1)
            {
                return null;
            }

            // intersection of lines is a point an each segment
            return p0.add( d0.scale( s ) );
        }
        else{
          // lines are parallel or nearly so
          return null;
        }
    }
}
