package jApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Binds a text field to a value. The field shows the value, converted to the unit (if any) and
 * formatted; numbers without a format use a plain decimal one. Entered text is parsed back on
 * Enter and when the field loses focus, and also while typing if live update is on. Text that
 * does not parse leaves the value unchanged.
 */
public class JTextFieldConnector extends Connector implements DocumentListener, ActionListener, FocusListener {

	/**
	 * Up to eight decimals, none when whole: 2.5 shows "2.5", 3.0 shows "3".
	 */
	private static final Format NUMBER_FORMAT = new DecimalFormat("0.########");

	private JTextField m_Field;
	private Format m_Format;
	private Unit m_Unit;
	private boolean m_LiveUpdate = true;
	/** Set while the field and the value are being synchronized, so neither echoes the other. */
	private boolean m_Updating;

	/**
	 * @param format the format of the shown value, or null
	 * @param unit the unit the field shows numbers in, or null for internal units
	 */
	public JTextFieldConnector(JTextField field, Format format, ValueInterface variable, Unit unit) {
		super(field, variable);
		m_Field = field;
		m_Format = format;
		m_Unit = unit;
		update();
		field.getDocument().addDocumentListener(this);
		field.addActionListener(this);
		field.addFocusListener(this);
	}

	/** @param liveUpdate whether the value follows each keystroke */
	public void setLiveUpdate(boolean liveUpdate) {
		m_LiveUpdate = liveUpdate;
	}

	protected void connect() {
		super.connect();
		update();
	}

	public void stateChanged(ChangeEvent e) {
		super.stateChanged(e);
		if (!m_Updating) {
			update();
		}
	}

	private Format getFormat(Object value) {
		// The plain decimal format is used only when no format was given and the value is a
		// Number.
		return m_Format == null && value instanceof Number ? NUMBER_FORMAT : m_Format;
	}

	/** Shows the value in the field. */
	private void update() {
		Object value = m_Variable.getValue();
		if (value instanceof Number && m_Unit != null) {
			// Only the shown text is converted; the stored value stays in internal units.
			value = Double.valueOf(m_Unit.convertTo(((Number) value).doubleValue()));
		}
		Format format = getFormat(value);
		String text = value == null ? "" : format != null ? format.format(value) : value.toString();
		// Equal text is left alone, so the text being typed is not rewritten.
		if (!text.equals(m_Field.getText())) {
			m_Updating = true;
			m_Field.setText(text);
			m_Updating = false;
		}
	}

	/** Stores the field's text in the value. */
	private void commit() {
		Object old = m_Variable.getValue();
		// The format follows the current value's type, so a Number value is parsed as a number.
		Format format = getFormat(old);
		Object value = m_Field.getText();
		if (format != null) {
			try {
				value = format.parseObject((String) value);
			} catch (ParseException e) {
				// Unparsable text leaves the value unchanged; Enter or focus loss then shows the
				// value again.
				return;
			}
		}
		// DecimalFormat parses "3" as a Long, so numbers become Double when a unit applies or the
		// old value was a Double.
		if (value instanceof Number && (m_Unit != null || old instanceof Double)) {
			double d = ((Number) value).doubleValue();
			value = Double.valueOf(m_Unit != null ? m_Unit.convertFrom(d) : d);
		}
		// Stops stateChanged from rewriting the field while its own text is being stored.
		m_Updating = true;
		m_Variable.setValue(value);
		m_Updating = false;
	}

	public void insertUpdate(DocumentEvent e) {
		if (m_LiveUpdate && !m_Updating) {
			commit();
		}
	}

	public void removeUpdate(DocumentEvent e) {
		// Deleting text commits the same way as inserting it.
		insertUpdate(e);
	}

	/** Attribute changes do not change the text. */
	public void changedUpdate(DocumentEvent e) {
	}

	public void actionPerformed(ActionEvent e) {
		commit();
		// Shows the stored value again in canonical form, e.g. typed "3.50" becomes "3.5".
		update();
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		commit();
		update();
	}
}
