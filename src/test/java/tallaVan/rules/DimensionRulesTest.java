/*
 * Each test drives one dimension tool with clicks, shape picks and typed values in a fresh
 * drawing. It checks that the last shape is a group whose text contains the expected value.
 * Lengths are compared through mm, and angles as degrees with one decimal. The shape counts
 * include the shapes that were picked, so three shapes after picking two lines means one dimension
 * was added. Further tests cover the hover preview, the layer that dimension parts take, and the
 * gap that an angle dimension's arc leaves around offset text.
 */
package tallaVan.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static tallaVan.Drafting.*;

import jApp.Point2d;
import jApp.Unit;

import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

import tallaVan.ArgTypes;
import tallaVan.DraftDocument;
import tallaVan.GeoMath;
import tallaVan.elements.ArcShape;
import tallaVan.elements.CircleShape;
import tallaVan.elements.DraftShape;
import tallaVan.elements.Layer;
import tallaVan.elements.LineShape;
import tallaVan.elements.ShapeGroup;
import tallaVan.elements.TextPrimitive;

/**
 * The dimension tools, run as the snap, pick and numeric entry commands feed them: each must
 * insert one dimension group whose text shows the measured value.
 */
public class DimensionRulesTest implements ArgTypes
{
	/**
	 * Wraps every test in the rule that onEventThread builds.
	 */
	@Rule
	public final TestRule m_OnEventThread = onEventThread();

	/**
	 * Returns the same shape it inserted, so a shape can be built and kept in one expression.
	 */
	static <T extends DraftShape> T add(DraftDocument d, T shape)
	{
		d.insertNewShape(null, shape, false, false);
		return shape;
	}

	static LineShape line(DraftDocument d, double x1, double y1, double x2, double y2)
	{
		return add(d, new LineShape(d.getLineStyle(), new Point2d(x1, y1), new Point2d(x2, y2)));
	}

	static ArcShape arc(DraftDocument d, double r, double start, double arc)
	{
		ArcShape a = new ArcShape(d.getLineStyle());
		a.set(new Point2d(0, 0), r, start, arc);
		return add(d, a);
	}

	/** The text of the last shape of the drawing, which must be a dimension group. */
	static String dimText(DraftDocument d) throws Exception
	{
		// Joins the text of every text member in the group's iteration order. Reading the Swing
		// document can throw BadLocationException, hence the throws clause.
		DraftShape last = shapes(d).getLast();
		assertTrue(last + " is no dimension", last instanceof ShapeGroup);
		String s = "";
		for (Iterator<DraftShape> i = ((ShapeGroup) last).iterator(); i.hasNext();)
		{
			DraftShape t = i.next();
			if (t instanceof TextPrimitive)
				s += ((TextPrimitive) t).getStyledDocument().getText(0, ((TextPrimitive) t).getStyledDocument().getLength());
		}
		return s;
	}

	/** A length in drawing units as the dimension shows it: in millimetres, two decimals. */
	static String mm(double length)
	{
		// String.format uses the default locale, so the decimal separator follows it.
		return String.format("%.2f", Unit.MM.convertTo(length));
	}

	/** True when the solver's preview paints something within 200 units of the origin. */
	static boolean paintsPreview(DraftDocument d)
	{
		// A new ARGB image starts with every pixel value 0, so any non-zero pixel means the
		// preview drew something.
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
		d.m_RuleSolver.paint(image.createGraphics(), null);
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++)
				if (image.getRGB(x, y) != 0) return true;
		return false;
	}

	static void assertDim(DraftDocument d, int count, String value) throws Exception
	{
		assertEquals(count, shapes(d).size());
		String text = dimText(d);
		// The value may only be surrounded by non-digits, so extra digits fail the check: "90.0"
		// does not match "90.05" or "190.0".
		assertTrue(text, text.matches("\\D*" + Pattern.quote(value) + "\\D*"));
	}

	@Test
	public void lengthMeasuresBetweenTwoPoints() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_DimensionLengthAction);
		click(d, 0, 0);
		// The points differ by 100 in x and 40 in y. The expected value is the x difference, 100,
		// not the direct distance of about 107.7.
		click(d, 100, 40);
		click(d, 50, -20);
		assertDim(d, 1, mm(100));
	}

	@Test
	public void length2MeasuresBetweenParallelLines() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape a = line(d, 0, 0, 100, 0);
		LineShape b = line(d, 0, 30, 100, 30);
		use(d, d.m_RuleSolver.m_DimensionLength2Action);
		pick(d, PICKSHAPE, a, 50, 0);
		pick(d, PICKSHAPE, b, 50, 30);
		// The lines lie 30 apart; the count of 3 is the two lines plus the dimension.
		click(d, 60, 15);
		assertDim(d, 3, mm(30));
	}

	@Test
	public void coordinateDimensionKeepsItsOriginUntilReset() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_DimensionLength3Action);
		// The first two clicks fix a baseline along x from (0, 0). Each later click measures along
		// it without new baseline clicks, giving 40 and then 70.
		click(d, 0, 0);
		click(d, 100, 0);
		click(d, 40, 25);
		assertDim(d, 1, mm(40));
		click(d, 70, 10);
		assertDim(d, 2, mm(70));
		// Switching tools and back drops the baseline, so the next two clicks set a new one, and
		// (50, 35) measures 35.
		use(d, d.m_RuleSolver.m_DimensionLengthAction);
		use(d, d.m_RuleSolver.m_DimensionLength3Action);
		click(d, 10, 0);
		click(d, 10, 100);
		click(d, 50, 35);
		assertDim(d, 3, mm(35));
	}

	@Test
	public void angleBetweenThreePoints() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_DimensionAngleAction);
		// The clicks give the vertex, then the arms toward (100, 0) and (0, 100); the fourth click
		// places the dimension.
		click(d, 0, 0);
		click(d, 100, 0);
		click(d, 0, 100);
		click(d, 30, 30);
		assertDim(d, 1, "90.0");
	}

	@Test
	public void angleOfTwoLinesFollowsThePlacementSector() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape a = line(d, -100, 0, 100, 0);
		LineShape b = line(d, 0, 0, 100, 100);
		use(d, d.m_RuleSolver.m_DimensionAngleAction);
		pick(d, PICKSHAPE, a, 80, 0);
		pick(d, PICKSHAPE, b, 50, 50);
		// (40, 10) lies between the +x arm and the diagonal, giving 45 degrees.
		click(d, 40, 10);
		assertDim(d, 3, "45.0");
		// Each dimension needs fresh picks. (-10, 40) lies between the diagonal and the -x arm,
		// giving 135 degrees.
		pick(d, PICKSHAPE, a, 80, 0);
		pick(d, PICKSHAPE, b, 50, 50);
		click(d, -10, 40);
		assertDim(d, 4, "135.0");
	}

	@Test
	public void arcDimensionsGiveItsAngleAndItsLength() throws Exception
	{
		DraftDocument d = newDocument();
		ArcShape a = arc(d, 20, 0, Math.PI / 2);
		use(d, d.m_RuleSolver.m_DimensionAngleAction);
		pick(d, PICKSHAPE, a, 20 * Math.sqrt(0.5), 20 * Math.sqrt(0.5));
		click(d, 20, 20);
		assertDim(d, 2, "90.0");
		use(d, d.m_RuleSolver.m_DimensionLength2Action);
		pick(d, PICKSHAPE, a, 20 * Math.sqrt(0.5), 20 * Math.sqrt(0.5));
		click(d, 20, 20);
		// A quarter arc of radius 20 is 20 · π/2 = 10π long.
		assertDim(d, 3, mm(10 * Math.PI));
	}

	@Test
	public void diameter1AcrossTheCentre() throws Exception
	{
		DraftDocument d = newDocument();
		CircleShape c = add(d, new CircleShape(d.getLineStyle(), new Point2d(0, 0), 25));
		use(d, d.m_RuleSolver.m_DimensionDiameterAction1);
		pick(d, PICKSHAPE, c, 25, 0);
		click(d, 10, 10);
		assertDim(d, 2, mm(50));
	}

	@Test
	public void diameter2OutsideTheCircle() throws Exception
	{
		DraftDocument d = newDocument();
		CircleShape c = add(d, new CircleShape(d.getLineStyle(), new Point2d(0, 0), 25));
		use(d, d.m_RuleSolver.m_DimensionDiameterAction2);
		pick(d, PICKSHAPE, c, 25, 0);
		click(d, 0, 50);
		assertDim(d, 2, mm(50));
	}

	@Test
	public void diameterAndRadiusFromADirectionOrFromPoints() throws Exception
	{
		DraftDocument d = newDocument();
		ArcShape a = arc(d, 25, 0, Math.PI);
		use(d, d.m_RuleSolver.m_DimensionDiameterAction2);
		pick(d, PICKSHAPE, a, 0, 25);
		// A typed angle of π/4 gives the direction across the arc, and the click places the
		// dimension.
		type(d, ANGLE, Math.PI / 4);
		click(d, 40, 0);
		assertDim(d, 2, mm(50));
		// Without a pick, the first two clicks span the measured value: (0, 0) and (30, 40) are 50
		// apart.
		click(d, 0, 0);
		click(d, 30, 40);
		click(d, 0, 60);
		assertDim(d, 3, mm(50));
		use(d, d.m_RuleSolver.m_DimensionRadiusAction2);
		click(d, 0, 0);
		click(d, 0, 20);
		click(d, 30, 10);
		assertDim(d, 4, mm(20));
	}

	@Test
	public void radius1AcrossTheCentre() throws Exception
	{
		DraftDocument d = newDocument();
		CircleShape c = add(d, new CircleShape(d.getLineStyle(), new Point2d(0, 0), 25));
		use(d, d.m_RuleSolver.m_DimensionRadiusAction1);
		pick(d, PICKSHAPE, c, 25, 0);
		click(d, 10, 10);
		assertDim(d, 2, mm(25));
	}

	@Test
	public void radius2OfAnArcOutside() throws Exception
	{
		DraftDocument d = newDocument();
		ArcShape a = arc(d, 25, 0, Math.PI);
		use(d, d.m_RuleSolver.m_DimensionRadiusAction2);
		pick(d, PICKSHAPE, a, 0, 25);
		click(d, 50, 10);
		assertDim(d, 2, mm(25));
	}

	@Test
	public void hoverPreviewsWithoutChangingTheDrawing() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_DimensionLengthAction);
		click(d, 0, 0);
		click(d, 100, 0);
		hover(d, 50, 20);
		// Hovering adds no shape but still paints.
		assertEquals(0, shapes(d).size());
		assertTrue(paintsPreview(d));
		click(d, 50, 20);
		assertDim(d, 1, mm(100));
	}

	/** A dimension lies wholly on the current layer; grouping shapes drawn before keeps their layer. */
	@Test
	public void dimensionPartsLieOnTheCurrentLayer() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape line = line(d, 0, 0, 100, 0);
		Layer layer2 = new Layer("LAYER-2", d.getShapeSpace());
		// Dimension parts must take this layer.
		d.m_CurrentLayer.setValue(layer2);
		use(d, d.m_RuleSolver.m_DimensionLengthAction);
		click(d, 0, 0);
		click(d, 100, 0);
		click(d, 50, 20);
		for (Iterator<DraftShape> i = ((ShapeGroup) shapes(d).getLast()).iterator(); i.hasNext();)
			assertSame(layer2, i.next().getLayer());
		// The selection is changed and its event fired before grouping. The older line must keep
		// LAYER-1, not move to the current layer.
		d.getSelection().add(line);
		d.getSelection().fireSelectionChangedEvent();
		d.m_RuleSolver.m_GroupItemsAction.actionPerformed(null);
		assertSame(d.getShapeSpace().getLayer("LAYER-1"), line.getLayer());
	}

	/** With a text offset the arc of an angle dimension leaves its gap where the text is, so no part
	 * of the arc runs through the text; whichever way the angle opens. */
	@Test
	public void angleDimensionArcMissesItsOffsetText() throws Exception
	{
		DraftDocument d = newDocument();
		// 1.5 mm is converted to drawing units.
		d.getVariables().get("DIM_TEXT_OFFSET").setValue(Unit.MM.convertFrom(1.5));
		use(d, d.m_RuleSolver.m_DimensionAngleAction);
		// side is 1 and then -1, so the angle opens upward and then downward; each pass clicks all
		// four points again.
		for (int side = 1; side >= -1; side -= 2)
		{
			click(d, 0, 0);
			click(d, 100, 0);
			click(d, 0, 100 * side);
			click(d, 30 * Math.sqrt(0.5), 30 * side * Math.sqrt(0.5));
			ShapeGroup dim = (ShapeGroup) shapes(d).getLast();
			Path2D.Double box = new Path2D.Double();
			for (DraftShape t : dim)
			{
				if (!(t instanceof TextPrimitive)) continue;
				Point2d[] h = t.getHandles();
				// Handles 1 to 4 of each text are taken as its corners, and each text adds one
				// closed outline to the box.
				box.moveTo(h[1].x, h[1].y);
				for (int k = 2; k <= 4; k++)
					box.lineTo(h[k].x, h[k].y);
				box.closePath();
			}
			for (DraftShape s : dim)
			{
				if (!(s instanceof ArcShape)) continue;
				ArcShape arc = (ArcShape) s;
				// Samples 101 points from the arc's start angle through its sweep; none may fall
				// inside any text outline.
				for (int k = 0; k <= 100; k++)
				{
					Point2d p = arc.getCenter().add(GeoMath.vector(arc.getAngle() + arc.getArcAngle() * k / 100, arc.getRadius()));
					assertFalse(p + " of the arc lies in the text", box.contains(p.x, p.y));
				}
			}
		}
		assertEquals(2, shapes(d).size());
	}
}
