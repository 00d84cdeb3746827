package tallaVan;

import tallaVan.dialogs.ConfigParameters;

import javax.swing.BorderFactory;
import javax.swing.JToolBar;

/**
 * One titled page of the tool column (Edit, Lines, Guide, Draw, Snap). Tool pages lay their
 * buttons out two to a row; a page of wide buttons, such as the pens, one to a row.
 */
public class PagedToolBar extends JToolBar
{
	public PagedToolBar(DraftDocument document, String title, boolean twoColumns)
	{
		super(title, JToolBar.VERTICAL);
		setFloatable(false);
		// The rollover setting is read once, when the page is built.
		setRollover(ConfigParameters.m_UseMouseRollOverEffect.booleanValue());
		setBorder(BorderFactory.createTitledBorder(title));
		// Replaces the tool bar's own layout with 2 columns, or 1 for wide buttons.
		setLayout(new BetterGridLayout(twoColumns ? 2 : 1));
	}
}
