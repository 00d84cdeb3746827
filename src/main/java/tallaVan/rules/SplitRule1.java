package tallaVan.rules;

import jApp.Point2d;

import java.util.Arrays;
import java.util.LinkedList;

import tallaVan.RuleArgDetails;
import tallaVan.elements.DraftShape;

/**
	Cuts a picked line, arc or circle at a point (projected onto it). Arguments: pick, point.
	Split keeps both pieces, trim removes the piece that was picked.
*/

public class SplitRule1 extends CutRule
{
	private boolean m_Split;

	public SplitRule1(boolean split)
	{
		m_Split = split;
	}

	public void solve(boolean tentative)
	{
		RuleArgDetails d = new RuleArgDetails();
		DraftShape s = (DraftShape)solver.getArgValue(0xE0D, "shape to cut", d);
		Point2d p = solver.getArgPoint2d("cut point");
		solver.argsDone();
		// Tentative solves make no preview and change nothing.
		if (tentative) return;
		// The cut point is projected onto s through param and pointAt, so a point off the shape
		// still cuts it. d.point tells cut which piece was picked.
		LinkedList<DraftShape> pieces = cut(s, Arrays.asList(pointAt(s, param(s, p))), d.point);
		// Trim drops the piece recorded as picked; a negative m_Picked keeps every piece.
		if (!m_Split && m_Picked >= 0) pieces.remove(m_Picked);
		replace(s, pieces);
		m_Document.markDirty(m_Split ? "Split" : "Trim");
	}
}
