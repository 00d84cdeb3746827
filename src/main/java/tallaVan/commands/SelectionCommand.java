/*
 * Implements the select tool on top of AbstractSelectionCommand. It limits picking to unlocked
 * layers in the active group, paints shape handles, and turns handle clicks and drags into POINT
 * arguments for the document's rule solver, which carries out the stretch or drag. It also builds
 * the right-click menu from the selected shapes' own items, the active rule set's items and the
 * rule solver's fixed actions.
 */
package tallaVan.commands;

import jApp.AbstractSelectionCommand;
import jApp.Command;
import jApp.Document;
import jApp.DocumentView;
import jApp.HitDetector;
import jApp.Point2d;
import jApp.Selectable;
import jApp.Selection;

import tallaVan.ArgTypes;
import tallaVan.ColoredImage;
import tallaVan.DraftArgument;
import tallaVan.DraftCommand;
import tallaVan.DraftDocument;
import tallaVan.RuleSet;
import tallaVan.ShapeSelection;
import tallaVan.elements.DraftShape;
import tallaVan.elements.Layer;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class SelectionCommand extends AbstractSelectionCommand<DraftDocument>
{

    private boolean m_Duplicate;


    public SelectionCommand( DraftDocument drawing)
    {
        super( drawing, "Select");
    }
    public SelectionCommand( DraftDocument drawing, String name, Icon icon)
    {
        super( drawing, name, icon);
    }


    @Override
	protected void setBoxSelectLineStyle( Graphics2D g)
    {
        super.setBoxSelectLineStyle( g);
        g.setColor( ColoredImage.getForeground()); // use the foreground color
    }


    @Override
	public void init()
    {
        super.init();
        m_Duplicate = false;
    }


    @Override
	protected Iterable<? extends Selectable> getIterator()
    {
        // Only the active group's direct contents are offered, each group as a whole. Shapes on
        // locked or hidden layers are excluded.
        return new PickIterator( getDocument(), PickIterator.ACTIVE_GROUP)
        {
            @Override
			public boolean isPickable( Layer l)
            {
                return !l.isLocked();
            }
        };
    }


    /**
     * Handles are transformed to view pixels and drawn as 7-pixel squares starting 4 pixels left
     * of and above the point; for example, a handle at (100,50) fills x 96 to 102. With a hit
     * test, painting stops at the first handle the test reports.
     */
    @Override
	protected void paintHandles( Graphics2D g, AffineTransform tm, HitDetector hitTest)
    {
        for (DraftShape shape : (Selection<DraftShape>)(Selection)getSelection())
        {
            Point2d[] handles = shape.getHandles();
            for (int i = 0; i < handles.length; i++)
            {
                Point2D p = tm.transform( handles[i].asPoint2D(), null);
                Rectangle2D r = new Rectangle2D.Double( p.getX() - H, p.getY() - H, H2, H2);
                g.setPaint( null);
                g.setColor( ColoredImage.getForeground());
                g.fill( r);
                if (hitTest != null && hitTest.hitDetect( shape, i))
                {
                    return;
                }
            }
        }
    }


    @Override
	public void paint( Graphics2D g, DocumentView view)
    {
        super.paint( g, view);
    }


    /**
     * A double-click on empty space leaves every open group by firing the exit-all-groups action
     * with a synthetic event.
     */
    @Override
	public void doubleClicked( MouseEvent e)
    {
        DraftShape shape = (DraftShape)getPickedObject();
        if (shape != null)
        {
            shape.doubleClick( getDocument(), e);
        }
        else
        {
            getDocument().m_RuleSolver.m_ExitAllGroupsAction.actionPerformed( new ActionEvent( this, 0, null));
        }
    }


    @Override
	protected void handleClicked( MouseEvent e, Object object, Object handle)
    {
        // handle is the index into the shape's handle array.
        Point2d p = ((DraftShape)object).getHandles()[((Integer)handle).intValue()];
        DraftDocument d = getDocument();
        // With the meta modifier, a drag is started from the handle point, which is grid-snapped
        // only while the current command is a SnapGridCommand; otherwise that single handle is
        // stretched.
        if (e.isMetaDown())
        {
            d.m_RuleSolver.activateDrag();
            if (d.getCommand() instanceof SnapGridCommand)
            {
                p = d.getGrid().snap( p);
            }
            d.m_RuleSolver.addArg( new DraftArgument( "", this, ArgTypes.POINT, p, false));
        }
        else
        {
            d.m_RuleSolver.activateStretch( (DraftShape)object, (Integer)handle);
            d.m_RuleSolver.addArg( new DraftArgument( "", this, ArgTypes.POINT, p, false));
        }

        // The document's current command can differ from this one, so its pressed state is cleared
        // through the document.
        Command cmd = d.getCommand();
        if (cmd instanceof DraftCommand) ((DraftCommand)cmd).clearMousePressedStatus();
    }


    @Override
	protected void dragStart( MouseEvent e)
    {
        getDocument().m_RuleSolver.activateDrag();
        // The drag's start point is the press position from getMousePressedEvent, not this event's
        // position.
        Point2d p = getView().viewToWorld( getMousePressedEvent().getPoint());
        getDocument().m_RuleSolver.addArg( new DraftArgument( "", this, ArgTypes.POINT, p, false));
    }


    @Override
	protected void dragPerformed( MouseEvent e)
    {
    }


    @Override
	protected void dragEnd( boolean requestFocus)
    {
    }


    @Override
	public void mouseReleased( MouseEvent e)
    {
        super.mouseReleased( e);
        updateFeedback();
    }


    @Override
	protected void addItemsToRightClick( Document d, JPopupMenu popup)
    {
        DraftDocument doc = (DraftDocument)d;
        // Earlier entries are removed so the menu holds only what is added below.
        popup.removeAll();
        // One table is passed to every selected shape, so each shape sees the items that earlier
        // shapes entered.
        Hashtable items = new Hashtable( 10);
        boolean f = false; // set once a selected shape has added its items
        ShapeSelection selection = getDocument().getSelection();
        for (Iterator i = selection.listIterator(); i.hasNext();)
        {
            DraftShape shape = (DraftShape)i.next();
            /* Populate the shape specific portion of the menu */
            shape.popuplateRightClickMenu( getDocument(), popup, items);
            f = true;
        }
        // The separator appears only when at least one shape is selected.
        if (f) popup.add( new JSeparator());

        RuleSet rs = ((DraftDocument)d).m_RuleSolver.getActiveRuleSet();
        // Rule-set items appear only while a rule set is active.
        if (rs != null) rs.addRightClickItems( popup);

        popup.add( new JMenuItem( doc.m_RuleSolver.m_DeleteAction));

        popup.add( new JSeparator());
        popup.add( new JMenuItem( doc.m_RuleSolver.m_ExplodeAction));
        popup.add( new JMenuItem( doc.m_RuleSolver.m_JoinAction));
        popup.add( new JSeparator());
        popup.add( new JMenuItem( doc.m_RuleSolver.m_GroupItemsAction));
        popup.add( new JMenuItem( doc.m_RuleSolver.m_UngroupItemsAction));
        popup.add( new JSeparator());
        popup.add( new JMenuItem( doc.m_RuleSolver.m_MoveToCurrentLayerAction));

        /* Populate the group portion of the right-click menu */
        popup.add( new JSeparator());
        popup.add( new JMenuItem( doc.m_RuleSolver.m_EditGroupAction));
        popup.add( new JMenuItem( doc.m_RuleSolver.m_ExitGroupAction));
        popup.add( new JMenuItem( doc.m_RuleSolver.m_ExitAllGroupsAction));
    }


    /**
     * Half-size and side length of the square handle marks, in view pixels: H2 = 2*4-1 = 7.
     */
    private static final int H = 4;
    private static final int H2 = 2 * H - 1;

}
