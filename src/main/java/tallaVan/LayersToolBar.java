package tallaVan;

import jApp.StringVariable;

import tallaVan.dialogs.ConfigParameters;
import tallaVan.elements.Layer;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The north bar's layer chooser: a combo box of the document's layers whose choice becomes the
 * current layer, into which new shapes go.
 */
public class LayersToolBar extends JToolBar
{
	private JToolBar m_Parent;
	private JComboBox m_ComboBox;

	public LayersToolBar(final DraftDocument document, JToolBar parent)
	{
		m_Parent = parent;
		setFloatable(false);
		setBorder(null);
		// The combo box works on layer names; this name follows the current layer both ways.
		final StringVariable layer = new StringVariable(document.getCurrentLayer().getName());
		layer.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// Applied only if the name resolves to a layer that is not already current. This
				// also stops the two listeners from setting each other back and forth without end.
				Layer chosen = document.getShapeSpace().getLayer(layer.stringValue());
				if (chosen != null && chosen != document.getCurrentLayer())
					document.m_CurrentLayer.setValue(chosen);
			}
		});
		// Follows changes of the current layer made elsewhere. The model fires nothing when the
		// name is set directly, so the box is repainted by hand.
		document.m_CurrentLayer.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				layer.setValue(document.getCurrentLayer().getName());
				m_ComboBox.repaint();
			}
		});
		// No "<current>" entry: here the choice is the current layer itself.
		m_ComboBox = new JComboBox(new LayersComboBoxModel(document, layer, false));
		m_ComboBox.setRenderer(new LayerCellRenderer(document));
		// The width is capped at 150 so the bar does not stretch the box; the height is left open.
		m_ComboBox.setMaximumSize(new Dimension(150, Short.MAX_VALUE));
		m_ComboBox.setToolTipText(ToolTips.getToolTip("selectlayer"));
		add(new JLabel("Layer: "));
		add(m_ComboBox);
		// Must come after the combo box exists, since reconfigure repaints it.
		reconfigure();
	}

	/**
	 * Applies the tool bar preferences after they changed.
	 */
	public void reconfigure()
	{
		setRollover(ConfigParameters.m_UseMouseRollOverEffect.booleanValue());
		m_ComboBox.repaint();
		m_Parent.revalidate();
	}
}
