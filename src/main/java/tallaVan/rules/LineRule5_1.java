package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;

/**
	Perpendicular: P start, Orthogonal-to line; ends at the foot on the picked segment's line.
*/

public class LineRule5_1 extends DrawRule
{
	public void solve(boolean tentative)
	{
		Point2d p1 = getArgStart();
		RuleArgDetails d = new RuleArgDetails();
		solver.getArgLine(ArgTypes.ORTHOTO, d);
		solver.argsDone();
		// The foot lies on the segment's infinite line, so the end may fall outside the picked
		// segment.
		drawSegment(p1, foot(p1, segment(d)), tentative);
	}
}
