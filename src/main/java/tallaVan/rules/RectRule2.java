package tallaVan.rules;

import jApp.Point2d;

import tallaVan.DraftRule;

/**
	Rectangle from a corner and its size: P, Horizontal (width), Vertical (height); the opposite
	corner is P + (width, height) in the UCS.
*/

public class RectRule2 extends DraftRule
{
	public void solve(boolean tentative)
	{
		Point2d p = solver.getArgPoint2d();
		double w = solver.getArgHorizontal();
		double h = solver.getArgVertical();
		solver.argsDone();
		// Width and height are UCS values, so negative ones put the corner left of or below p.
		commit(RectRule1.rectangle(m_Document, p, DrawRule.wcsOffset(m_Document, p, w, h)), tentative, null, "Rectangle");
	}
}
