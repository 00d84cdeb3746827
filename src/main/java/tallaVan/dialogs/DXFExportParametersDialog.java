/*
 * Builds the panel of DXF export options. Each option is a document variable created with a
 * default and bound to a control, so a change made in a control updates its variable. All radio
 * buttons in one group share a LongVariable, and each button carries the DXFExporter constant it
 * stands for. The rounding choices are kept as number-format strings. A single aligner spans every
 * box so the labels line up across all four groups.
 */
package tallaVan.dialogs;

import jApp.BooleanVariable;
import jApp.LongVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.StringVariable;

import tallaVan.DXFExporter;
import tallaVan.DraftDocument;

import javax.swing.JPanel;

/**
 * The options of a DXF export, stored with the document: what to export, how lines are written,
 * when groups are exploded, the rounding of lengths and angles (as number formats) and whether
 * shape attributes go along as comments.
 */
public class DXFExportParametersDialog extends ModalDialog
{
	/**
	 * Both rounding variables hold a number pattern, such as "0.000", chosen from the combo boxes
	 * rather than a count of decimals.
	 */
	public StringVariable m_RoundLenDecimals;
	public StringVariable m_RoundAngleDecimals;
	/**
	 * Each of these three holds one DXFExporter constant, set by whichever radio button of its
	 * group is chosen.
	 */
	public LongVariable m_ExportWhat;
	public LongVariable m_LineMode;
	public LongVariable m_ExplodeMode;
	public BooleanVariable m_ExportjDraftComments;

	public DXFExportParametersDialog(DraftDocument document)
	{
		super(document, "DXF Export");
		// Both rounding defaults are "0.000000", six decimal places.
		document.addVariable("DXF_ROUND_LENGTHS", m_RoundLenDecimals = new StringVariable("0.000000"));
		document.addVariable("DXF_ROUND_ANGLES", m_RoundAngleDecimals = new StringVariable("0.000000"));
		document.addVariable("DXF_EXPORT_WHAT", m_ExportWhat = new LongVariable(DXFExporter.EXPORT_EVERYTHING));
		document.addVariable("DXF_LINE_MODE", m_LineMode = new LongVariable(DXFExporter.LINES_AUTOMATIC));
		document.addVariable("DXF_EXPLODE_MODE", m_ExplodeMode = new LongVariable(DXFExporter.EXPLODE_WHEN_NECESSARY));
		document.addVariable("DXF_COMMENTS", m_ExportjDraftComments = new BooleanVariable(false));

		PartFactory.Alligner aligner = new PartFactory.Alligner();
		JPanel what = PartFactory.createVerticalBox("Export");
		what.add(PartFactory.createRadioButton(aligner, "Everything", m_ExportWhat, DXFExporter.EXPORT_EVERYTHING));
		what.add(PartFactory.createRadioButton(aligner, "Visible layers", m_ExportWhat, DXFExporter.EXPORT_VISIBLE_LAYERS));
		what.add(PartFactory.createRadioButton(aligner, "Selection only", m_ExportWhat, DXFExporter.EXPORT_SELECTION_ONLY));
		JPanel lines = PartFactory.createVerticalBox("Write Lines As");
		lines.add(PartFactory.createRadioButton(aligner, "Automatic", m_LineMode, DXFExporter.LINES_AUTOMATIC));
		lines.add(PartFactory.createRadioButton(aligner, "LINE", m_LineMode, DXFExporter.LINES_AS_LINE));
		lines.add(PartFactory.createRadioButton(aligner, "POLYLINE", m_LineMode, DXFExporter.LINES_AS_POLYLINE));
		lines.add(PartFactory.createRadioButton(aligner, "LWPOLYLINE", m_LineMode, DXFExporter.LINES_AS_LWPOLYLINE));
		JPanel explode = PartFactory.createVerticalBox("Explode");
		explode.add(PartFactory.createRadioButton(aligner, "When necessary", m_ExplodeMode, DXFExporter.EXPLODE_WHEN_NECESSARY));
		explode.add(PartFactory.createRadioButton(aligner, "Everything", m_ExplodeMode, DXFExporter.EXPLODE_EVERYTHING));
		// The strings offered by both rounding combo boxes; the chosen pattern is stored as it is.
		String[] formats = {"0", "0", "0.0", "0.0", "0.00", "0.00", "0.000", "0.000", "0.0000", "0.0000", "0.000000", "0.000000"};
		JPanel rounding = PartFactory.createVerticalBox("Rounding");
		rounding.add(PartFactory.createComboBox(aligner, "Lengths", m_RoundLenDecimals, formats));
		rounding.add(PartFactory.createComboBox(aligner, "Angles", m_RoundAngleDecimals, formats));
		rounding.add(PartFactory.createCheckBox(aligner, "Attributes as comments", m_ExportjDraftComments));
		// Called after the last control is added, so the alignment covers the rows of every box.
		aligner.allign();
		JPanel topbox = PartFactory.createVerticalBox();
		topbox.add(what);
		topbox.add(lines);
		topbox.add(explode);
		topbox.add(rounding);
		topbox.add(createOkCancelPanel(this));
		setContent(topbox);
	}
}
