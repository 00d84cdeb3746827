/*
 * A modal table editor for the document's line-style list, which it changes in place rather than
 * on a copy. showDialog fetches the list again from the document variable before each display. On
 * OK it marks the document dirty, clears the shape caches, fires the variable's change event,
 * repaints every document window and regenerates the drawing. Widths are shown in preferred units,
 * dashes are edited with a dash combo box, and colours with a colour editor. A style cannot be
 * deleted while any primitive shape in the shape tree uses it, or while it is the guide-line
 * style.
 */
package tallaVan.dialogs;

import jApp.DocumentWindow;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.PropertyEditor;
import jApp.TableUtils;

import tallaVan.DashComboBox;
import tallaVan.DraftDocument;
import tallaVan.elements.DraftShape;
import tallaVan.elements.LineStyle;
import tallaVan.elements.PrimitiveShape;
import tallaVan.elements.ShapeGroup;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class LineStyleDialog extends ModalDialog
{
    private DraftDocument  document;
    private LinkedList linestyles;
    private JTable     table;

    //-------------------------------------------------------------------
    public LineStyleDialog(DraftDocument document)
    {
        super(document, "Line Styles...");
        this.document = document;
        // The table model reads this same list object, so row edits change the document's line
        // styles directly.
        linestyles = (LinkedList) document.getLineStylesVariable().getValue();

        JPanel     topbox  = PartFactory.createVerticalBox();

        PropertyEditor      editor  = new PropertyEditor(new TableModel());
        table = editor.getTable();
        TableUtils.minimizeWidths(table);
        TableColumn    column  = table.getColumnModel().getColumn(1);
        TableUtils.setUpDoubleEditor(column, "0.00");
        column  = table.getColumnModel().getColumn(2);
        // The dash column uses a combo box of dash patterns; its width is then set to 58 before
        // optimizeWidths runs.
        TableUtils.setUpComboBox(column, createDashComboBox(table) );
        column.setWidth(58);
        column  = table.getColumnModel().getColumn(3);
        TableUtils.setUpColorEditor(column);
        TableUtils.optimizeWidths(table);

        topbox.add(editor.getPanel());
        topbox.add(createOkPanel(this));

        setContent(topbox);
    }

    //-------------------------------------------------------------------
    static JComboBox createDashComboBox(JTable table)
    {
	return PartFactory.createComboBox(new DashComboBox(), null, null);
    }

    /**
     * Table model connecting the document's line styles with the
     * table in the "Line Styles..." dialog.
     */
    class TableModel extends PropertyEditor.TableModel
    {
        String[]  titles  =  { "Line Style Name", "Width", "Dash",  "Color" };
        
    public TableModel()
	{
	}

    /**
     * Counting starts at 2: if LineStyle_2 already exists, the new style is named LineStyle_3. It
     * is inserted at position i.
     */
    public void addRow(int  i)
	{
            int n  =  2;
            String newname;
            while (!freeName(newname = "LineStyle_"+(n++)));
            linestyles.listIterator(i).add(new LineStyle(newname));
	}
    
    /**
     * Searches depth-first through nested groups. The match is by identity (==), so a separate
     * LineStyle with the same settings does not count as a use.
     */
    private boolean inUse(LineStyle ls, ShapeGroup group)
	{
	    for (Iterator i = group.iterator(); i.hasNext(); )
		{
		    DraftShape shape = (DraftShape) i.next();
		    if (shape instanceof PrimitiveShape &&
			((PrimitiveShape) shape).getLineStyle() == ls)
			return true;
		    else if (shape instanceof ShapeGroup &&
			     inUse(ls, (ShapeGroup) shape))
			return true;
		}
	    return false;
	}

    @SuppressWarnings("unchecked")
    public void removeRow(int i)
	{
	    // The iterator stays just after the checked style, so ii.remove() deletes exactly that
	    // style, and only after both checks have passed.
	    ListIterator ii = linestyles.listIterator(i);
	    LineStyle ls = (LineStyle) ii.next();
	    if (inUse(ls, document.m_ShapeSpace.getRootGroup()))
		{
		    document.showErrorMessage("This line style is in use, you cannot delete it.",
					      "Delete Line Style...");
		    return;
		}
	    if (ls == document.m_GuideLine)
		{
		    document.showErrorMessage("You can not delete the styled used for Guide Lines.",
					      "Delete Line Style...");
		    return;
		}
	    ii.remove();
	}

    /**
     * Removes the element at i and the one after it, then inserts them back in reverse order; for
     * example, [A, B, C] with i = 0 becomes [B, A, C]. Only positions i and i+1 are exchanged.
     */
    public void swapRows(int i, int j)
	{
	    ListIterator ii = linestyles.listIterator(i);
	    Object o1 = ii.next();
	    ii.remove();

	    Object o2 = ii.next();
	    ii.remove();

	    ii.add(o2);
	    ii.add(o1);
	}
        
        /**
         * The comparison ignores case and covers every style, including the one being renamed;
         * checkName accepts an unchanged name before calling this.
         */
        private boolean freeName(String newName)
	{
	    // Must be unique
	    for (ListIterator i = linestyles.listIterator(); i.hasNext(); )
		if (newName.equalsIgnoreCase(((LineStyle) i.next()).getName()))
		    return false;

	    return true;
	}

    public int getColumnCount()
	{
	    // Matches the four entries in titles.
	    return 4;
	}
        
    public int getRowCount()
	{
	    return linestyles.size();
	}
    
    public String  getColumnName(int col)
	{
	    return titles[col];
	}

    public Object getValueAt(int row, int col)
	{
	    LineStyle pen = (LineStyle) linestyles.listIterator(row).next();
	    Object    value  =  "value";
	    switch (col)
		{
		case  0:
		    value = pen.getName();
		    break;
		case  1:
		    // The width is stored in internal units and converted to the preferred unit for
		    // display; setValueAt converts it back with fromPrefUnits.
		    value = new Double(document.toPrefUnits(pen.getWidth()));
		    break;
		case  2:
		    value = pen.getDashes();
		    break;
		case  3:
		    value = pen.getColor();
		    break;
		}
	    return value;
	}

    /**
     * The class comes from row 0, so this needs at least one line style in the list.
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
	    // All four current properties are read first and only the edited one is replaced.
	    // resetStyle then updates this same LineStyle object, so shapes that refer to it by
	    // identity pick up the change.
	    LineStyle pen = (LineStyle) linestyles.listIterator(row).next();
	    double width = pen.getWidth();
	    String name = pen.getName();
	    double[] dashes = pen.getDashes();
	    java.awt.Color color = pen.getColor();

	    switch (col)
		{
		case  0:
		    // If the name clashes, checkName shows an error and returns the old name, so the other
		    // properties are reset unchanged.
		    name = checkName(name, (String) value);
		    break;
		case  1:
		    width = document.fromPrefUnits(((Double) value).doubleValue());
		    break;
		case  2:
		    dashes = (double[]) value;
		    break;
		case  3:
		    color = (java.awt.Color) value;
		    break;
		}

	    pen.resetStyle(name, width, dashes, color);
	    ListIterator i = linestyles.listIterator(row);
	    i.next();
	    i.set(pen);

	    fireTableCellUpdated(row, col);
	}
        
        /**
         * An identical name is accepted at once. Any other name goes through freeName, so a
         * case-only change such as "Thin" to "thin" is refused, because the style's own name
         * counts as taken.
         */
        private String checkName(String oldname, String newname)
	{
	    if (oldname.equals(newname)) return newname;
	    if (freeName(newname)) return newname;
	    
	    document.showErrorMessage("Duplicate Line Style name\n, choose an other one.",
				      "Rename Line Style...");
	    return oldname;
	}
    }   

    public int showDialog()
    {
        // The list is fetched again because the document variable may hold a different list object
        // than the one fetched in the constructor.
        linestyles = (LinkedList) document.getLineStylesVariable().getValue();
        ((AbstractTableModel) table.getModel()).fireTableDataChanged();
        
        super.showDialog();
        if (getReturnValue() == JOptionPane.OK_OPTION)
            {
                document.markDirty();
                // On OK, the caches are cleared so that no drawing made with the old style
                // settings is reused. The change event then notifies listeners of the line-styles
                // variable, and every document window is repainted before the drawing is
                // regenerated.
                document.getShapeSpace().clearAllCaches();
                document.getLineStylesVariable().fireChangeEvent();
                for (Iterator<DocumentWindow> i = document.getWindows().iterator(); i.hasNext(); )
                    {
                        DocumentWindow w = i.next();
                        w.getContentPane().repaint();
                    }
                document.causeRegen();
            }
        return getReturnValue();
    }

}
