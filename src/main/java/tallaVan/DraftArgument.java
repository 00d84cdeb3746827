package tallaVan;

import jApp.Command;

/**
	An argument with the command that supplied it, a descriptor naming what a rule asks for,
	and the input modifiers of the event that produced it.
*/

public class DraftArgument extends Argument
{
	public String descriptor;

	/** InputEvent modifiers of the mouse event that made a point, else 0. */
	public int modifiers;

	private Command m_Source;

	public DraftArgument(String descriptor, Command source, int kind, Object value, boolean tentative)
	{
		this(descriptor, source, kind, value, 0, tentative);
	}

	public DraftArgument(String descriptor, Command source, int kind, Object value, int modifiers, boolean tentative)
	{
		super(kind, value, tentative);
		this.descriptor = descriptor;
		this.modifiers = modifiers;
		m_Source = source;
	}

	public boolean isTentative()
	{
		return tentative;
	}

	/** The supplying command, or null for numeric entries and formal arguments. */
	public Command getSource()
	{
		return m_Source;
	}

	public void setArgNo(int n)
	{
		orderNo = n;
	}
}
