/*
 * Base for commands that turn each mouse event into a POINT argument. Subclasses adjust the world
 * point in snapIt, and the XY lock is applied on top. The result is sent to the solver and drawn
 * as a snap icon until feedback is cleared.
 */
package tallaVan.commands;

import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.ColoredImage;
import tallaVan.DraftArgument;
import tallaVan.DraftDocument;
import tallaVan.icons.Icons;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

public abstract class SnapCommand extends PickShapesCommand
{

    /**
     * Loaded once and shared by every snap command.
     */
    private static ColoredImage icon = new ColoredImage( Icons.class.getResourceAsStream( "snap2.gif"));
    protected Point2d snapPoint;


    public SnapCommand( DraftDocument document, String name, String icon)
    {
        super( document, name, icon);
    }


    @Override
	public void clearFeedback()
    {
        super.clearFeedback();
        // Repaints only when a snap point was shown.
        if (snapPoint != null)
        {
            snapPoint = null;
            updateFeedback();
        }
    }


    @Override
	public void init()
    {
        super.init();
        snapPoint = null;
    }


    /* The mouse position in world coordinates with the XY lock applied. */
    protected Point2d defaultPoint( MouseEvent e)
    {
        return m_Solver.applyLockXY( e, toWorldPoint( e));
    }


    @Override
	protected void handleMouse( MouseEvent e, boolean isMovePhase)
    {
        Point2d p = toWorldPoint( e);
        p = snapIt( p, e);
        // The lock is applied after snapping, so it constrains the snapped point.
        p = m_Solver.applyLockXY( e, p);
        snapPoint = p;
        addArg( new DraftArgument( "", this, ArgTypes.POINT, snapPoint, e.getModifiers(), isMovePhase));
        // A committed click clears the icon; during moves it stays at the latest point.
        if (!isMovePhase) clearFeedback();
    }


    @Override
	public int getArgType()
    {
        return ArgTypes.POINT;
    }


    @Override
	public void paint2( Graphics2D g, DocumentView view)
    {
        super.paint2( g, view);
        if (view.hasMouse() && snapPoint != null)
        {
            DocumentView.paintIcon( view, snapPoint, icon.getImage(), -7, -7);
        }
    }

}
