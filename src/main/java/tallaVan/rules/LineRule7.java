package tallaVan.rules;

import jApp.Point2d;

import tallaVan.GeoMath;
import tallaVan.RuleArgDetails;

/**
	Line at an angle up to a shape: P start, Angle, Extends-to line, arc or circle (the hit
	nearest the pick point).
*/

public class LineRule7 extends DrawRule
{
	public void solve(boolean tentative)
	{
		Point2d p1 = getArgStart();
		double a = wcsAngle(m_Document, solver.getArgAngle());
		RuleArgDetails d = new RuleArgDetails();
		solver.getArgValue(0xE0A, d);
		solver.argsDone();
		// hit uses only the direction of this unit vector. A null result, meaning no hit, draws
		// nothing.
		Point2d p2 = hit(p1, GeoMath.vector(a, 1), d);
		if (p2 != null)
		{
			drawSegment(p1, p2, tentative);
		}
	}
}
