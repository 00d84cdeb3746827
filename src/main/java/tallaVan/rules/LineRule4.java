package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.GeoMath;
import tallaVan.RuleArgDetails;

/**
	Line parallel to a picked line: P start, Parallel-to line, Length (along the picked
	segment's direction; a negative length goes the other way).
*/

public class LineRule4 extends DrawRule
{
	public void solve(boolean tentative)
	{
		Point2d p1 = getArgStart();
		RuleArgDetails d = new RuleArgDetails();
		solver.getArgLine(ArgTypes.PARALLEL, d);
		double l = wcsLength(m_Document, solver.getArgLength());
		solver.argsDone();
		// The line starts at p1 and runs along the picked segment's direction for l. A negative l
		// reverses it.
		drawSegment(p1, p1.add(GeoMath.vector(direction(d), l)), tentative);
	}
}
