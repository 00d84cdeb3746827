/*
 * Modal dialog that edits a fill pattern of one of three kinds (hatch, solid or image) and returns
 * the edited pattern on OK or null on Cancel. edit loads the pattern's values into variables and
 * shows only the fields for its kind. One listener is shared by every variable, so each change
 * runs updatePattern. updatePattern rebuilds the working pattern from the variables and passes it
 * to the preview panel. Importing an image replaces the working pattern with an image fill built
 * from the chosen file.
 */
package tallaVan.dialogs;

import jApp.ComboBox;
import jApp.DoubleVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.StringVariable;
import jApp.Unit;
import jApp.Variable;

import tallaVan.DraftDocument;
import tallaVan.LineStyleListCellRenderer;
import tallaVan.elements.FillPattern;
import tallaVan.elements.HatchPattern;
import tallaVan.elements.LineStyle;
import tallaVan.elements.PatternFill;
import tallaVan.elements.SolidFill;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FillEditor extends ModalDialog
{
	private	DraftDocument document;
	private FillPattern pattern;

	private FillPatternPreviewPanel previewPanel;

	private JComponent nameField;
	private JComponent originXfield;
	private JComponent originYfield;
	private JComponent spacingField;
	private JComponent angleField;
	private JComponent linestyleField;
	private JComponent colorField;
	private JComponent fileField;
	private JComponent dpiField;

	/**
	 * Entry fields bind to these variables, and the shared listener rebuilds the pattern from
	 * them.
	 */
	private StringVariable name = new StringVariable();
	private DoubleVariable originX = new DoubleVariable();
	private DoubleVariable originY = new DoubleVariable();
	private DoubleVariable spacing = new DoubleVariable();
	private DoubleVariable angle = new DoubleVariable();
	private Variable linestyle = new Variable(new LineStyle("Temp"));
	private Variable color = new Variable(Color.orange);
	private Variable file = new Variable(null);
	/**
	 * Resolution of an image fill; updatePattern turns it into the pattern's scale.
	 */
	private Variable dpi = new DoubleVariable(Unit.DPI.convertFrom(72));


	public FillEditor(final DraftDocument doc)
	{
		super(doc,"Edit Fill Pattern...");

		document = doc;

		PartFactory.Alligner aligner1 = new PartFactory.Alligner();
		JPanel box1 = PartFactory.createHorizontalBox();

			previewPanel = new FillPatternPreviewPanel();
			previewPanel.setBorder(BorderFactory.createTitledBorder("Preview"));

			JPanel editorPanel = PartFactory.createVerticalBox();
			editorPanel.setBorder(PartFactory.createFrame("Parameters"));
				// Lengths use the document's preferred length unit and the angle uses its
				// preferred angle unit.
				Unit unit = document.m_PreferencesDialog.getPreferredUnit();
				Unit aunit = document.m_PreferencesDialog.getPreferredAngleUnit();
				editorPanel.add(nameField = PartFactory.createEntryField(aligner1,"Name",150,null,name,null));
				editorPanel.add(originXfield = PartFactory.createEntryField(aligner1,"Origin X",80,null,originX,unit));
				editorPanel.add(originYfield = PartFactory.createEntryField(aligner1,"Origin Y",80,null,originY,unit));
				editorPanel.add(spacingField = PartFactory.createEntryField(aligner1,"Spacing",80,null,spacing,unit));
				editorPanel.add(angleField = PartFactory.createEntryField(aligner1,"Angle",80,null,angle,aunit));
				editorPanel.add(colorField = PartFactory.createColorButton(aligner1,"Color",80,color));
				JButton importButton = new JButton("Import... ");
				editorPanel.add(fileField =PartFactory.createButtonField(aligner1,"Pattern",100,importButton));
				editorPanel.add(dpiField =	PartFactory.createEntryField(aligner1,"Resolution",80,null,dpi,Unit.DPI));

				importButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						JFileChooser filechooser = doc.getApplication().getFileChooser();
						filechooser.addChoosableFileFilter(new ImageFilter());
						if(filechooser.showOpenDialog(null)==JFileChooser.APPROVE_OPTION)
						{
								// updatePattern then rebuilds this fill with the current name and
								// the scale from the resolution field.
								pattern = new PatternFill("",filechooser.getSelectedFile());
								updatePattern();
						}
					}
				});

				JComboBox lscb = new ComboBox(linestyle,document.getLineStylesVariable());
				editorPanel.add(linestyleField = PartFactory.createButtonField(aligner1,"Line",220,lscb));
				lscb.setRenderer(new LineStyleListCellRenderer());

				ChangeListener lstnr = new ChangeListener()
				{
					public void stateChanged(ChangeEvent e)
					{
						updatePattern();
					}
				};
				name.addChangeListener(lstnr);
				originX.addChangeListener(lstnr);
				originY.addChangeListener(lstnr);
				spacing.addChangeListener(lstnr);
				angle.addChangeListener(lstnr);
				linestyle.addChangeListener(lstnr);
				color.addChangeListener(lstnr);
				file.addChangeListener(lstnr);
				dpi.addChangeListener(lstnr);

			editorPanel.add(Box.createVerticalGlue());

			box1.add(previewPanel);
			box1.add(editorPanel);

		JPanel topbox = PartFactory.createVerticalBox();
		topbox.add(box1);
		topbox.add(createOkCancelPanel(this));

		aligner1.allign();

		// After alignment the preview is made square, with the editor panel's preferred height as
		// its side.
		Dimension dim = editorPanel.getPreferredSize();
		previewPanel.setPreferredSize(new Dimension(dim.height,dim.height));
		setContent(topbox);
	}

	/**
	 * Builds a fresh pattern of the working pattern's kind from the variables; with no working
	 * pattern it only clears the preview. For image fills, scale = Unit.INCH.convertFrom(1 / dpi),
	 * and edit derives dpi from a scale with the same formula.
	 */
	private void updatePattern()
	{
		if(pattern	instanceof HatchPattern)
			pattern = new HatchPattern(name.stringValue(),
					new Point2d(originX.doubleValue(),originY.doubleValue()),
					angle.doubleValue(),spacing.doubleValue(),(LineStyle)linestyle.getValue());

		if(pattern instanceof SolidFill)
			pattern = new SolidFill(name.stringValue(),(Color)color.getValue());

		if(pattern instanceof PatternFill)
		{
			double scale = Unit.INCH.convertFrom(1/dpi.doubleValue());
			pattern = new PatternFill(name.stringValue(),scale,(PatternFill)pattern);
		}
		previewPanel.setPattern(pattern);
	}

	public FillPattern edit(FillPattern p)
	{
		// With the working pattern cleared, the updatePattern calls fired by the setValue calls
		// below only clear the preview instead of building patterns from half-loaded values.
		pattern = null;

		name.setValue(p.getName());

		boolean hf = p instanceof HatchPattern;
		// Fields for other kinds are hidden; their variables keep whatever values they held
		// before.
		originXfield.setVisible(hf);
		originYfield.setVisible(hf);
		spacingField.setVisible(hf);
		angleField.setVisible(hf);
		linestyleField.setVisible(hf);
		if(hf)
		{
			HatchPattern hp = (HatchPattern)p;
			originX.setValue(hp.getOrigin().x);
			originY.setValue(hp.getOrigin().y);
			angle.setValue(hp.getAngle());
			spacing.setValue(hp.getSpacing());
			linestyle.setValue(hp.getLineStyle());
		}

		boolean sf = p instanceof SolidFill;
		colorField.setVisible(sf);
		if(sf)
		{
			SolidFill sp = (SolidFill)p;
			color.setValue(sp.getColor());
		}

		boolean pf = p instanceof PatternFill;
		fileField.setVisible(pf);
		dpiField.setVisible(pf);
		if(pf)
		{
			PatternFill fill = (PatternFill)p;
			// A new, empty pattern has no scale yet: the field keeps its value for the import.
			if(fill.getScale() > 0) dpi.setValue(Unit.INCH.convertFrom(1/fill.getScale()));
		}

		// Editing starts from p.clone(), and updatePattern swaps in new objects as values change.
		pattern =	(FillPattern)p.clone();
		previewPanel.setPattern(pattern);

		// OK returns the latest rebuilt pattern.
		if(showDialog()==JOptionPane.OK_OPTION) return pattern;
		return null;
	}

}
