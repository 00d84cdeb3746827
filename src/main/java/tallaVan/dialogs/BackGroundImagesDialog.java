/*
 * Lets the user edit the document's list of background images in a table: add image files, remove,
 * reorder, rename, toggle visibility and reset an image's transform. The list lives in a Variable
 * registered on the document. showDialog hands the table model a cloned list, and only an OK or
 * reposition return writes that clone back and marks the document dirty. A reposition return also
 * stores the selected image in a public field and fires the document's reposition action. Every
 * return ends with a regeneration of the document.
 */
package tallaVan.dialogs;

import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.PathUtils;
import jApp.PropertyEditor;
import jApp.TableUtils;
import jApp.Variable;

import tallaVan.DraftDocument;
import tallaVan.elements.BackGroundImage;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class BackGroundImagesDialog extends ModalDialog
{
  private DraftDocument document;
  /**
   * The list the table model reads and edits. The constructor points it at the stored list, and
   * each showDialog replaces it with a fresh clone, so the model follows whatever this field holds
   * at the time.
   */
  private LinkedList images;
  private JTable table;

  public Variable backGroundImages;

  /**
   * Set only when the dialog closes through the reposition button with a row selected; otherwise
   * it keeps its previous value.
   */
  public BackGroundImage selectedBackGroundImage;

  /**
   * Return code set by the reposition button so showDialog can tell that exit apart from OK and
   * cancel.
   */
  private final int REPOSITION = 314159;

  public class TableModel extends PropertyEditor.TableModel
  {
    String[] titles = {"Background Image File Name", "Visilbe"};

    /**
     * Ignores the row argument and appends the chosen image at the end. The path is made canonical
     * and, when the document already has a file, relative to that file; if resolving fails, the
     * image is still added under a placeholder name.
     */
    public void addRow(int row)
    {
      JFileChooser filechooser = document.getApplication().getFileChooser();
      filechooser.addChoosableFileFilter(new ImageFilter());
      if(filechooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
      {
        String filename = filechooser.getSelectedFile().getName();
        String dir = filechooser.getSelectedFile().getParent();
        try
        {
          filename = new File(dir, filename).getCanonicalPath();
          File rf = document.getFile();
          if(rf != null)
            filename = PathUtils.converToRelative(filename, rf.getCanonicalPath());
        }
        catch(IOException ioe)
        {
          filename = "<bad file name>";
        }
        images.add(new BackGroundImage(filename));
      }
    }

    public boolean canRemove(JTable table) {return true;}

    public void removeRow(int row)
    {
      images.remove(row);
    }

    public void swapRows(int index1, int index2)
    {
      Object temp = images.get(index1);
      images.set(index1, images.get(index2));
      images.set(index2, temp);
    }

    public int getColumnCount()
    {
      return titles.length;
    }

    public int getRowCount()
    {
      return images.size();
    }

    public String getColumnName(int col)
    {
      return titles[col];
    }

    /**
     * Rows are found by walking a list iterator to the index, so each lookup costs time linear in
     * the row number. An empty list yields the placeholder string for any cell.
     */
    public Object getValueAt(int row, int col)
    {
      Object value = "???";
      if(images.isEmpty()) return value;
      BackGroundImage image = (BackGroundImage)images.listIterator(row).next();
      switch(col)
      {
        case 0:
          return image.getFileName();
        case 1:
          return new Boolean(image.isVisible());
      }
      return value;
    }

    /**
     * Asks row 0 for a sample value. With images present, column 1 reports Boolean, which JTable
     * shows as a check box; with an empty list, both columns report String because of the
     * placeholder.
     */
    public Class getColumnClass(int c) {return getValueAt(0, c).getClass();}

    public boolean isCellEditable(int row, int col) {return true;}

    /**
     * Edits go straight to the image object in the list, then the table is notified that the cell
     * changed.
     */
    public void setValueAt(Object value, int row, int col)
    {
      if(images.isEmpty()) return;
      BackGroundImage image = (BackGroundImage)images.listIterator(row).next();
      switch(col)
      {
        case 0:
          image.setFileName((String)value);
          break;
        case 1:
          image.setVisible((Boolean)value);
          break;
      }
      fireTableCellUpdated(row, col);
    }
  }

  public BackGroundImagesDialog(DraftDocument document)
  {
    super(document, "Background Images...");
    this.document = document;

    // Registers a new empty list under this name each time the dialog is built. The model is
    // pointed at it so the table has rows to read before showDialog first runs.
    document.addVariable(null, "BRACK_GROUND_IMAGES", backGroundImages = new Variable(new LinkedList()));
    images = (LinkedList)backGroundImages.getValue();

    JPanel topbox = PartFactory.createVerticalBox();

    PropertyEditor editor = new PropertyEditor(new TableModel());
    table = editor.getTable();
    TableUtils.minimizeWidths(table);

    TableColumn column = table.getColumnModel().getColumn(0);
    column.setPreferredWidth(300);
    column.setWidth(300);

    // The visibility column is pinned to 50 pixels by equal minimum and maximum widths.
    column = table.getColumnModel().getColumn(1);
    column.setPreferredWidth(50);
    column.setMinWidth(50);
    column.setMaxWidth(50);

    TableUtils.optimizeWidths(table);

    JPanel settingf = PartFactory.createVerticalBox("Tools");
    JPanel settings = PartFactory.createHorizontalBox();
    settingf.add(settings);

    settingf.add(Box.createVerticalStrut(8));

    settings.add(Box.createHorizontalGlue());


    final JButton originButton = new JButton("Reposition Image", PartFactory.loadIcon("origin.gif"));
    originButton.addActionListener(new AbstractAction()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // The return value must be set before closing so showDialog sees the reposition code
        // rather than an OK or cancel result.
        setReturnValue(REPOSITION);
        closeDialog();
      }
    });
    originButton.setEnabled(false);

    final JButton resetButton = new JButton("Reset Image");
    resetButton.addActionListener(new AbstractAction()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // Reachable only with a row selected, since the selection listener enables this button
        // only then. The transform reset is applied to the image object at once, not held back
        // until OK.
        int r = table.getSelectedRow();
        BackGroundImage image = (BackGroundImage)images.listIterator(r).next();
        image.resetTransform();
        document.markDirty();
      }
    });
    resetButton.setEnabled(false);

    table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {

        // Waits for the final event of a selection gesture before updating the buttons.
        if(e.getValueIsAdjusting()) return;

        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
	originButton.setEnabled(!lsm.isSelectionEmpty());
	resetButton.setEnabled(!lsm.isSelectionEmpty());
      }
    });

    settings.add(resetButton);
    settings.add(Box.createHorizontalStrut(8));
    settings.add(originButton);
    Insets s = originButton.getMargin();
    s.left = 2;
    s.right = 2;
    originButton.setMargin(s);
    settings.add(Box.createHorizontalStrut(8));

    JPanel systems = PartFactory.createVerticalBox("Back Ground Images");
    systems.add(editor.getPanel());
    topbox.add(systems);

    // Add them all
    topbox.add(settingf);
    topbox.add(ModalDialog.createOkCancelPanel(this));
    setContent(topbox);
  }

  public int showDialog()
  {
    // LinkedList.clone copies only the list, not the images. Additions, removals and reordering
    // are therefore held back until OK or reposition, while edits to an image's fields reach the
    // shared image objects directly.
    images = (LinkedList)((LinkedList)backGroundImages.getValue()).clone();
    super.showDialog();
    if(getReturnValue() == JOptionPane.OK_OPTION)
    {
      document.markDirty();
      this.backGroundImages.setValue(images);
    }
    // Stores the clone first, then reads the selection back out of the stored list, so the chosen
    // image is the one now held by the document variable. With no row selected, nothing is fired.
    if(getReturnValue() == REPOSITION)
    {
      document.markDirty();
      this.backGroundImages.setValue(images);
      int r = table.getSelectedRow();
      if(r >= 0)
      {
        selectedBackGroundImage = (BackGroundImage)((LinkedList)backGroundImages.getValue()).listIterator(r).next();
        document.m_RuleSolver.m_RepoDrawOverAction.actionPerformed(new ActionEvent(this, 0, ""));
      }
    }
    // Runs on every exit, including cancel.
    document.causeRegen();
    return getReturnValue();
  }

}
