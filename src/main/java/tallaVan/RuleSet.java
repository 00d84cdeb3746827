package tallaVan;

import jApp.DocumentView;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JPopupMenu;

/**
	Group of rules const is bound to.
*/

public class RuleSet extends DraftAction
{

	/**
		Working document.
	*/

	private DraftDocument m_Document;

	/**
	 * Taken from the document at construction; all rule sets of one document share this solver.
	 */
	protected DraftRuleSolver solver;

	/**
		Clear selection before actuating?
	*/

	private boolean m_ClearSelection;

	// rules within a ruleset.

	private LinkedList rules = new LinkedList();

	/**
		Add one rule to this ruleset.
	*/

	public void addRulex(DraftRule r)
	{
		// Stored rules are handed to the solver on every actuation, before the subclass's runtime
		// rules.
		rules.add(r);
	}

	public void getOptions()
	{
	}

	// details per shape.

	private Object details;
	public Object getDetails()
	{
		return details;
	}

	public void addRightClickItems(JPopupMenu menu)
	{

	}

	/**
		Construct with clear before  actaution flag.
	*/

	public RuleSet(DraftDocument document, String icon, boolean clearSelection)
	{
		super("", icon, null);

		m_Document = document;
		m_ClearSelection = clearSelection;
		solver = document.m_RuleSolver;
	}

	/**
		Reset ruleset; does nothing by default.
	*/

	public void reset()
	{
	}

	/**
		Define here all the rules.
		Override this!
	*/

	public void doOnAction()
	{

	}

	/**
		Define autoselect arguments.
		Override this.
	*/

	public void doAutoClick()
	{
		solver.doAutoClick();
	}

	/**
		Actuate ruleset.
		On start if clearselection flag is on, the selection is cleared.
	*/

	@Override
	public void onAction()
	{
		// The selection event fires only when something was actually cleared, so listeners see no
		// empty change.
		if (m_ClearSelection)
			if (!m_Document.getSelection().isEmpty())
			{
				m_Document.getSelection().clear();
				m_Document.getSelection().fireSelectionChangedEvent();
			}

		// The solver is made to point at this set before its rules are replaced.
		solver.setActiveRuleSet(this);

		solver.clearRules();


		Iterator i = rules.iterator();
		while (i.hasNext())
		{
			solver.addRule((DraftRule)i.next() );
		}

		// Arguments are cleared after the stored rules are loaded and before doOnAction, so
		// subclass rules start from no arguments.
		solver.clearArgs();
		
		//runtime define rules from subclass... 
		doOnAction();  
		
		// Notified only after doOnAction, so the solver sees the complete rule set before the
		// automatic click and refocus.
		solver.argumentsChanged();
		doAutoClick();
		solver.refocus();
	}

	/**
		(Re)activata ruleset; send automatic click for selections etc.
	*/

	public void reActivate()
	{
		// Repeats the full actuation, including clearing the selection when the flag is set.
		onAction();
	}

	/**
		Return false if cursor must be overridden.
	*/

	public boolean setCursor(DocumentView view)
	{
		return false;
	}

}
