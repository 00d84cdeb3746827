package tallaVan;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
	Per-rule options: a rule or rule set offers a list of choices with getOption, the user cycles
	through them with SPACE (toggleOption), and the panel under the tools shows the current one.
*/

public class OptionManager
{
	private DraftDocument m_Document;

	/** chosen index per option key; kept while the document is open. */
	private Hashtable<String, Integer> m_Chosen = new Hashtable<String, Integer>();

	/** the option currently offered, or null. */
	private String m_Key;
	private Object[] m_Choices;

	private JLabel m_Label;

	public OptionManager(DraftDocument document)
	{
		m_Document = document;
	}

	/**
		Offers the choices under key and returns the current one.
	*/

	public Object getOption(String key, Object owner, Object[] choices)
	{
		m_Key = key;
		m_Choices = choices;
		// Both updatePanel and getIndex read m_Key and m_Choices, so these must be set first.
		// choices must not be empty, since index 0 is the fallback.
		updatePanel();
		return choices[getIndex()];
	}

	/**
		Selects the next choice of the offered option and solves again with it.
	*/

	public void toggleOption()
	{
		// With no option offered, SPACE does nothing.
		if (m_Key == null) return;
		// Wraps around: with three choices, index 2 goes back to 0.
		m_Chosen.put(m_Key, (getIndex() + 1) % m_Choices.length);
		// The result is not used; this asks the active rule set for its options again before the
		// arguments are solved anew.
		m_Document.m_RuleSolver.getActiveRuleSet().getOptions();
		m_Document.m_RuleSolver.argumentsChanged();
		m_Document.causeRegen();
	}

	/**
		Withdraws the offered option.
	*/

	public void disableOptions()
	{
		m_Key = null;
		m_Choices = null;
		updatePanel();
	}

	public JComponent newOptionPanel(int width)
	{
		m_Label = new JLabel(" ");
		// A small plain font, so the key and the choice fit in the three lines.
		m_Label.setFont(m_Label.getFont().deriveFont(Font.PLAIN, 10f));
		// As wide as the tools above it, whatever option it shows, so the window's parts keep their
		// size; the key and the choice wrap onto three lines within that width.
		m_Label.setPreferredSize(new Dimension(width, 3 * m_Label.getPreferredSize().height));
		m_Label.setToolTipText("SPACE selects the next option");
		updatePanel();
		return m_Label;
	}

	private int getIndex()
	{
		Integer i = m_Chosen.get(m_Key);
		// A missing index, or one past the end of a shorter choice list, falls back to the first
		// choice.
		return (i == null || i >= m_Choices.length) ? 0 : i;
	}

	private void updatePanel()
	{
		// Nothing to show before newOptionPanel makes the label, which then shows the current
		// state. The text starts with <html> so the label wraps it.
		if (m_Label == null) return;
		// In words, so that it wraps: SPLINE_SEGMENT shows as "spline segment".
		m_Label.setText(m_Key == null ? " " : "<html>" + m_Key + ": " + String.valueOf(m_Choices[getIndex()]).toLowerCase().replace('_', ' '));
	}
}
