package tallaVan.rules;

import jApp.Point2d;

import tallaVan.GeoMath;
import tallaVan.RuleArgDetails;
import tallaVan.elements.DraftShape;

/**
	Guide of the set's direction tangent to a circle or arc (Tan), on the side of the pick.
*/

public class GuideRule6 extends GuideRule1
{
	public void solve(boolean tentative)
	{
		RuleArgDetails d = new RuleArgDetails();
		DraftShape s = (DraftShape) solver.getArgValue(TANGENT + ARC + CIRCLE, "circle", d);
		solver.argsDone();
		boolean v = vertical();
		GeoMath.Circle c = DrawRule.circle(s);
		// The candidates are the centre plus and minus r across the guide direction; selectMin
		// keeps the one nearest the pick.
		Point2d n = GeoMath.vector(axis(!v), c.getRadius());
		guide(GeoMath.selectMin(d.point, c.getCenter().add(n), c.getCenter().substract(n)), axis(v), tentative);
	}
}
