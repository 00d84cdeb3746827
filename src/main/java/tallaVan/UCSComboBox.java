package tallaVan;

import jApp.PartFactory;

import tallaVan.elements.CoordinateSystem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Combo box model listing the document's coordinate systems by name; picking one makes it the
 * document's current coordinate system.
 */
public class UCSComboBox extends PartFactory.ComboBoxModel
{
    DraftDocument document;


    public UCSComboBox( DraftDocument document)
    {
        this.document = document;
    }
    
    
    @Override
	public void addAllElements( DefaultComboBoxModel model)
	{
		// Assumes the coordinate-systems variable holds a LinkedList whose items are all
		// CoordinateSystem; any other type fails the cast here or below.
		LinkedList list = (LinkedList)document.getCoordinateSystems().getValue();

		ListIterator iterator = list.listIterator();
		while (iterator.hasNext())
		{
			model.addElement((CoordinateSystem)iterator.next());
		}
	}

    /**
     * @see jApp.PartFactory.ComboBoxModel#getPreferredSize
     */
    @Override
	public Dimension getPreferredSize()
    {
        // Fixed cell size of 120 by 18 pixels, so the box does not resize with the longest name.
        return new Dimension(120, 18);
    }

    /**
     * @see jApp.PartFactory.ComboBoxModel#paint
     */
    @Override
	public void paint( Graphics2D g2, Component c, Object value, boolean isSelected, boolean cellHasFocus)
    {
        // Each item is drawn by its name only, so two systems with the same name look alike in the
        // list.
        drawString( g2, c, ((CoordinateSystem)value).getName());
    }


    /**
     * Builds the panel holding the coordinate-system combo box, wires selection to the document
     * and keeps the items in step with the document's list.
     */
    static JPanel createComboBox( final DraftDocument document)
    {
        /* Create the combo box model for the coordinate systems. */
        UCSComboBox lscb = new UCSComboBox( document);

        /* Instantiate an anonymous AbstractAction class. */
        AbstractAction selectAction = (new AbstractAction()
        {
            public void actionPerformed( ActionEvent e)
            {
                /* This code is executed whenever the value is
                 * changed in the combobox.
                 * N.B. this code is also activated when the contents of the listbox
                 * are changed.
                 */
                JComboBox cb = (JComboBox)e.getSource();
                // The selection can be null while the list is being refilled, and such events must
                // not reset the current system.
                Object t = cb.getSelectedItem();

                if (t != null)
                {
                    /* Make the selected coordinate system the document's current one. */
                    document.setCoordinateSystem((CoordinateSystem)t);
                }
            }
        });

        /* Now create a PartFactory.ComponentPanel object containing the created combo box.
         * name = null, means that no label is to be attached to the comp...
         */
        PartFactory.ComponentPanel cb = PartFactory.createComboBox( null,
                                                                    null,
                                                                    lscb,
                                                                    selectAction,
                                                                    null);

        /* Adjust the tooltip for the combo box */
        cb.getComponent().setToolTipText( ToolTips.getToolTip( "selectucs"));


        /* Activate the update of the items. */
        PartFactory.addComboBoxUpdater( document.getCoordinateSystems(), lscb);

        // Callers get the panel, not the bare combo box; the combo box itself is reached through
        // getComponent().
        return cb;
    }

}
