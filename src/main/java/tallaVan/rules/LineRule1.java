package tallaVan.rules;

import jApp.Point2d;

/**
	Line between two points: P start, P end (in the polyline tools the start is the last vertex).
*/

public class LineRule1 extends DrawRule
{
	public void solve(boolean tentative)
	{
		// The start comes from getArgStart rather than from a plain point argument.
		Point2d p1 = getArgStart();
		Point2d p2 = solver.getArgPoint2d();
		solver.argsDone();
		drawSegment(p1, p2, tentative);
	}
}
