package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.GeoMath;
import tallaVan.RuleArgDetails;
import tallaVan.elements.ArcShape;
import tallaVan.elements.DraftShape;
import tallaVan.elements.PrimitiveShape;

/**
	Rounds the corner between two picked lines (or two segments of one polyline) with an arc of
	the fillet dialog's radius; of the possible arcs the one whose centre is nearest the middle of
	the two pick points (GeoMath.fillet returns null when there is none).
	FilletRule2_x and 3_x take the other pairs of kinds.
*/

public class FilletRule1 extends CutRule
{
	public void solve(boolean tentative)
	{
		RuleArgDetails d1 = new RuleArgDetails();
		RuleArgDetails d2 = new RuleArgDetails();
		DraftShape s1 = solver.getArgLine(ArgTypes.PICKSHAPE, d1);
		DraftShape s2 = solver.getArgLine(ArgTypes.PICKSHAPE, d2);
		solver.argsDone();
		fillet(s1, d1, s2, d2, tentative);
	}

	/**
		Fillets the two picked shapes, the earlier picked first; trims them as the dialog says.
	*/

	protected void fillet(DraftShape s1, RuleArgDetails d1, DraftShape s2, RuleArgDetails d2, boolean tentative)
	{
		// Swapped so s1 is always the earlier pick. orderNo decides, not argument order, and the
		// arc takes s1's style and layer.
		if (d2.orderNo < d1.orderNo)
		{
			fillet(s2, d2, s1, d1, tentative);
			return;
		}
		double r = m_Document.m_FilletParametersDialog.getFilletRadius();
		// The midpoint of the two picks chooses among the possible fillet arcs.
		Point2d tip = d1.point.add(d2.point).scale(0.5);
		Object c1 = carrier(s1, d1);
		Object c2 = carrier(s2, d2);
		Point2d[] f;
		if (c1 instanceof GeoMath.Line && c2 instanceof GeoMath.Line) f = GeoMath.fillet((GeoMath.Line)c1, (GeoMath.Line)c2, tip, r);
		else if (c1 instanceof GeoMath.Line) f = GeoMath.fillet((GeoMath.Line)c1, (GeoMath.Circle)c2, tip, r);
		else if (c2 instanceof GeoMath.Line) f = swap(GeoMath.fillet((GeoMath.Line)c2, (GeoMath.Circle)c1, tip, r));
		else f = GeoMath.fillet((GeoMath.Circle)c1, (GeoMath.Circle)c2, tip, r);
		// No arc is made when GeoMath gives none, or when it hands back tip itself as the centre.
		if (f == null || f[0] == tip) return;
		// f holds the centre, then the touch point on s1, then the touch point on s2.
		double a1 = GeoMath.angle(f[0], f[1]);
		double sweep = GeoMath.angle(f[0], f[2]) - a1;
		// The sweep is brought into [-π, π] so the arc takes the short way. For a1=0.1 and an end
		// angle of 6.0, the sweep 5.9 becomes about -0.38.
		if (sweep > Math.PI) sweep -= 2 * Math.PI;
		if (sweep < -Math.PI) sweep += 2 * Math.PI;
		// s1 must be a PrimitiveShape for its line style to be read.
		ArcShape arc = new ArcShape(((PrimitiveShape)s1).getLineStyle());
		arc.set(f[0], r, a1, sweep);
		// Trimming happens only on commit; the preview leaves both shapes untouched.
		if (!tentative) trimBoth(s1, d1, f[1], s2, d2, f[2]);
		commit(arc, tentative, s1.getLayer(), "Fillet");
	}

	private static Point2d[] swap(Point2d[] f)
	{
		// Null passes through, so the caller's null check still sees that there is no fillet.
		if (f != null) f = new Point2d[] { f[0], f[2], f[1] };
		return f;
	}
}
