/*
 * Runs the drawing tools as a user would and checks the shapes they leave. Each test builds a
 * fresh document, activates one of the rule solver's actions with use, and feeds it clicks,
 * hovers, typed values and picked shapes. It then reads the drawing's shape list, with the newest
 * shapes mostly at the end and guides at the front. Expected points are in drawing coordinates;
 * typed upward directions come out as smaller drawing y, because the UCS has y up. The assert
 * helpers cast the shape first, so a tool that makes the wrong kind of shape fails with a
 * ClassCastException.
 */
package tallaVan.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static tallaVan.Drafting.*;
import static tallaVan.rules.DimensionRulesTest.add;
import static tallaVan.rules.DimensionRulesTest.line;

import jApp.Point2d;

import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

import tallaVan.ArgTypes;
import tallaVan.DraftDocument;
import tallaVan.elements.ArcShape;
import tallaVan.elements.CircleShape;
import tallaVan.elements.DraftShape;
import tallaVan.elements.EllipseArcShape;
import tallaVan.elements.EllipseShape;
import tallaVan.elements.Layer;
import tallaVan.elements.LineShape;
import tallaVan.elements.Spline;

/**
 * The line, polyline, spline, rectangle, circle, guide circle, arc and ellipse tools, run as the
 * snap, pick and numeric entry commands feed them.
 */
public class DrawRulesTest implements ArgTypes
{
	/**
	 * Each test runs under the rule made by onEventThread.
	 */
	@Rule
	public final TestRule m_OnEventThread = onEventThread();

	/**
	 * Tolerance for angles and radii of arcs, tighter than the 1e-6 used for points.
	 */
	static final double E = 1e-9;

	static void assertPoint(double x, double y, Point2d p)
	{
		// The message names the whole point, so a failure shows both coordinates even when only
		// one is off.
		assertEquals("x of " + p, x, p.x, 1e-6);
		assertEquals("y of " + p, y, p.y, 1e-6);
	}

	static void assertCircle(double x, double y, double r, DraftShape s)
	{
		CircleShape c = (CircleShape) s;
		assertPoint(x, y, c.getCenter());
		assertEquals(r, c.getRadius(), 1e-6);
	}

	static void assertLine(double x1, double y1, double x2, double y2, DraftShape s)
	{
		LineShape l = (LineShape) s;
		assertEquals(2, l.getPointCount());
		assertPoint(x1, y1, l.getPoint(0));
		assertPoint(x2, y2, l.getPoint(1));
	}

	/**
	 * Takes x, y pairs, so the array length must be even; an odd length throws
	 * ArrayIndexOutOfBoundsException on the last pair.
	 */
	static void clicks(DraftDocument d, double... xy)
	{
		for (int i = 0; i < xy.length; i += 2)
			click(d, xy[i], xy[i + 1]);
	}

	@Test
	public void lineToolDrawsATypedLengthAndAngle() throws Exception
	{
		DraftDocument d = newDocument();
		// At world scale 2 the typed length 50 becomes 25 drawing units. The quarter turn points
		// up in the UCS, which is toward smaller drawing y, so the end is 10 - 25 = -15.
		d.getCoordinateSystem().setWorldDim(2);
		use(d, d.m_RuleSolver.m_LineAction);
		click(d, 10, 10);
		type(d, LENGTH, 50);
		type(d, ANGLE, Math.PI / 2);
		assertEquals(1, shapes(d).size());
		// in the UCS: y up, 1:2
		assertLine(10, 10, 10, -15, shapes(d).getFirst());
	}

	@Test
	public void polylineToolJoinsItsClicksInOneShape() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_PolylineAction1);
		// Three clicks grow a single open LineShape instead of drawing three separate lines.
		clicks(d, 0, 0, 100, 0, 100, 50);
		assertEquals(1, shapes(d).size());
		LineShape l = (LineShape) shapes(d).getFirst();
		assertEquals(3, l.getPointCount());
		assertPoint(100, 50, l.getPoint(2));
		assertFalse(l.isClosedPath());
	}

	@Test
	public void splineToolJoinsItsClicksInOneSpline() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_SplineAction1);
		clicks(d, 0, 0, 50, 20, 100, 0);
		assertEquals(1, shapes(d).size());
		Spline s = (Spline) shapes(d).getFirst();
		assertEquals(3, s.getPointCount());
		assertPoint(50, 20, s.getPoint(1));
	}

	@Test
	public void rectangleToolDrawsFromCornersAndFromCornerAndSize() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_RectangleAction);
		// Two opposite corners give the points in order (0,0), (40,0), (40,30), (0,30), so point 2
		// is always the corner opposite the first click.
		clicks(d, 0, 0, 40, 30);
		click(d, 100, 100);
		// From the corner (100,100), a horizontal of 20 and a vertical of 10 give the opposite
		// corner (120,90); the vertical goes up in the UCS, so drawing y falls.
		type(d, HORIZONTAL, 20);
		type(d, VERTICAL, 10);
		assertEquals(2, shapes(d).size());
		LineShape r = (LineShape) shapes(d).getFirst();
		assertTrue(r.isClosedPath());
		assertEquals(4, r.getPointCount());
		assertPoint(40, 0, r.getPoint(1));
		assertPoint(40, 30, r.getPoint(2));
		assertPoint(0, 30, r.getPoint(3));
		assertPoint(120, 90, ((LineShape) shapes(d).getLast()).getPoint(2));
	}

	@Test
	public void circleToolDrawsFromCentreAndTypedDiameter() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_Circle1Action);
		click(d, 5, 5);
		type(d, DIAMETER, 20);
		assertEquals(1, shapes(d).size());
		// The typed diameter 20 gives radius 10. The new circle shares the document's current line
		// style object.
		assertCircle(5, 5, 10, shapes(d).getFirst());
		assertSame(d.getLineStyle(), ((CircleShape) shapes(d).getFirst()).getLineStyle());
	}

	@Test
	public void threePointCircleTool() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.circle2Action);
		// The circle through (0,0), (10,0) and (0,10) has centre (5,5) and radius √50 ≈ 7.07.
		clicks(d, 0, 0, 10, 0, 0, 10);
		assertEquals(1, shapes(d).size());
		assertCircle(5, 5, Math.sqrt(50), shapes(d).getFirst());
	}

	@Test
	public void diameterEndsCircleTool() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_Circle3Action);
		clicks(d, 0, 0, 10, 0);
		assertEquals(1, shapes(d).size());
		assertCircle(5, 0, 5, shapes(d).getFirst());
	}

	/** A guide circle: guide style, on the Guide dialog's layer, ahead of that layer's shapes. */
	@Test
	public void guideCircleToolPutsGuidesFirstOnTheGuideLayer() throws Exception
	{
		DraftDocument d = newDocument();
		// A second layer is named in REFMARKS_CREATE_IN_LAYER, so the guide circle must land there
		// rather than in the default layer.
		Layer guides = new Layer("Guides", d.getShapeSpace());
		d.getShapeSpace().addLayer(guides);
		d.getVariables().get("REFMARKS_CREATE_IN_LAYER").setValue("Guides");
		LineShape l = new LineShape(d.getLineStyle(), new Point2d(0, 0), new Point2d(9, 9));
		// This line already sits on the guide layer, so the last assertion shows that the circle
		// was put ahead of it.
		d.insertNewShape(guides, l, false, false);
		use(d, d.m_RuleSolver.m_CircleGuide1Action);
		click(d, 1, 2);
		type(d, RADIUS, 3);
		assertEquals(2, shapes(d).size());
		CircleShape c = (CircleShape) shapes(d).getFirst();
		assertCircle(1, 2, 3, c);
		assertSame(d.m_GuideLine, c.getLineStyle());
		assertSame(guides, c.getLayer());
		assertSame(l, shapes(d).getLast());
	}

	@Test
	public void threePointGuideCircleTool() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_Circleguide2Action);
		clicks(d, 0, 0, 10, 0, 0, 10);
		assertCircle(5, 5, Math.sqrt(50), shapes(d).getFirst());
		assertSame(d.m_GuideLine, ((CircleShape) shapes(d).getFirst()).getLineStyle());
	}

	@Test
	public void diameterEndsGuideCircleTool() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_CircleGuide3Action);
		clicks(d, 0, 0, 0, 10);
		assertCircle(0, 5, 5, shapes(d).getFirst());
		assertSame(d.m_GuideLine, ((CircleShape) shapes(d).getFirst()).getLineStyle());
	}

	@Test
	public void arcToolDrawsFromCentreStartAndEnd() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_Arc1Action);
		// Centre, start and end: the radius is 10 (distance to the start), the start angle is 0
		// and the arc angle is a quarter turn.
		clicks(d, 0, 0, 10, 0, 0, 10);
		assertEquals(1, shapes(d).size());
		ArcShape a = (ArcShape) shapes(d).getFirst();
		assertPoint(0, 0, a.getCenter());
		assertEquals(10, a.getRadius(), E);
		assertEquals(0, a.getAngle(), E);
		assertEquals(Math.PI / 2, a.getArcAngle(), E);
	}

	@Test
	public void threePointArcToolRunsThroughTheMiddlePoint() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_Arc3Action);
		// The clicks are start, middle and end. Handles 1, 2 and 3 are read back as start, end and
		// middle, so the arc must pass through (0,-10).
		clicks(d, 10, 0, 0, -10, -10, 0);
		ArcShape a = (ArcShape) shapes(d).getFirst();
		assertPoint(0, 0, a.getCenter());
		Point2d[] h = a.getHandles();
		assertPoint(10, 0, h[1]);
		assertPoint(-10, 0, h[2]);
		assertPoint(0, -10, h[3]);
	}

	@Test
	public void ellipseToolDrawsFromCentreAndAxisEnds() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_Ellipse1Action);
		// The centre (5,5) and axis ends (25,5) and (5,15) give semi-axes 20 and 10. The bounds
		// therefore run from (5-20, 5-10) to (5+20, 5+10).
		clicks(d, 5, 5, 25, 5, 5, 15);
		EllipseShape e = (EllipseShape) shapes(d).getFirst();
		Point2d[] h = e.getHandles();
		assertPoint(5, 5, h[0]);
		assertPoint(25, 5, h[1]);
		assertPoint(5, 15, h[2]);
		Rectangle2D b = e.getShape().getBounds2D();
		assertPoint(-15, -5, new Point2d(b.getMinX(), b.getMinY()));
		assertPoint(25, 15, new Point2d(b.getMaxX(), b.getMaxY()));
	}

	/** The start and end handles sit where the drawn arc starts and ends, on either side of A. */
	@Test
	public void ellipseArcToolDrawsFromStartToEnd() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_EllipseArc1Action);
		// Five clicks each time: centre, one axis end, the other axis end, arc start, arc end. The
		// second arc swaps the minor axis and the start to the other side of the major axis.
		clicks(d, 0, 0, 20, 0, 0, 10, 0, 10, -20, 0);
		clicks(d, 0, 0, 20, 0, 0, -10, 0, -10, -20, 0);
		for (int i = 0; i < 2; i++)
		{
			EllipseArcShape e = (EllipseArcShape) shapes(d).get(i);
			Point2d[] h = e.getHandles();
			Path2D path = (Path2D) e.getShape();
			double[] c = new double[6];
			// The first segment of the path holds its start point, so both arcs must begin at the
			// start handle (index 5) whichever side it is on.
			path.getPathIterator(null).currentSegment(c);
			assertPoint(0, i == 0 ? 10 : -10, new Point2d(c[0], c[1]));
			assertPoint(-20, 0, new Point2d(path.getCurrentPoint()));
			assertPoint(c[0], c[1], h[5]);
			assertPoint(-20, 0, h[6]);
		}
	}

	/** Continues from the last vertex (also a typed segment), closes on the first, then starts anew. */
	@Test
	public void polylineContinuesClosesAndStartsANewOne() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_PolylineAction1);
		// After (0,0) and (100,0), a length of 50 at a quarter turn adds (100,-50). Clicking the
		// first vertex (0,0) then closes the path instead of adding a fourth point.
		clicks(d, 0, 0, 100, 0);
		type(d, LENGTH, 50);
		type(d, ANGLE, Math.PI / 2);
		click(d, 0, 0);
		clicks(d, 200, 0, 300, 0);
		// Without this reset, the clicks at 400 and 500 would extend the line that runs from 200
		// to 300.
		d.m_RuleSolver.resetRuleSet();
		clicks(d, 400, 0, 500, 0);
		LinkedList<DraftShape> s = shapes(d);
		assertEquals(3, s.size());
		LineShape first = (LineShape) s.get(0);
		assertTrue(first.isClosedPath());
		assertEquals(3, first.getPointCount());
		assertPoint(100, -50, first.getPoint(2));
		assertLine(200, 0, 300, 0, s.get(1));
		assertLine(400, 0, 500, 0, s.get(2));
	}

	/** Once undo has taken the polyline out of the drawing, the next clicks start a new one. */
	@Test
	public void polylineUndoneAwayStartsAnew() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_PolylineAction1);
		clicks(d, 0, 0, 100, 0);
		// Undo with a null event removes the two-point polyline. The tool must notice the shape is
		// gone rather than add points to it.
		d.getUndoAction().actionPerformed(null);
		assertEquals(0, shapes(d).size());
		clicks(d, 0, 50, 50, 50);
		assertEquals(1, shapes(d).size());
		assertLine(0, 50, 50, 50, shapes(d).getFirst());
	}

	/** Lines set by a picked line or circle: orthogonal, parallel (three ways), tangent, extends-to. */
	@Test
	public void linesFollowPickedShapes() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape base = line(d, 0, 0, 100, 0);
		CircleShape c = add(d, new CircleShape(d.getLineStyle(), new Point2d(200, 0), 50));
		use(d, d.m_RuleSolver.m_LineAction);
		click(d, 30, 40);
		// The foot of the perpendicular from (30,40) onto the base gives (30,0).
		pick(d, ORTHOTO, base, 50, 0);
		click(d, 0, 50);
		type(d, LENGTH, 30);
		// Length 30 and then a parallel pick give (0,50)-(30,50). The second parallel pick,
		// followed by a point, copies the base's full x extent through that point's y.
		pick(d, PARALLEL, base, 50, 0);
		pick(d, PARALLEL, base, 50, 0);
		click(d, 0, 20);
		// A parallel pick at (50,1), followed by a typed 10, offsets the base by 10 toward the
		// picked side, giving y = 10.
		pick(d, PARALLEL, base, 50, 1);
		type(d, LENGTH, 10);
		click(d, 200, -100);
		// From (200,-100) to the circle (centre (200,0), r 50), the distance is 100, so the
		// tangent touches at 60°: (200 + 25√3, -25). That is the side of the pick at x = 250.
		pick(d, TANGENT, c, 250, 0);
		click(d, 50, 50);
		type(d, ANGLE, Math.PI / 2);
		// An upward quarter turn from (50,50) runs toward drawing y 0 and stops on the base,
		// giving (50,0).
		pick(d, EXTENDSTO, base, 60, 0);
		LinkedList<DraftShape> s = shapes(d);
		assertEquals(8, s.size());
		assertLine(30, 40, 30, 0, s.get(2));
		assertLine(0, 50, 30, 50, s.get(3));
		assertLine(0, 20, 100, 20, s.get(4));
		assertLine(0, 10, 100, 10, s.get(5));
		assertLine(200, -100, 200 + 25 * Math.sqrt(3), -25, s.get(6));
		assertLine(50, 50, 50, 0, s.get(7));
	}

	/** Radial, common tangent, tangent-to-arc and parallel-up-to-a-shape lines. */
	@Test
	public void moreLinesFollowPickedShapes() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape base = line(d, 0, 0, 100, 0);
		CircleShape c = add(d, new CircleShape(d.getLineStyle(), new Point2d(200, 0), 50));
		CircleShape c2 = add(d, new CircleShape(d.getLineStyle(), new Point2d(400, 0), 50));
		ArcShape a = add(d, new ArcShape(d.getLineStyle()));
		a.set(new Point2d(0, 200), 50, 0, Math.PI);
		use(d, d.m_RuleSolver.m_LineAction);
		click(d, 200, 100);
		// A pick on the circle after a point gives the radial segment to its near side, so
		// (200,100) goes to (200,50), not on to the centre.
		pick(d, ORTHOTO, c, 200, 50);
		pick(d, TANGENT, c, 200, -50);
		// Two tangent picks on equal circles, both on their lower sides, give the common tangent y
		// = -50 from (200,-50) to (400,-50).
		pick(d, TANGENT, c2, 400, -50);
		click(d, 100, 200);
		// From (100,200), 100 away from the arc's centre (0,200), the tangent point lies 60°
		// round: (25, 200 ± 25√3). The pick at y = 240 selects +.
		pick(d, TANGENT, a, 40, 240);
		click(d, 0, 30);
		// At y = 30 the circle (200,0) r 50 gives (x-200)² = 2500 - 900, so x = 200 ± 40. The pick
		// at x = 150 picks 160.
		pick(d, EXTENDSTO, c, 150, 0);
		pick(d, PARALLEL, base, 50, 0);
		LinkedList<DraftShape> s = shapes(d);
		assertEquals(8, s.size());
		assertLine(200, 100, 200, 50, s.get(4));
		assertLine(200, -50, 400, -50, s.get(5));
		assertLine(100, 200, 25, 200 + 25 * Math.sqrt(3), s.get(6));
		assertLine(0, 30, 160, 30, s.get(7));
	}

	static void assertArc(double sx, double sy, double ex, double ey, double mx, double my, DraftShape s)
	{
		// Handle indices as in ArcShape: 1 is the start, 2 the end, 3 the middle of the arc.
		Point2d[] h = ((ArcShape) s).getHandles();
		assertPoint(sx, sy, h[1]);
		assertPoint(ex, ey, h[2]);
		assertPoint(mx, my, h[3]);
	}

	/** Arcs from a typed arc angle; radius, start and arc angle; a start direction; a radius. */
	@Test
	public void arcToolTakesTypedAnglesAndRadius() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_Arc1Action);
		clicks(d, 0, 0, 10, 0);
		// Centre (0,0) and start (10,0) with a quarter turn give end (0,-10) and middle (h,-h),
		// where h = 10·cos 45° = 5√2. Positive arc angles turn toward smaller drawing y.
		type(d, ARCANGLE, Math.PI / 2);
		click(d, 100, 0);
		// Centre (100,0), radius 10, start direction up and a half turn: start (100,-10), end
		// (100,10), passing through (90,0).
		type(d, RADIUS, 10);
		type(d, ANGLE, Math.PI / 2);
		type(d, ARCANGLE, Math.PI);
		clicks(d, 0, 100, 20, 100);
		// Two endpoints and an upward start direction give the half circle over the chord, with
		// middle (10,90).
		type(d, ANGLE, Math.PI / 2);
		clicks(d, 0, 200, 20, 200);
		// A radius of 10√2 over the 20-long chord puts the centre 10 below the chord at (10,210).
		// The middle is then at 210 - 10√2.
		type(d, RADIUS, 10 * Math.sqrt(2));
		LinkedList<DraftShape> s = shapes(d);
		assertEquals(4, s.size());
		double h = 5 * Math.sqrt(2);
		assertArc(10, 0, 0, -10, h, -h, s.get(0));
		assertArc(100, -10, 100, 10, 90, 0, s.get(1));
		assertArc(0, 100, 20, 100, 10, 90, s.get(2));
		assertArc(0, 200, 20, 200, 10, 210 - 10 * Math.sqrt(2), s.get(3));
	}

	/** Circles of a typed radius touching two picked shapes, as GeoMath.fillet places them. */
	@Test
	public void tangentCirclesTouchBothPickedShapes() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape l1 = line(d, 0, 0, 100, 0);
		LineShape l2 = line(d, 0, 0, 0, 100);
		CircleShape c1 = add(d, new CircleShape(d.getLineStyle(), new Point2d(60, 30), 15));
		CircleShape c2 = add(d, new CircleShape(d.getLineStyle(), new Point2d(0, 200), 10));
		CircleShape c3 = add(d, new CircleShape(d.getLineStyle(), new Point2d(30, 200), 10));
		use(d, d.m_RuleSolver.m_Circle1Action);
		// Shapes 0 to 4 are the given ones, so the three fillet circles are 5, 6 and 7. The first
		// touches both axes: (10,10).
		pick(d, TANGENT, l1, 50, 0);
		pick(d, TANGENT, l2, 0, 50);
		type(d, RADIUS, 10);
		pick(d, TANGENT, l1, 40, 0);
		// On the line at y = 10, and at 15 + 10 = 25 from (60,30): x = 60 - √(625 - 400) = 45.
		pick(d, TANGENT, c1, 50, 20);
		type(d, RADIUS, 10);
		// Centres 30 apart, each at 20 from the new centre: x = 15 and y = 200 + √(400 - 225). The
		// picks above y = 200 select that side.
		pick(d, TANGENT, c2, 5, 208);
		pick(d, TANGENT, c3, 25, 208);
		type(d, RADIUS, 10);
		LinkedList<DraftShape> s = shapes(d);
		assertEquals(8, s.size());
		assertCircle(10, 10, 10, s.get(5));
		assertCircle(45, 10, 10, s.get(6));
		assertCircle(15, 200 + Math.sqrt(175), 10, s.get(7));
	}

	/** Where no tangent exists nothing is drawn: a circle of too small a radius between two circles
	 * far apart, and a crossing tangent of two overlapping circles. */
	@Test
	public void noTangentShapeWhereNoneExists() throws Exception
	{
		DraftDocument d = newDocument();
		CircleShape c1 = add(d, new CircleShape(d.getLineStyle(), new Point2d(0, 0), 10));
		CircleShape c2 = add(d, new CircleShape(d.getLineStyle(), new Point2d(100, 0), 10));
		CircleShape c3 = add(d, new CircleShape(d.getLineStyle(), new Point2d(15, 0), 10));
		use(d, d.m_RuleSolver.m_Circle1Action);
		pick(d, TANGENT, c1, 0, 10);
		pick(d, TANGENT, c2, 100, 10);
		// A circle of radius 5 touching both would need its centre 15 from each, but the centres
		// are 100 apart. Nothing is added.
		type(d, RADIUS, 5);
		assertEquals(3, shapes(d).size());
		use(d, d.m_RuleSolver.m_LineAction);
		pick(d, TANGENT, c1, 0, 10);
		// The circles' centres are 15 apart, less than the radii sum of 20. The crossing tangent
		// asked for by picks on opposite sides does not exist.
		pick(d, TANGENT, c3, 15, -10);
		assertEquals(3, shapes(d).size());
	}

	/** Moving the mouse previews without touching the drawing, also while a polyline goes on. */
	@Test
	public void hoverOnlyPreviews() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_Circle1Action);
		click(d, 0, 0);
		hover(d, 10, 0);
		assertEquals(0, shapes(d).size());
		use(d, d.m_RuleSolver.m_PolylineAction1);
		clicks(d, 0, 0, 100, 0);
		hover(d, 100, 50);
		hover(d, 100, 60);
		// The same LineShape object grows in place; the hovers only preview and add no vertex.
		LineShape l = (LineShape) shapes(d).getFirst();
		assertEquals(2, l.getPointCount());
		click(d, 100, 70);
		assertEquals(3, l.getPointCount());
		assertPoint(100, 70, l.getPoint(2));
	}

	/** The three ways with a parallel line, in their natural order and with the pointer moved before
	 * each pick and value: P, Parallel, Length; P, Parallel, Extends-to; Parallel, P. */
	@Test
	public void parallelLinesTakeTheirArgumentsInTheNaturalOrder() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape base = line(d, 0, 0, 100, 0);
		LineShape limit = line(d, 70, -50, 70, 100);
		use(d, d.m_RuleSolver.m_LineAction);
		click(d, 10, 30);
		// The hovers between steps move the pointer away from where the result goes, so the result
		// must come from the picks and values, not the pointer.
		hover(d, 40, 10);
		pick(d, PARALLEL, base, 50, 0);
		hover(d, 30, 60);
		type(d, LENGTH, 40);
		click(d, 10, 50);
		hover(d, 40, 10);
		pick(d, PARALLEL, base, 50, 0);
		hover(d, 60, 60);
		// A parallel pick and then extends-to on the vertical line at x = 70 give (10,50)-(70,50).
		pick(d, EXTENDSTO, limit, 70, 60);
		hover(d, 40, 10);
		pick(d, PARALLEL, base, 50, 0);
		hover(d, 30, 70);
		// With the parallel pick first, the click sets only the offset. The line keeps the base's
		// x range, 0 to 100, at y = 80.
		click(d, 20, 80);
		LinkedList<DraftShape> s = shapes(d);
		assertEquals(5, s.size());
		assertLine(10, 30, 50, 30, s.get(2));
		assertLine(10, 50, 70, 50, s.get(3));
		assertLine(0, 80, 100, 80, s.get(4));
	}
}
