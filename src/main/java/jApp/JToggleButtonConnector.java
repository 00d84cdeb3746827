package jApp;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.event.ChangeEvent;

/**
 * Binds a check box or toggle button to a value: the button is selected while the value equals
 * onValue; selecting it stores onValue and deselecting it stores offValue.
 */
public class JToggleButtonConnector extends Connector implements ItemListener {

	private AbstractButton m_Button;
	private Object m_OnValue;
	private Object m_OffValue;
	/** Set while the button is being set from the value, so that it is not stored back. */
	private boolean m_Updating;

	public JToggleButtonConnector(AbstractButton button, ValueInterface variable, Object onValue, Object offValue) {
		super(button, variable);
		m_Button = button;
		m_OnValue = onValue;
		m_OffValue = offValue;
		// Synced before the listener is added, so the initial state is not stored back.
		update();
		button.addItemListener(this);
	}

	protected void connect() {
		super.connect();
		update();
	}

	public void stateChanged(ChangeEvent e) {
		super.stateChanged(e);
		update();
	}

	public void itemStateChanged(ItemEvent e) {
		if (!m_Updating) {
			if (m_Button.isSelected()) {
				m_Variable.setValue(m_OnValue);
			} else {
				// Subclasses decide what deselecting stores; JRadioButtonConnector selects the
				// button again instead.
				deselected();
			}
		}
	}

	/** Called when the user deselects the button. */
	protected void deselected() {
		m_Variable.setValue(m_OffValue);
	}

	/** Selects the button exactly when the value equals onValue. */
	protected void update() {
		m_Updating = true;
		// A value equal to neither onValue nor offValue leaves the button unselected.
		m_Button.setSelected(Variable.sameValue(m_Variable.getValue(), m_OnValue));
		m_Updating = false;
	}
}
