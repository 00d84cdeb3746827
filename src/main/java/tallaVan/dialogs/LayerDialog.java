/*
 * A modal table editor for the document's layers that works directly on the shape space's layers,
 * not on a copy. Every edit therefore takes effect at once, and the dialog's OK result only marks
 * the document dirty. Each row index is a layer index in the shape space. New layers get the first
 * free "LAYER-n" name, only layers without shapes can be removed, and renames are checked for
 * uniqueness, ignoring case.
 */
package tallaVan.dialogs;

import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.PropertyEditor;
import jApp.TableUtils;

import tallaVan.DraftDocument;
import tallaVan.elements.DraftShape;
import tallaVan.elements.Layer;

import java.awt.Color;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class LayerDialog extends ModalDialog
{
    private class TableModel extends PropertyEditor.TableModel
    {
        String[]  titles  =  { "Layer Name",  "Color",  "Use Color",  "Visible", "Print",  "Snap", "Lock" };

	public TableModel()
	{
	}

    /**
     * The name is found by counting up from 1; for example, if LAYER-1 and layer-2 already exist,
     * LAYER-3 is chosen, because freeName ignores case.
     */
    public void addRow(int i)
        {
	    int cnt = 1;
            String name;
	    do {
		name = "LAYER-" + cnt++;
	    } while (!freeName(name));
	    
	    Layer layer = new Layer(name, document.getShapeSpace());
	}
        
    public boolean canRemove(JTable table)
        {
            int r = table.getSelectedRow();
            // Removal is refused when no row is selected or only one layer is left, so the table
            // always has a row 0 for getColumnClass to read.
            if ((r < 0) || (getRowCount() <= 1))
                return false;
	    else                
		return true;
        }
        
    public void removeRow(int  i)
        {
	    int     cnt    = 0;
            Layer    layer  =  document.getShapeSpace().getLayers().get(i);
	    // Counts the shapes assigned to this layer, hidden ones too. Only a layer with none is
	    // removed. Otherwise the user gets the count and nothing changes.
	    for (Iterator li = document.getShapeSpace().listIterator(); li.hasNext(); )
		{
		    DraftShape shape = (DraftShape) li.next();
		    if (shape.getLayer() == layer)
			cnt++;
		}
	    
            if (cnt > 0)
		{
                    document.showErrorMessage("You can only delete empty layers.\nThis layer contains "+cnt+" objects"+", "+
					      "it cannot be deleted.",
					      "Delete Layer...");
		}
	    else
		document.getShapeSpace().getLayerListModel().removeLayer(layer);
        }
    
    /**
     * The reorder is done by the layer list model itself, so the table rows and the shape space's
     * layer order stay in step.
     */
    public void swapRows(int  i, int  j)
        {
            document.getShapeSpace().getLayerListModel().swapLayers(i, j);
        }

    public int getColumnCount()
	{
	    return titles.length;
	}
    
    public int getRowCount()
	{
	    return document.getShapeSpace().getNumberOfLayers();
	}
    
    public String  getColumnName(int col)
	{
	    return titles[col];
	}

    /**
     * Flags are returned as Boolean so the table shows them as check boxes; "value" is returned
     * only for a column outside 0 to 6.
     */
    public Object getValueAt(int row, int col)
	{
	    Layer     layer  = document.getShapeSpace().getLayer(row);
	    Object    value  =  "value";
	    switch (col)
		{
		case  0:
		    value = layer.getName();
		    break;
		case  1:
		    value = layer.getColor();
		    break;
		case  2:
		    value = new Boolean(layer.getUseColor());
		    break;
		case  3:
		    value = new Boolean(layer.isVisible());
		    break;
		case  4:
		    value = new Boolean(layer.isPrintable());
		    break;
		case  5:
		    value = new Boolean(layer.isSnappable());
		    break;
		case  6:
		    value = new Boolean(layer.isLocked());
		    break;
		}
	    return value;
	}

    /**
     * The class of each column is taken from row 0's value, so this needs at least one layer to
     * exist.
     */
    public Class getColumnClass(int c)
	{
	    return getValueAt(0, c).getClass();
	}
    
    public boolean isCellEditable(int row, int col)
	{
	    return true;
	}
    
    /**
     * "<current>" is refused (exact match) because it is the value that means the current layer
     * elsewhere in this document. Every existing name is also compared ignoring case. That
     * includes the layer's own name, so renaming "Walls" to "walls" is refused.
     */
    private boolean freeName(String newName)
	{
	    if ((newName.equals("<current>")))
		return false;
	    
	    // Must be unique
	    for (int i = 0; i < document.getShapeSpace().getNumberOfLayers(); i++)
		if (newName.equalsIgnoreCase(document.getShapeSpace().getLayer(i).getName()))
		    return false;

	    return true;
	}

    /**
     * On a rejected name the layer keeps its old name and an error message is shown.
     */
    public void setLayerName(Layer layer, String newName)
	{
	    if (freeName(newName))
		layer.setName(newName);
	    else
		{
		    document.showErrorMessage("Duplicate/invalid layer name, choose an other one.",
					      "Rename Layer...");
		}
	}
    
    /**
     * The change is applied straight to the Layer object. changeLayer then passes it on to the
     * layer list model.
     */
    public void setValueAt(Object value, int row, int col)
	{
	    Layer layer = document.getShapeSpace().getLayer(row);
	    switch (col)
		{
		case  0:
		    setLayerName(layer, (String) value);
		    break;
		case  1:
		    layer.setColor((Color) value);
		    break;
		case  2:
		    layer.setUseColor(((Boolean) value).booleanValue());
		    break;
		case  3:
		    layer.setVisible(((Boolean) value).booleanValue());
		    break;
		case  4:
		layer.setPrintable(((Boolean) value).booleanValue());
		    break;
		case  5:
		    layer.setSnap(((Boolean) value).booleanValue());
		    break;
		case  6:
		    layer.setLocked(((Boolean) value).booleanValue());
		    break;
		}
	    fireTableCellUpdated(row, col);
	    document.getShapeSpace().getLayerListModel().changeLayer(layer);
	}
    }   

    private DraftDocument document;
    private JTable      table;
    private TableModel  m_TableModel;
    
    public LayerDialog(DraftDocument document)
    {
        super(document, "Layers...");

        this.document = document;
        
        JPanel topbox  = PartFactory.createVerticalBox();

        PropertyEditor      editor  = new PropertyEditor(m_TableModel = new TableModel());
        table = editor.getTable();
        TableUtils.minimizeWidths(table);
        TableColumn    column  = table.getColumnModel().getColumn(1);
        TableUtils.setUpColorEditor(column);
        TableUtils.optimizeWidths(table);

        topbox.add(editor.getPanel());
        topbox.add(createOkPanel(this));

        setContent(topbox);
    }

    /**
     * Changes were already applied while the dialog was open, so the OK result only marks the
     * document dirty.
     */
    public int showDialog()
    {
        super.showDialog();
        if (getReturnValue() == JOptionPane.OK_OPTION)
            document.markDirty();
        return getReturnValue();
    }

    /**
     * Delegates to the table model, which refuses non-empty layers.
     */
    public void removeRow(int i)
    {
	m_TableModel.removeRow(i);
    }

    public void addRow(int i)
    {
	m_TableModel.addRow(i);
    }

}
