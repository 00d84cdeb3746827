/*
 * Draws each list cell as a sample line of its line style, followed by the style's name. The one
 * component is reused for every cell: getListCellRendererComponent stores the style, the selection
 * state and the list's colours and font. paintComponent then fills the background and lets the
 * style draw itself.
 */
package tallaVan;

import tallaVan.elements.LineStyle;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows a line style as a sample line followed by its name.
 */
public class LineStyleListCellRenderer extends JComponent implements ListCellRenderer
{
	private LineStyle m_LineStyle;
	private boolean m_Selected;

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// A null value is kept, and the cell then paints as background only.
		m_LineStyle = (LineStyle)value;
		m_Selected = isSelected;
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		setFont(list.getFont());
		return this;
	}

	@Override
	public Dimension getPreferredSize()
	{
		// Every row has the same fixed size, whatever the style or its name.
		return new Dimension(200, 20);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// Works on a copy of the graphics, disposed at the end, so the colour and font set here
		// stay out of the list's own painting.
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		if (m_LineStyle != null)
		{
			g2.setColor(getForeground());
			g2.setFont(getFont());
			m_LineStyle.drawSample(g2, new Rectangle(0, 0, getWidth(), getHeight()), m_Selected);
		}
		g2.dispose();
	}
}
