package tallaVan;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A grid of a fixed number of columns, filled row by row. Unlike GridLayout the cells are not all
 * alike: each column is as wide as its widest component and each row as tall as its tallest, all
 * at their preferred sizes.
 */
public class BetterGridLayout implements LayoutManager
{
	private int m_Columns;

	/**
	 * cols must be at least 1, since rows and measure divide by it.
	 */
	public BetterGridLayout(int cols)
	{
		m_Columns = cols;
	}

	/**
	 * There is nothing to record, because components are read from the container in order at each
	 * layout.
	 */
	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
	}

	/**
	 * Fills widths with the column widths and heights with the row heights.
	 */
	private void measure(Container parent, int[] widths, int[] heights)
	{
		for (int i = 0; i < parent.getComponentCount(); i++)
		{
			Dimension d = parent.getComponent(i).getPreferredSize();
			// Component i sits in column i % cols and row i / cols. For example, with 3 columns,
			// component 7 is in row 2, column 1.
			widths[i % m_Columns] = Math.max(widths[i % m_Columns], d.width);
			heights[i / m_Columns] = Math.max(heights[i / m_Columns], d.height);
		}
	}

	private int rows(Container parent)
	{
		// Rounds up. For example, 7 components in 3 columns need 3 rows, and an empty container
		// gives 0 rows.
		return (parent.getComponentCount() + m_Columns - 1) / m_Columns;
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		int[] widths = new int[m_Columns];
		int[] heights = new int[rows(parent)];
		measure(parent, widths, heights);
		Insets insets = parent.getInsets();
		Dimension size = new Dimension(insets.left + insets.right, insets.top + insets.bottom);
		for (int w : widths)
			size.width += w;
		for (int h : heights)
			size.height += h;
		return size;
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		// Layout always uses preferred sizes, so the minimum is the same.
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent)
	{
		int[] widths = new int[m_Columns];
		int[] heights = new int[rows(parent)];
		measure(parent, widths, heights);
		Insets insets = parent.getInsets();
		int y = insets.top;
		for (int row = 0; row < heights.length; row++)
		{
			int x = insets.left;
			for (int col = 0; col < m_Columns && row * m_Columns + col < parent.getComponentCount(); col++)
			{
				// Each component gets its cell's full size. Space in the parent beyond the grid is
				// left empty.
				parent.getComponent(row * m_Columns + col).setBounds(x, y, widths[col], heights[row]);
				x += widths[col];
			}
			y += heights[row];
		}
	}
}
