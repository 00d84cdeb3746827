package tallaVan.rules;

import jApp.Point2d;
import jApp.TransformFactory;

import tallaVan.GeoMath;

/**
	Moves the selection by a distance in a direction. Arguments: base point, length, angle; the
	point only anchors the move, as the first point of MoveRule1 does.
*/

public class MoveRule2 extends SelectionTransformRule
{
	public void solve(boolean tentative)
	{
		// The value is dropped, but asking for it keeps the argument order of point, length,
		// angle.
		solver.getArgPoint2d("from");
		double length = DrawRule.wcsLength(m_Document, solver.getArgLength());
		double angle = DrawRule.wcsAngle(m_Document, solver.getArgAngle());
		solver.argsDone();
		Point2d d = GeoMath.vector(angle, length);
		transformSelection(TransformFactory.getTranslateInstance(d.x, d.y), tentative, "Move");
	}
}
