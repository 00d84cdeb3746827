package tallaVan.rules;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import java.util.Arrays;
import java.util.LinkedList;

import tallaVan.DraftRule;
import tallaVan.GeoMath;
import tallaVan.elements.LineShape;
import tallaVan.elements.ShapeGroup;

/**
	Re-places the background image chosen in the Background Images dialog: P on the image, P its
	new place, a second P on the image, P its new place (moves, turns and scales the image).
*/

public class RepoBackGroundRule extends DraftRule
{
	public void solve(boolean tentative)
	{
		Point2d p1 = solver.getArgPoint2d("first image point");
		Point2d q1 = solver.getArgPoint2d("its new place");
		Point2d p2 = solver.getArgPoint2d("second image point");
		Point2d q2 = solver.getArgPoint2d("its new place");
		solver.argsDone();
		// The preview only draws the two moves as guide lines; the image changes only on the final
		// solve.
		if (tentative)
		{
			ShapeGroup g = new ShapeGroup(new LinkedList<Point2d>(Arrays.asList(p1, p2)));
			g.add(new LineShape(m_Document.m_GuideLine, p1, q1));
			g.add(new LineShape(m_Document.m_GuideLine, p2, q2));
			m_Preview = g;
			return;
		}
		m_Preview = null;
		// For example, points 2 apart that are moved 4 apart scale the image by 2.
		double s = q1.distance(q2) / p1.distance(p2);
		// Each preConcatenate applies after the step before. The image moves p1 to the origin,
		// rotates, scales, then moves to q1, so p1 lands on q1.
		Transform2d t = TransformFactory.getTranslateInstance(-p1.x, -p1.y);
		t.preConcatenate(TransformFactory.getRotateInstance(GeoMath.angle(q1, q2) - GeoMath.angle(p1, p2)));
		t.preConcatenate(Transform2d.getScaleInstance(s, s));
		t.preConcatenate(TransformFactory.getTranslateInstance(q1));
		m_Document.m_BackgroundImagesDialog.selectedBackGroundImage.transform(t);
		m_Document.markDirty("Reposition Image");
		m_Document.causeRegen();
	}
}
