/*
 * Draws an arc from a picked centre and typed radius, start angle and sweep, each converted to
 * world values, then inserts it, or only previews it when tentative.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.elements.ArcShape;

/**
	Arc from P centre, Radius, Angle (start) and Arc angle.
*/

public class ArcRule3 extends DrawRule
{
	public void solve(boolean tentative)
	{
		Point2d c = solver.getArgPoint2d();
		double r = wcsLength(m_Document, solver.getArgRadius());
		double a = wcsAngle(m_Document, solver.getArgAngle());
		double da = wcsArcAngle(m_Document, solver.getArgDeltaAngle());
		solver.argsDone();
		ArcShape arc = new ArcShape(getStyle());
		// No direction flag is applied here, so the sweep goes in exactly as entered.
		arc.set(c, r, a, da);
		insert(arc, tentative);
	}
}
