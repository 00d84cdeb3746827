package tallaVan;

import jApp.StringVariable;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Lists the names of the document's layers, optionally headed by the "<current>" marker that
 * stands for whichever layer is current. The selection is the bound variable: choosing an entry
 * writes its name into it.
 */
public class LayersComboBoxModel extends AbstractListModel implements ComboBoxModel
{
	public static final String CURRENT = "<current>";
	private DraftDocument m_Document;
	private StringVariable m_Bound;
	private boolean m_WithCurrent;

	public LayersComboBoxModel(DraftDocument document, StringVariable bound, boolean withCurrent)
	{
		m_Document = document;
		m_Bound = bound;
		m_WithCurrent = withCurrent;
	}

	private List layers()
	{
		return m_Document.getShapeSpace().getLayers();
	}

	public int getSize()
	{
		// With the marker, index 0 is "<current>" and the layers follow: three layers give a size
		// of 4.
		return layers().size() + (m_WithCurrent ? 1 : 0);
	}

	public Object getElementAt(int index)
	{
		if (m_WithCurrent)
		{
			if (index == 0)
				return CURRENT;
			// Shifts past the marker, so list index 1 maps to the first layer.
			index--;
		}
		return ((tallaVan.elements.Layer)layers().get(index)).getName();
	}

	public Object getSelectedItem()
	{
		// Read from the bound variable on every call, so a change made elsewhere shows at the next
		// repaint.
		return m_Bound.stringValue();
	}

	public void setSelectedItem(Object item)
	{
		// Null and the name already bound are ignored, so choosing the same entry sends no change.
		if (item == null || item.equals(m_Bound.stringValue()))
			return;
		m_Bound.setValue(item);
		// Index -1, -1 is how a combo box model reports that the selection changed.
		fireContentsChanged(this, -1, -1);
	}
}
