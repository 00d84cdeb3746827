package tallaVan.rules;

import jApp.Point2d;

import tallaVan.elements.CoordinateSystem;

/**
	Length dimension from P, P (measured points) and P (dimension line position): horizontal when
	the position lies between the points along the UCS x axis, vertical when along y, else aligned.
*/

public class LengthRule1 extends DimRule
{
	public void solve(boolean tentative)
	{
		Point2d p1 = solver.getArgPoint2d("first point");
		Point2d p2 = solver.getArgPoint2d("second point");
		Point2d px = solver.getArgPoint2d("dimension position");
		solver.argsDone();
		CoordinateSystem cs = m_Document.getCoordinateSystem();
		Point2d dir = p2.substract(p1);
		Point2d u = axis(cs, false);
		Point2d v = axis(cs, true);
		// A negative product means px lies strictly between p1 and p2 on that axis. For x values
		// 0, 10 and 4, the product 4·(-6) is negative, so the dimension is horizontal. x is tested
		// first and wins when both hold.
		if (dot(px.substract(p1), u) * dot(px.substract(p2), u) < 0) dir = u;
		else if (dot(px.substract(p1), v) * dot(px.substract(p2), v) < 0) dir = v;
		lenDim(p1, p2, dir, px, tentative);
	}
}
