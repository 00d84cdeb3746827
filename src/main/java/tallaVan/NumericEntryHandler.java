package tallaVan;

import jApp.PartFactory;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
	The numeric entry panel: one field per numeric argument kind, enabled while a rule of the
	active set still asks for that kind. A typed value is sent to the solver as a tentative
	argument while typing and as a committed one on Enter.
*/

public class NumericEntryHandler
{
	/**
	 * TITLES and KINDS pair up by index. NUMBEROF is the index of ArgTypes.NUMBEROF in KINDS and
	 * must move with it.
	 */
	private static final String[] TITLES = {"Radius", "Diameter", "Length", "Vertical", "Horizontal", "Angle", "Arc Angle", "Number Of"};
	private static final int[] KINDS = {ArgTypes.RADIUS, ArgTypes.DIAMETER, ArgTypes.LENGTH, ArgTypes.VERTICAL,
		ArgTypes.HORIZONTAL, ArgTypes.ANGLE, ArgTypes.ARCANGLE, ArgTypes.NUMBEROF};
	private static final int NUMBEROF = 7;

	private DraftDocument m_Document;
	private DraftRuleSolver m_Solver;

	private JTextField[] m_Fields = new JTextField[KINDS.length];

	/** set while the fields are changed from here, so no argument is sent. */
	private boolean m_Updating;

	/** the last committed number-of, preset when a dividing tool is chosen. */
	private String m_LastNumberOf = "2";

	public NumericEntryHandler(DraftDocument document, DraftRuleSolver solver)
	{
		m_Document = document;
		m_Solver = solver;
		for (int i = 0; i < KINDS.length; i++)
		{
			final int index = i;
			final JTextField field = m_Fields[i] = new JTextField(6);
			field.setHorizontalAlignment(JTextField.RIGHT);
			// Stays disabled until enableFields finds a rule asking for this kind.
			field.setEnabled(false);
			field.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Enter commits the value; typing sends it only as tentative, through the
					// listener below.
					send(index, false);
				}
			});
			field.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) { send(index, true); }
				public void removeUpdate(DocumentEvent e) { send(index, true); }
				// Attribute changes alter no text, so nothing is sent.
				public void changedUpdate(DocumentEvent e) { }
			});
			field.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					m_Solver.setLastNumericField(field);
				}
			});
		}
	}

	public JPanel createNumericEntryPanel(DraftDocument document, PartFactory.Alligner aligner)
	{
		// Four columns, with as many rows as needed: the eight fields give two rows, with 4 pixels
		// between columns and 2 between rows.
		JPanel panel = new JPanel(new GridLayout(0, 4, 4, 2));
		for (int i = 0; i < KINDS.length; i++)
		{
			PartFactory.ComponentPanel box = PartFactory.createHorizontalBox();
			JLabel label = new JLabel(TITLES[i] + ":", JLabel.RIGHT);
			box.add(label);
			box.add(m_Fields[i]);
			aligner.add(box);
			panel.add(box);
		}
		return panel;
	}

	/**
		Empties every field; called whenever the solver's arguments are cleared.
	*/

	public void clear()
	{
		// The flag stops send while setText fires document events, so clearing neither sends nor
		// withdraws anything.
		m_Updating = true;
		for (JTextField f : m_Fields) f.setText("");
		m_Updating = false;
	}

	/**
		Enables the fields whose kinds the active rules still ask for.
	*/

	public void enableFields()
	{
		for (int i = 0; i < KINDS.length; i++)
		{
			m_Fields[i].setEnabled(m_Solver.getEnabled(KINDS[i]));
		}
	}

	/**
		Puts the last count into the number field and offers it to the rules.
	*/

	public void presetNUMBEROF()
	{
		m_Updating = true;
		m_Fields[NUMBEROF].setText(m_LastNumberOf);
		m_Updating = false;
		// Sent after the flag is reset, as a tentative value, so the preset does not overwrite
		// m_LastNumberOf.
		send(NUMBEROF, true);
	}

	/**
		Sends the value of field index to the solver, converted from the preferred units.
	*/

	private void send(int index, boolean tentative)
	{
		if (m_Updating) return;
		// Trimmed so spaces around a number do not make it unreadable.
		String text = m_Fields[index].getText().trim();
		double v;
		try
		{
			v = Double.parseDouble(text);
		}
		catch (NumberFormatException e)
		{
			// Empty or non-numeric text takes back this field's earlier live value, so no stale
			// value stays with the solver.
			withdraw(KINDS[index]);
			return;
		}
		int kind = KINDS[index];
		// A radius or diameter is positive: zero or less is refused as a non-number is.
		if ((kind == ArgTypes.RADIUS || kind == ArgTypes.DIAMETER) && v <= 0)
		{
			withdraw(kind);
			return;
		}
		// Angles come in the preferred angle unit and lengths in the preferred length unit. A
		// count is passed as typed, and only a committed count is remembered, so a half-typed
		// number is never preset.
		if (kind == ArgTypes.ANGLE || kind == ArgTypes.ARCANGLE) v = m_Document.getPreferredAngleUnit().convertFrom(v);
		else if (kind != ArgTypes.NUMBEROF) v = m_Document.fromPrefUnits(v);
		else if (!tentative) m_LastNumberOf = text;
		// Sent with a null source; withdraw relies on this to tell field values from others.
		m_Solver.addArg(new DraftArgument("", null, kind, new Double(v), tentative));
		m_Document.causeRegen();
	}

	/**
		Takes back the live value of kind sent from here once its field holds no number.
	*/

	private void withdraw(int kind)
	{
		for (DraftArgument a : m_Solver.getActualArgs())
		{
			// Only the first matching argument is removed. If none matches, nothing changes and
			// nothing is regenerated.
			if (a.tentative && a.kind == kind && a.getSource() == null)
			{
				m_Solver.removeArg(a);
				m_Solver.argumentsChanged();
				m_Document.causeRegen();
				return;
			}
		}
	}
}
