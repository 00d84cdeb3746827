package tallaVan.rules;

import jApp.Point2d;
import jApp.TransformFactory;

/**
	Moves the selection from a first point to a second point.
*/

public class MoveRule1 extends SelectionTransformRule
{
	public void solve(boolean tentative)
	{
		Point2d from = solver.getArgPoint2d("from");
		Point2d to = solver.getArgPoint2d("to");
		solver.argsDone();
		// Only the difference counts. For example, from (1, 1) to (4, 5) moves everything by (3,
		// 4).
		transformSelection(TransformFactory.getTranslateInstance(to.x - from.x, to.y - from.y), tentative, "Move");
	}
}
