package tallaVan;

import tallaVan.elements.DraftShape;

import java.util.Iterator;

/**
	Visible shapes iterator.
	Iterates shapes.
*/

public class ShapeIterator implements Iterator
{
	protected DraftShape nextShape;
	
	protected Iterator iterator;
	
	public ShapeIterator(Iterator i)
	{
		iterator = i;
		findNextShape();
	}

	/**
		Looks for the first visible shape after iterators next element.
	*/

	private void findNextShape()
	{
		while (true)
		{
			// A null lookahead means the end, so the wrapped iterator must not yield null shapes.
			if (!iterator.hasNext())
			{
				nextShape = null; return;
			}
			nextShape = (DraftShape)iterator.next();
			// Shapes that are not visible are skipped silently.
			if (nextShape.isVisible())
				return;
		}
	}

	/**
		Can i call next() without throwing the exception?
	*/

	public boolean hasNext()
	{
		if (nextShape != null)
			return true;
		else
			return false;
	}

	/**
		iterator next.
	*/

	public Object next()
	{
		// Returns null instead of throwing once the shapes run out.
		Object t = nextShape;
		findNextShape();
		return t;
	}

	public void remove()
	{
	}
}
