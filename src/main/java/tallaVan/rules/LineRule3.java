package tallaVan.rules;

import jApp.Point2d;

/**
	Relative line: P start, Horizontal (dx), Vertical (dy), in the UCS.
*/

public class LineRule3 extends DrawRule
{
	public void solve(boolean tentative)
	{
		Point2d p1 = getArgStart();
		double dx = solver.getArgHorizontal();
		double dy = solver.getArgVertical();
		solver.argsDone();
		// dx and dy stay in the UCS, and wcsOffset maps them from p1 onto world axes.
		drawSegment(p1, wcsOffset(m_Document, p1, dx, dy), tentative);
	}
}
