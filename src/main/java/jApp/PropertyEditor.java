package jApp;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * A table of items, one per row, with Add, Remove, Up and Down buttons that call the row
 * operations of its TableModel.
 */
public class PropertyEditor {

	/** A table model whose rows can be added, removed and reordered. */
	public static abstract class TableModel extends AbstractTableModel {

		/** Inserts a new item at row i. */
		public abstract void addRow(int i);

		/**
		 * Removes the item at row i.
		 */
		public abstract void removeRow(int i);

		/** Swaps row i with the next one, j = i + 1. */
		public abstract void swapRows(int i, int j);

		/** Whether the selected row may be removed; by default any selected row may. */
		public boolean canRemove(JTable table) {
			// Under single selection this is the one row that Remove acts on.
			return table.getSelectedRow() >= 0;
		}
	}

	private TableModel m_Model;
	private JTable m_Table;
	private JPanel m_Panel;

	private AbstractAction m_Remove = new AbstractAction("Remove") {
		public void actionPerformed(ActionEvent e) {
			int r = m_Table.getSelectedRow();
			// canRemove is checked again here, as well as when the buttons are enabled.
			if (r >= 0 && m_Model.canRemove(m_Table)) {
				m_Model.removeRow(r);
				// Selects the row that moved into r, or the new last row. For example, removing
				// row 4 of 5 selects row 3. Removing the only row gives -1, and nothing is
				// selected.
				changed(Math.min(r, m_Model.getRowCount() - 1));
			}
		}
	};

	private AbstractAction m_Up = new AbstractAction("Up") {
		public void actionPerformed(ActionEvent e) {
			int r = m_Table.getSelectedRow();
			if (r > 0) {
				// The moved item stays selected at its new row.
				m_Model.swapRows(r - 1, r);
				changed(r - 1);
			}
		}
	};

	private AbstractAction m_Down = new AbstractAction("Down") {
		public void actionPerformed(ActionEvent e) {
			int r = m_Table.getSelectedRow();
			// The last row cannot move down.
			if (r >= 0 && r < m_Model.getRowCount() - 1) {
				m_Model.swapRows(r, r + 1);
				changed(r + 1);
			}
		}
	};

	public PropertyEditor(TableModel model) {
		m_Model = model;
		m_Table = new JTable(model);
		// Only one row at a time, so getSelectedRow is the only row the buttons act on.
		m_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_Table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateActions();
			}
		});
		Vector actions = new Vector();
		// A new row goes after the selected one, or at the end.
		actions.add(new AbstractAction("Add") {
			public void actionPerformed(ActionEvent e) {
				int r = m_Table.getSelectedRow();
				int i = r >= 0 ? r + 1 : m_Model.getRowCount();
				m_Model.addRow(i);
				// Clamped so the selection stays in range even if addRow added no row.
				changed(Math.min(i, m_Model.getRowCount() - 1));
			}
		});
		actions.add(m_Remove);
		actions.add(m_Up);
		actions.add(m_Down);
		actions.add(null);
		m_Panel = PartFactory.createTableEditor(m_Table, actions);
		updateActions();
	}

	public JTable getTable() {
		return m_Table;
	}

	/** The table in its scroll pane, with the buttons. */
	public JPanel getPanel() {
		return m_Panel;
	}

	/** Redisplays all rows and selects row r (none if r is negative). */
	private void changed(int r) {
		// Any edit in progress is discarded, so the editor does not write its value into a row
		// that has moved or been removed.
		if (m_Table.isEditing()) {
			m_Table.getCellEditor().cancelCellEditing();
		}
		// A full data change clears the table's selection, so the row is selected again
		// afterwards.
		m_Model.fireTableDataChanged();
		if (r >= 0) {
			m_Table.setRowSelectionInterval(r, r);
		}
		updateActions();
	}

	private void updateActions() {
		int r = m_Table.getSelectedRow();
		m_Remove.setEnabled(r >= 0 && m_Model.canRemove(m_Table));
		m_Up.setEnabled(r > 0);
		m_Down.setEnabled(r >= 0 && r < m_Model.getRowCount() - 1);
	}
}
