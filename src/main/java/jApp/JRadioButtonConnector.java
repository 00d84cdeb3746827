package jApp;

import javax.swing.AbstractButton;

/**
 * Binds one button of a radio group to a value: the button is selected while the value equals its
 * own, and selecting it stores that value. Clicking a selected button leaves it selected.
 */
public class JRadioButtonConnector extends JToggleButtonConnector {

	public JRadioButtonConnector(AbstractButton button, ValueInterface variable, Object value) {
		super(button, variable, value, null);
	}

	/**
	 * Selects the button again from the value instead of storing the null offValue, so a selected
	 * radio button cannot be turned off.
	 */
	protected void deselected() {
		update();
	}
}
