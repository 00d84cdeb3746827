package tallaVan.rules;

import jApp.Point2d;

import tallaVan.DraftRule;

/**
	Moves the origin of the current coordinate system to P.
*/

public class OriginRule1 extends DraftRule
{
	public void solve(boolean tentative)
	{
		Point2d p = solver.getArgPoint2d("origin");
		solver.argsDone();
		// A preview changes nothing; only the final solve alters the coordinate system.
		if (tentative) return;
		m_Document.getCoordinateSystem().setOrigin(p);
		m_Document.markDirty("Origin");
		m_Document.causeRegen();
	}
}
