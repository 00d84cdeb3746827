package tallaVan.rules;

import jApp.Point2d;

import java.awt.datatransfer.Transferable;
import java.util.List;

import tallaVan.PasteTransform;
import tallaVan.ShapeTransferHandler;
import tallaVan.dialogs.PasteParametersDialog;
import tallaVan.elements.DraftShape;

/**
	Pastes the clipboard with its origin at a picked point; also the base of the formation
	paste rules, which repeat the clipboard by a PasteTransform.
*/

public class PasteRule1 extends SelectionTransformRule
{
	public void solve(boolean tentative)
	{
		Point2d p = solver.getArgPoint2d("position");
		solver.argsDone();
		// This is one 1 x 1 instance at p with mode 0 and no pre-rotation, which makes it an
		// ordinary single paste.
		paste(new PasteTransform(1, 1, new Point2d[] { p }, 0, false, 0.0), tentative);
	}

	/**
		PasteTransform for points in the given formation with the paste dialog's counts and modes.
	*/

	protected PasteTransform formation(Point2d[] points, int formation, boolean cw)
	{
		PasteParametersDialog d = m_Document.m_PasteParametersDialog;
		// The dialog's formation bits are replaced by the rule's own, and its other mode bits are
		// kept.
		int mode = (d.getMode() & ~PasteTransform.FORMATION) | formation;
		return new PasteTransform(d.getN(), d.getM(), points, mode, cw, DrawRule.wcsArcAngle(m_Document, d.getPreRotate()));
	}

	/**
		Imports the clipboard once for every instance of pt; tentative: previews the copies.
	*/

	protected void paste(PasteTransform pt, boolean tentative)
	{
		restart();
		ShapeTransferHandler th = (ShapeTransferHandler)m_Document.getDataTransferHandler();
		Transferable contents = m_Document.getClipboard().getContents(null);
		// getMN() is the instance count, and each instance i gets its own transform.
		for (int i = 0; i < pt.getMN(); i++)
		{
			if (!tentative)
			{
				// A final paste imports a full copy for each instance through the transfer
				// handler.
				th.importData(contents, pt.getInstanceTransform(i), null);
			}

			else if (contents != null && contents.isDataFlavorSupported(ShapeTransferHandler.SHAPES_FLAVOR))
			{
				try
				{
					addClones((List<DraftShape>)contents.getTransferData(ShapeTransferHandler.SHAPES_FLAVOR), pt.getInstanceTransform(i));
				}
				catch (Exception e)
				{
				}
			}
		}
		// The document is marked once, after all instances.
		if (!tentative)
		{
			m_Document.markDirty("Paste");
		}
	}
}
