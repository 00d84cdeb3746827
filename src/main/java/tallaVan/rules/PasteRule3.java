package tallaVan.rules;

import jApp.Point2d;
import jApp.TransformFactory;

import tallaVan.PasteTransform;

/**
	Pastes the clipboard repeatedly on an arc given by centre, first position and arc angle; the
	angle's sign gives the direction.
*/

public class PasteRule3 extends PasteRule1
{
	public void solve(boolean tentative)
	{
		Point2d c = solver.getArgPoint2d("center");
		Point2d p1 = solver.getArgPoint2d("first");
		double sweep = DrawRule.wcsArcAngle(m_Document, solver.getArgDeltaAngle());
		solver.argsDone();
		// p2 is p1 turned by sweep about c. A positive sweep is passed as the clockwise flag.
		Point2d p2 = TransformFactory.getRotateInstance(sweep, c.x, c.y).transform(p1);
		paste(formation(new Point2d[] { c, p1, p2 }, PasteTransform.CIRCULAR, sweep > 0), tentative);
	}
}
