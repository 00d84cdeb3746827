/*
 * Snaps to the nearest reference point within limit. Candidates are the handles of the shape under
 * the mouse, the coordinate system origin and the four corners of the document rectangle. min
 * starts at limit and shrinks as nearer handles are found, so a fixed point wins only when it is
 * closer than both. With no candidate in range, the hit point itself is returned.
 */
package tallaVan.commands;

import jApp.Point2d;
import jApp.Rectangle2d;

import tallaVan.DraftDocument;
import tallaVan.GeoMath;
import tallaVan.elements.DraftShape;

import java.awt.event.MouseEvent;

public class SnapRefCommand extends SnapCommand
{
    @Override
    public String getGuideText()
    {
        return "click Reference Point to snap to";
    }

    public SnapRefCommand( DraftDocument document )
    {
        super( document, "", "snapref" );
    }

    @Override
    protected Point2d snapIt( Point2d hitpoint, double limit, MouseEvent mouseEvent )
    {
        DraftShape shape = pickShapes( mouseEvent );
        double min = limit;
        Point2d best = null;
        if ( shape != null )
        {
            Point2d[] handles = shape.getHandles();
            // Every handle is a candidate, a reference mark's only one too; a handle is taken only
            // when closer than limit and than the current best.
            for ( int i = 0; i < handles.length; i++ )
            {
                if ( handles[i].distance( hitpoint ) < min )
                {
                    min = handles[i].distance( hitpoint );
                    best = handles[i];
                }
            }
        }

        // origin and the four corners of the document
        Point2d[] cp = new Point2d[5];
        cp[0] = m_Document.getCoordinateSystem().getOrigin();
        Rectangle2d dr = m_Document.m_DocumentSizeDialog.getDocumentRect();
        cp[1] = new Point2d( dr.getX(), dr.getY() );
        cp[2] = new Point2d( dr.getX() + dr.getWidth(), dr.getY() );
        cp[3] = new Point2d( dr.getX() + dr.getWidth(), dr.getY() + dr.getHeight() );
        cp[4] = new Point2d( dr.getX(), dr.getY() + dr.getHeight() );
        // Only the nearest of the fixed points is tested. Example: with limit 10 and a handle 4
        // away, a corner 3 away replaces the handle, and a corner 5 away does not.
        Point2d tp = GeoMath.findNearest( hitpoint, cp );
        if ( tp.distance( hitpoint ) < min )
        {
            best = tp;
        }

        if ( best == null )
        {
            best = hitpoint;
        }

        return best;
    }
}
