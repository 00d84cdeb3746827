/*
 * Draws a polar segment from the start point, using a length and then an angle, each mapped by
 * wcsLength or wcsAngle.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.GeoMath;

/**
	Polar line: P start, Length, Angle.
*/

public class LineRule2 extends DrawRule
{
	public void solve(boolean tentative)
	{
		Point2d p1 = getArgStart();
		double l = wcsLength(m_Document, solver.getArgLength());
		double a = wcsAngle(m_Document, solver.getArgAngle());
		solver.argsDone();
		drawSegment(p1, p1.add(GeoMath.vector(a, l)), tentative);
	}
}
