package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftArgument;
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
		solver.getArgLine(ArgTypes.PARALLEL, d);
		DraftArgument a = solver.getArg(ArgTypes.POINT, "");
		// The point comes after the pick. A point clicked first starts a line parallel to the pick
		// (LineRule4, LineRule8) that waits for its Length or Extends-to, so then this rule asks
		// for a kind no command supplies and does not complete.
		if (a != null && a.orderNo < d.orderNo) solver.getArg(0, "");
		solver.argsDone();
		Point2d p = (Point2d) a.getValue();
		GeoMath.Line s = segment(d);
		// v is the perpendicular step from the picked segment's line to p. The copy keeps the
		// segment's length and passes through p.
		Point2d v = p.substract(foot(p, s));
		drawSegment(s.getP1().add(v), s.getP2().add(v), tentative);
	}
}
