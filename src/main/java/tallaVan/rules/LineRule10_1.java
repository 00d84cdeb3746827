package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.GeoMath;
import tallaVan.RuleArgDetails;

/**
	Offset copy of a picked segment: Parallel-to line, Length (distance, towards the side the
	line was picked from).
*/

public class LineRule10_1 extends DrawRule
{
	public void solve(boolean tentative)
	{
		RuleArgDetails d = new RuleArgDetails();
		solver.getArgLine(ArgTypes.PARALLEL, d);
		double l = wcsLength(m_Document, solver.getArgLength());
		solver.argsDone();
		GeoMath.Line s = segment(d);
		// The offset is negated when the pick point's side() is positive, which keeps the copy on
		// the picked side.
		GeoMath.Line o = new GeoMath.Line(s, s.side(d.point) > 0 ? -l : l);
		drawSegment(o.getP1(), o.getP2(), tentative);
	}
}
