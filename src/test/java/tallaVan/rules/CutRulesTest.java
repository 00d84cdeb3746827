/*
 * Each test builds a fresh drawing, inserts lines, polylines, arcs or circles straight into it,
 * and switches the rule solver to one cut tool. It then feeds that tool picks and clicks in the
 * order a user would give them, and checks which shapes remain and where they end. Fillet and
 * chamfer settings are written as drawing variables before the tool is chosen. End points are
 * compared as rounded strings inside sets, so small floating error and the order in which a shape
 * stores its ends do not matter.
 */
package tallaVan.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tallaVan.Drafting.*;
import static tallaVan.rules.EditRulesTest.*;

import jApp.Point2d;

import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

import tallaVan.DraftDocument;
import tallaVan.elements.ArcShape;
import tallaVan.elements.CircleShape;
import tallaVan.elements.DraftShape;
import tallaVan.elements.LineShape;

/**
 * The split, trim, vertex, join, fillet and chamfer tools run as a user runs them: shapes
 * picked and points clicked, with the fillet dialog's settings; then the drawing checked.
 */
public class CutRulesTest
{
	/**
	 * Wraps every test in the rule that onEventThread builds.
	 */
	@Rule
	public final TestRule m_OnEventThread = onEventThread();

	/**
	 * The xy argument holds x,y pairs, so an odd count reads past the array and throws. Closing
	 * comes after every point is added, and the shape is inserted so the tools can pick it.
	 */
	static LineShape polyline(DraftDocument d, boolean closed, double... xy)
	{
		LineShape l = new LineShape(d.getLineStyle());
		for (int i = 0; i < xy.length; i += 2) l.addPoint(new Point2d(xy[i], xy[i + 1]));
		if (closed) l.closePolyline();
		d.insertNewShape(null, l, false, false);
		return l;
	}

	/**
	 * Centre is always the origin, and angles are in radians, as the calls with Math.PI show.
	 */
	static ArcShape arc(DraftDocument d, double r, double start, double sweep)
	{
		ArcShape a = new ArcShape(d.getLineStyle());
		a.set(new Point2d(0, 0), r, start, sweep);
		d.insertNewShape(null, a, false, false);
		return a;
	}

	/**
	 * Sets the radius, trim, length, angle or mode that the fillet and chamfer tools use.
	 */
	static void set(DraftDocument d, String variable, Object value)
	{
		d.getVariables().get(variable).setValue(value);
	}

	/** The two end points of an arc, rounded, in either order. */
	static HashSet<String> ends(DraftShape arc)
	{
		HashSet<String> ends = new HashSet<String>();
		for (int i = 1; i <= 2; i++) ends.add(p(arc.getHandles()[i]));
		return ends;
	}

	static String p(Point2d p)
	{
		// Rounds each coordinate to six decimals, so 14.9999999 reads as 15.0. Math.round gives a
		// long, so -0.0 prints as "0.0", and whole values print with ".0", as the expected strings
		// show.
		return Math.round(p.x * 1e6) / 1e6 + "," + Math.round(p.y * 1e6) / 1e6;
	}

	static HashSet<String> set(String... items)
	{
		return new HashSet<String>(java.util.Arrays.asList(items));
	}

	@Test
	public void splitToolCutsALineAtAPoint() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape l = line(d, 0, 0, 10, 0);
		// The click at (5, 1) lies one unit off the line, and the expected cut at (5, 0) shows
		// that the point is taken on the line.
		use(d, d.m_RuleSolver.m_SplitAction);
		pick(d, 13, l, 2, 0);
		click(d, 5, 1);
		List<DraftShape> s = shapes(d);
		assertEquals(2, s.size());
		assertLine(0, 0, 5, 0, s.get(0));
		assertLine(5, 0, 10, 0, s.get(1));
	}

	@Test
	public void trimToolRemovesThePickedPieceOfACrossedLine() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape cutter = line(d, 0, 0, 10, 0);
		LineShape l = line(d, 5, -5, 5, 5);
		use(d, d.m_RuleSolver.m_TrimAction);
		// The cutter is picked first. The pick at (5, 3) lies above the crossing at (5, 0), so the
		// upper piece goes and (5, -5)-(5, 0) stays.
		pick(d, 13, cutter, 2, 0);
		pick(d, 13, l, 5, 3);
		List<DraftShape> s = shapes(d);
		assertEquals(2, s.size());
		assertLine(0, 0, 10, 0, s.get(0));
		assertLine(5, -5, 5, 0, s.get(1));
	}

	@Test
	public void splitKeepsEveryPieceAndTrimRemovesOnlyThePickedOne() throws Exception
	{
		// split a circle where a line crosses it: two half arcs
		DraftDocument d = newDocument();
		LineShape cutter = line(d, -20, 0, 20, 0);
		CircleShape c = new CircleShape(d.getLineStyle(), new Point2d(0, 0), 10);
		d.insertNewShape(null, c, false, false);
		use(d, d.m_RuleSolver.m_SplitAction);
		// The line crosses the radius-10 circle at (10, 0) and (-10, 0); split keeps both halves
		// as arcs beside the cutter, giving three shapes.
		pick(d, 13, cutter, 0, 0);
		pick(d, 13, c, 0, 10);
		List<DraftShape> s = shapes(d);
		assertEquals(3, s.size());
		assertTrue(s.contains(cutter));
		assertEquals(set("10.0,0.0", "-10.0,0.0"), ends(s.get(1)));
		assertEquals(set("10.0,0.0", "-10.0,0.0"), ends(s.get(2)));

		// the later pick is cut even when it is the line of a line-arc pair
		d = newDocument();
		// Here the arc is picked first, so the later pick, the line, is the one cut. The line
		// meets the arc once, at the arc's middle handle on x = 0. The piece through the origin
		// goes, leaving the part from that handle out to the line's far end, twice as far from the
		// origin.
		cutter = line(d, 0, -20, 0, 20);
		ArcShape a = arc(d, 10, 0, Math.PI);
		Point2d mid = a.getHandles()[3];
		use(d, d.m_RuleSolver.m_TrimAction);
		pick(d, 13, a, mid.x, mid.y);
		pick(d, 13, cutter, 0, 0);
		assertEquals(2, shapes(d).size());
		assertTrue(shapes(d).contains(a));
		LineShape kept = (LineShape) shapes(d).getFirst();
		assertEquals(set(p(mid), p(mid.scale(2))), set(p(kept.getPoint(0)), p(kept.getPoint(1))));

		// trim the picked piece of a line cut at a point; the other piece stays
		d = newDocument();
		LineShape l = line(d, 0, 0, 10, 0);
		use(d, d.m_RuleSolver.m_TrimAction);
		// The pick at (8, 0) marks the piece beyond the click at (5, 0) as the one removed.
		pick(d, 13, l, 8, 0);
		click(d, 5, 0);
		assertEquals(1, shapes(d).size());
		assertLine(0, 0, 5, 0, shapes(d).getFirst());

		// a polyline is cut on the segment the point lies on, not on a collinear earlier one
		d = newDocument();
		// The segments run (0,0)-(10,0)-(10,5)-(20,5)-(20,0)-(30,0); the point (25, 0) also lies
		// on the extension of the first segment. Cutting on the last segment leaves six points in
		// the first piece, ending at (25, 0).
		l = polyline(d, false, 0, 0, 10, 0, 10, 5, 20, 5, 20, 0, 30, 0);
		use(d, d.m_RuleSolver.m_SplitAction);
		pick(d, 13, l, 27, 0);
		click(d, 25, 0);
		assertEquals(2, shapes(d).size());
		assertEquals(6, ((LineShape) shapes(d).getFirst()).getPointCount());
		assertLine(25, 0, 30, 0, shapes(d).getLast());

		// trim an arc crossed by a line picked first: the picked piece of the arc goes
		d = newDocument();
		cutter = line(d, 0, -20, 0, 20);
		a = arc(d, 10, 0, Math.PI);
		// The midpoint of the chord from an end to the middle handle lies inside the circle,
		// beside the quarter of the arc it marks.
		Point2d onA = a.getHandles()[1].add(a.getHandles()[3]).scale(0.5);
		use(d, d.m_RuleSolver.m_TrimAction);
		pick(d, 13, cutter, 0, 0);
		pick(d, 13, a, onA.x, onA.y);
		assertEquals(2, shapes(d).size());
		assertFalse(shapes(d).contains(a));
		// The old arc's handles still give the expected ends: the remaining arc runs from the
		// crossing at the middle handle to the end at handle 2.
		assertEquals(set(p(a.getHandles()[3]), p(a.getHandles()[2])), ends(shapes(d).getLast()));
	}

	@Test
	public void polySplitToolCutsAPolylineAtTheNearestVertex() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape l = polyline(d, false, 0, 0, 10, 0, 10, 10);
		use(d, d.m_RuleSolver.m_PolySplitAction);
		// (9, 0) lies 1 from the vertex (10, 0) and 9 from (0, 0), so the cut falls at (10, 0).
		pick(d, 13, l, 9, 0);
		List<DraftShape> s = shapes(d);
		assertEquals(2, s.size());
		assertLine(0, 0, 10, 0, s.get(0));
		assertLine(10, 0, 10, 10, s.get(1));
	}

	@Test
	public void polySplitOpensAClosedPolylineAtTheVertex() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape l = polyline(d, true, 0, 0, 10, 0, 10, 10, 0, 10);
		use(d, d.m_RuleSolver.m_PolySplitAction);
		// The nearest vertex is (10, 0). The opened path starts and ends there, so four corners
		// become five points.
		pick(d, 13, l, 9.5, 0.1);
		assertEquals(1, shapes(d).size());
		LineShape open = (LineShape) shapes(d).getFirst();
		assertFalse(open.isClosedPath());
		double[] xy = {10, 0, 10, 10, 0, 10, 0, 0, 10, 0};
		assertEquals(5, open.getPointCount());
		for (int i = 0; i < 5; i++) assertPoint(xy[2 * i], xy[2 * i + 1], open.getPoint(i));
	}

	@Test
	public void polyPlusToolAddsAVertexOnThePickedSegment() throws Exception
	{
		DraftDocument d = newDocument();
		// The pick lies nearest the line from the last point back to the first, which an open
		// polyline does not have.
		LineShape l = polyline(d, false, 0, 0, 10, 0, 10, 10);
		use(d, d.m_RuleSolver.m_PolyPlusAction);
		// (4, 3) is 3 from the first segment, 6 from the second and about 0.71 from the line y = x
		// back to the start. The vertex lands at the foot (4, 0) and becomes point 1.
		pick(d, 13, l, 4, 3);
		assertEquals(4, l.getPointCount());
		assertPoint(4, 0, l.getPoint(1));
	}

	@Test
	public void polyMinusToolRemovesTheNearestVertex() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape l = polyline(d, false, 0, 0, 5, 5, 10, 0);
		use(d, d.m_RuleSolver.m_PolyMinusAction);
		// (5, 4) is 1 from the vertex (5, 5), which goes; the same polyline object now runs
		// straight from (0, 0) to (10, 0).
		pick(d, 13, l, 5, 4);
		assertLine(0, 0, 10, 0, l);
	}

	@Test
	public void joinChainsSelectedLinesIntoOneClosedPolyline() throws Exception
	{
		DraftDocument d = newDocument();
		// The three lines form a triangle whose ends meet pairwise, so the join can chain them
		// into a closed path of three points that replaces them and is selected.
		d.getSelection().add(line(d, 0, 0, 10, 0));
		d.getSelection().add(line(d, 10, 0, 10, 10));
		select(d, line(d, 0, 0, 10, 10));
		d.m_RuleSolver.m_JoinAction.actionPerformed(null);
		assertEquals(1, shapes(d).size());
		LineShape l = (LineShape) shapes(d).getFirst();
		assertTrue(l.isClosedPath());
		assertEquals(3, l.getPointCount());
		assertTrue(d.getSelection().contains(l));
	}

	/** Fillets the corner of (0, 0)-(20, 0) and (20, 0)-(20, 20) with radius 5; returns the drawing. */
	static DraftDocument fillet(boolean trimFirst, boolean trimSecond) throws Exception
	{
		// For these perpendicular lines meeting at (20, 0), radius 5 puts the centre at (15, 5)
		// and the touching points at (15, 0) and (20, 5). These checks hold for every trim
		// setting.
		DraftDocument d = newDocument();
		set(d, "FILLET_RADIUS", 5.0);
		set(d, "FILLET_TRIM_FIRST", trimFirst);
		set(d, "FILLET_TRIM_SECONF", trimSecond);
		LineShape l1 = line(d, 0, 0, 20, 0);
		LineShape l2 = line(d, 20, 0, 20, 20);
		use(d, d.m_RuleSolver.m_RadiusFilletAction);
		pick(d, 13, l1, 10, 0);
		pick(d, 13, l2, 20, 10);
		ArcShape a = (ArcShape) shapes(d).getLast();
		assertPoint(15, 5, a.getCenter());
		assertEquals(5, a.getRadius(), 1e-9);
		assertEquals(set("15.0,0.0", "20.0,5.0"), ends(a));
		return d;
	}

	@Test
	public void filletToolRoundsACornerAndTrimsBothLines() throws Exception
	{
		// The two lines stay first in drawing order, and each trimmed line ends at its touching
		// point.
		List<DraftShape> s = shapes(fillet(true, true));
		assertLine(0, 0, 15, 0, s.get(0));
		assertLine(20, 5, 20, 20, s.get(1));
	}

	@Test
	public void filletTrimsOnlyTheShapesItsSettingsName() throws Exception
	{
		// Each setting trims only its own line; a line not trimmed keeps its corner end at (20,
		// 0).
		List<DraftShape> s = shapes(fillet(true, false));
		assertLine(0, 0, 15, 0, s.get(0));
		assertLine(20, 0, 20, 20, s.get(1));
		s = shapes(fillet(false, true));
		assertLine(0, 0, 20, 0, s.get(0));
		assertLine(20, 5, 20, 20, s.get(1));
		s = shapes(fillet(false, false));
		assertLine(0, 0, 20, 0, s.get(0));
		assertLine(20, 0, 20, 20, s.get(1));

		// two segments of one polyline lose the corner between the touching points
		DraftDocument d = newDocument();
		set(d, "FILLET_RADIUS", 5.0);
		// Both picks hit the same polyline on its two segments, so the result is two lines plus
		// the arc.
		LineShape l = polyline(d, false, 0, 0, 20, 0, 20, 20);
		use(d, d.m_RuleSolver.m_RadiusFilletAction);
		pick(d, 13, l, 10, 0);
		pick(d, 13, l, 20, 10);
		s = shapes(d);
		assertEquals(3, s.size());
		assertLine(0, 0, 15, 0, s.get(0));
		assertLine(20, 5, 20, 20, s.get(1));
		assertEquals(set("15.0,0.0", "20.0,5.0"), ends(s.get(2)));

		// a circle picked before a line: the line is trimmed to the touching point, the circle kept
		d = newDocument();
		set(d, "FILLET_RADIUS", 5.0);
		CircleShape c = new CircleShape(d.getLineStyle(), new Point2d(0, 0), 10);
		d.insertNewShape(null, c, false, false);
		l = line(d, -30, 15, 30, 15);
		use(d, d.m_RuleSolver.m_RadiusFilletAction);
		pick(d, 13, c, 10, 0);
		pick(d, 13, l, 15, 15);
		// The fillet centre lies 5 below y = 15 and 15 from the origin, so its x is the square
		// root of 225 - 100 = 125. The circle's touching point is that centre scaled by 10/15,
		// giving y = 100/15.
		double x = Math.sqrt(125);
		assertLine(x, 15, 30, 15, l);
		assertEquals(10, c.getRadius(), 0);
		assertEquals(set(p(new Point2d(x * 10 / 15, 100.0 / 15)), p(new Point2d(x, 15))), ends(shapes(d).getLast()));
	}

	/** Chamfers the corner of (0, 0)-(20, 0) and (20, 0)-(20, 20) in the mode; returns its ends. */
	static LineShape chamfer(long mode) throws Exception
	{
		// Lengths and angle are set for every mode, so one helper serves all four modes; the
		// chamfer must be the third shape.
		DraftDocument d = newDocument();
		set(d, "CHAMFER_MODE", mode);
		set(d, "CHAMFER_LENGTH", 5.0);
		set(d, "CHAMFER_LENGTH1", 3.0);
		set(d, "CHAMFER_LENGTH2", 4.0);
		set(d, "CHAMFER_ANGLE", Math.PI / 6);
		LineShape l1 = line(d, 0, 0, 20, 0);
		LineShape l2 = line(d, 20, 0, 20, 20);
		use(d, d.m_RuleSolver.m_ChamferAction);
		pick(d, 13, l1, 10, 0);
		pick(d, 13, l2, 20, 10);
		LineShape c = (LineShape) shapes(d).getLast();
		assertEquals(3, shapes(d).size());
		// The bevel's ends must coincide with the trimmed end of the first line and the trimmed
		// start of the second.
		assertPoint(c.getPoint(0).x, c.getPoint(0).y, l1.getPoint(1));
		assertPoint(c.getPoint(1).x, c.getPoint(1).y, l2.getPoint(0));
		return c;
	}

	@Test
	public void chamferToolBevelsACornerInEachMode() throws Exception
	{
		// With a length of 5 and an angle of 30 degrees, t is about 2.887. Mode 0 uses 5 on both
		// lines, modes 1 and 2 use the length on one line and the angle on the other, and mode 3
		// uses lengths 3 and 4.
		double t = 5 * Math.tan(Math.PI / 6);
		assertLine(15, 0, 20, 5, chamfer(0));
		assertLine(15, 0, 20, t, chamfer(1));
		assertLine(20 - t, 0, 20, 5, chamfer(2));
		assertLine(17, 0, 20, 4, chamfer(3));
	}

	@Test
	public void chamferEndsLieOnTheLinesWhenPickedBesideThem() throws Exception
	{
		DraftDocument d = newDocument();
		set(d, "CHAMFER_MODE", 1L);
		set(d, "CHAMFER_LENGTH", 10.0);
		set(d, "CHAMFER_ANGLE", Math.PI / 6);
		LineShape l1 = line(d, 0, 0, 40, 0);
		LineShape l2 = line(d, 40, 0, 40, 40);
		use(d, d.m_RuleSolver.m_ChamferAction);
		// Picks half a unit off each line still put the bevel ends on the lines. Length 10 gives
		// (30, 0), and 30 degrees gives about 5.774 up the second line.
		pick(d, 13, l1, 20, 0.5);
		pick(d, 13, l2, 39.5, 20);
		assertLine(30, 0, 40, 10 * Math.tan(Math.PI / 6), shapes(d).getLast());
		assertLine(0, 0, 30, 0, l1);
	}
}
