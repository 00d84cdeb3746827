package tallaVan.rules;

import tallaVan.GeoMath;
import tallaVan.RuleArgDetails;

/**
	Reference mark on a picked line (Pk line) at distance Length (in the UCS) from the end nearer the pick.
*/

public class RefMarkRule2 extends RefMarkRule1
{
	public void solve(boolean tentative)
	{
		RuleArgDetails d = new RuleArgDetails();
		solver.getArgLine(PICKSHAPE, "line", d);
		double l = solver.getArgLength("distance");
		solver.argsDone();
		GeoMath.Line s = DrawRule.segment(d);
		// The typed UCS length is scaled to world units, and element [1] of split is the mark.
		marks(tentative, GeoMath.split(s.getP1(), s.getP2(), d.point, l * m_Document.getCoordinateSystem().getScale())[1]);
	}
}
