package jApp;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Base of the menu actions: a named action with the blank menu icon, so menu texts line up,
 * and an optional accelerator key.
 */
public abstract class MenuAction extends AbstractAction {

	public MenuAction(String name) {
		this(name, null);
	}

	public MenuAction(String name, KeyStroke accelerator) {
		super(name, Application.getNullIcon());
		// A null accelerator leaves the menu item without a shortcut.
		putValue(ACCELERATOR_KEY, accelerator);
	}
}
