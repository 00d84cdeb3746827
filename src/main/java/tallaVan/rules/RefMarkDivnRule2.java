package tallaVan.rules;

import tallaVan.GeoMath;
import tallaVan.RuleArgDetails;

/**
	Reference marks dividing a picked line segment (Pk line) into NumberOf equal parts.
*/

public class RefMarkDivnRule2 extends RefMarkRule1
{
	public void solve(boolean tentative)
	{
		RuleArgDetails d = new RuleArgDetails();
		solver.getArgLine(PICKSHAPE, "line", d);
		int n = solver.getArgNumberOf("parts");
		solver.argsDone();
		GeoMath.Line s = DrawRule.segment(d);
		// The ends come from the segment, so the pick point does not move the marks.
		marks(tentative, divide(s.getP1(), s.getP2(), n));
	}
}
