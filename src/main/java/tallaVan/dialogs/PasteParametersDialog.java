/*
 * Holds the settings of the multiple paste tools and hands them over as one mode word plus
 * separate values. Counts, spacing, rotation and direction are document variables bound to
 * controls. The formation is a plain field that a paste tool sets through setFormation before the
 * dialog is used. getMode ORs the formation, the spacing choice and the rotate flag together.
 */
package tallaVan.dialogs;

import jApp.BooleanVariable;
import jApp.DoubleVariable;
import jApp.LongVariable;
import jApp.ModalDialog;
import jApp.PartFactory;

import tallaVan.DraftDocument;
import tallaVan.PasteTransform;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Parameters of the multiple paste tools, stored with the document: counts, spacing mode, rotation
 * and arc direction; the active paste tool sets the formation.
 */
public class PasteParametersDialog extends ModalDialog
{
	/**
	 * Not a document variable, so it keeps its LINEAR default until a tool calls setFormation.
	 */
	private int m_Formation = PasteTransform.LINEAR;
	/**
	 * Its text comes only from setFormation.
	 */
	private JLabel m_FormationLabel = new JLabel();
	private LongVariable m_N;
	private LongVariable m_M;
	private LongVariable m_Distribution;
	private BooleanVariable m_RotateEach;
	private BooleanVariable m_Clockwise;
	private DoubleVariable m_PreRotate;

	public PasteParametersDialog(DraftDocument document)
	{
		super(document, "Paste Parameters");
		// Both counts have a default (4 copies, 2 rows) and are bounded between 1 and 10000.
		document.addVariable("PASTE_COUNT", m_N = new LongVariable(4L, 1L, 10000L));
		document.addVariable("PASTE_ROWS", m_M = new LongVariable(2L, 1L, 10000L));
		// Limited to 1 or 2, the values of the two spacing radio buttons; the default is
		// DISTRIBUTED.
		document.addVariable("PASTE_DISTRIBUTION", m_Distribution = new LongVariable(PasteTransform.DISTRIBUTED, 1L, 2L));
		document.addVariable("PASTE_ROTATE_EACH", m_RotateEach = new BooleanVariable(false));
		document.addVariable("PASTE_CLOCKWISE", m_Clockwise = new BooleanVariable(false));
		document.addVariable("PASTE_PREROTATE", m_PreRotate = new DoubleVariable(0));

		PartFactory.Alligner aligner = new PartFactory.Alligner();
		JPanel counts = PartFactory.createVerticalBox("Copies");
		counts.add(m_FormationLabel);
		counts.add(PartFactory.createEntryField(aligner, "Number", 80, null, m_N, null));
		counts.add(PartFactory.createEntryField(aligner, "Rows (array)", 80, null, m_M, null));
		JPanel spacing = PartFactory.createVerticalBox("Points Picked");
		spacing.add(PartFactory.createRadioButton(aligner, "Span all copies", m_Distribution, PasteTransform.DISTRIBUTED));
		spacing.add(PartFactory.createRadioButton(aligner, "Give the step", m_Distribution, PasteTransform.INCREMENTAL));
		JPanel rotation = PartFactory.createVerticalBox("Rotation");
		rotation.add(PartFactory.createCheckBox(aligner, "Rotate each copy", m_RotateEach));
		rotation.add(PartFactory.createCheckBox(aligner, "Clockwise (arc)", m_Clockwise));
		// The pre-rotation is entered in the document's preferred angle unit.
		rotation.add(PartFactory.createEntryField(aligner, "Pre-rotate", 80, null, m_PreRotate, document.getPreferredAngleUnit()));
		aligner.allign();
		JPanel topbox = PartFactory.createVerticalBox();
		topbox.add(counts);
		topbox.add(spacing);
		topbox.add(rotation);
		topbox.add(createOkCancelPanel(this));
		setContent(topbox);
		// Called last so the label shows the default formation as soon as the dialog is built.
		setFormation(m_Formation);
	}

	/**
	 * Called by the paste tools: PasteTransform.LINEAR, CIRCULAR or ARRAY.
	 */
	public void setFormation(int formation)
	{
		m_Formation = formation;
		// Any value other than CIRCULAR or ARRAY is described as a line.
		m_FormationLabel.setText(formation == PasteTransform.CIRCULAR ? "Along an arc" : formation == PasteTransform.ARRAY ? "As an array" : "Along a line");
	}

	/**
	 * The mode PasteTransform takes: formation, distribution and ROTATE_EACH.
	 */
	public int getMode()
	{
		// The three parts are joined by bitwise OR. They can be told apart again only if the
		// formation, distribution and ROTATE_EACH values use separate bits.
		return m_Formation | m_Distribution.intValue() | (m_RotateEach.booleanValue() ? PasteTransform.ROTATE_EACH : 0);
	}

	public int getN()
	{
		// Narrowing to int is harmless because the variable is capped at 10000.
		return m_N.intValue();
	}

	public int getM()
	{
		return m_M.intValue();
	}

	public boolean getClockwise()
	{
		return m_Clockwise.booleanValue();
	}

	public double getPreRotate()
	{
		return m_PreRotate.doubleValue();
	}
}
