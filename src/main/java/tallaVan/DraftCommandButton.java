package tallaVan;

import jApp.Variable;

import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A snap command button that listens to the document's active command variable and shows itself
 * selected while its command is the active one.
 */
public class DraftCommandButton extends JToggleButton implements ChangeListener
{
	public void stateChanged(ChangeEvent e)
	{
		// Compares by identity, so the button is selected only while the variable holds this
		// button's own Action object.
		setSelected(((Variable)e.getSource()).getValue() == getAction());
	}
}
