/*
 * Supplies a clicked point as the command's argument. The point is snapped to the document grid
 * when the command was built with snapToGrid, and taken as is otherwise.
 */
package tallaVan.commands;

import jApp.Point2d;

import tallaVan.DraftDocument;

import java.awt.event.MouseEvent;

public class ClickPointCommand extends SnapCommand
{

    @Override
	public String getGuideText()
    {
        return snapToGrid ? "click grid point to snap to" : "click anywhere";
    }


    private boolean snapToGrid;


    public ClickPointCommand( DraftDocument document, boolean snapToGrid, String name, String icon)
    {
        super( document, name, icon);
        this.snapToGrid = snapToGrid;
    }


    @Override
	protected Point2d snapIt( Point2d point, double pickradius, MouseEvent e)
    {
    	// The flag is fixed at construction, so the guide text and the snapping always agree.
    	if (snapToGrid)
    	{
    		return getDocument().getGrid().snap(point);
    	}
    	return point;
    }

}
