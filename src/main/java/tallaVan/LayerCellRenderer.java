package tallaVan;

import tallaVan.elements.Layer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * Shows a layer name, as listed by LayersComboBoxModel, with a swatch of the layer's colour; the
 * "<current>" marker also names the layer it stands for.
 */
public class LayerCellRenderer extends DefaultListCellRenderer
{
	private DraftDocument m_Document;

	public LayerCellRenderer(DraftDocument document)
	{
		m_Document = document;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// The superclass sets colours, font and the plain text; the lines below only relabel the
		// marker and add the swatch.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		Layer layer = null;
		if (LayersComboBoxModel.CURRENT.equals(value))
		{
			layer = m_Document.getCurrentLayer();
			// The marker row also names its layer, e.g. "<current> (Walls)".
			setText(value + " (" + layer.getName() + ")");
		}
		else if (value != null)
			layer = m_Document.getShapeSpace().getLayer((String)value);
		// A null value leaves layer null, so that row gets no icon; every other row gets a new
		// swatch in its own layer's colour.
		setIcon(layer == null ? null : new Swatch(layer.getColor()));
		return this;
	}

	/**
	 * A small square of one colour.
	 */
	static class Swatch implements Icon
	{
		private Color m_Color;

		Swatch(Color color)
		{
			m_Color = color;
		}

		public int getIconWidth()
		{
			return 12;
		}

		public int getIconHeight()
		{
			return 12;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			g.setColor(m_Color);
			g.fillRect(x, y, 12, 12);
			g.setColor(Color.gray);
			g.drawRect(x, y, 11, 11);
		}
	}
}
