package tallaVan.rules;

import jApp.Point2d;

import tallaVan.DraftRule;
import tallaVan.elements.Grid;

/**
	Moves the origin of the current grid to P, keeping its rotation.
*/

public class SetGridOriginRule1 extends DraftRule
{
	public void solve(boolean tentative)
	{
		Point2d p = solver.getArgPoint2d("grid origin");
		solver.argsDone();
		// A tentative point changes nothing; the grid moves only on the final point.
		if (tentative) return;
		Grid grid = m_Document.getGrid();
		// Passing the grid's own m_Rotation keeps its angle.
		grid.setOrigin(p, grid.m_Rotation);
		m_Document.markDirty("Grid Origin");
		m_Document.causeRegen();
	}
}
