package tallaVan.rules;

import jApp.Point2d;

import tallaVan.GeoMath;
import tallaVan.RuleArgDetails;
import tallaVan.elements.CircleShape;
import tallaVan.elements.LineShape;

/**
	Circle from P centre touching a shape: Tangent-to line, arc or circle (for a curve, the
	touch point nearer the pick point); guide circle when built with true.
*/

public class CircleRule5 extends DrawRule
{
	public CircleRule5(boolean guide)
	{
		super(guide);
	}

	public void solve(boolean tentative)
	{
		Point2d c = solver.getArgPoint2d();
		RuleArgDetails d = new RuleArgDetails();
		solver.getArgValue(0xE0C, d);
		solver.argsDone();
		double r;
		if (d.shape instanceof LineShape)
		{
			r = GeoMath.distance(segment(d), c);
		}

		else
		{
			GeoMath.Circle k = circle(d.shape);
			Point2d m = k.getCenter();
			// The touch points lie on the line through the curve's centre and c, at plus or minus
			// its radius. The one nearer the pick decides between an inner and an outer touch.
			r = c.distance(GeoMath.selectMin(d.point, GeoMath.movePoint(m, c, k.getRadius()), GeoMath.movePoint(m, c, -k.getRadius())));
		}

		insert(new CircleShape(getStyle(), c, r), tentative);
	}
}
