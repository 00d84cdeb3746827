package tallaVan.rules;

import jApp.Point2d;
import jApp.TransformFactory;

import tallaVan.GeoMath;

/**
	Rotates the selection about a centre point so that the direction to a from-point turns to the
	direction to a to-point. Arguments: centre, from, to.
*/

public class RotateRule2 extends SelectionTransformRule
{
	public void solve(boolean tentative)
	{
		Point2d c = solver.getArgPoint2d("center");
		Point2d from = solver.getArgPoint2d("from");
		Point2d to = solver.getArgPoint2d("to");
		solver.argsDone();
		// The turn is the difference of the two directions seen from c. From at 0.5 and to at 2.0
		// give a rotation of 1.5.
		double angle = GeoMath.angle(c, to) - GeoMath.angle(c, from);
		transformSelection(TransformFactory.getRotateInstance(angle, c.x, c.y), tentative, "Rotate");
	}
}
