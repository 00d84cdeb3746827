/*
 * Lets the user edit the document's coordinate systems in a table. Each time it opens, showDialog
 * copies the document's list into two index-aligned lists: the clones being edited and the
 * instances they came from. The table model reads and writes the clones, converting origin and
 * rotation through the document's preferred units. When the dialog closes with any result other
 * than cancel, the clones replace the document's list. The original of the current system then
 * locates its copy, which becomes the new current system.
 */
package tallaVan.dialogs;

import jApp.BooleanVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.PropertyEditor;
import jApp.TableUtils;
import jApp.Unit;

import tallaVan.DraftDocument;
import tallaVan.elements.CoordinateSystem;

import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Edits the document's coordinate systems: name, origin, rotation, scale as paper length to
 * world length, and handedness. Edits go to copies and reach the document only on OK. "Set
 * Origin" makes the selected system current and starts picking its origin in the drawing.
 */
public class CoordinateSystemDialog extends ModalDialog
{
	/**
	 * Return value of the Set Origin button, distinct from the standard dialog results.
	 */
	private final int SETORIGIN = 12346;
	/**
	 * Supplies the preferred length and angle units the table converts through, and receives the
	 * edited list when the dialog closes.
	 */
	private DraftDocument m_Document;
	/**
	 * Registered as the document variable "SHOW_UCS" with a default of true, and bound to the
	 * "Show Origin" check box.
	 */
	private BooleanVariable m_ShowUCS;
	/**
	 * Its selected row chooses the system that Set Origin makes current.
	 */
	private JTable m_Table;
	/**
	 * The edited copies, and for each the system it was copied from (null for new ones).
	 */
	private LinkedList<CoordinateSystem> m_Systems = new LinkedList<CoordinateSystem>();
	/**
	 * Every add, remove and swap changes both lists at the same index, so the position of an
	 * original equals the row of its copy. If the two lists drifted apart, showDialog would make
	 * the wrong copy current.
	 */
	private LinkedList<CoordinateSystem> m_Originals = new LinkedList<CoordinateSystem>();

	/**
	 * Shows one row per entry of m_Systems in nine columns. The titles and classes arrays, the
	 * switch cases below, and the column indices used in the constructor must all agree on the
	 * column order.
	 */
	private class TableModel extends PropertyEditor.TableModel
	{
		String[] titles = {"Name", "Origin X", "Origin Y", "Rotation", "Paper", "Paper Unit", "World", "World Unit", "Left Handed"};
		Class[] classes = {String.class, Double.class, Double.class, Double.class, Double.class, Unit.class, Double.class, Unit.class, Boolean.class};

		/**
		 * A new row holds a default system with a null original, so it never matches the
		 * document's current system when showDialog calls indexOf.
		 */
		public void addRow(int row)
		{
			m_Systems.add(row, new CoordinateSystem());
			m_Originals.add(row, null);
		}

		/**
		 * Removal is refused without a selection or when only one row is left. This stops the list
		 * being emptied through removal, which matters because showDialog always reads one entry
		 * with m_Systems.get.
		 */
		public boolean canRemove(JTable table)
		{
			return table.getSelectedRow() >= 0 && m_Systems.size() > 1;
		}

		public void removeRow(int row)
		{
			m_Systems.remove(row);
			m_Originals.remove(row);
		}

		public void swapRows(int i, int j)
		{
			// set returns the element it replaces, so one line swaps the pair. For [A, B] and
			// swap(0, 1): get(0) gives A, set(1, A) returns B, and set(0, B) leaves [B, A].
			m_Systems.set(i, m_Systems.set(j, m_Systems.get(i)));
			m_Originals.set(i, m_Originals.set(j, m_Originals.get(i)));
		}

		public int getColumnCount()
		{
			return titles.length;
		}

		public int getRowCount()
		{
			return m_Systems.size();
		}

		public String getColumnName(int col)
		{
			return titles[col];
		}

		public Class getColumnClass(int col)
		{
			return classes[col];
		}

		public boolean isCellEditable(int row, int col)
		{
			return true;
		}

		/**
		 * Origin and rotation are shown in the preferred units through convertTo. Paper and world
		 * lengths are shown as stored, next to their own unit columns.
		 */
		public Object getValueAt(int row, int col)
		{
			CoordinateSystem cs = m_Systems.get(row);
			Unit unit = m_Document.m_PreferencesDialog.getPreferredUnit();
			switch (col)
			{
				case 0: return cs.getName();
				case 1: return unit.convertTo(cs.getOrigin().x);
				case 2: return unit.convertTo(cs.getOrigin().y);
				case 3: return m_Document.m_PreferencesDialog.getPreferredAngleUnit().convertTo(cs.getRotation());
				case 4: return cs.getPaperDim();
				case 5: return cs.getPaperUnit();
				case 6: return cs.getWorldDim();
				case 7: return cs.getWorldUnit();
				// Column 8 and any higher index land here; the check box shows true when the
				// system is not right handed.
				default: return !cs.isRightHanded();
			}
		}

		/**
		 * Reverses getValueAt: a numeric cell is turned back into internal units with convertFrom.
		 * An origin edit builds a new point that keeps the other coordinate unchanged.
		 */
		public void setValueAt(Object value, int row, int col)
		{
			CoordinateSystem cs = m_Systems.get(row);
			Unit unit = m_Document.m_PreferencesDialog.getPreferredUnit();
			Point2d origin = cs.getOrigin();
			switch (col)
			{
				case 0: cs.setName((String)value); break;
				case 1: cs.setOrigin(new Point2d(unit.convertFrom((Double)value), origin.y)); break;
				case 2: cs.setOrigin(new Point2d(origin.x, unit.convertFrom((Double)value))); break;
				case 3: cs.setRotation(m_Document.m_PreferencesDialog.getPreferredAngleUnit().convertFrom((Double)value)); break;
				case 4: cs.setPaperDim((Double)value); break;
				case 5: cs.setPaperUnit((Unit)value); break;
				case 6: cs.setWorldDim((Double)value); break;
				case 7: cs.setWorldUnit((Unit)value); break;
				default: cs.setHandedness((Boolean)value ? CoordinateSystem.LEFT_HANDED : CoordinateSystem.RIGHT_HANDED);
			}
			// Notifies the table so the edited cell is redrawn.
			fireTableCellUpdated(row, col);
		}
	}

	public CoordinateSystemDialog(DraftDocument document)
	{
		super(document, "Coordinate Systems");
		m_Document = document;
		document.addVariable("SHOW_UCS", m_ShowUCS = new BooleanVariable(true));

		// The editor panel's add, remove and move operations call the model's addRow, canRemove,
		// removeRow and swapRows, which is what keeps the two lists aligned.
		PropertyEditor editor = new PropertyEditor(new TableModel());
		m_Table = editor.getTable();
		TableUtils.minimizeWidths(m_Table);
		// Columns 1, 2, 3, 4 and 6 hold Double values; columns 5 and 7 get unit combo boxes
		// instead.
		for (int col : new int[] {1, 2, 3, 4, 6})
			TableUtils.setUpDoubleEditor(m_Table.getColumnModel().getColumn(col), "0.00");
		TableUtils.setUpComboBox(m_Table.getColumnModel().getColumn(5), new JComboBox(Unit.getStandardLengthUnits()));
		TableUtils.setUpComboBox(m_Table.getColumnModel().getColumn(7), new JComboBox(Unit.getStandardLengthUnits()));
		TableUtils.optimizeWidths(m_Table);

		final JButton origin = new JButton("Set Origin", PartFactory.loadIcon("origin.gif"));
		// Stays disabled until a row is selected; the listener below switches it on and off as the
		// selection changes.
		origin.setEnabled(false);
		origin.addActionListener(new AbstractAction()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// The distinct return value tells showDialog to apply the edits as on OK and then
				// start picking the origin.
				setReturnValue(SETORIGIN);
				closeDialog();
			}
		});
		m_Table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				origin.setEnabled(m_Table.getSelectedRow() >= 0);
			}
		});

		PartFactory.Alligner aligner = new PartFactory.Alligner();
		JPanel tools = PartFactory.createHorizontalBox("Tools");
		tools.add(PartFactory.createCheckBox(aligner, "Show Origin", m_ShowUCS));
		tools.add(origin);
		JPanel systems = PartFactory.createVerticalBox("Coordinate Systems");
		systems.add(editor.getPanel());
		JPanel topbox = PartFactory.createVerticalBox();
		topbox.add(tools);
		topbox.add(systems);
		topbox.add(createOkCancelPanel(this));
		setContent(topbox);
	}

	/**
	 * Whether views draw the origin of the current coordinate system.
	 */
	public boolean getShowUCS()
	{
		return m_ShowUCS.booleanValue();
	}

	/**
	 * Unless cancelled, the edited list replaces the document's, and the current system becomes
	 * the copy of the one that was current (or, for Set Origin, the selected one).
	 */
	public int showDialog()
	{
		// The lists are rebuilt on every open, so edits from a cancelled session are discarded.
		m_Systems.clear();
		m_Originals.clear();
		for (Object cs : (LinkedList)m_Document.getCoordinateSystems().getValue())
		{
			// Only the clone is edited. The original instance is kept so the document's current
			// system can be found by indexOf.
			m_Systems.add((CoordinateSystem)((CoordinateSystem)cs).clone());
			m_Originals.add((CoordinateSystem)cs);
		}
		((AbstractTableModel)m_Table.getModel()).fireTableDataChanged();
		int r = super.showDialog();
		// Any result other than CANCEL_OPTION applies the edits, SETORIGIN included.
		if (r != JOptionPane.CANCEL_OPTION)
		{
			// If no row matches (indexOf returns -1, or nothing is selected), Math.max falls back
			// to row 0. For example, with originals [A, B, C] and B current, row 1 is chosen and
			// the copy of B becomes current.
			int row = r == SETORIGIN ? m_Table.getSelectedRow() : m_Originals.indexOf(m_Document.getCoordinateSystem());
			// The list is copied, so the clear at the next open does not empty the document's
			// list.
			m_Document.getCoordinateSystems().setValue(new LinkedList<CoordinateSystem>(m_Systems));
			m_Document.setCoordinateSystem(m_Systems.get(Math.max(row, 0)));
			m_Document.markDirty();
			m_Document.causeRegen();
		}
		if (r == SETORIGIN)
			m_Document.m_RuleSolver.originAction.actionPerformed(new ActionEvent(this, 0, ""));
		return r;
	}
}
