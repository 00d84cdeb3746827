package tallaVan.rules;

/**
	Deletes a picked line (the whole shape).
*/

public class DeleteLineRule extends DeleteOtherRule
{
	/**
	 * Set in the constructor, which runs after the field initializer, so this kind replaces the
	 * default one.
	 */
	public DeleteLineRule()
	{
		m_Kind = 0x20D;
	}
}
