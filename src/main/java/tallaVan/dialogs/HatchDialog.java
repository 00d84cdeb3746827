/*
 * A modal dialog that edits the document's hatch patterns in a table, with a preview of the
 * selected row. Each showDialog call works on a shallow copy of the document's pattern list.
 * setValueAt replaces the edited row with a clone of its pattern before changing it, so pattern
 * objects still held by the document's list are not modified. Only an OK result writes the edited
 * list back and marks the document dirty. Lengths and angles appear in the user's preferred units
 * and are converted back when a cell is edited.
 */
package tallaVan.dialogs;

import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.PropertyEditor;
import jApp.TableUtils;
import jApp.Unit;

import tallaVan.DraftDocument;
import tallaVan.RenderContext;
import tallaVan.elements.HatchPattern;
import tallaVan.elements.LineStyle;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class HatchDialog extends ModalDialog
{
    /**
     * The preview is registered as a listener for both selection changes and model changes, so it
     * repaints when the selected row changes and when any cell is edited.
     */
    protected class PreviewPanel extends JPanel implements ListSelectionListener, TableModelListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            repaint();
        }
        
        public void tableChanged(TableModelEvent e)
        {
            repaint();
        }
        
        public void paint(Graphics g)
        {
            super.paint(g);
            Dimension dim  = getSize();
            // With no row selected, getSelectedRow returns -1 and only the background is painted.
            // Otherwise the selected pattern fills a rectangle covering the whole panel.
            int       r    = table.getSelectedRow();
            if (r >= 0)
                {
                    HatchPattern pattern = (HatchPattern) hatches.listIterator(r).next();
                    Rectangle2D sample = new Rectangle2D.Double(0, 0, dim.width, dim.height);
                    Graphics2D g2 = (Graphics2D) g;
                    // Drawn as the hatch is drawn in the active part of the drawing.
                    pattern.paint(g2, sample, new RenderContext(null, false, true, false, null, false));
                }
        }

    }


    private class TableModel extends PropertyEditor.TableModel
    {
        String[]  titles  =  { "Origin X", "Origin Y", "Rotation", "Spacing", "Line Style" };
        
        /**
         * listIterator(i).add inserts the new default pattern before position i; when i equals the
         * size, it is appended at the end.
         */
        public void addRow(int i)
        {
            hatches.listIterator(i).add(new HatchPattern());
        }
        
        /**
         * Removal is refused when no row is selected or only one pattern is left, so at least one
         * pattern always remains.
         */
        public boolean canRemove(JTable table)
        {
            int r = table.getSelectedRow();
            if ((r >= 0) && (hatches.size() > 1))
                return true;
            else
                return false;
        }
        
        public void removeRow(int i)
        {
            hatches.remove(i);
        }
        
        /**
         * Exchanges the two entries in the working list; for example, swapping rows 1 and 2 of [A,
         * B, C] gives [A, C, B].
         */
        public void swapRows(int i, int j)
        {
            Object t = hatches.get(i);
            hatches.set(i, hatches.get(j));
            hatches.set(j, t);
        }

        
    public int getColumnCount()
        {
            return titles.length;
        }

    public int getRowCount()
        {
            return hatches.size();
        }

    public String  getColumnName(int col)
        {
            return titles[col];
        }

    /**
     * The first four columns report Double and the last reports LineStyle, so the table chooses a
     * matching renderer and editor for each column. Any other index gives null.
     */
    public Class getColumnClass(int c)
        {
            switch (c)
                {
                    case  0:
                    case  1:
                    case  2:
                    case  3:
                        return Double.class;
                    case  4:
                        return LineStyle.class;
                    default:
                        return null;
                }
        }

    /**
     * Values are converted from internal units to the preferred length or angle unit on every
     * call, so a change of preference shows up on the next repaint. "???" is returned only for a
     * column outside 0 to 4.
     */
    public Object getValueAt(int row, int col)
        {
            Object    value  =  "???";
            Unit unit = document.m_PreferencesDialog.getPreferredUnit();
            Unit aunit = document.m_PreferencesDialog.getPreferredAngleUnit();

            HatchPattern hatch = (HatchPattern) hatches.get(row);

            switch (col)
                {
                    case  0:
                        value = new Double(unit.convertTo(hatch.getOrigin().x));
                        break;
                    case  1:
                        value = new Double(unit.convertTo(hatch.getOrigin().y));
                        break;
                    case  2:
                        value = new Double(aunit.convertTo(hatch.getAngle()));
                        break;
                    case  3:
                        value = new Double(unit.convertTo(hatch.getSpacing()));
                        break;
                    case  4:
                        value = hatch.m_LineStyle;
                        break;
                }
            return value;
        }
    
    public boolean isCellEditable(int row, int col)
        {
            return true;
        }
    
    /**
     * Copy-on-write: the row's pattern is cloned and the clone is put into the working list before
     * it is changed. Because the list copy is shallow, changing the shared pattern in place would
     * alter the document's own pattern even on Cancel.
     */
    public void setValueAt(Object value, int row, int col)
        {
            HatchPattern hatch = (HatchPattern) ((HatchPattern) hatches.get(row)).clone();
            hatches.set(row, hatch);

            Unit unit = document.m_PreferencesDialog.getPreferredUnit();
            Unit aunit = document.m_PreferencesDialog.getPreferredAngleUnit();

            switch (col)
                {
                    case  0:
                        // Only the edited coordinate is converted from preferred units; the other
                        // coordinate keeps its current internal value.
                        hatch.setOrigin(new Point2d(unit.convertFrom(((Double) value).doubleValue()), hatch.getOrigin().y));
                        break;
                    case  1:
                        hatch.setOrigin(new Point2d(hatch.getOrigin().x, unit.convertFrom(((Double) value).doubleValue())));
                        break;
                    case  2:
                        hatch.setAngle(aunit.convertFrom(((Double) value).doubleValue()));
                        break;
                    case  3:
                        hatch.setSpacing(unit.convertFrom(((Double) value).doubleValue()));
                        break;
                    case  4:
                        hatch.m_LineStyle = (LineStyle) value;
                        break;
                    default:
                        break;
                }
            // This event also reaches the preview panel through its model listener, so the sample
            // is repainted with the new values.
            fireTableCellUpdated(row, col);

        }
    }   


    private JTable table;
    private LinkedList hatches;
    private DraftDocument document;
    
    public HatchDialog(DraftDocument document)
    {
        super(document, "Hatch Styles...");
        
        this.document = document;
        
        // Gives the table model a list to read while it is being built; showDialog replaces it
        // with a copy before each display.
        hatches  = (LinkedList) document.getHatchPatterns().getValue();

        PropertyEditor editor = new PropertyEditor(new TableModel());
        table = editor.getTable();
        // Each of the four numeric columns gets a Double editor with the format "0.00"; the
        // line-style column keeps the editor the table picks for its class.
        TableUtils.minimizeWidths(table);
        TableColumn column;
        column = table.getColumnModel().getColumn(0);
        TableUtils.setUpDoubleEditor(column, "0.00");
        column = table.getColumnModel().getColumn(1);
        TableUtils.setUpDoubleEditor(column, "0.00");
        column = table.getColumnModel().getColumn(2);
        TableUtils.setUpDoubleEditor(column, "0.00");
        column = table.getColumnModel().getColumn(3);
        TableUtils.setUpDoubleEditor(column, "0.00");
        column = table.getColumnModel().getColumn(4);
        TableUtils.optimizeWidths(table);

        JPanel  box1 = PartFactory.createHorizontalBox();
        JPanel previewBox = PartFactory.createHorizontalBox("Preview");
        PreviewPanel previewPanel = new PreviewPanel();
        previewBox.add(previewPanel);
        table.getSelectionModel().addListSelectionListener(previewPanel);
	table.getModel().addTableModelListener(previewPanel);
        

        JPanel editorPanel = editor.getPanel();
        Dimension dim = editorPanel.getPreferredSize();
        // The preview is made square, with each side equal to the preferred height of the editor
        // panel, so the two sit level with each other.
        previewPanel.setPreferredSize(new Dimension(dim.height, dim.height));

        box1.add(previewBox);
        box1.add(editorPanel);
        
        JPanel topbox = PartFactory.createVerticalBox();
        topbox.add(box1);
        topbox.add(createOkCancelPanel(this));
        
        setContent(topbox);
    }
    
    public int showDialog()
    {
        // The clone copies only the list, not the patterns in it. This is why setValueAt clones a
        // pattern before changing it. fireTableDataChanged makes the table and the preview show
        // the fresh copy.
        hatches  = (LinkedList) ((LinkedList) document.getHatchPatterns().getValue()).clone();
        ((AbstractTableModel) table.getModel()).fireTableDataChanged();
        
        
        super.showDialog();
        
        // Only OK stores the working list back into the document variable; after any other result
        // the copy is dropped and the document's patterns stay as they were.
        if (getReturnValue() == JOptionPane.OK_OPTION)
            {
                document.markDirty();
                document.getHatchPatterns().setValue(hatches);
            }
        
        return getReturnValue();
    }
}
