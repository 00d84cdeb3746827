package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.GeoMath;
import tallaVan.RuleArgDetails;

/**
	Aligns the current grid with a picked line (Pk line): origin at the end nearer the pick,
	rotated along the line.
*/

public class SetGridOriginRule2 extends DraftRule implements ArgTypes
{
	public void solve(boolean tentative)
	{
		RuleArgDetails d = new RuleArgDetails();
		solver.getArgLine(PICKSHAPE, "grid axis", d);
		solver.argsDone();
		if (tentative) return;
		GeoMath.Line l = DrawRule.segment(d);
		// The end nearer the pick becomes the origin, and the angle toward the farther end sets
		// the rotation, so the axis runs along the line.
		Point2d o = GeoMath.selectMin(d.point, l.getP1(), l.getP2());
		m_Document.getGrid().setOrigin(o, GeoMath.angle(o, GeoMath.selectMax(d.point, l.getP1(), l.getP2())));
		m_Document.markDirty("Grid Origin");
		m_Document.causeRegen();
	}
}
