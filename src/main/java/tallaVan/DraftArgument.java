package tallaVan;

import jApp.Command;

/**
	An argument with the command that supplied it. The descriptor and input modifiers callers
	pass are not kept: nothing reads them.
*/

public class DraftArgument extends Argument
{
	private Command m_Source;

	public DraftArgument(String descriptor, Command source, int kind, Object value, boolean tentative)
	{
		super(kind, value, tentative);
		m_Source = source;
	}

	public DraftArgument(String descriptor, Command source, int kind, Object value, int modifiers, boolean tentative)
	{
		this(descriptor, source, kind, value, tentative);
	}

	public boolean isTentative()
	{
		// Reads the public field tentative.
		return tentative;
	}

	/** The supplying command, or null for numeric entries and formal arguments. */
	public Command getSource()
	{
		return m_Source;
	}

	/**
	 * Sets orderNo, which the solver counts from 1.
	 */
	public void setArgNo(int n)
	{
		orderNo = n;
	}
}
