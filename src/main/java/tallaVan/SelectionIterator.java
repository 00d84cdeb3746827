/*
 * Yields only the selected shapes from a wrapped shape iterator by keeping one selected shape
 * buffered ahead; null in that buffer means the end.
 */
package tallaVan;

import tallaVan.elements.DraftShape;

import java.util.Iterator;

class SelectionIterator implements Iterator
{
	private DraftShape nextShape;
	private Iterator iterator;

	public SelectionIterator(Iterator i)
	{
		iterator = i;
		findNextShape();
	}

	private void findNextShape()
	{
		while (true)
		{
			if (!iterator.hasNext())
			{
				nextShape = null; return;
			}
			nextShape = (DraftShape)iterator.next();
			if (nextShape.isSelected())
				return;
		}
	}

	public boolean hasNext()
	{
		if (nextShape != null)
			return true;
		else
			return false;
	}

	/**
	 * Past the end it returns null instead of throwing.
	 */
	public Object next()
	{
		Object t = nextShape;
		findNextShape();
		return t;
	}

	public void remove()
	{
	}
}
