package jApp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Column sizing and cell editors for the tables of the property editors.
 */
public final class TableUtils {

	/** Room left beside the widest text of a column. */
	private static final int MARGIN = 8;

	/**
	 * Holds only static methods and is never instantiated.
	 */
	private TableUtils() {
	}

	/** Sets every column's preferred width to what its title needs. */
	public static void minimizeWidths(JTable table) {
		for (int c = 0; c < table.getColumnCount(); c++) {
			TableColumn column = table.getColumnModel().getColumn(c);
			// Replaces any preferred width set earlier, even a wider one.
			column.setPreferredWidth(headerWidth(table, column));
		}
	}

	/**
	 * Widens every column to fit its title and cells (never narrower than its preferred width),
	 * and makes the table's viewport as wide as all columns.
	 */
	public static void optimizeWidths(JTable table) {
		int total = 0;
		for (int c = 0; c < table.getColumnCount(); c++) {
			TableColumn column = table.getColumnModel().getColumn(c);
			// Starts from the current preferred width, so the column only grows, apart from the
			// clamp below.
			int width = Math.max(column.getPreferredWidth(), headerWidth(table, column));
			for (int r = 0; r < table.getRowCount(); r++) {
				// prepareRenderer fills in each row's value. The cost grows with rows times
				// columns.
				Component cell = table.prepareRenderer(table.getCellRenderer(r, c), r, c);
				width = Math.max(width, cell.getPreferredSize().width + MARGIN);
			}
			// Clamped to the column's own limits. For example, with a maximum of 100 a wider need
			// still gives 100.
			width = Math.min(Math.max(width, column.getMinWidth()), column.getMaxWidth());
			column.setPreferredWidth(width);
			total += width;
		}
		Dimension size = table.getPreferredScrollableViewportSize();
		// Only the width changes; the viewport keeps its height.
		table.setPreferredScrollableViewportSize(new Dimension(total, size.height));
	}

	private static int headerWidth(JTable table, TableColumn column) {
		TableCellRenderer renderer = column.getHeaderRenderer();
		if (renderer == null) {
			renderer = table.getTableHeader().getDefaultRenderer();
		}
		// Row -1 marks the header cell for the renderer.
		Component c = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, 0);
		return c.getPreferredSize().width + MARGIN;
	}

	/** Shows and edits the column's Doubles with the DecimalFormat pattern. */
	public static void setUpDoubleEditor(TableColumn column, String pattern) {
		final DecimalFormat format = new DecimalFormat(pattern);
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
			protected void setValue(Object value) {
				// Values that are not numbers, null included, show as blank.
				setText(value instanceof Number ? format.format(value) : "");
			}
		};
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		column.setCellRenderer(renderer);

		final JTextField field = new JTextField();
		field.setHorizontalAlignment(SwingConstants.RIGHT);
		column.setCellEditor(new DefaultCellEditor(field) {
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
				// super is called for its bookkeeping; the text it sets is then replaced with the
				// formatted number.
				super.getTableCellEditorComponent(table, value, isSelected, row, col);
				field.setText(value instanceof Number ? format.format(value) : "");
				return field;
			}

			public Object getCellEditorValue() {
				try {
					// DecimalFormat parses from the start of the text and ignores what follows, so
					// "12abc" gives 12. Empty text throws ParseException. The result is always a
					// Double, even when the parse gives a Long.
					return Double.valueOf(format.parse(field.getText().trim()).doubleValue());
				} catch (ParseException e) {
					return null;
				}
			}

			/** Text that is not a number keeps the editor open. */
			public boolean stopCellEditing() {
				return getCellEditorValue() != null && super.stopCellEditing();
			}
		});
	}

	/** Shows the column's Colors as swatches, edited with a color chooser. */
	public static void setUpColorEditor(TableColumn column) {
		column.setCellRenderer(new TableCellRenderer() {
			private JLabel m_Swatch = new JLabel();

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
					int row, int col) {
				// Must be opaque for the background to show. A single label serves every cell.
				m_Swatch.setOpaque(true);
				m_Swatch.setBackground((Color) value);
				return m_Swatch;
			}
		});
		column.setCellEditor(new ColorEditor());
	}

	/** Uses the combo box to edit the column, and its renderer to show the cells if it can. */
	public static void setUpComboBox(TableColumn column, JComboBox comboBox) {
		column.setCellEditor(new DefaultCellEditor(comboBox));
		// A combo renderer is a list renderer; it is used for the table only if it is also a table
		// renderer. Otherwise the column keeps its own renderer.
		if (comboBox.getRenderer() instanceof TableCellRenderer) {
			column.setCellRenderer((TableCellRenderer) comboBox.getRenderer());
		}
	}

	/** A button showing the color; clicking it opens a color chooser. */
	private static class ColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
		private JButton m_Button = new JButton();
		private Color m_Color;

		ColorEditor() {
			// With no border, the button's background shows the whole swatch.
			m_Button.setBorderPainted(false);
			m_Button.addActionListener(this);
		}

		public void actionPerformed(ActionEvent e) {
			// showDialog blocks until the chooser closes. It returns null on cancel, which leaves
			// the cell as it was.
			Color color = JColorChooser.showDialog(m_Button, "Choose Color", m_Color);
			if (color != null) {
				m_Color = color;
				stopCellEditing();
			} else {
				cancelCellEditing();
			}
		}

		public Object getCellEditorValue() {
			return m_Color;
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
			m_Color = (Color) value;
			m_Button.setBackground(m_Color);
			return m_Button;
		}
	}
}
