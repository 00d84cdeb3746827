package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.GeoMath;
import tallaVan.RuleArgDetails;
import tallaVan.elements.CoordinateSystem;

/**
	Aligns the current coordinate system with a picked line (Pk line): origin at the end nearer
	the pick, x axis toward the other end.
*/

public class OriginRule2 extends DraftRule implements ArgTypes
{
	public void solve(boolean tentative)
	{
		RuleArgDetails d = new RuleArgDetails();
		solver.getArgLine(PICKSHAPE, "x axis", d);
		solver.argsDone();
		if (tentative) return;
		GeoMath.Line l = DrawRule.segment(d);
		// o is the end nearer the pick point and x is the other end.
		Point2d o = GeoMath.selectMin(d.point, l.getP1(), l.getP2());
		Point2d x = GeoMath.selectMax(d.point, l.getP1(), l.getP2());
		CoordinateSystem cs = m_Document.getCoordinateSystem();
		// toUCSa makes the line's world angle relative to the current axes, so adding it to the
		// old rotation aligns the x axis with o to x.
		cs.setRotation(cs.getRotation() + cs.toUCSa(GeoMath.angle(o, x)));
		cs.setOrigin(o);
		m_Document.markDirty("Origin");
		m_Document.causeRegen();
	}
}
