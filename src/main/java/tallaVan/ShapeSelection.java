/*
 * Keeps the selected shapes in a linked list, in the order they were added. add, remove and clear
 * also set or unset each shape's own selected flag, but none of them fires a change event. Callers
 * such as the paste in ShapeTransferHandler call fireSelectionChangedEvent once they are done.
 */
package tallaVan;

import jApp.AbstractSelection;
import jApp.Selectable;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import tallaVan.elements.DraftShape;

/**
	The shapes selected in a DraftDocument, in the order they were selected. Each shape's own
	selected flag follows its membership.
*/

public class ShapeSelection extends AbstractSelection<DraftShape>
{
	private LinkedList<DraftShape> m_Shapes = new LinkedList<DraftShape>();

	/** Created by the Document constructor, before the document's own fields exist. */
	private DraftDocument m_Document;

	public ShapeSelection(DraftDocument document)
	{
		m_Document = document;
	}

	public void add(DraftShape shape)
	{
		// A shape already selected is ignored, so it keeps its first place in the order.
		if (!m_Shapes.contains(shape))
		{
			m_Shapes.add(shape);
			shape.select(true);
		}
	}

	public void remove(Object object)
	{
		// Only a shape that was actually in the list is deselected; any other object is ignored.
		if (m_Shapes.remove(object))
		{
			((DraftShape)object).select(false);
		}
	}

	public boolean contains(Object object)
	{
		return m_Shapes.contains(object);
	}

	public void clear()
	{
		// Every flag is unset before the list is emptied.
		for (DraftShape shape : m_Shapes)
		{
			shape.select(false);
		}
		m_Shapes.clear();
	}

	public boolean isEmpty()
	{
		return m_Shapes.isEmpty();
	}

	public Iterator<DraftShape> iterator()
	{
		return m_Shapes.iterator();
	}

	public ListIterator<DraftShape> listIterator()
	{
		return m_Shapes.listIterator();
	}

	public Collection<DraftShape> getSelected()
	{
		// Returns the live list, not a copy, so changes made through it skip the select flags.
		return m_Shapes;
	}

	public void paint(Graphics2D g)
	{
		for (DraftShape shape : m_Shapes)
		{
			shape.paint(g, RenderContext.AS_SELECTED, null);
		}
	}

	public void paint(Graphics2D g, AffineTransform tf, Selectable object, boolean highlight)
	{
		// The transform is saved and restored so that tf applies to this one shape only.
		AffineTransform saved = g.getTransform();
		g.transform(tf);
		((DraftShape)object).paint(g, highlight ? RenderContext.AS_HILITED : RenderContext.AS_NORMAL, null);
		g.setTransform(saved);
	}

	public void addItemsToRightClick(JPopupMenu menu)
	{
		if (!isEmpty())
		{
			menu.add(new JMenuItem(m_Document.getCutAction()));
			menu.add(new JMenuItem(m_Document.getCopyAction()));
			menu.add(new JMenuItem(m_Document.m_RuleSolver.m_DeleteAction));
		}
	}
}
