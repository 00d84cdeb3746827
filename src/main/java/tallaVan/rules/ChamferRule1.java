package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.GeoMath;
import tallaVan.RuleArgDetails;
import tallaVan.dialogs.FilletParametersDialog;
import tallaVan.elements.LineShape;

/**
	Bevels the corner between two picked lines with a straight line, cut back from the corner
	toward each pick by the fillet dialog's chamfer mode: 0 length on both, 1 length on the first
	and angle against the first, 2 length on the second and angle against the second, 3 length 1
	and length 2.
*/

public class ChamferRule1 extends CutRule
{
	public void solve(boolean tentative)
	{
		RuleArgDetails d1 = new RuleArgDetails();
		RuleArgDetails d2 = new RuleArgDetails();
		LineShape s1 = solver.getArgLine(ArgTypes.PICKSHAPE, d1);
		LineShape s2 = solver.getArgLine(ArgTypes.PICKSHAPE, d2);
		solver.argsDone();
		// The picks are put in orderNo order, so "first" and "second" in the chamfer modes follow
		// it rather than the read order.
		if (d2.orderNo < d1.orderNo)
		{
			LineShape s = s1;
			s1 = s2;
			s2 = s;
			RuleArgDetails d = d1;
			d1 = d2;
			d2 = d;
		}
		GeoMath.Line l1 = s1.getSegment(d1.segment);
		GeoMath.Line l2 = s2.getSegment(d2.segment);
		Point2d[] x = GeoMath.intersect(l1, l2);
		// Parallel lines have no corner, so nothing is changed.
		if (x == null) return;
		Point2d p1 = DrawRule.foot(d1.point, l1);
		Point2d p2 = DrawRule.foot(d2.point, l2);
		FilletParametersDialog fp = m_Document.m_FilletParametersDialog;
		double len = fp.getChamferLength();
		double a = fp.getChamferAngle();
		// By the law of sines in the triangle x, t1, t2 with corner angle θ: e2 = e1·sin a / sin(θ
		// + a). For example, θ = 90° and a = 45° give ratio 1.
		double ratio = Math.sin(a) / Math.sin(GeoMath.angle(x[0], p1, p2) + a);
		double e1 = len, e2 = len;
		switch (fp.getChamferMode())
		{
			case 1: e2 = len * ratio; break;
			case 2: e1 = len * ratio; break;
			case 3: e1 = fp.getChamferLength1(); e2 = fp.getChamferLength2(); break;
			default: break;
		}
		Point2d t1 = x[0].add(GeoMath.vector(x[0], p1, e1));
		Point2d t2 = x[0].add(GeoMath.vector(x[0], p2, e2));
		// Shapes are trimmed only on the final solve; a preview leaves them untouched.
		if (!tentative) trimBoth(s1, d1, t1, s2, d2, t2);
		commit(new LineShape(s1.getLineStyle(), t1, t2), tentative, s1.getLayer(), "Chamfer");
	}
}
