package tallaVan.rules;

import jApp.Point2d;

/**
	Guide of the set's direction at distance Length (in the UCS, typed before the click) from P:
	above P for horizontal guides, right of it for vertical ones; a negative length takes the other
	side.
*/

public class GuideRule5_2 extends GuideRule1
{
	public void solve(boolean tentative)
	{
		double d = solver.getArgLength("offset");
		Point2d p = solver.getArgPoint2d("point");
		solver.argsDone();
		boolean v = vertical();
		// The offset runs across the guide: along y for horizontal guides and along x for vertical
		// ones.
		guide(p.add(axis(!v).scale(d)), axis(v), tentative);
	}
}
