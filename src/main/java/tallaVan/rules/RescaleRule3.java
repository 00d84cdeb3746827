package tallaVan.rules;

import jApp.Point2d;

/**
	Scales the selection about a base point separately in x and y, so that the reference point's
	offset from the base becomes the entered horizontal and vertical distances.
	Arguments: base, reference point, horizontal, vertical.
*/

public class RescaleRule3 extends SelectionTransformRule
{
	public void solve(boolean tentative)
	{
		Point2d base = solver.getArgPoint2d("base");
		Point2d ref = solver.getArgPoint2d("reference");
		// The entered distances are converted to world units first, so they are comparable with
		// the world offsets ref minus base.
		double h = m_Document.getCoordinateSystem().toWCSx(solver.getArgHorizontal());
		double v = m_Document.getCoordinateSystem().toWCSy(solver.getArgVertical());
		solver.argsDone();
		// Each factor is the entered offset over the current offset. Base (0,0), reference (2,4)
		// and entered 6 and 2 give x scale 3 and y scale 0.5.
		transformSelection(RescaleRule1.scaling(base, h / (ref.x - base.x), v / (ref.y - base.y)), tentative, "Rescale");
	}
}
