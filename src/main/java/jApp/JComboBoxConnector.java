package jApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;

/**
 * Binds a combo box to a value: choosing item i stores values[i], and the item shown is the one
 * whose entry in values equals the value (none if no entry does).
 */
public class JComboBoxConnector extends Connector implements ActionListener {

	private JComboBox m_ComboBox;
	private Object[] m_Values;
	/** Set while the selection is being set from the value, so that it is not stored back. */
	private boolean m_Updating;

	public JComboBoxConnector(JComboBox comboBox, ValueInterface variable, Object[] values) {
		super(comboBox, variable);
		m_ComboBox = comboBox;
		m_Values = values;
		// Synced before the listener is added, so the initial selection is not stored back.
		update();
		comboBox.addActionListener(this);
	}

	protected void connect() {
		super.connect();
		update();
	}

	public void stateChanged(ChangeEvent e) {
		super.stateChanged(e);
		update();
	}

	public void actionPerformed(ActionEvent e) {
		int i = m_ComboBox.getSelectedIndex();
		// Skips selections made by update, and index -1 when nothing is selected.
		if (!m_Updating && i >= 0) {
			m_Variable.setValue(m_Values[i]);
		}
	}

	private void update() {
		int index = -1;
		// The first matching entry wins; with none, index stays -1 and the selection is cleared.
		for (int i = 0; i < m_Values.length && index < 0; i++) {
			if (Variable.sameValue(m_Values[i], m_Variable.getValue())) {
				index = i;
			}
		}
		m_Updating = true;
		m_ComboBox.setSelectedIndex(index);
		m_Updating = false;
	}
}
