/*
 * Snaps a point to an intersection of the shapes picked under the mouse. With two or more picks,
 * snapIt takes one unordered pair, chosen from m_PickCount so that repeated picks step through the
 * pairs, and hands both shapes to ShapeMath. A single LineShape is split into its edges, and a hit
 * edge that is not nearly parallel to the shape is paired with it. Any other single shape goes to
 * ShapeMath as its own line segments. paint2 highlights shape0 and shape1 only while both are set
 * and the view has the mouse.
 */
package tallaVan.commands;

import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.DraftDocument;
import tallaVan.GeoMath;
import tallaVan.RenderContext;
import tallaVan.ShapeMath;
import tallaVan.elements.ArcShape;
import tallaVan.elements.CircleShape;
import tallaVan.elements.DraftShape;
import tallaVan.elements.LineShape;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

public class SnapIntersectionCommand extends SnapCommand
{
    private DraftShape shape1;
    private DraftShape shape0;

    @Override
    public String getGuideText()
    {
        return "click shape intersection to snap to";
    }

    public SnapIntersectionCommand( DraftDocument document )
    {
        super( document, "", "snapIntersection" );
    }

    @Override
    public void init()
    {
        super.init();
        shape1 = null;
        shape0 = null;
    }

    @Override
    public void paint2( Graphics2D g, DocumentView view )
    {
        super.paint2( g, view );
        if ( view.hasMouse() && shape1 != null && shape0 != null )
        {
            shape1.paint( g, RenderContext.AS_HILITED, null );
            shape0.paint( g, RenderContext.AS_HILITED, null );
        }
    }

    /**
     * Returns true when the centres are farther apart than a thousandth of the smaller radius, so
     * the two curves count as distinct. Example: radii 5 and 10 give a tolerance of 0.005, so
     * centres 0.01 apart pass.
     */
    private boolean check( Point2d p1, Point2d p2, double r1, double r2 )
    {
        if ( p1.distance( p2 ) > Math.min( r1, r2 ) * 0.001 )
        {
            return true;
        }
        return false;
    }

    private boolean notSimilar( DraftShape s1, DraftShape s2, Point2d px )
    {
        if ( s1 == null )
        {
            return true;
        }

        if ( s1 instanceof LineShape && s2 instanceof LineShape )
        {
            tallaVan.GeoMath.Line l1 = ((LineShape) s1).getSegment( px );
            tallaVan.GeoMath.Line l2 = ((LineShape) s2).getSegment( px );
            Point2d v1 = l1.getP1().substract( l1.getP2() );
            Point2d v2 = l2.getP1().substract( l2.getP2() );

            // This is the cosine of the angle between the two segments found at px. An absolute
            // value of 0.999 or more, within about 2.6 degrees of parallel, counts as similar. A
            // zero-length segment makes the cosine NaN, the test fails and the pair counts as
            // similar.
            double x = (v1.x * v2.x + v1.y * v2.y) / (v1.length() * v2.length());

            if ( Math.abs( x ) < 0.999 )
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        if ( s1 instanceof ArcShape )
        {
            if ( s2 instanceof ArcShape )
            {
                ArcShape a1 = (ArcShape) s1;
                ArcShape a2 = (ArcShape) s2;
                return check( a1.getCenter(), a2.getCenter(), a1.getRadius(), a2.getRadius() );
            }
            if ( s2 instanceof tallaVan.elements.CircleShape )
            {
                ArcShape a1 = (ArcShape) s1;
                CircleShape c2 = (CircleShape) s2;
                return check( a1.getCenter(), c2.getCenter(), a1.getRadius(), c2.getRadius() );
            }
        }

        if ( s1 instanceof tallaVan.elements.CircleShape )
        {
            if ( s2 instanceof ArcShape )
            {
                CircleShape c1 = (CircleShape) s1;
                ArcShape a2 = (ArcShape) s2;
                return check( c1.getCenter(), a2.getCenter(), c1.getRadius(), a2.getRadius() );
            }
            if ( s2 instanceof CircleShape )
            {
                CircleShape c1 = (CircleShape) s1;
                CircleShape c2 = (CircleShape) s2;
                return check( c1.getCenter(), c2.getCenter(), c1.getRadius(), c2.getRadius() );
            }
        }

        return true;
    }

    // Maps the linear index i to the i-th unordered pair of list elements.
    public static void getPair( int i, java.util.LinkedList list, Object[] pair )
    {
        // Example with elements A to D: i from 0 to 5 gives AB, AC, AD, BC, BD, CD. For i = 4 the
        // loop subtracts 3, giving i1 = 1 and i = 1, so i2 = 3 and the pair is BD. i must lie in 0
        // to noOfPairs(n) - 1.
        int n = list.size();
        int i1 = 0;
        int m = n - 1;
        while ( i >= m )
        {
            i -= m;
            m -= 1;
            i1 += 1;
        }
        int i2 = i1 + i + 1;
        pair[0] = list.get( i1 );
        pair[1] = list.get( i2 );
    }

    public static int noOfPairs( int n )
    {
        return n * (n - 1) / 2;
    }

    public static void main( String[] args )
    {
        String[] pair = new String[2];
        String[] init = {"A"};
        java.util.LinkedList list = new java.util.LinkedList();
        for ( Object x : init )
        {
            list.add( x );
        }

        for ( int i = 0; i < noOfPairs( list.size() ); i++ )
        {
            System.out.print( "i " + i + " " );

            getPair( i, list, pair );
            System.out.println( "pair " + pair[0] + " " + pair[1] );
        }
    }

    private Object[] m_Pair = new Object[2];

    @Override
    protected Point2d snapIt( Point2d point, double limit, MouseEvent e )
    {
        Point2d snap = null;

        pickShapes( e );
        java.util.LinkedList<DraftShape> pickedShapes = getPickList();

        shape1 = null;
        shape0 = null;
        // With no picked shapes both stay null, no intersection is tried, and point is returned.
        int nl = pickedShapes.size();
        if ( nl == 1 )
        {
            shape0 = pickedShapes.get( 0 );
        }
        else if ( nl > 1 )
        {
            // cycle through the pairs of picked shapes on repeated picks
            int i = m_PickCount % noOfPairs( nl );
            // Example: three picked shapes give three pairs, so m_PickCount 4 selects i = 1, the
            // first and third shapes.
            getPair( i, pickedShapes, m_Pair );
            shape0 = (DraftShape) m_Pair[0];
            shape1 = (DraftShape) m_Pair[1];
        }

        if ( shape1 == null && shape0 instanceof LineShape )
        {
            LineShape ls = (LineShape) shape0;
            int n = ls.getPointCount();
            // A closed path gets one extra edge, from the last point back to point 0 through the
            // modulo. For example, four points give three edges when open and four when closed.
            int nc = n + (ls.isClosedPath() ? 1 : 0);

            for ( int i = 0; i < nc - 1; i++ )
            {
                LineShape edge = new LineShape( ls.getLineStyle() );
                edge.addPoint( ls.getPoint( i ) );
                edge.addPoint( ls.getPoint( (i + 1) % n ) );

                edge.paint( getHitDetector().getGraphics(), RenderContext.AS_NORMAL, null );
                if ( getHitDetector().hitDetected()
                        && notSimilar( shape0, edge, point ) )
                {
                    // shape1 is tested only before the loop. After a hit, later edges are compared
                    // with the last accepted edge and may replace it, and the previous shape0
                    // moves to shape1.
                    this.shape1 = shape0;
                    shape0 = edge;
                }
            }
        }

        if ( shape1 != null && shape0 != null )
        {
            snap = ShapeMath.calculateIntersection( toWorldPoint( e ), shape1, shape0 );
        }
        if ( shape0 != null && shape1 == null )
        {
            snap = ShapeMath.calculateIntersection( toWorldPoint( e ), shape0.asLineSegments() );
        }

        // If ShapeMath finds nothing, the unsnapped point is returned.
        return snap != null ? snap : point;
    }
}
