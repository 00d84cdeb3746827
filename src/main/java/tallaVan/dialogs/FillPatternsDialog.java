/*
 * Shows a list of fill patterns with a preview, lets the user add solid, hatch and pattern fills,
 * edit, reorder and remove them, and on OK saves the list to a file named from the application's
 * file name base. The list model is static, so it is loaded from the file once, on the first
 * getListModel call, and every later dialog shows and changes the same list. Selecting a row
 * drives a listener that refreshes the button states and the preview. The add and move handlers
 * change the model and then select the affected row so that listener runs again.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.ModalDialog;
import jApp.PartFactory;

import tallaVan.DraftDocument;
import tallaVan.elements.FillPattern;
import tallaVan.elements.HatchPattern;
import tallaVan.elements.PatternFill;
import tallaVan.elements.SolidFill;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Pattern list.
 *
 */
public class FillPatternsDialog extends ModalDialog
	{
	private DraftDocument             document;

	/**
	 * Buttons.
	 */
	private JButton	           addSolidButton,
				   addHatchButton,
				   addPatternButton,
				   editPtterButton,
				   moveUpButton,
				   moveDownButton,
				   removePatternButton;
		   
	private JList                   listComponent;
	/**
	 * Static and created lazily by getListModel, so it outlives each dialog: changes made in one
	 * dialog are seen by the next, and only an OK press writes them to the pattern file.
	 */
	private static DefaultListModel listModel;
	private FillPatternPreviewPanel previewPanel;
	private FillEditor              patternEditor;

	/**
	 * Stretches button and returns it as the reuturn-value.
	 */
	private static JButton addjust(JButton button)
	    {
	    // Works on a new Dimension so the button's own size object is not changed in place; only
	    // the width is raised, and the height keeps its maximum.
	    Dimension s = new Dimension(button.getMaximumSize());
	    s.width = Short.MAX_VALUE; // 32767

	    button.setMaximumSize(s);
	    return button;
	    }
							
	/**
	 * Sets enabling from the selected index i, where -1 means no selection. Example with three
	 * rows: i = 0 disables move-up; i = 2 disables move-down because 2 < 3 - 1 fails; i = -1
	 * leaves only the three add buttons enabled.
	 */
	private void updateButtons(int i)
		{
		addSolidButton.setEnabled(true);
		addHatchButton.setEnabled(true);
		addPatternButton.setEnabled(true);
		editPtterButton.setEnabled(i >= 0);
		moveUpButton.setEnabled(i > 0);
		moveDownButton.setEnabled(i >= 0 && i < listComponent.getModel().getSize() - 1);
		removePatternButton.setEnabled(i >= 0);
		}

	/**
	 * Edits the selected row; with no selection (a double-click on an empty list) it does nothing.
	 */
	public void showEditDialog()
		{
		int i = listComponent.getSelectedIndex();
		if (i < 0)
			return;

		// The editor gets the stored pattern and returns a replacement; a null result leaves the
		// row and the preview as they were.
		FillPattern edited = patternEditor.edit((FillPattern)listModel.get(i));

		if (edited != null)
			{
			// Writing back into the same index keeps the row's position and its selection.
			listModel.set(i, edited);
			previewPanel.setPattern(edited);
			}

		}

	public FillPatternsDialog(DraftDocument doc)
		{
		super(doc, "Fill Patterns...");

		document = doc;
		PartFactory.Alligner   aligner1 = new PartFactory.Alligner();
		JPanel box1       = PartFactory.createHorizontalBox();

		previewPanel = new FillPatternPreviewPanel();
		Border b1 = BorderFactory.createTitledBorder("Preview");
		Border b2 = BorderFactory.createLoweredBevelBorder();
		previewPanel.setBorder(BorderFactory.createCompoundBorder(b1, b2));

		// getListModel loads the shared list from the file on first use, so the list already holds
		// the saved patterns here.
		listComponent = new JList(getListModel());
		listComponent.putClientProperty("Quaqua.List.style", "striped");
               
		JScrollPane listPanel = new JScrollPane(listComponent); 
		listPanel.setBorder      (BorderFactory.createLoweredBevelBorder());
               
		JPanel buttonsPanel = PartFactory.createVerticalBox();

		buttonsPanel.add(addSolidButton       = addjust(new JButton("Add Solid")));
		buttonsPanel.add(addHatchButton       = addjust(new JButton("Add Hatch")));
		buttonsPanel.add(addPatternButton     = addjust(new JButton("Add Pattern")));
		buttonsPanel.add(Box.createVerticalStrut(8));
		buttonsPanel.add(editPtterButton      = addjust(new JButton("Edit")));
		buttonsPanel.add(Box.createVerticalStrut(8));
		buttonsPanel.add(moveUpButton         = addjust(new JButton(PartFactory.loadIcon(Application.class, "moveuparrow.gif"))));
		buttonsPanel.add(moveDownButton       = addjust(new JButton(PartFactory.loadIcon(Application.class, "movedownarrow.gif"))));
		buttonsPanel.add(Box.createVerticalStrut(8));
		buttonsPanel.add(removePatternButton  = addjust(new JButton("Remove")));

		// The 8-pixel empty border is wrapped outside the titled bevel border set above, adding
		// spacing without losing the title.
		previewPanel.setBorder   (BorderFactory.createCompoundBorder(
									BorderFactory.createEmptyBorder(8, 8, 8, 8), 
									previewPanel.getBorder()));

		listPanel.setBorder      (BorderFactory.createCompoundBorder(
									BorderFactory.createEmptyBorder(8, 8, 8, 8), 
									listPanel.getBorder()));

		buttonsPanel.setBorder   (BorderFactory.createEmptyBorder(8, 8, 8, 8));

		box1.add(previewPanel);
		box1.add(listPanel);
		box1.add(buttonsPanel);

		JPanel topbox = PartFactory.createVerticalBox();

		// The button column's preferred height makes both the preview and the list a square of
		// that size, e.g. a column 240 pixels tall gives 240 by 240, so the three parts line up.
		Dimension dim = buttonsPanel.getPreferredSize();
		previewPanel.setPreferredSize(new Dimension(dim.height, dim.height));
		listPanel.setPreferredSize(new Dimension(dim.height, dim.height));

		topbox.add(box1);
		topbox.add(ModalDialog.createOkCancelPanel(this));

		aligner1.allign();
		setContent(topbox);

		listComponent.addListSelectionListener(

			new ListSelectionListener()
				{
				public void valueChanged(ListSelectionEvent e)
					{
					int i = listComponent.getSelectedIndex();

					updateButtons(i);

					// No selection clears the preview with null.
					previewPanel.setPattern(i < 0 ? null : (FillPattern)listModel.get(i));
					}

				}

			);

		// Selecting the first row fires the listener, setting buttons and preview for a non-empty
		// list; an empty list keeps the buttons set for no selection.
		updateButtons(-1);
		if (listComponent.getModel().getSize() > 0)
			listComponent.setSelectedIndex(0);

		addSolidButton.addActionListener(

			new ActionListener()	
				{
				public void actionPerformed(ActionEvent e)
					{
					// A new solid fill always starts as green with the name Green; selecting the
					// new last row lets the selection listener show it and update the buttons.
					listModel.addElement(new SolidFill("Green", Color.GREEN));	
					listComponent.setSelectedIndex(listModel.getSize() - 1);
					}
				}
			);

		addHatchButton.addActionListener(

			new ActionListener()	
				{
				public void actionPerformed(ActionEvent e)
					{
					listModel.addElement(new HatchPattern());
					listComponent.setSelectedIndex(listModel.getSize() - 1);
					}
				}
			);

		addPatternButton.addActionListener(

			new ActionListener()	
				{
				public void actionPerformed(ActionEvent e)
					{
					listModel.addElement(new PatternFill());
					listComponent.setSelectedIndex(listModel.getSize()-1);
					}
				}
			);

		listComponent.addMouseListener(

			new MouseAdapter()
				{
				public void mouseClicked(MouseEvent e)
					{
					// Only a double or higher click count opens the editor; single clicks just
					// change the selection.
					if (e.getClickCount() > 1)
						showEditDialog();
					}

				}

			);

		editPtterButton.addActionListener(

			new ActionListener()	
				{
				public void actionPerformed(ActionEvent e)
					{
					showEditDialog();
					}
				}
			);

		moveUpButton.addActionListener(

			new ActionListener()	
				{
				public void actionPerformed(ActionEvent e)
					{
					// Move up is enabled only for i > 0, so i1 is at least 0; the swap goes
					// through a temporary, and the new index is then selected so the buttons
					// follow the moved row.
					int i  = listComponent.getSelectedIndex();
					int i1 = i - 1;

					Object t = listModel.get(i);
					listModel.set(i,  listModel.get(i1));
					listModel.set(i1, t);

					listComponent.setSelectedIndex(i1);
					}
				}
			);

		moveDownButton.addActionListener(

			new ActionListener()	
				{
				public void actionPerformed(ActionEvent e)
					{
					// Move down is enabled only above the last row, so i1 stays within the list.
					int i  = listComponent.getSelectedIndex();
					int i1 = i + 1;

					Object t = listModel.get(i);
					listModel.set(i,  listModel.get(i1));
					listModel.set(i1, t);

					listComponent.setSelectedIndex(i1);
					}
				}
			);

		removePatternButton.addActionListener(

			new ActionListener()	
				{
				public void actionPerformed(ActionEvent e)
					{
					// Remove is enabled only with a selection, so the index passed is never -1.
					listModel.remove(listComponent.getSelectedIndex());
					}
				}
			);


		// Created last; only showEditDialog uses it, and that runs from user clicks after
		// construction.
		patternEditor = new FillEditor(document);
		}

	private String getPatternFileName()
		{
		return document.getApplication().getApplicationFileNameBase() + ".patterns";
		}

	private void readPatterns()
		{		
		String filaname = getPatternFileName();
			
		try
			{
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(filaname)));
			// The file holds one serialized LinkedList of patterns, the shape writePatterns
			// stores.
			LinkedList<FillPattern> lst = (LinkedList<FillPattern>)in.readObject();

			// The model is cleared only after the read and the cast succeed, so a missing or
			// unreadable file leaves the current list unchanged; on the first load that list is
			// empty.
			listModel.clear();
			for (FillPattern pattern : lst)
				listModel.addElement(pattern);
			}
		catch (Exception e)
			{
			System.out.println("Failed to read in patterns from file: " + filaname);
			System.out.println("...Exception " + e.getMessage());
			}

		}

	private void writePatterns()
		{		
		String filaname = getPatternFileName();
		
		try
			{
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(filaname)));
			LinkedList<FillPattern> lst = new LinkedList<FillPattern>();

			// Copies the rows in display order so reading the file back restores the same order.
			for (int i = 0; i < listModel.getSize(); i++)
				lst.add((FillPattern)listModel.getElementAt(i));

			out.writeObject(lst);
			out.close();
			}
		catch (Exception e)
			{
			// Failures are printed rather than thrown, so closing with OK still returns normally.
			System.out.println("Failed to write in patterns into file: " + filaname);
			System.out.println("...Exception " + e.getMessage());
			}

		}

	public int showDialog()
	    {
	    super.showDialog();

	    // Only OK saves; any other return leaves the file as it was, though the shared model keeps
	    // the changes.
	    if (getReturnValue() == JOptionPane.OK_OPTION)
		writePatterns();

	    return getReturnValue();
	    }

	public DefaultListModel getListModel()
	    {
	    // The first call creates the shared model and fills it from the file; later calls, from
	    // any dialog, return that same model.
	    if (listModel == null)
		{
		listModel = new DefaultListModel();
		readPatterns();
		}

	    return listModel;
	    }

	}
