package tallaVan.rules;

import jApp.Point2d;
import jApp.TransformFactory;

/**
	Rotates the selection about a centre point by an entered angle.
*/

public class RotateRule1 extends SelectionTransformRule
{
	public void solve(boolean tentative)
	{
		Point2d c = solver.getArgPoint2d("center");
		// The entered angle is converted to a world-coordinate angle before the selection rotates
		// about c.
		double angle = DrawRule.wcsArcAngle(m_Document, solver.getArgAngle());
		solver.argsDone();
		transformSelection(TransformFactory.getRotateInstance(angle, c.x, c.y), tentative, "Rotate");
	}
}
