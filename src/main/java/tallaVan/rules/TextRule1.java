package tallaVan.rules;

import jApp.Point2d;

import tallaVan.DraftRule;
import tallaVan.dialogs.ConfigParameters;
import tallaVan.elements.TextPrimitive;

/**
	Text at P, copied from the text editor's last text. Built with true it serves text-first mode
	(the text was edited when the tool started), else the text is edited after the click; the
	instance not matching ConfigParameters' mode asks for nothing.
*/

public class TextRule1 extends DraftRule
{
	private boolean m_TextFirst;

	public TextRule1(boolean textFirst)
	{
		m_TextFirst = textFirst;
	}

	public void solve(boolean tentative)
	{
		// The instance that does not match the current mode returns before asking for any
		// argument.
		if (m_TextFirst != ConfigParameters.enterTextFirstMode()) return;
		Point2d p = solver.getArgPoint2d("text position");
		solver.argsDone();
		// A new primitive at p copies the editor's last text.
		TextPrimitive t = new TextPrimitive(p, m_Document.m_TextEditor.getTextPrimitive());
		// In click-first mode the editor opens only on the final click, never while the point is
		// tentative.
		if (!tentative && !m_TextFirst) m_Document.m_TextEditor.edit(t);
		commit(t, tentative, null, "Text");
	}
}
