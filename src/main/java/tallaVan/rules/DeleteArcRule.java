package tallaVan.rules;

/**
	Deletes a picked arc (the whole shape).
*/

public class DeleteArcRule extends DeleteOtherRule
{
	/**
	 * Set in the constructor, which runs after the field initializer, so this kind replaces the
	 * default one.
	 */
	public DeleteArcRule()
	{
		m_Kind = 0x40D;
	}
}
