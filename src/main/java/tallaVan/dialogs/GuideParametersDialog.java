/*
 * A modal dialog that edits two settings for reference marks: whether temporary marks are created,
 * and which layer new marks go into. The constructor registers both settings with the document as
 * named variables, so the getters read back whatever value those variables hold. The layer combo
 * box gets its model on the first showDialog call, not in the constructor. A "Delete All" button
 * closes the dialog with a private return code, and showDialog then removes every temporary
 * reference mark from the document.
 */
package tallaVan.dialogs;

import jApp.BooleanVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.StringVariable;

import tallaVan.DraftDocument;
import tallaVan.LayerCellRenderer;
import tallaVan.LayersComboBoxModel;
import tallaVan.elements.DraftShape;
import tallaVan.elements.Layer;
import tallaVan.elements.ReferenceMark;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public final class GuideParametersDialog extends ModalDialog
{
    private BooleanVariable createTempRefMarks;
    private StringVariable  insertInLayer;

    private DraftDocument  document;
    private LayersComboBoxModel layersComboBoxModel;
    private JComboBox       layersComboBox;

    public boolean getCreateTempRefMarks()
    {
        return createTempRefMarks.booleanValue();
    }

    /**
     * The stored name "<current>" is resolved to the document's current layer at the moment of the
     * call, so it follows later layer switches; any other name is looked up in the shape space by
     * name.
     */
    public Layer getInsertLayer()
    {
        String name = insertInLayer.stringValue();
        if (name.equals("<current>"))
            return document.getCurrentLayer();
        else
            return document.getShapeSpace().getLayer(name);
    }

    /**
     * The temporary marks are first gathered into a separate list and only then removed, so the
     * document is not changed while its own iterator is still walking it.
     */
    private void clearTempRefPoints()
    {
        LinkedList list = new LinkedList();
        for (Iterator si = document.iterator(); si.hasNext();)
            {
                DraftShape shape = (DraftShape) si.next();
                if (shape instanceof ReferenceMark
                    && ((ReferenceMark) shape).isTemp())
                    list.add(shape);
            }
        for (ListIterator li = list.listIterator(); li.hasNext();)
            {
                DraftShape shape = (DraftShape) li.next();
                document.remove(shape);
            }
        // The selection is cleared because it may still hold marks that have just been removed;
        // causeRegen then redraws without them.
        document.getSelection().clear();
        document.causeRegen();
    }

    // Dialog return value requesting removal of all temporary reference points
    private final int DELETE_TEMPS = 9999;

    public GuideParametersDialog(DraftDocument document)
    {
        super(document, "Guide Parameters");
        
        this.document = document;

        JPanel topbox = PartFactory.createVerticalBox();

        // Registered under these names with the defaults true and "<current>", so the check box
        // and the layer choice start from those values.
        document.addVariable("REFMARKS_CREATE_TEMP", 
                             createTempRefMarks = new BooleanVariable(true));
        document.addVariable("REFMARKS_CREATE_IN_LAYER", 
                             insertInLayer = new StringVariable("<current>"));

        // The alligner collects each labelled field created with it; allign() is called only after
        // every field has been added, so all labels line up.
        PartFactory.Alligner alligner = new PartFactory.Alligner();

        JPanel box0 = PartFactory.createVerticalBox("Insert in layer");
        
        layersComboBox = new JComboBox();
        layersComboBox.setRenderer(new LayerCellRenderer(document));
        box0.add(PartFactory.createComboBox(alligner, "Layer", 200, layersComboBox));

        JPanel box1 = PartFactory.createVerticalBox("Temporary Reference Points");

        box1.add(PartFactory.createCheckBox(alligner, "Create Temporary Points", createTempRefMarks));

        JButton clear = new JButton();
        clear.setAction(new AbstractAction("Delete All") {

				public void actionPerformed(ActionEvent ae)
                {
                    // The return value must be set before the dialog closes, so that showDialog
                    // receives DELETE_TEMPS rather than an OK or Cancel result.
                    GuideParametersDialog.this.setReturnValue(DELETE_TEMPS);
                    GuideParametersDialog.this.closeDialog();
                }
                
            });
        box1.add(PartFactory.createButtonField(alligner, "Points", 100, clear));

        topbox.add(box0);
        topbox.add(box1);
        topbox.add(createOkCancelPanel(this));
        
        alligner.allign();

        setContent(topbox);

    }

    public int showDialog()
    {
        // The model is built once, on the first show, and is bound to insertInLayer, so choosing a
        // layer in the combo box updates that variable.
        if (layersComboBoxModel == null)
            {
                layersComboBoxModel = new LayersComboBoxModel(document, insertInLayer, true);
                layersComboBox.setModel(layersComboBoxModel);
            }
        int r = super.showDialog();
        // Deletion runs after the dialog has closed; the caller still receives DELETE_TEMPS (9999)
        // as the result.
        if (r == DELETE_TEMPS)
            clearTempRefPoints();
	return r;
    }

}
