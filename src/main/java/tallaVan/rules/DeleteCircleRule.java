package tallaVan.rules;

/**
	Deletes a picked circle (the whole shape).
*/

public class DeleteCircleRule extends DeleteOtherRule
{
	/**
	 * Set in the constructor, which runs after the field initializer, so this kind replaces the
	 * default one.
	 */
	public DeleteCircleRule()
	{
		m_Kind = 0x80D;
	}
}
