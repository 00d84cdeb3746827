/*
 * Snaps the pointer to the center of the shape under it, using the pick from PickShapesCommand.
 * With no shape under the pointer, the point passes through unchanged.
 */
package tallaVan.commands;

import jApp.Point2d;

import tallaVan.DraftDocument;
import tallaVan.elements.CoordinateSystem;
import tallaVan.elements.DraftShape;

import java.awt.event.MouseEvent;

public class SnapCenterCommand extends SnapCommand
{

    @Override
	public String getGuideText()
    {
        return "click shape to snap to center of";
    }


    public SnapCenterCommand( DraftDocument document)
    {
        super( document, "", "snapCenter");
    }


    @Override
	protected Point2d snapIt( Point2d p, double pickradius, MouseEvent e)
    {
        DraftShape shape = pickShapes( e);
        if (shape != null)
        {
            CoordinateSystem ucs = m_Document.getCoordinateSystem();
            boolean selected = getDocument().getSelection().contains( shape);
            // Snapping works in the current coordinate system, so the point goes to UCS first and
            // back to world coordinates afterwards.
            p = ucs.toUCS( p);
            p = shape.snapToPoint( SnapMode.SNAP_TO_CENTER, p, ucs, selected);
            p = ucs.toWCS( p);
        }

        return p;
    }

}
