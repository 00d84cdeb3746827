/*
 * Reads two axis points and mirrors the selection across the line through them, either as a
 * preview or for real.
 */
package tallaVan.rules;

import jApp.Point2d;
import jApp.Transform2d;

import java.awt.geom.AffineTransform;

import tallaVan.GeoMath;

/**
	Mirrors the selection across the axis through two points.
*/

public class LineMirrorRule extends SelectionTransformRule
{
	public void solve(boolean tentative)
	{
		Point2d p1 = solver.getArgPoint2d("axis start");
		Point2d p2 = solver.getArgPoint2d("axis end");
		solver.argsDone();
		Point2d u = GeoMath.unitVector(p2.substract(p1));
		// c = cos 2θ and s = sin 2θ for axis angle θ. For an axis along x, c=1 and s=0, so (x, y)
		// maps to (x, -y).
		double c = u.x * u.x - u.y * u.y;
		double s = 2 * u.x * u.y;
		Transform2d tform = new Transform2d();
		tform.translate(p1.x, p1.y);
		tform.concatenate(new AffineTransform(c, s, s, -c, 0, 0));
		tform.translate(-p1.x, -p1.y);
		transformSelection(tform, tentative, "Mirror");
	}
}
