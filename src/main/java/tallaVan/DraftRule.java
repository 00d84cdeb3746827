package tallaVan;

import jApp.DocumentView;

import java.awt.Graphics2D;

import tallaVan.elements.DraftShape;
import tallaVan.elements.Layer;

/**
	A drawing or editing rule: solve() fetches all its arguments from the solver, calls
	solver.argsDone() and only then previews (tentative) or changes the document.
*/

public class DraftRule extends Rule
{
	/**
		Document the rule works on; set by the solver when the rule is added.
	*/

	protected DraftDocument m_Document;

	/**
		Shape shown while the arguments are tentative.
	*/

	protected DraftShape m_Preview;

	/**
		Called when this rule stops being the matching one: drops the preview.
	*/

	public void restart()
	{
		// Without this, a stale preview would stay painted after another rule takes over.
		m_Preview = null;
	}

	/**
		Paints the preview in world coordinates.
	*/

	public void paint(Graphics2D g, DocumentView view)
	{
		if (m_Preview != null)
		{
			m_Preview.paint(g, m_Document.getAsNewContext(), null);
		}
	}

	/**
		Shows shape as preview when tentative, otherwise inserts it on layer (null: the current
		layer) and marks the document dirty with undoName.
	*/

	protected void commit(DraftShape shape, boolean tentative, Layer layer, String undoName)
	{
		if (tentative)
		{
			m_Preview = shape;
		}

		else
		{
			// The preview is cleared before inserting, so the new shape is not also painted as a
			// preview.
			m_Preview = null;
			m_Document.insertNewShape(layer, shape, false, false);
			// markDirty comes after the insertion, so the undo step includes the new shape.
			m_Document.markDirty(undoName);
		}
	}
}
