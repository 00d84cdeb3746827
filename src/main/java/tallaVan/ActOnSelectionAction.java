package tallaVan;

import javax.swing.KeyStroke;

/**
	An action working on the selected shapes: enabled only while something is selected, and
	optionally bound to an accelerator key.
*/

public class ActOnSelectionAction extends DraftAction
{
	public ActOnSelectionAction(String name, String icon, DraftDocument d)
	{
		this(name, icon, d, null);
	}

	public ActOnSelectionAction(String name, String icon, DraftDocument d, KeyStroke accel)
	{
		// A null tool tip makes DraftAction use the ToolTips text named by icon.
		super(name, icon, null);
		putValue(ACCELERATOR_KEY, accel);
		// The enabler ties this action's enabled state to d's selection.
		new OnSelectedEnabler(this, d);
	}
}
