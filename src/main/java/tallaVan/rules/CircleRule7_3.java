package tallaVan.rules;

import jApp.Point2d;

import tallaVan.GeoMath;
import tallaVan.RuleArgDetails;
import tallaVan.elements.CircleShape;

/**
	Circle of given Radius tangent to two arcs or circles: Tangent-to arc or circle twice, Radius
	(the candidate nearest the middle of the pick points); guide circle when built with true.
*/

public class CircleRule7_3 extends DrawRule
{
	public CircleRule7_3(boolean guide)
	{
		super(guide);
	}

	public void solve(boolean tentative)
	{
		RuleArgDetails d1 = new RuleArgDetails();
		RuleArgDetails d2 = new RuleArgDetails();
		solver.getArgValue(0xC0C, d1);
		solver.getArgValue(0xC0C, d2);
		double r = wcsLength(m_Document, solver.getArgRadius());
		solver.argsDone();
		// Both shapes enter through circle(). The midpoint of the picks chooses the candidate,
		// f[0] is the centre, and a null result draws nothing.
		Point2d[] f = GeoMath.fillet(circle(d1.shape), circle(d2.shape), d1.point.add(d2.point).scale(0.5), r);
		if (f != null)
		{
			insert(new CircleShape(getStyle(), f[0], r), tentative);
		}
	}
}
