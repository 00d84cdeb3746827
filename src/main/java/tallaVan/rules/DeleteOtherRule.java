package tallaVan.rules;

import tallaVan.DraftRule;
import tallaVan.elements.DraftShape;

/**
	Deletes a picked shape that is not a line, arc or circle; the other delete rules only change
	the picked kind.
*/

public class DeleteOtherRule extends DraftRule
{
	/**
		Pick kind this rule asks for.
	*/

	protected int m_Kind = 0x10D;

	/**
	 * Subclasses change only m_Kind; this method reads it on every call.
	 */
	public void solve(boolean tentative)
	{
		DraftShape shape = (DraftShape)solver.getArgValue(m_Kind, "shape to delete", null);
		solver.argsDone();
		// While tentative, the arguments are only gathered: nothing is removed or marked dirty.
		if (!tentative)
		{
			m_Document.remove(shape);
			m_Document.markDirty("Delete");
		}
	}
}
