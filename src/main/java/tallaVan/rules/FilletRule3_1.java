/*
 * Takes two picked arcs and fillets them through FilletRule1.fillet.
 */
package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.elements.DraftShape;

/**
	As FilletRule1, for two arcs.
*/

public class FilletRule3_1 extends FilletRule1
{
	public void solve(boolean tentative)
	{
		RuleArgDetails d1 = new RuleArgDetails();
		RuleArgDetails d2 = new RuleArgDetails();
		DraftShape s1 = solver.getArgArc(ArgTypes.PICKSHAPE, d1);
		DraftShape s2 = solver.getArgArc(ArgTypes.PICKSHAPE, d2);
		solver.argsDone();
		// When no fillet arc exists, fillet returns without trimming or inserting anything.
		fillet(s1, d1, s2, d2, tentative);
	}
}
