package tallaVan.rules;

import jApp.Point2d;

import tallaVan.DraftRule;
import tallaVan.elements.DraftShape;

/**
	Moves one handle of a shape: initStretch names the shape and handle, the arguments are the
	handle's position and its new position.
*/

public class StretchRule extends DraftRule
{
	private DraftShape m_Shape;

	private int m_Handle;

	/**
		Sets the shape and handle to stretch; kept across init() since it runs before activation.
	*/

	public void initStretch(DraftShape shape, int handle)
	{
		// This must run before solve, which reads m_Shape and indexes its handles with m_Handle.
		m_Shape = shape;
		m_Handle = handle;
	}

	public void solve(boolean tentative)
	{
		solver.getArgPoint2d("handle");
		Point2d to = solver.getArgPoint2d("to");
		solver.argsDone();
		Point2d[] handles = m_Shape.getHandles();
		// m_Handle must lie within the shape's handle array.
		handles[m_Handle] = to;
		if (tentative)
		{
			// A tentative move reshapes only a clone shown as m_Preview. The commit clears the
			// preview and changes the real shape.
			m_Preview = (DraftShape)m_Shape.clone();
			m_Preview.setHandles(handles, m_Handle);
		}

		else
		{
			m_Preview = null;
			m_Shape.setHandles(handles, m_Handle);
			m_Document.markDirty("Stretch");
		}
	}
}
