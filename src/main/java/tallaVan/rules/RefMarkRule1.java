package tallaVan.rules;

import jApp.Point2d;

import java.util.Arrays;
import java.util.LinkedList;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.dialogs.GuideParametersDialog;
import tallaVan.elements.ReferenceMark;
import tallaVan.elements.ShapeGroup;

/**
	Reference mark at P. Base of the other reference mark rules: marks go on the Guide dialog's
	layer, temporary when that dialog says so.
*/

public class RefMarkRule1 extends DraftRule implements ArgTypes
{
	public void solve(boolean tentative)
	{
		Point2d p = solver.getArgPoint2d("mark");
		solver.argsDone();
		marks(tentative, p);
	}

	/**
		Previews (as one group) or inserts reference marks at pts.
	*/

	protected void marks(boolean tentative, Point2d... pts)
	{
		GuideParametersDialog gd = m_Document.m_GuideParametersDialog;
		// The group is built on every solve but kept only for a preview; a final solve clears
		// m_Preview.
		ShapeGroup preview = new ShapeGroup(new LinkedList<Point2d>(Arrays.asList(pts)));
		for (Point2d p : pts)
		{
			ReferenceMark m = new ReferenceMark(p, gd.getCreateTempRefMarks());
			if (tentative) preview.add(m);
			else m_Document.insertNewShape(gd.getInsertLayer(), m, false, false);
		}
		m_Preview = tentative ? preview : null;
		if (!tentative) m_Document.markDirty("Reference Mark");
	}

	/**
		The n - 1 points dividing a-b into n equal parts.
	*/

	static Point2d[] divide(Point2d a, Point2d b, int n)
	{
		// For example, a = (0, 0), b = (3, 0) and n = 3 give (1, 0) and (2, 0). With n = 1 the
		// array is empty.
		Point2d[] p = new Point2d[n - 1];
		for (int i = 1; i < n; i++)
		{
			p[i - 1] = a.add(b.substract(a).scale((double) i / n));
		}
		return p;
	}
}
