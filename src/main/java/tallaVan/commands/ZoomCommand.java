/*
 * Zooms and pans a DraftView with the mouse. Mouse moves, presses and non-pan releases reread the
 * modifier keys through DraftCommand to set zoomIn, pan and the cursor. A press records the
 * anchor. Dragging then either pans by the world distance moved since last, or builds selectionBox
 * for paint to draw on the panel. A release zooms so that the box fits the view, centred on the
 * box. In one-shot mode the command ends after a zoom release, and terminate deselects the button
 * and drops the box.
 */
package tallaVan.commands;

import jApp.Command;
import jApp.Document;
import jApp.DocumentView;
import jApp.PartFactory;
import jApp.Point2d;

import tallaVan.DraftCommand;
import tallaVan.DraftView;
import tallaVan.elements.LineStyle;
import tallaVan.icons.Icons;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JToggleButton;

public class ZoomCommand extends Command
{
    /**
     * The cursors are loaded once and shared by every instance, each with its hot spot at (4, 4).
     */
    static Cursor panCursor = PartFactory.loadCursor( Icons.class, "hand.gif", new Point( 4, 4 ) );
    static Cursor zoomInCursor = PartFactory.loadCursor( Icons.class, "zoom_in_cursor.gif", new Point( 4, 4 ) );
    static Cursor zoomOutCursor = PartFactory.loadCursor( Icons.class, "zoom_out_cursor.gif", new Point( 4, 4 ) );
    private boolean zoomIn = false;
    private boolean pan = false;
    private Point anchor = new Point();
    private Point corner = new Point();
    private Point last = new Point();
    private boolean oneShotMode;

    @Override
    public void init()
    {
        super.init();
    }

    @Override
    public void paint( Graphics2D graphics, DocumentView view )
    {
        super.paint( graphics, view );
        Graphics2D pg = view.getPanelGraphics();
        LineStyle.setBoxBorderPen( pg );
        if ( selectionBox != null )
        {
            pg.draw( selectionBox );
        }
    }

    public void setOneShotMode( boolean os )
    {
        oneShotMode = os;
    }

    public boolean inOneShotMode()
    {
        return oneShotMode;
    }

    private JToggleButton button;
    private Rectangle2D.Double selectionBox = new Rectangle2D.Double();

    public ZoomCommand( JToggleButton b, Document document )
    {
        super( document );
        button = b;
    }

    @Override
    public void terminate()
    {
        super.terminate();
        if ( button != null )
        {
            button.setSelected( false );
        }
        selectionBox = null;
    }

    @Override
    public void setCursor( DocumentView view )
    {
        // In pan mode, the cursor already set by updateALT is left as it is.
        if ( pan )
        {
            return;
        }
        if ( zoomIn )
        {
            view.setCursor( zoomInCursor );
        }
        else
        {
            view.setCursor( zoomOutCursor );
        }
    }

    // ALT switches to zoom out, SHIFT to panning
    private void updateALT( MouseEvent e )
    {
        zoomIn = !DraftCommand.isAltDown();
        pan = DraftCommand.isShiftDown();
        Cursor cursor = null;
        if ( pan )
        {
            cursor = panCursor;
        }
        else if ( zoomIn )
        {
            cursor = zoomInCursor;
        }
        else
        {
            cursor = zoomOutCursor;
        }

        ((DraftView) e.getSource()).setCursor( cursor );
    }

    @Override
    public void mouseMoved( MouseEvent e )
    {
        updateALT( e );
    }

    @Override
    public void mousePressed( MouseEvent e )
    {
        updateALT( e );
        // anchor, corner and last start as the same point, so a release without a drag sees a
        // zero-sized box.
        anchor = e.getPoint();
        corner = anchor;
        last = anchor;
    }

    @Override
    public void mouseReleased( MouseEvent e )
    {
        // A pan release returns at once, with no zoom and no one-shot check.
        if ( pan )
        {
            return;
        }
        updateALT( e );
        DraftView view = (DraftView) e.getSource();
        Point2d p1 = view.viewToWorld( anchor );
        Point2d p2 = view.viewToWorld( corner );

        if ( p1 != null && p2
                != null )
        {
            double dx = Math.abs( anchor.x - corner.x );
            double dy = Math.abs( anchor.y - corner.y );
            // The fit factor is the view size plus 10 divided by the box size, taking the smaller
            // of the two so the whole box fits. Example: a view of 800 by 600 and a box of 200 by
            // 100 give 4.05 and 6.1, so z is 4.05. A zero-sized box divides by 0.0 and gives
            // infinity, which triggers the fixed step.
            double zh = (view.getWidth() + 10) / dx;
            double zv = (view.getHeight() + 10) / dy;
            double z = zh < zv ? zh : zv;
            // a click or a tiny box zooms by a fixed step
            if ( z > 50 )
            {
                // Only this fixed step depends on zoomIn; a dragged box sets z from its size
                // alone.
                z = (zoomIn ? Math.sqrt( 2 ) : 1 / Math.sqrt( 2 ));
            }
            Point2d p = new Point2d( (p1.x + p2.x) / 2, (p1.y + p2.y) / 2 );
            // The view is centred on the box midpoint in world coordinates and its zoom is
            // multiplied by z, with the rotation kept.
            view.setView( p, z * view.getZoom(), view.getRotation() );
        }
        if ( oneShotMode )
        {
            endThis();
        }
        else
        {
            selectionBox = null;
        }
    }

    @Override
    public void mouseDragged( MouseEvent e )
    {
        if ( pan )
        {
            if ( last != null )
            {

                DraftView view = (DraftView) e.getSource();
                Point2d p1 = view.viewToWorld( last );
                Point2d p2 = view.viewToWorld( e.getPoint() );
                // Moving the centre by the last world position minus the current one makes the
                // content follow the mouse.
                Point2d c = view.getCenter().add( p1.substract( p2 ) );
                view.setView( c, view.getZoom(), view.getRotation() );
            }
            // last is updated on every drag, so each step pans only by the latest movement.
            last = e.getPoint();
            return;
        }
        DocumentView view = (DocumentView) e.getSource();
        corner = e.getPoint();
        int w = corner.x - anchor.x;
        int h = corner.y - anchor.y;
        int x = anchor.x;
        int y = anchor.y;

        // Keeps the width and height non-negative whichever way the drag goes. Example: anchor
        // (100, 100) and corner (60, 130) give x 60, y 100, w 40, h 30.
        if ( w < 0 )
        {
            x = corner.x;
            w = -w;
        }

        if ( h < 0 )
        {
            y = corner.y;
            h = -h;
        }

        selectionBox = new Rectangle2D.Double( x, y, w, h );
        updateFeedback();
    }
}
