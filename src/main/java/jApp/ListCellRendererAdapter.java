package jApp;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A renderer that passes every call to another one, so subclasses can adjust the result.
 */
public class ListCellRendererAdapter implements ListCellRenderer {

	private ListCellRenderer m_Delegate;

	/** @param delegate the renderer to use; null for a DefaultListCellRenderer */
	public ListCellRendererAdapter(ListCellRenderer delegate) {
		// With no delegate given, a standard renderer does the work.
		m_Delegate = delegate != null ? delegate : new DefaultListCellRenderer();
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// Returns the delegate's component unchanged; subclasses call super and adjust the result.
		return m_Delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	}
}
