package tallaVan.rules;

import jApp.DocumentView;
import jApp.Transform2d;

import java.awt.Graphics2D;
import java.util.LinkedList;

import tallaVan.DraftRule;
import tallaVan.elements.DraftShape;

/**
	Base of the rules that transform the current selection (previews on transformed clones,
	commits through shape.transform); the paste rules use its clone preview too.
*/

public abstract class SelectionTransformRule extends DraftRule
{
	/**
		Transformed clones shown while the arguments are tentative.
	*/

	private LinkedList<DraftShape> m_Clones = new LinkedList<DraftShape>();

	/**
		Applies tform to the selection: to clones when tentative, else to the shapes themselves.
	*/

	protected void transformSelection(Transform2d tform, boolean tentative, String undoName)
	{
		// Clones from the previous solve are dropped first, so previews never pile up and a commit
		// leaves none on screen.
		m_Clones.clear();
		if (tentative)
		{
			addClones(m_Document.getSelection(), tform);
			return;
		}
		for (DraftShape shape : m_Document.getSelection())
		{
			// The shapes themselves change here with false, while preview clones are transformed
			// with true.
			shape.transform(tform, false);
		}
		// One markDirty after every shape has moved, so the whole selection shares one undo step
		// named undoName.
		m_Document.markDirty(undoName);
	}

	/**
		Adds clones of shapes, transformed by tform, to the preview.
	*/

	protected void addClones(Iterable<DraftShape> shapes, Transform2d tform)
	{
		for (DraftShape shape : shapes)
		{
			// The original shape is left as it is; only the clone is transformed.
			DraftShape clone = (DraftShape)shape.clone();
			clone.transform(tform, true);
			m_Clones.add(clone);
		}
	}

	public void restart()
	{
		super.restart();
		// A restarted rule keeps no stale preview.
		m_Clones.clear();
	}

	public void paint(Graphics2D g, DocumentView view)
	{
		for (DraftShape clone : m_Clones)
		{
			clone.paint(g, m_Document.getAsNewContext(), null);
		}
	}
}
