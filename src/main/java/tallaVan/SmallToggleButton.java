package tallaVan;

import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * A compact icon toggle button without margin or focus, as used in the text editor's tool row.
 */
public class SmallToggleButton extends JToggleButton
{
	public SmallToggleButton(boolean selected, ImageIcon icon, ImageIcon selectedIcon, String tooltip)
	{
		super(icon, selected);
		setSelectedIcon(selectedIcon);
		setToolTipText(tooltip);
		// No margin, so the button is no bigger than its icon.
		setMargin(new Insets(0, 0, 0, 0));
		// Not focusable, so clicking it leaves the keyboard focus where it was.
		setFocusable(false);
	}
}
