/*
 * Snaps to the intersection of two shapes chosen one after the other. In state 0, tentative events
 * store the shape under the mouse as shape1, and a non-tentative event moves to state 1 once
 * shape1 is set. In state 1, tentative events store shape2. Once both shapes are held, their
 * intersection is computed, and a non-tentative event with an intersection resets the command
 * through init. Every event adds a POINT argument, and paint2 highlights whichever shapes are held
 * while the view has the mouse.
 */
package tallaVan.commands;

import jApp.DocumentView;
import jApp.HitDetector;
import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftArgument;
import tallaVan.DraftDocument;
import tallaVan.RenderContext;
import tallaVan.ShapeMath;
import tallaVan.elements.DraftShape;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.Iterator;

public class SnapVIntersectionCommand extends SnapCommand
{
    private DraftShape shape1;
    private DraftShape shape2;

    @Override
    public String getGuideText()
    {
        return "click two shapes to snap to intersection of";
    }

    /**
     * Both snapIt overloads return null; the snapping happens in handleMouse instead.
     */
    @Override
    protected Point2d snapIt( Point2d point, double limit, MouseEvent mouseEvent )
    {
        return null;
    }

    private int state;

    public SnapVIntersectionCommand( DraftDocument document )
    {
        super( document, "", "snapVIntersection" );
    }

    @Override
    public void init()
    {
        super.init();
        shape1 = null;
        shape2 = null;
        state = 0;
    }

    @Override
    public void paint2( Graphics2D g, DocumentView view )
    {
        super.paint2( g, view );
        if ( view.hasMouse() )
        {
            if ( shape1 != null )
            {
                shape1.paint( g, RenderContext.AS_HILITED, null );
            }
            if ( shape2 != null )
            {
                shape2.paint( g, RenderContext.AS_HILITED, null );
            }
        }
    }

    private DraftShape pickem( MouseEvent e )
    {
        DraftShape picked = null;
        DocumentView view = (DocumentView) e.getSource();
        HitDetector hittest = view.getHitTest( e.getPoint(), 2 );
        Graphics2D graphics = hittest.getGraphics();
        Iterator i;
        DraftShape shape;

        // Shapes are hit tested in document iteration order, and each hit overwrites picked, so
        // the last shape hit wins; the result is null when nothing is hit.
        for ( i = getDocument().iterator(); i.hasNext(); )
        {
            shape = (DraftShape) i.next();
            shape.paint( graphics, RenderContext.AS_NORMAL, null );
            if ( hittest.hitDetected() )
            {
                picked = shape;
            }
        }
        return picked;
    }

    protected Point2d snapIt( MouseEvent e, boolean tentative )
    {
        return null;
    }

    @Override
    protected void handleMouse( MouseEvent e, boolean tentative )
    {
        DraftShape shape = pickem( e );
        Point2d point = null;

        // The intersection uses the shapes stored by earlier events, before the switch below
        // applies this event's pick.
        if ( shape1 != null && shape2 != null )
        {
            point = ShapeMath.calculateIntersection( toWorldPoint( e ), shape1, shape2 );
        }

        // state 0: choosing the first shape, state 1: choosing the second shape
        switch ( state )
        {
        case 0:
            if ( tentative )
            {
                shape1 = shape;
            }
            else
            {
                if ( shape1 != null )
                {
                    state = 1;
                }
            }
            break;
        case 1:
            if ( tentative )
            {
                shape2 = shape;
            }
            else
            {
                if ( point != null )
                {
                    // This resets to state 0 and clears both shapes, but the argument added below
                    // still carries the intersection just found.
                    init();
                }
            }
            break;
        }
        // Without an intersection, the mouse world point is sent instead and forced to be
        // tentative.
        if ( point == null )
        {
            tentative = true;
            point = toWorldPoint( e );
        }
        snapPoint = point;
        addArg( new DraftArgument( "", this, ArgTypes.POINT, point, tentative ) );
    }
}
