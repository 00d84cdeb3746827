package tallaVan.rules;

import jApp.Point2d;

import java.util.LinkedList;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.elements.DraftShape;

/**
	Cuts the second picked shape at every crossing with the first picked one; here two lines.
	Split keeps all pieces, trim removes the piece that was picked. SplitRule3_2 to 3_6 take the
	other pairs of kinds.
*/

public class SplitRule3_1 extends CutRule
{
	protected boolean m_Split;

	public SplitRule3_1(boolean split)
	{
		m_Split = split;
	}

	public void solve(boolean tentative)
	{
		RuleArgDetails d1 = new RuleArgDetails();
		RuleArgDetails d2 = new RuleArgDetails();
		DraftShape s1 = solver.getArgLine(ArgTypes.PICKSHAPE, d1);
		DraftShape s2 = solver.getArgLine(ArgTypes.PICKSHAPE, d2);
		solver.argsDone();
		cutPair(s1, d1, s2, d2, tentative);
	}

	/**
		Cuts the later picked of the two shapes where the earlier picked one crosses it.
	*/

	protected void cutPair(DraftShape s1, RuleArgDetails d1, DraftShape s2, RuleArgDetails d2, boolean tentative)
	{
		// Swapping puts the later-picked shape in s2, and the swapped call passes this test, so it
		// recurses once at most. Equal order numbers do not swap.
		if (d2.orderNo < d1.orderNo)
		{
			cutPair(s2, d2, s1, d1, tentative);
			return;
		}
		LinkedList<Point2d> points = intersections(s1, s2);
		// No crossing means no change and no undo step. Tentative solves stop here too.
		if (tentative || points.isEmpty()) return;
		LinkedList<DraftShape> pieces = cut(s2, points, d2.point);
		// Trim drops the picked piece of s2 only; a negative m_Picked keeps all pieces.
		if (!m_Split && m_Picked >= 0) pieces.remove(m_Picked);
		replace(s2, pieces);
		m_Document.markDirty(m_Split ? "Split" : "Trim");
	}
}
