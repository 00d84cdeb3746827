package tallaVan.rules;

import jApp.Point2d;

import tallaVan.GeoMath;
import tallaVan.elements.ArcShape;

/**
	Arc from P centre, P start and Arc angle; the flag is the direction (true: clockwise, the
	entered angle as is; false: reversed).
*/

public class ArcRule2 extends DrawRule
{
	private boolean m_Clockwise;

	public ArcRule2(boolean clockwise)
	{
		m_Clockwise = clockwise;
	}

	public void solve(boolean tentative)
	{
		Point2d c = solver.getArgPoint2d();
		Point2d s = solver.getArgPoint2d();
		double da = wcsArcAngle(m_Document, solver.getArgDeltaAngle());
		solver.argsDone();
		ArcShape arc = new ArcShape(getStyle());
		// Negating the sweep reverses the direction. An entered 90° gives +90° when the flag is
		// true and -90° otherwise. s sets only the radius and the start angle.
		arc.set(c, c.distance(s), GeoMath.angle(c, s), m_Clockwise ? da : -da);
		insert(arc, tentative);
	}
}
