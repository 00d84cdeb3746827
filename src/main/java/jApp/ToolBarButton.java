package jApp;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A flat tool bar button that shows only its icon, never the name of its action.
 */
public class ToolBarButton extends JButton {

	public ToolBarButton() {
		this(null, null);
	}

	public ToolBarButton(Action action) {
		this(action, null);
	}

	public ToolBarButton(Icon icon) {
		this(null, icon);
	}

	/** The icon, when given, replaces the action's own icon. */
	public ToolBarButton(Action action, Icon icon) {
		// The action's name never appears as text; a button with no icon shows nothing.
		setHideActionText(true);
		if (action != null) {
			setAction(action);
		}
		if (icon != null) {
			// Set after setAction, so it wins over the action's icon.
			setIcon(icon);
		}
		// A look-and-feel hint for the tool bar button style; look and feels that do not know it
		// ignore it.
		putClientProperty("JButton.buttonType", "toolbar");
		setMargin(new Insets(0, 0, 0, 0));
		// Clicking the button leaves keyboard focus where it was.
		setFocusable(false);
		setRequestFocusEnabled(false);
	}
}
