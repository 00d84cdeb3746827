package tallaVan.rules;

import jApp.Point2d;
import jApp.TransformFactory;

/**
	Mirrors the selection through a point (a half turn about it).
*/

public class PointMirrorRule extends SelectionTransformRule
{
	public void solve(boolean tentative)
	{
		Point2d c = solver.getArgPoint2d("center");
		solver.argsDone();
		// A half turn about c maps (x, y) to 2c - (x, y), the same as mirroring through c.
		transformSelection(TransformFactory.getRotateInstance(Math.PI, c.x, c.y), tentative, "Mirror");
	}
}
