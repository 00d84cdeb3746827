/*
 * Reads two picked circles, each with its own pick details, and passes them to cutPair, which cuts
 * whichever has the higher orderNo at the points where they cross.
 */
package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.elements.DraftShape;

/**
	As SplitRule3_1, for two circles.
*/

public class SplitRule3_6 extends SplitRule3_1
{
	public SplitRule3_6(boolean split)
	{
		super(split);
	}

	public void solve(boolean tentative)
	{
		RuleArgDetails d1 = new RuleArgDetails();
		RuleArgDetails d2 = new RuleArgDetails();
		DraftShape s1 = solver.getArgCircle(ArgTypes.PICKSHAPE, d1);
		DraftShape s2 = solver.getArgCircle(ArgTypes.PICKSHAPE, d2);
		solver.argsDone();
		// If the circles share no crossing points, or tentative is true, cutPair returns before
		// changing anything.
		cutPair(s1, d1, s2, d2, tentative);
	}
}
