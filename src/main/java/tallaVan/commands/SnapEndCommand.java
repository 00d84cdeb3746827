/*
 * Snaps a point to the end of the shape under the mouse. When no shape is picked, the point is
 * left unchanged.
 */
package tallaVan.commands;

import jApp.Point2d;

import tallaVan.DraftDocument;
import tallaVan.elements.CoordinateSystem;
import tallaVan.elements.DraftShape;

import java.awt.event.MouseEvent;

public class SnapEndCommand extends SnapCommand
{
    @Override
    public String getGuideText()
    {
        return "click shape to snap to end of";
    }

    public SnapEndCommand( DraftDocument document )
    {
        super( document, "", "snapEnd" );
    }

    @Override
    protected Point2d snapIt( Point2d point, double limit, MouseEvent mouseEvent )
    {
        DraftShape shape = pickShapes( mouseEvent );

        if ( shape != null )
        {
            CoordinateSystem ucs = m_Document.getCoordinateSystem();
            boolean selected = getDocument().getSelection().contains( shape );
            // The shape's snapToPoint works on a point passed through toUCS, so its result goes
            // back through toWCS. Whether the shape is in the document selection is passed along
            // as well.
            return ucs.toWCS( shape.snapToPoint( SnapMode.SNAP_TO_END, ucs.toUCS( point ), ucs, selected ) );
        }

        return point;
    }
}
