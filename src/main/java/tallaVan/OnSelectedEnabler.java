package tallaVan;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
	Keeps an action enabled only while the document's selection is not empty. Actions that
	override setEnabled may narrow this further.
*/

public class OnSelectedEnabler implements ChangeListener
{
	private Action m_Action;
	private DraftDocument m_Document;

	public OnSelectedEnabler(Action a, DraftDocument d)
	{
		m_Action = a;
		m_Document = d;
		d.getSelection().addChangeListener(this);
	}

	public void stateChanged(ChangeEvent e)
	{
		m_Action.setEnabled(!m_Document.getSelection().isEmpty());
	}
}
