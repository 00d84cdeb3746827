package tallaVan.rules;

import jApp.Point2d;

import tallaVan.elements.CircleShape;

/**
	Circle from P centre and Radius; guide circle when built with true.
*/

public class CircleRule2 extends DrawRule
{
	public CircleRule2(boolean guide)
	{
		super(guide);
	}

	public void solve(boolean tentative)
	{
		Point2d c = solver.getArgPoint2d();
		// The typed radius is converted by wcsLength before the circle is built.
		double r = wcsLength(m_Document, solver.getArgRadius());
		solver.argsDone();
		insert(new CircleShape(getStyle(), c, r), tentative);
	}
}
