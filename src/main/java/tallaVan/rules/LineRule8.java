package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;

/**
	Line parallel to a picked line up to a shape: P start, Parallel-to line, Extends-to line, arc
	or circle (the hit nearest the pick point).
*/

public class LineRule8 extends DrawRule
{
	public void solve(boolean tentative)
	{
		Point2d p1 = getArgStart();
		RuleArgDetails par = new RuleArgDetails();
		solver.getArgLine(ArgTypes.PARALLEL, par);
		RuleArgDetails d = new RuleArgDetails();
		solver.getArgValue(0xE0A, d);
		solver.argsDone();
		// This works as in LineRule7, but the direction comes from the picked line, so the result
		// runs parallel to it. A null result draws nothing.
		Point2d p2 = hit(p1, direction(par), d);
		if (p2 != null)
		{
			drawSegment(p1, p2, tentative);
		}
	}
}
