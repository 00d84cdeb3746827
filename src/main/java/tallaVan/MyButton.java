package tallaVan;

import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A tool button that listens to the rule solver and shows itself selected while its action is
 * the solver's active rule set.
 */
public class MyButton extends JToggleButton implements ChangeListener
{
	public void stateChanged(ChangeEvent e)
	{
		// The event source must be the DraftRuleSolver. The button is selected only while the
		// active rule set is the very same object as its action.
		setSelected(((DraftRuleSolver)e.getSource()).getActiveRuleSet() == getAction());
	}
}
