package tallaVan.commands;

import jApp.DocumentView;
import jApp.HitDetector;
import jApp.Rectangle2d;
import jApp.utils.GlobalEventHook;

import tallaVan.DraftCommand;
import tallaVan.DraftDocument;
import tallaVan.RenderContext;
import tallaVan.elements.DraftShape;
import tallaVan.elements.Layer;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

/**
 * Base for commands that hit-test shapes under the cursor, highlight the current candidate and let
 * Tab cycle through the candidates.
 */
public abstract class PickShapesCommand extends DraftCommand
{

    private HitDetector m_HitTest;
    private Graphics2D  m_PickGraphics;
    private Layer       m_PickInLayer;
    private Rectangle2d m_PickArea;

    private DraftShape m_ShapeUnderCursor;

    protected int m_PickCount;
    private LinkedList<DraftShape> m_PickedShapes;


    public PickShapesCommand( DraftDocument document, String name, String icon)
    {
        super( document, name, icon);
    }


    @Override
	public void clearFeedback()
    {
        super.clearFeedback();
        m_ShapeUnderCursor = null;
    }


    @Override
	public void init()
    {
        super.init();
        clearFeedback();
        // Resets Tab cycling so each run starts with the first candidate.
        m_PickCount = 0;
    }


    public void paint2( Graphics2D g, DocumentView view)
    {
        super.paint2( g, view);
        if (m_ShapeUnderCursor != null)
        {
            m_ShapeUnderCursor.paint( g, RenderContext.AS_HILITED, null);
        }
    }


    protected void rejectPick()
    {
        clearFeedback();
    }


    protected HitDetector getHitDetector()
    {
        return m_HitTest;
    }
    protected DraftShape pickShapes( MouseEvent e)
    {
    	// Pick tolerance of 3 pixels around the cursor, used for the coarse extent test and for
    	// the pixel hit test.
    	int hit_radius = 3;
        // The event source must be a DocumentView or this cast fails.
        DocumentView view = (DocumentView)e.getSource();

        m_PickArea = getPickExtents( view, e.getPoint(), hit_radius);
        m_HitTest = view.getHitTest( e.getPoint(), hit_radius);
        m_PickGraphics = m_HitTest.getGraphics();

        /* Initiate the list of entities found within range. */
        m_PickedShapes = new LinkedList<DraftShape>();

        /* Perform the actual search for entity candidates.
           Note that the shape records are returned in a prioritized order within
           the pickList. */
        doPickTesting( m_PickedShapes);

        /* m_PickCount has earlier been specified as an arbitrary number.
           Thru some very clever modulo arithemtics, this number is here changed
           so that the number varies between 0 and PickCandidateList.size()-1.
           The whole point of this is to avoid an array index out of bound exception
           in the next statement - and at the same time provide for "cyclic" switching
           between multiple candidatres. */
        DraftShape newPick = m_PickedShapes.isEmpty() ? null : m_PickedShapes.get( m_PickCount % m_PickedShapes.size());
        /* A candidate this command takes goes before one it does not, such as a dimension's
           line drawn over the arc under the cursor. */
        for (DraftShape shape : m_PickedShapes)
        {
            if (!takes( newPick) && takes( shape)) newPick = shape;
        }

        /* Always remember the previously found(prioritized)
          shape for rendering in a hilited way. */
        if (newPick != m_ShapeUnderCursor)
        {
            m_ShapeUnderCursor = newPick;
        }
        // Null when nothing was hit; the highlight is then cleared.
        return m_ShapeUnderCursor;
    }


    /** Whether this command can use shape as its pick; every shape by default. */
    protected boolean takes( DraftShape shape)
    {
        return true;
    }


    protected LinkedList<DraftShape> getPickList()
    {
        return m_PickedShapes;
    }


    @Override
	protected void tabPressed()
    {
        // Moves to the next candidate, then reposts the mouse event so the pick is redone without
        // the mouse moving.
        m_PickCount++;
        GlobalEventHook.postMouseNotMovedEvent();
    }


    private void doPickTesting( LinkedList<DraftShape> list)
    {
        PickIterator iterator = new PickIterator( m_Document,
                                                  m_Document.m_SnapGroupMode.intValue())
        {
            public boolean isPickable( Layer l)
            {
                return l.isSnappable();
            }
        };

        for (DraftShape shape : iterator)
        {
            // A cheap extent check first; only shapes passing it are painted into the hit
            // detector.
            if (shape.intersectsExtents( m_PickArea))
            {
                shape.paint( m_PickGraphics, RenderContext.AS_NORMAL, null);

            	/* Keep at most five hit candidates, the latest first */
            	if (m_HitTest.hitDetected() && shape != null && list.size() < 5)
            	{
            		// The list is capped at five and newest-first, so later-drawn shapes come
            		// first and those beyond five are lost. Since hitDetected is asked after each
            		// paint, the hit state presumably carries over from earlier shapes.
            		list.addFirst( shape);
            	}
            }
        }
    }

}
