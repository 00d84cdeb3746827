package tallaVan.rules;

import jApp.Point2d;

import tallaVan.GeoMath;
import tallaVan.elements.ArcShape;

/**
	Diameter of a picked arc (Pk arc) along the direction given by Angle (in the UCS,
	typed before the second click), dimension line through P.
*/

public class DiameterRule2b extends DimRule
{
	public void solve(boolean tentative)
	{
		ArcShape s = solver.getArgArc(PICKSHAPE, "arc", null);
		double a = solver.getArgAngle("direction");
		Point2d px = solver.getArgPoint2d("dimension position");
		solver.argsDone();
		// The typed angle is in the UCS, so it is turned into a world angle before it becomes a
		// unit direction.
		circleDim(s.getCenter(), s.getRadius(), GeoMath.vector(m_Document.getCoordinateSystem().toWCSa(a), 1), px, false, tentative);
	}
}
