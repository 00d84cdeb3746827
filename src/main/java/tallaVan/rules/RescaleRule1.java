package tallaVan.rules;

import jApp.Point2d;
import jApp.Transform2d;

/**
	Scales the selection about a base point by the ratio of distances from it: base, reference
	point, target point (the reference point goes to the target's distance).
*/

public class RescaleRule1 extends SelectionTransformRule
{
	public void solve(boolean tentative)
	{
		Point2d base = solver.getArgPoint2d("base");
		Point2d ref = solver.getArgPoint2d("reference");
		Point2d target = solver.getArgPoint2d("target");
		solver.argsDone();
		// This is the new distance over the old one. For example, ref 2 from base and target 6
		// give f = 3.
		double f = base.distance(target) / base.distance(ref);
		transformSelection(scaling(base, f, f), tentative, "Rescale");
	}

	/**
		Scaling by fx, fy about base.
	*/

	static Transform2d scaling(Point2d base, double fx, double fy)
	{
		Transform2d tform = new Transform2d();
		// With concatenation, points shift to base first, are scaled, then shift back, so base
		// stays fixed.
		tform.translate(base.x, base.y);
		tform.scale(fx, fy);
		tform.translate(-base.x, -base.y);
		return tform;
	}
}
