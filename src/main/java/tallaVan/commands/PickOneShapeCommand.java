package tallaVan.commands;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftArgument;
import tallaVan.DraftDocument;
import tallaVan.PickRecord;
import tallaVan.elements.ArcShape;
import tallaVan.elements.CircleShape;
import tallaVan.elements.DraftShape;
import tallaVan.elements.LineShape;

import java.awt.event.MouseEvent;

/**
 * Pick command for one shape; the argument type sent to the solver is the base type plus a
 * shape-kind bit.
 */
public abstract class PickOneShapeCommand extends PickShapesCommand implements ArgTypes
{

    int type = 0;
    int shapes = 0;
    int cnt;
    public int getArgType()
    {
        // Low bits are the base type and the 0x100 to 0x800 bits come from the shape mask. With
        // type 13 and mask 3840, + binds before |, giving 13 + 0x200, or'd with 0x400, 0x800 and
        // 0x100, which is 3853.
        return type + (LINE & shapes) | (ARC & shapes) | (CIRCLE & shapes) | (0x100 & shapes);
    }



    public PickOneShapeCommand( DraftDocument document, int type, int shapes, String name,
                                String icon)
    {
        super( document, name, icon);
        this.type = type;
        this.shapes = shapes;
    }


    /** The shape-kind bit sent for shape: later checks override earlier ones, and a shape the
        mask does not name falls back to 256 (0x100). */
    private int selector( DraftShape shape)
    {
        int x = 256;
        if ((shapes & LINE) != 0 && shape instanceof LineShape) x = LINE;
        if ((shapes & ARC) != 0 && shape instanceof ArcShape) x = ARC;
        if ((shapes & CIRCLE) != 0 && shape instanceof CircleShape) x = CIRCLE;
        return x;
    }


    /** The solver must accept the exact combined type. */
    @Override
    protected boolean takes( DraftShape shape)
    {
        return m_Solver.getEnabled( type + selector( shape));
    }


    @Override
	protected void handleMouse( MouseEvent e, boolean isMovePhase)
    {
        // The preview this command sent last goes first, a hit's as a miss's, so a point the
        // pointer passed over is never committed with the pick.
        removeTentativeArg();
        DraftShape hit = pickShapes( e);
        if (hit != null)
        {
            Point2d p = toWorldPoint( e);
            int x = selector( hit);
            // s is the picked line segment, or 0 for other shapes.
            int s = x == LINE ? ((LineShape)hit).pickSegment( p) : 0;
            // A pick the solver does not accept is dropped and its highlight cleared.
            if (takes( hit))
            {
                addArg( new DraftArgument( "", this, type + x, new PickRecord( null, hit, s, p), isMovePhase));
            }
            else
            {
                rejectPick();
            }
        }
        else
        {
            // A miss becomes a plain point argument (type 1), if the solver accepts points.
            if (m_Solver.getEnabled( POINT))
            {
                addArg( new DraftArgument( "", this, POINT, toWorldPoint( e), isMovePhase));
            }
        }
    }

}
