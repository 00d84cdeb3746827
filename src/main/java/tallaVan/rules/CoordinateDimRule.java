package tallaVan.rules;

import jApp.Point2d;

import tallaVan.DimEngine;

/**
	Coordinate dimensions: P origin and P axis direction (both kept across commits until the set
	is reset), then one P per measured point.
*/

public class CoordinateDimRule extends DimRule
{
	private Point2d m_Origin;
	private Point2d m_Direction;

	/**
		Forgets origin and direction, so the next dimension asks for them again.
	*/

	public void restartCoordinateDimensioning()
	{
		m_Origin = null;
		m_Direction = null;
	}

	public void solve(boolean tentative)
	{
		// Once stored, the origin and direction are not asked for again; only the point is read.
		Point2d o = m_Origin != null ? m_Origin : solver.getArgPoint2d("origin");
		Point2d d = m_Direction != null ? m_Direction : solver.getArgPoint2d("direction");
		Point2d p = solver.getArgPoint2d("point");
		solver.argsDone();
		// Only a committed dimension stores them, so previews keep asking for them until the first
		// commit.
		if (!tentative)
		{
			m_Origin = o;
			m_Direction = d;
		}
		insert(DimEngine.createLenDim(m_Document, o, d, p), tentative);
	}
}
