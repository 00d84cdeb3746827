package tallaVan.rules;

import jApp.Point2d;

import tallaVan.GeoMath;
import tallaVan.RuleArgDetails;

/**
	Parallel copy of a picked segment through a point: Parallel-to line, P.
*/

public class LineRule10_2 extends DrawRule
{
	public void solve(boolean tentative)
	{
		RuleArgDetails d = new RuleArgDetails();
		solver.getArgLine(9, d);
		Point2d p = solver.getArgPoint2d();
		solver.argsDone();
		GeoMath.Line s = segment(d);
		Point2d v = p.substract(foot(p, s));
		drawSegment(s.getP1().add(v), s.getP2().add(v), tentative);
	}
}
