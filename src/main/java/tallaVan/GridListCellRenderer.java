/*
 * Renders a snap grid as its name and its spacing, with a colour swatch.
 */
package tallaVan;

import jApp.Unit;

import tallaVan.elements.Grid;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a snap grid by name and spacing, in the document's preferred unit, with a swatch of the
 * grid's colour.
 */
public class GridListCellRenderer extends DefaultListCellRenderer
{
	private DraftDocument m_Document;

	public GridListCellRenderer(DraftDocument document)
	{
		m_Document = document;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// The super call applies the list's colours, font and selection highlight. A value that is
		// not a Grid keeps the plain text set there.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof Grid)
		{
			Grid grid = (Grid)value;
			Unit unit = m_Document.m_PreferencesDialog.getPreferredUnit();
			DecimalFormat format = new DecimalFormat(m_Document.m_PreferencesDialog.getDisplayFormat().stringValue());
			// The spacing is converted to the preferred unit, formatted with the user's display
			// pattern and followed by the unit name.
			setText(grid.getName() + " (" + format.format(unit.convertTo(grid.m_Spacing)) + " " + unit.getName() + ")");
			setIcon(new LayerCellRenderer.Swatch(grid.getColor()));
		}
		return this;
	}
}
