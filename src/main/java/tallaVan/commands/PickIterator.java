/*
 * Walks a document's shape groups depth first and yields only the shapes that pass a layer and
 * visibility filter; subclasses decide per layer through isPickable(Layer). The constructor fixes
 * the start group, whether subgroups are entered and which layer is allowed. Each iterator() call
 * then starts a fresh walk that prefetches one shape ahead.
 */
package tallaVan.commands;

import tallaVan.DraftDocument;
import tallaVan.elements.DraftShape;
import tallaVan.elements.Layer;
import tallaVan.elements.ShapeGroup;

import java.util.Iterator;
import java.util.LinkedList;

public abstract class PickIterator implements Iterable<DraftShape>
{

    private Layer m_PickInLayer;
    private boolean m_DoSubGroups;
    private ShapeGroup m_StartGroup;

    public static final int ALL_GROUPS = 3;
    public static final int ACTIVE_GROUP_AND_SUBGROUPS = 2;
    public static final int ACTIVE_GROUP = 1;

    /**
     * Snap layer modes, compared with the document's snap layer mode; they share values with the
     * depth constants but are a separate setting.
     */
    public static final int CURRENT_LAYER = 2;
    public static final int ALL_LAYERS = 1;


    /**
     * depth must be ACTIVE_GROUP, ALL_GROUPS or ACTIVE_GROUP_AND_SUBGROUPS; any other value throws
     * IllegalArgumentException.
     */
    public PickIterator( DraftDocument doc, int depth)
    {
        if (depth == ACTIVE_GROUP)
        {
            m_StartGroup = doc.m_ShapeSpace.getActiveGroup();
            m_DoSubGroups = false;
        }
        else if (depth == ALL_GROUPS)
        {
            m_StartGroup = doc.m_ShapeSpace.getRootGroup();
            m_DoSubGroups = true;
        }
        else if (depth == ACTIVE_GROUP_AND_SUBGROUPS)
        {
            m_StartGroup = doc.m_ShapeSpace.getActiveGroup();
            m_DoSubGroups = true;
        }
        else throw new IllegalArgumentException( "bad snapDepth");

        if (doc.m_SnapLayerMode.intValue() == CURRENT_LAYER)
            m_PickInLayer = doc.getCurrentLayer();
        else m_PickInLayer = null;
    }


    /**
     * When subgroups are entered, a group itself is never pickable, only its members; otherwise a
     * group is one pickable unit. Shapes without a layer skip the layer test and pass.
     */
    public boolean isPickable( DraftShape shape)
    {
        Layer shapeLayer = shape.getLayer();
        if (  (m_PickInLayer == null || shapeLayer == m_PickInLayer)
           &&  !(shape instanceof ShapeGroup && m_DoSubGroups)
           &&  (shapeLayer == null || shapeLayer.isVisible()))
        {
            return (shapeLayer == null) || isPickable( shapeLayer);
        }

        return false;
    }
    public abstract boolean isPickable( Layer l);


    public Iterator<DraftShape> iterator()
    {
        return new Iterator()
        {
        	private ShapeGroup m_CurrentGroup = m_StartGroup;
        	private LinkedList<Iterator> m_Stack = new LinkedList<Iterator>();
        	private Iterator m_CurrentIterator = m_CurrentGroup.iterator();
			// Declared last so the start iterator exists before the first shape is prefetched.
			private DraftShape m_NextShape = getNext();

			private DraftShape getNext()
			{
				for (;;)
				{
					DraftShape t = getNextCandidate();
					if (t != null && !isPickable( t))
                    {
                        continue;
                    }
                    return t;
				}
			}

            // Returns a group before its members when descending into it, pushing the outer
            // iterator. An exhausted iterator pops back to its parent, and null means the whole
            // tree is done.
            private DraftShape getNextCandidate()
			{
				if (m_CurrentIterator.hasNext())
				{
					DraftShape next = (DraftShape)m_CurrentIterator.next();
					if (next instanceof ShapeGroup && m_DoSubGroups)
					{
						m_Stack.addLast( m_CurrentIterator);
						m_CurrentIterator = ((ShapeGroup)next).iterator();
					}
					return next;
				}
				else
				{
					if (m_Stack.isEmpty())
                    {
                        return null;
                    }
                    m_CurrentIterator = m_Stack.removeLast();
                    return getNextCandidate();
				}
			}

			public boolean hasNext()
			{
				if (m_NextShape != null) return true;
				return false;
			}

			public Object next()
			{
				// After the end this returns null instead of throwing NoSuchElementException.
				DraftShape c = m_NextShape;
				m_NextShape = getNext();
				return c;
			}

			public void remove()
			{
				throw new IllegalArgumentException("remove not supported");
			}

        };
    }

}
