/*
 * Reads a picked line and then a picked circle, each with its own pick details, and leaves the
 * choice of which one to cut to the inherited cutPair.
 */
package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.elements.DraftShape;

/**
	As SplitRule3_1, for a line and a circle.
*/

public class SplitRule3_3 extends SplitRule3_1
{
	public SplitRule3_3(boolean split)
	{
		super(split);
	}

	public void solve(boolean tentative)
	{
		RuleArgDetails d1 = new RuleArgDetails();
		RuleArgDetails d2 = new RuleArgDetails();
		DraftShape s1 = solver.getArgLine(ArgTypes.PICKSHAPE, d1);
		DraftShape s2 = solver.getArgCircle(ArgTypes.PICKSHAPE, d2);
		solver.argsDone();
		// The circle is the shape cut unless its orderNo is lower than the line's. In that case
		// cutPair swaps the pair and cuts the line.
		cutPair(s1, d1, s2, d2, tentative);
	}
}
