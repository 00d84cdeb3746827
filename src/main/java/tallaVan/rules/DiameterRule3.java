package tallaVan.rules;

import jApp.Point2d;

import tallaVan.DimEngine;

/**
	Diameter from P, P (its two ends), aligned with them, dimension line through P.
*/

public class DiameterRule3 extends DimRule
{
	public void solve(boolean tentative)
	{
		Point2d p1 = solver.getArgPoint2d("first end");
		Point2d p2 = solver.getArgPoint2d("second end");
		Point2d px = solver.getArgPoint2d("dimension position");
		solver.argsDone();
		// The dimension line runs through px parallel to p1-p2, so its ends are the feet of p1 and
		// p2 on it.
		Point2d[] d = feet(p1, p2, p2.substract(p1), px);
		insert(DimEngine.createDiameterDim(m_Document, d[0], d[1], p1, p2, px), tentative);
	}
}
