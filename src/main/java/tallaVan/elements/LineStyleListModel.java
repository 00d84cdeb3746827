package tallaVan.elements;

import javax.swing.DefaultListModel;

/**
 * This is the ListModel for the LineStyle section of the drawing ShapeSpace.
 * This is wrapper around ShapeSpace linestyle object list that provides
 * the ListModel interface. This so the view can use the supplied GUI
 * list objects to manipulate the LineStyle list using the standard
 * javax.swing GUI list objects.
 */
public class LineStyleListModel extends DefaultListModel
{
	private ShapeSpace m_ShapeSpace;
	
	public LineStyleListModel(ShapeSpace ss)
	{
		super();
		m_ShapeSpace = ss;
	}

	/**
	 * Let the GUI know there is a LineStyle added at the end of the list.
	 * Note that each LineStyle has a name and this is the name that is used
	 * to display the item in the array of LineStyles in the GUI list
	 * object, most likely a JList. 
	 */
	public void fireInsertLineStyle()
	{
		// Assumes the new style was already appended; the size is read after the add.
		super.fireIntervalAdded(this, getSize()-1, getSize()-1);
	}

	public void fireAllChanged()
	{
		// On an empty list this fires with end index -1.
		super.fireContentsChanged(this, 0, getSize()-1);
	}

	/**
	 * Get the number of LineStyles in the list.
	 */
	public int getSize()
	{
		return m_ShapeSpace.getLineStyles().size();
	}

	/**
	 * Get the name of a LineStyle object specified by an index. Note that
	 * the returned object is used to display the item in the GUI list so
	 * it should be a String. This method returns a String.
	 */
	public Object getElementAt(int i)
	{
		// Returns the name, not the LineStyle, so a JList shows the text directly.
		return m_ShapeSpace.getLineStyles().get(i).getName();
	}

	/**
	 * Set the name of a LineStyle in the linestyle list.
	 * This method assumes the item in the list would be a LineStyle
	 * but, it isn't, it is just a String.
	 */
	public void setElementAt(Object x, int i)
	{
		m_ShapeSpace.getLineStyles().get(i).setName((String) x);
	}

	/**
	 * Move an item in the list from one place to another.
	 */
	public void moveLineStyle(int src, int dst)
	{
		// Removing src first shifts later items down by one, so a destination past src is lowered
		// by one. With src=1 and dst=4 the item lands at index 3.
		m_ShapeSpace.getLineStyles().add(dst-(dst>src?1:0), m_ShapeSpace.getLineStyles().remove(src));
		super.fireContentsChanged(this, src, dst);
	}

	/**
	 * Swap two items in the LineStyle list.
	 */
	public void swapLineStyles(int i, int j)
	{
		LineStyle t = m_ShapeSpace.getLineStyles().get(i);
		m_ShapeSpace.getLineStyles().set(i, m_ShapeSpace.getLineStyles().get(j));
		m_ShapeSpace.getLineStyles().set(j, t);
		fireContentsChanged(this, i, i);
		fireContentsChanged(this, j, j);
	}

	/**
	 * Let the GUI know there has been a change with this LineStyle.
	 */
	public void changeLineStyle(LineStyle l)
	{
		int i = m_ShapeSpace.getLineStyles().indexOf(l);
		fireContentsChanged(this, i, i);
	}

	/**
	 * Remove a LineStyle from the LineStyle list.
	 */
	public void removeLineStyle(LineStyle l)
	{
		// Index is taken before removal. If the style is not in the list it is -1 and the removal
		// event still fires.
		int i = m_ShapeSpace.getLineStyles().indexOf(l);
		m_ShapeSpace.getLineStyles().remove(l);
		fireIntervalRemoved(this, i, i);
	}

	/**
	 * Rename the LineStyle object given by row to the new name 'name'.
	 */
	public void renameLineStyle(int row, String name)
	{
		LineStyle lineStyle = m_ShapeSpace.getLineStyles().get(row);
		lineStyle.setName(name);
		changeLineStyle(lineStyle);
	}
}
