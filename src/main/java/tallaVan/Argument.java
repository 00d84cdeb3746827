package tallaVan;

/**
	A value offered to the rule solver: its kind (see ArgTypes), the value itself and whether it
	is only tentative (a preview that the next argument of the same kind replaces).
*/

public class Argument
{
	/** Kind: low four bits the type, bits 0x100-0x800 the shape selector. */
	public int kind;

	/** A Point2d, a Double or a PickRecord. */
	public Object value;

	/**
	 * The fields are public and are read directly by commands and the solver.
	 */
	public boolean tentative;

	/** Position in the solver's argument list when it was added, starting at 1. */
	public int orderNo;

	/**
	 * orderNo stays 0 until the solver numbers the argument.
	 */
	public Argument(int kind, Object value, boolean tentative)
	{
		this.kind = kind;
		this.value = value;
		this.tentative = tentative;
	}

	public int getKind()
	{
		return kind;
	}

	public Object getValue()
	{
		return value;
	}
}
