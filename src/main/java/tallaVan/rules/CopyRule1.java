package tallaVan.rules;

import jApp.Point2d;
import jApp.TransformFactory;

import tallaVan.DraftRule;
import tallaVan.ShapeTransferHandler;

/**
	Copies the selection to the clipboard relative to a picked base point, which becomes the
	clipboard's origin.
*/

public class CopyRule1 extends DraftRule
{
	public void solve(boolean tentative)
	{
		Point2d base = solver.getArgPoint2d("base");
		solver.argsDone();
		// A preview copies nothing.
		if (!tentative)
		{
			ShapeTransferHandler th = (ShapeTransferHandler)m_Document.getDataTransferHandler();
			// Translating by -base makes the base point the clipboard origin. For example, base
			// (5,3) moves a shape at (6,3) to (1,0).
			m_Document.getClipboard().setContents(th.createTransferable(TransformFactory.getTranslateInstance(-base.x, -base.y)), null);
			m_Document.markDirty("Copy");
		}
	}
}
