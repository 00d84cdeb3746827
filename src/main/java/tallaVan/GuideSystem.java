package tallaVan;

import jApp.Command;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
	The eGuide window: shows what the active command asks for next and follows each change.
*/

public class GuideSystem
{
	private DraftDocument m_Document;

	private JFrame m_Frame;

	private JLabel m_Text = new JLabel(" ", SwingConstants.CENTER);

	public GuideSystem(DraftDocument document)
	{
		m_Document = document;
	}

	/**
		Opens the guide window.
	*/

	public void showGuide()
	{
		// The frame is built on the first call only and reused after that; every call refreshes
		// the text before showing it.
		if (m_Frame == null)
		{
			m_Frame = new JFrame("eGuide");
			m_Frame.getContentPane().add(m_Text);
			m_Frame.setSize(320, 80);
			m_Frame.setLocationRelativeTo(m_Document.getActiveWindow());
		}
		updateGuide();
		m_Frame.setVisible(true);
	}

	/**
		Shows the guide text of the active command.
	*/

	public void updateGuide()
	{
		Command c = m_Document.getCommand();
		// Only a DraftCommand supplies guide text; any other command, or none, leaves the text
		// null.
		String text = c instanceof DraftCommand ? ((DraftCommand) c).getGuideText() : null;
		RuleSet set = m_Document.m_RuleSolver.getActiveRuleSet();
		if (set != null && set.getToolTipText() != null)
		{
			// The rule set's tip comes first: "Circle" and "pick centre" give "Circle: pick
			// centre"; with no command text, just "Circle".
			text = set.getToolTipText() + (text == null ? "" : ": " + text);
		}
		// A single space rather than an empty string keeps the label one line tall when there is
		// nothing to show.
		m_Text.setText(text == null ? " " : text);
	}
}
