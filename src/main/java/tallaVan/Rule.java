package tallaVan;

import java.util.LinkedList;

public class Rule
{
	/**
		Solver on charge.
	*/

	protected DraftRuleSolver solver;

	/**
		All formal slave shapes.
	*/

	protected LinkedList<DraftArgument> formalArguments;

	/**
		Add formal argument arg.
	*/

	protected void addFormalArg(DraftArgument arg)
	{
		// The list is created lazily, so it stays null until the first argument is added.
		if (formalArguments == null)
		{
			formalArguments = new LinkedList<DraftArgument>();
		}

		formalArguments.add(arg);
	}

	/**
		Override   this for splitting up different cases.
	*/

	public void init()
	{

	}

	/**
		Solve this rule on charge, given the current assignment.
		Try if tentative, otherwise must formally succeed.
	*/

	public void solve(boolean tentative)
	{

	}

	/**
	 * Gives "Rule:null" when no argument has been added, since the list is still null.
	 */
	public String toString()
	{
		return "Rule:" + formalArguments;
	}

	/**
	 * True once any argument was added; the list is never emptied here, so non-null means at least
	 * one entry.
	 */
	public boolean hasFormalArguments()
	{
		if (formalArguments != null)
		{
			return true;
		}

		else
		{
			return false;
		}
	}

	/**
	 * Returns the live list, or null if nothing was added; callers share it with this rule.
	 */
	public LinkedList<DraftArgument> getArgumens()
	{
		return formalArguments;
	}

}
