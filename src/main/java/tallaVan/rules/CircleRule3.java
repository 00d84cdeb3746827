package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftArgument;
import tallaVan.elements.CircleShape;

/**
	Circle from P centre and Diameter; guide circle when built with true.
*/

public class CircleRule3 extends DrawRule
{
	public CircleRule3(boolean guide)
	{
		super(guide);
	}

	public void solve(boolean tentative)
	{
		Point2d c = solver.getArgPoint2d();
		DraftArgument d = solver.getArg(ArgTypes.DIAMETER, "");
		solver.argsDone();
		// Half the typed diameter becomes the radius, so 10 gives 5, then wcsLength converts it.
		// The value is read as a Double.
		insert(new CircleShape(getStyle(), c, wcsLength(m_Document, (Double) d.getValue() / 2)), tentative);
	}
}
