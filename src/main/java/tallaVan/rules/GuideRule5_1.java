package tallaVan.rules;

import jApp.Point2d;

/**
	Horizontal guide at the UCS y given as Vertical, or in the vertical guide set a vertical
	guide at the UCS x given as Horizontal.
*/

public class GuideRule5_1 extends GuideRule1
{
	public void solve(boolean tentative)
	{
		boolean v = vertical();
		double c = v ? solver.getArgHorizontal("x") : solver.getArgVertical("y");
		solver.argsDone();
		// The typed value sets one UCS coordinate; the other is 0, since any point on the guide
		// will do.
		guide(m_Document.getCoordinateSystem().toWCS(v ? new Point2d(c, 0) : new Point2d(0, c)), axis(v), tentative);
	}
}
