/*
 * Edits the document's snap grids in a property table, working on a copy of the grid list so
 * Cancel leaves the document's list unchanged. Table row r shows list entry r + 1, so the first
 * grid is never listed and every model method shifts its row by one. Lengths and the rotation are
 * shown in the preferred units and converted back on edit. showDialog makes the copy, refreshes
 * the table and, after the dialog closes, stores the copy unless it was cancelled; the Set Origin
 * button closes with its own return value, after which the rule solver's grid-origin action runs.
 */
package tallaVan.dialogs;

import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.PropertyEditor;
import jApp.TableUtils;
import jApp.Unit;

import tallaVan.DraftDocument;
import tallaVan.elements.Grid;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * This dialog is used to edit the drawing snap-grids.
 *
 */
public class GridDialog extends ModalDialog
	{
	private final int SETORIGIN = 12345;
	private DraftDocument document;
	/**
	 * Starts as the document's own list; showDialog replaces it with a copy each time, and the
	 * table model reads this field on every call, so it follows the replacement.
	 */
	private LinkedList    grids;
	private JTable        table;

	/*
	 * Table rows map to grids.get(row + 1); the first grid is not shown.
	 */
	private class TableModel extends PropertyEditor.TableModel
		{
		String[] titles =
			{
			"Snap Grid Name",
			"Origin X",
			"Origin Y",
			"Rotation",
			"Spacing",
			"Ticks",    
			"Color"
			};

		/**
		 * Inserts before the grid shown at that table row: addRow(2) adds at list index 3, so the
		 * new grid appears as table row 2 and the old one moves to row 3.
		 */
		public void addRow(int row)
			{
			row++;
			grids.listIterator(row).add(new Grid());
			}

		public boolean canRemove(JTable table)
			{
			int r = table.getSelectedRow();
			// Needs more than two grids: the first is hidden and must stay, and one visible row
			// must remain for getColumnClass.
			return r >= 0 && grids.size() > 2; 
			}

		public void removeRow(int row)
			{
			row++;
			grids.remove(row);
			}

		/**
		 * Both indices shift by one, e.g. swapRows(0, 1) swaps list entries 1 and 2.
		 */
		public void swapRows(int i, int j)
			{
			i++;
			j++;
			Object t = grids.get(i);
			grids.set(i, grids.get(j));
			grids.set(j, t);
			}

		public int getColumnCount()
			{
			return titles.length;
			}

		public int getRowCount()
			{
			// Three grids give two rows, since the first is hidden.
			return grids.size() - 1;
			}

		public String getColumnName(int col)
			{
			return titles[col];
			}

		public Object getValueAt(int row, int col)
			{
			row++;
			Object value = "???";
			Grid grid = (Grid)grids.get(row);
			document.getCoordinateSystem();
			Unit  unit  = document.m_PreferencesDialog.getPreferredUnit();
			Unit  aunit = document.m_PreferencesDialog.getPreferredAngleUnit();
											
			// Lengths and the rotation are converted from internal units into the preferred units
			// for display; setValueAt converts edits back.
			switch (col)
				{
				case 0: value = grid.m_Name;                                  break;
				case 1: value = new Double(unit.convertTo(grid.m_Origin.x));  break;
				case 2: value = new Double(unit.convertTo(grid.m_Origin.y));  break;
				case 3: value = new Double(aunit.convertTo(grid.m_Rotation)); break;
				case 4: value = new Double(unit.convertTo(grid.m_Spacing));   break;
				case 5: value = new Integer(grid.m_Ticks);	                  break;
				case 6: value = grid.m_Color;                                 break;
	          		}

			return value;
                
			}

		/**
		 * The class comes from the first visible row, so JTable picks default editors and
		 * renderers by class for columns that get no custom editor.
		 */
		public Class getColumnClass(int c)
			{
			return getValueAt(0, c).getClass();
			}

		public boolean isCellEditable(int row, int col)
			{
			return true;
			}

		public void setValueAt(Object value, int row, int col)
			{
			row++;
			// The list copy made by showDialog is shallow, so the grid is cloned before changing
			// it; otherwise the edit would alter the Grid object the document's list still holds.
			Grid grid = (Grid)((Grid)grids.get(row)).clone();
			Unit unit = document.m_PreferencesDialog.getPreferredUnit();
			Unit aunit = document.m_PreferencesDialog.getPreferredAngleUnit();
						 
			// Since the grid is a clone, it must be put back into the list.

			grids.set(row, grid);
			 
			switch (col)
				{
				case 0: grid.m_Name = (String)value;				  break;
				case 1: grid.m_Origin = new Point2d(unit.convertFrom((Double)value), grid.m_Origin.y);  break;
				case 2: grid.m_Origin = new Point2d(grid.m_Origin.x, unit.convertFrom((Double)value));  break;
				case 3: grid.m_Rotation = aunit.convertFrom((Double)value); break;
				case 4: grid.m_Spacing = unit.convertFrom((Double)value);   break;
				case 5: grid.m_Ticks = (Integer)value;		          break;
				case 6: grid.m_Color = (Color)value;		          break;
				}

			// Here row is already the list index, one past the table row.
			fireTableCellUpdated(row - 1, col);
			}
		}

	/**
	 * Constructor.
	 * @param doc
	 *		The document whose grids are edited.
	 *
	 */
	public GridDialog(DraftDocument doc)
		{
		super(doc, "Snap Grid Editor");

		document = doc;

		/*
		 * Get grid-list for editing.
		 */
		grids = (LinkedList)document.getGrids().getValue();

		/*
		 * Create panels.
		 */
		JPanel topbox = PartFactory.createVerticalBox();

		/*
		 * Property editor.
		 */
		PropertyEditor editor = new PropertyEditor(new TableModel());

		/*
		 * Get table and set up column properties.
		 */
		table = editor.getTable();

		/*
		 * Minimize column widths.
		 */
		TableUtils.minimizeWidths(table);

		TableColumn         column;


		/*
		 * Set up editors.
		 */
		column = table.getColumnModel().getColumn(1);
		// Columns 1 to 4 hold converted doubles and get a two-decimal editor; column 6 gets a
		// color editor; columns 0 and 5 keep the defaults chosen through getColumnClass.
		TableUtils.setUpDoubleEditor(column, "0.00");

		column = table.getColumnModel().getColumn(2);
		TableUtils.setUpDoubleEditor(column, "0.00");

		column = table.getColumnModel().getColumn(3);
		TableUtils.setUpDoubleEditor(column, "0.00");

		column = table.getColumnModel().getColumn(4);
		TableUtils.setUpDoubleEditor(column, "0.00");

		column = table.getColumnModel().getColumn(6);
		TableUtils.setUpColorEditor(column);

		/*
		 * Optimize column widths.
		 */
		TableUtils.optimizeWidths(table);
     
		/*
		 * Create panels.
		 */
		JPanel   gridframe = PartFactory.createVerticalBox("Grids");
		JPanel toolframe = PartFactory.createVerticalBox("Tools");

		JPanel toolif = PartFactory.createHorizontalBox();
		toolframe.add(toolif);
		toolframe.add(Box.createVerticalStrut(8));

		toolif.add(Box.createHorizontalGlue());

		JButton originButton = new JButton("Set Origin", PartFactory.loadIcon("origin.gif"));
		originButton.addActionListener
			(

				new AbstractAction()
					{
					public void actionPerformed(ActionEvent ae)
						{
						// The return value is set before closing so showDialog can tell this exit
						// from OK or Cancel; with no row selected the dialog still closes this way
						// without changing the document's grid.
						setReturnValue(SETORIGIN);
						int row = table.getSelectedRow();
						if (row >= 0)
							document.setGrid((Grid)grids.get(row + 1));
						closeDialog();
						}

					}

			);
			
		// Disabled until a table row is selected; the selection listener below keeps it in step.
		originButton.setEnabled(false);
		toolif.add(originButton);
		toolif.add(Box.createHorizontalStrut(8));
			
		table.getSelectionModel().addListSelectionListener
			(

				new ListSelectionListener()
					{
					public void valueChanged(ListSelectionEvent e)
						{
						// Events while a selection is still being adjusted are skipped, so the
						// button updates once per finished change.
						if (e.getValueIsAdjusting()) 
							return;
                                
						ListSelectionModel lsm =  (ListSelectionModel)e.getSource();
						originButton.setEnabled(!lsm.isSelectionEmpty());
						originButton.setEnabled(!lsm.isSelectionEmpty());
						}

					}

			);
			
		gridframe.add(editor.getPanel());

		/*
		 * Add panels to topbox.
		 */
		topbox.add(toolframe);
		topbox.add(gridframe);
		topbox.add(ModalDialog.createOkCancelPanel(this));

		/*
		 * Set content panel.
		 */
		setContent(topbox);
		}

	public int showDialog()
		{
		// LinkedList.clone copies the list but not the grids, so Cancel discards added, removed or
		// reordered rows while setValueAt clones each grid it changes. Firing data changed makes
		// the table re-read the new list.
		grids = (LinkedList)((LinkedList)document.getGrids().getValue()).clone();
		((AbstractTableModel)table.getModel()).fireTableDataChanged();
		super.showDialog();

		/*
		 * Copy grid list from private clone to document.
		 */
		if (getReturnValue() != JOptionPane.CANCEL_OPTION)
			{
			// Any exit but Cancel, including Set Origin, stores the edited copy and marks the
			// document changed.
			document.markDirty();
			document.getGrids().setValue(grids);
			}

		// The rule solver's grid-origin action runs only after the edited list has been stored.
		if (getReturnValue() == SETORIGIN)
			document.m_RuleSolver.m_SetGridOrigin.actionPerformed(new ActionEvent(this, 0, ""));

		return getReturnValue();
		}

	}
