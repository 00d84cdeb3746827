/*
 * Fills a combo box from the Fill Patterns dialog's list model and paints each entry as a sample
 * swatch beside the pattern name. createComboBox wires everything together: picking an entry sets
 * the document's hatch pattern, and the edit button opens the dialog. The box starts on the
 * document's current pattern. Any change to the dialog's list calls update on the model, so the
 * box follows edits made in the dialog.
 */
package tallaVan;

import jApp.PartFactory;

import tallaVan.elements.FillPattern;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Combo box model listing the fill patterns of the Fill Patterns dialog, each drawn as a sample
 * and its name; picking one makes it the document's fill for new hatches, and "Edit..." opens
 * the dialog.
 */
public class FillPatternComboBox extends PartFactory.ComboBoxModel
{
	private ListModel m_Patterns;

	public FillPatternComboBox(ListModel patterns)
	{
		m_Patterns = patterns;
	}

	@Override
	public void addAllElements(DefaultComboBoxModel model)
	{
		// Entries are copied in list order, so an empty pattern list gives an empty box.
		for (int i = 0; i < m_Patterns.getSize(); i++)
			model.addElement(m_Patterns.getElementAt(i));
	}

	@Override
	public Dimension getPreferredSize()
	{
		return new Dimension(150, 18);
	}

	@Override
	public void paint(Graphics2D g2, Component c, Object value, boolean isSelected, boolean cellHasFocus)
	{
		FillPattern pattern = (FillPattern)value;
		int h = c.getHeight();
		g2.setColor(c.getBackground());
		g2.fillRect(0, 0, c.getWidth(), h);
		g2.setColor(c.getForeground());
		g2.setFont(c.getFont());
		// The text starts at x 36 to clear the 30-pixel sample drawn at x 2. Its baseline roughly
		// centres the ascent: with h 18 and ascent 12 it sits at (18 + 12) / 2 - 1 = 14.
		g2.drawString(pattern.getName(), 36, (h + g2.getFontMetrics().getAscent()) / 2 - 1);
		// The sample is inset 2 pixels on each side vertically, so a cell 18 high gets a sample 14
		// high.
		Rectangle2D sample = new Rectangle2D.Double(2, 2, 30, h - 4);
		// The sample is filled with the shared background first, so the pattern is drawn on that
		// backdrop rather than on the cell's own colour.
		g2.setColor(ColoredImage.getBackground());
		g2.fill(sample);
		pattern.paint(g2, sample, RenderContext.AS_NORMAL);
	}

	public static JComponent createComboBox(final DraftDocument document)
	{
		ListModel patterns = document.m_FillPatternsDialog.getListModel();
		final FillPatternComboBox model = new FillPatternComboBox(patterns);
		AbstractAction selectAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Refilling the list selects nothing for a moment; that must not clear the fill.
				Object t = ((JComboBox)e.getSource()).getSelectedItem();
				if (t != null)
					document.setHatchPattern((FillPattern)t);
			}
		};
		AbstractAction editAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				document.m_FillPatternsDialog.showDialog();
			}
		};
		PartFactory.ComponentPanel panel = PartFactory.createComboBox(null, null, model, selectAction, editAction);
		JComboBox comboBox = (JComboBox)panel.getComponent();
		// The starting selection is set on the model, so the box opens showing the document's
		// current fill.
		comboBox.getModel().setSelectedItem(document.getHatchPattern());
		comboBox.setToolTipText(ToolTips.getToolTip("selectfill"));
		// All three kinds of list change are handled the same way.
		patterns.addListDataListener(new ListDataListener()
		{
			public void intervalAdded(ListDataEvent e)
			{
				model.update();
			}

			public void intervalRemoved(ListDataEvent e)
			{
				model.update();
			}

			public void contentsChanged(ListDataEvent e)
			{
				model.update();
			}
		});
		return panel;
	}
}
