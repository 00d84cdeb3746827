package tallaVan.rules;

import jApp.Point2d;

/**
	Scales the selection about a base point so that the distance to a reference point becomes
	the entered length. Arguments: base, reference point, length.
*/

public class RescaleRule2 extends SelectionTransformRule
{
	public void solve(boolean tentative)
	{
		Point2d base = solver.getArgPoint2d("base");
		Point2d ref = solver.getArgPoint2d("reference");
		double length = DrawRule.wcsLength(m_Document, solver.getArgLength());
		solver.argsDone();
		// For example, ref 4 from base with length 10 scales by 2.5. The length is already in
		// world units.
		double f = length / base.distance(ref);
		transformSelection(RescaleRule1.scaling(base, f, f), tentative, "Rescale");
	}
}
