package tallaVan;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
	An action of the drawing program. Its icon is the image named icon in tallaVan.icons and
	its tool tip, unless given, the ToolTips text of that name. Performing it calls onAction().
*/

public class DraftAction extends AbstractAction
{
	public DraftAction(String name, String icon, String toolTip)
	{
		// The icon file is the given name plus .gif.
		super(name, icon != null ? DraftWindow.loadIcon(icon + ".gif") : null);
		// An explicit tool tip wins. With no icon there is no ToolTips key, so a null tool tip
		// stays null.
		putValue(SHORT_DESCRIPTION, toolTip != null || icon == null ? toolTip : ToolTips.getToolTip(icon));
	}

	public DraftAction(String name)
	{
		super(name);
	}

	public void actionPerformed(ActionEvent e)
	{
		onAction();
	}

	/** What the action does; overridden by each action. */
	public void onAction()
	{
	}

	public String getToolTipText()
	{
		return (String)getValue(SHORT_DESCRIPTION);
	}
}
