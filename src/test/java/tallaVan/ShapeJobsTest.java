/*
 * JUnit tests that build real draft documents, drive the tool actions with world-coordinate
 * clicks, and then check each shape's geometry, handles, snapping, grouping, painting and
 * serialization. The static helpers do the shared steps: snap turns a world point into a view
 * mouse event for a snap command, line, arc3 and spline click shapes into being with a tool, and
 * paint renders the document into a 200×200 transparent image that painted probes for any opaque
 * pixel. Tests that open the text editor start a second thread. It waits for the editor to show
 * and then fills and closes it on the Swing thread, so the test's own click or double-click can
 * complete.
 */
package tallaVan;

import static org.junit.Assert.*;
import static tallaVan.Drafting.*;

import jApp.DocumentView;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

import tallaVan.elements.*;

/**
 * The jobs of the shapes: arcs, groups, hatches, text, reference marks, background images, the
 * intersection snap, line style listeners and serialization, run through a real document.
 */
public class ShapeJobsTest
{
	/**
	 * JUnit applies this rule, built by the statically imported onEventThread, around every test
	 * method in the class.
	 */
	@Rule
	public final TestRule m_OnEventThread = onEventThread();

	/**
	 * Tolerance for angles and lengths; point comparisons in assertNear use the looser 1e-3.
	 */
	static final double E = 1e-6;

	/** The point the given snap command makes of a mouse at world (x, y) in the document's view. */
	static Point2d snap(DraftDocument d, Object command, double x, double y)
	{
		// Uses the first view of the active window, so the document must already have a window
		// with a view.
		DocumentView view = d.getActiveWindow().getViews().getFirst();
		// Refreshes the view transform so the world-to-view mapping below matches the view as it
		// now stands.
		view.updateViewTransform();
		// The world point is rounded to an integer pixel, and snapIt receives viewToWorld of that
		// pixel, so its input differs slightly from (x, y).
		java.awt.Point p = view.worldToView(new Point2d(x, y));
		// A plain mouse move with no modifiers and no clicks, located at the same pixel.
		MouseEvent e = new MouseEvent(view, MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false);
		return ((DraftCommand) command).snapIt(view.viewToWorld(p), e);
	}

	/**
	 * Compares the two coordinates separately to within 1e-3.
	 */
	static void assertNear(Point2d expected, Point2d actual)
	{
		assertEquals(expected.x, actual.x, 1e-3);
		assertEquals(expected.y, actual.y, 1e-3);
	}

	/**
	 * xy holds x, y pairs clicked in order with the line tool, for example (0, 0) then (10, 0) for
	 * one segment; an odd length throws at xy[i + 1]. The result is whatever shape the document
	 * holds last.
	 */
	static DraftShape line(DraftDocument d, double... xy)
	{
		use(d, d.m_RuleSolver.m_LineAction);
		for (int i = 0; i < xy.length; i += 2) click(d, xy[i], xy[i + 1]);
		return shapes(d).getLast();
	}

	/**
	 * Same as line but with the three-point arc tool; the cast fails if the last shape is not an
	 * ArcShape.
	 */
	static ArcShape arc3(DraftDocument d, double... xy)
	{
		use(d, d.m_RuleSolver.m_Arc3Action);
		for (int i = 0; i < xy.length; i += 2) click(d, xy[i], xy[i + 1]);
		return (ArcShape) shapes(d).getLast();
	}

	static BufferedImage paint(DraftDocument d)
	{
		// The Graphics2D keeps its identity transform, so world (x, y) lands on pixel (x, y); the
		// probes below rely on this.
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		// false selects screen painting; the layer colour test passes true for paper.
		d.paintShapes(g, false, null);
		g.dispose();
		return img;
	}

	/**
	 * Scans the inclusive rectangle x0..x1 by y0..y1 and reports true at the first pixel whose
	 * alpha byte (the top 8 bits, shifted down by 24) is non-zero.
	 */
	static boolean painted(BufferedImage img, int x0, int y0, int x1, int y1)
	{
		for (int y = y0; y <= y1; y++)
			for (int x = x0; x <= x1; x++)
				if ((img.getRGB(x, y) >>> 24) != 0) return true;
		return false;
	}

	////////////////////////// one test per job //////////////////////////

	@Test
	public void arcIsPickedSnappedDraggedAndTransformed() throws Exception
	{
		DraftDocument d = newDocument();
		// Start (100, 0), through (0, 100), end (-100, 0): the upper half of the radius-100 circle
		// about the origin, so the sweep is π.
		ArcShape arc = arc3(d, 100, 0, 0, 100, -100, 0);
		assertEquals(Math.PI, arc.getArcAngle(), E);
		// picking: a point on the arc snaps to its nearer end, one on the rest of its circle misses it
		assertNear(new Point2d(-100, 0), snap(d, d.m_RuleSolver.m_SnapEndCommand, -99, 14));
		// (0, -100) is on the circle but below the arc, so no end is taken and the snap returns
		// its pixel-rounded input, which is why the expected value goes through the same view
		// round trip.
		Point2d missed = snap(d, d.m_RuleSolver.m_SnapEndCommand, 0, -100);
		DocumentView view = d.getActiveWindow().getViews().getFirst();
		assertNear(view.viewToWorld(view.worldToView(new Point2d(0, -100))), missed);
		// (71, 71) lies near 45° on the circle, and the centre snap returns the origin.
		assertNear(new Point2d(0, 0), snap(d, d.m_RuleSolver.m_SnapCenterCommand, 71, 71));
		// dragging the end handle on along the circle lengthens the arc
		drag(arc, 2, new Point2d(0, -100));
		assertEquals(1.5 * Math.PI, arc.getArcAngle(), E);
		// move, turn a quarter and double
		Transform2d t = TransformFactory.getTranslateInstance(10, 0);
		t.preConcatenate(Transform2d.getScaleInstance(2, 2));
		t.preConcatenate(TransformFactory.getRotateInstance(Math.PI / 2));
		arc.transform(t, false);
		assertNear(new Point2d(0, 20), arc.getCenter());
		assertEquals(200, arc.getRadius(), E);
		assertNear(new Point2d(0, 220), arc.getHandles()[1]);
		assertNear(new Point2d(200, 20), arc.getHandles()[2]);
	}

	@Test
	public void groupAndUngroupThroughTheActions() throws Exception
	{
		DraftDocument d = newDocument();
		DraftShape a = line(d, 0, 0, 10, 0);
		DraftShape b = line(d, 20, 5, 30, 30);
		d.getSelection().add(a);
		d.getSelection().add(b);
		// The group action works on the current selection; the event argument is not needed here.
		d.m_RuleSolver.m_GroupItemsAction.actionPerformed(null);
		assertEquals(1, shapes(d).size());
		ShapeGroup g = (ShapeGroup) shapes(d).getFirst();
		assertTrue(g.contains(a) && g.contains(b));
		// Bounds of both lines, (0, 0) to (30, 30), checked to within 1 unit.
		Rectangle2d r = g.getExtents(new Transform2d());
		assertEquals(0, r.x1, 1);
		assertEquals(30, r.x2, 1);
		assertEquals(30, r.y2, 1);
		d.getUndoAction().actionPerformed(null);
		assertEquals(2, shapes(d).size());
		d.getRedoAction().actionPerformed(null);
		// Redo restores the very same group object, not a new one.
		assertSame(g, shapes(d).getFirst());
		g.transform(TransformFactory.getTranslateInstance(100, 0), false);
		// Moving the group moves its member b from (30, 30) to (130, 30), so the group holds the
		// drawn shapes themselves.
		assertNear(new Point2d(130, 30), ((LineShape) b).getPoint(1));
		d.getSelection().clear();
		d.getSelection().add(g);
		// Ungrouping a top-level group puts both lines back at the top level.
		d.m_RuleSolver.m_UngroupItemsAction.actionPerformed(null);
		assertEquals(2, shapes(d).size());
		assertTrue(shapes(d).contains(a) && shapes(d).contains(b));
		d.getShapeSpace().getRootGroup().fixThem();
	}

	@Test
	public void hatchFillsTheAreaTheSelectedLinesEnclose() throws Exception
	{
		DraftDocument d = newDocument();
		// drawn in no order and with mixed directions
		DraftShape[] sides = {line(d, 0, 0, 10, 0), line(d, 0, 10, 10, 10), line(d, 10, 0, 10, 10), line(d, 0, 0, 0, 10)};
		for (DraftShape s : sides) d.getSelection().add(s);
		d.m_RuleSolver.m_HatchAction.actionPerformed(null);
		HatchedArea ha = null;
		// Takes the last HatchedArea among the shapes, whatever else the action leaves in the
		// document.
		for (DraftShape s : shapes(d)) if (s instanceof HatchedArea) ha = (HatchedArea) s;
		assertNotNull(ha);
		// (5, 5) is inside the square and (15, 5) is outside it.
		assertTrue(ha.getShape().contains(5, 5));
		assertFalse(ha.getShape().contains(15, 5));
		assertEquals(0, ha.getShape().getBounds2D().getMinX(), E);
		assertEquals(10, ha.getShape().getBounds2D().getMaxY(), E);
	}

	@Test
	public void textIsEnteredInTheEditorAndDrawn() throws Exception
	{
		final DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.textAction);
		// Polls every 50 ms until the editor shows, then edits and closes it inside invokeAndWait
		// on the Swing thread.
		new Thread() {
			public void run()
			{
				try
				{
					while (!d.m_TextEditor.isVisible()) Thread.sleep(50);
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run()
						{
							try
							{
								SimpleAttributeSet a = new SimpleAttributeSet();
								// A 40-point run, tall enough for the pixel probes below to find
								// its glyphs between y = 70 and y = 99.
								StyleConstants.setFontSize(a, 40);
								d.m_TextEditor.getTextPrimitive().getStyledDocument().insertString(0, "Hello", a);
							}
							catch (Exception e) {throw new RuntimeException(e);}
							// Return value 0 is set before closing, and the click below then
							// leaves the text as the last shape.
							d.m_TextEditor.setReturnValue(0);
							d.m_TextEditor.closeDialog();
						}
					});
				}
				catch (Exception e) {e.printStackTrace();}
			}
		}.start();
		// Placing the text opens the editor; the test reads the shape right after this click
		// returns.
		click(d, 20, 100);
		TextPrimitive t = (TextPrimitive) shapes(d).getLast();
		assertEquals("Hello", t.getStyledDocument().getText(0, t.getStyledDocument().getLength()));
		assertNear(new Point2d(20, 100), t.getPosition());
		// anchored at the first baseline: the glyphs stand above y = 100 and run right from x = 20
		assertTrue(t.getWidth() > 40);
		BufferedImage img = paint(d);
		assertTrue(painted(img, 20, 70, 120, 99));
		assertFalse(painted(img, 0, 0, 199, 60));
		assertFalse(painted(img, 0, 110, 199, 199));
	}

	@Test
	public void referenceMarkIsPlacedDrawnAndSnappedTo() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_RefmarkAction);
		click(d, 50, 60);
		ReferenceMark m = (ReferenceMark) shapes(d).getLast();
		// A reference mark carries no line style.
		assertNull(m.getLineStyle());
		assertNear(new Point2d(50, 60), m.getPoint());
		BufferedImage img = paint(d);
		// Row 60 from x = 47 to 53, within 3 pixels either side of the mark, must be drawn.
		assertTrue(painted(img, 47, 60, 53, 60));
		assertFalse(painted(img, 0, 0, 40, 40));
		// An end snap near the mark returns the mark's own point.
		assertNear(new Point2d(50, 60), snap(d, d.m_RuleSolver.m_SnapEndCommand, 51, 61));
		d.getShapeSpace().getRootGroup().fixThem();
	}

	@Test
	public void backgroundImageIsDrawnFromBesideTheDocument() throws Exception
	{
		// The image is written next to this file under the relative name the BackGroundImage uses.
		File file = tempFile("plan.jdwg");
		BufferedImage red = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		// An opaque red 20 by 10 image, shifted below so its corner sits at (100, 100).
		for (int x = 0; x < 20; x++) for (int y = 0; y < 10; y++) red.setRGB(x, y, 0xff0000);
		ImageIO.write(red, "png", new File(file.getParentFile(), "red.png"));
		DraftDocument d0 = newDocument();
		BackGroundImage image = new BackGroundImage("red.png");
		image.transform(TransformFactory.getTranslateInstance(100, 100));
		((LinkedList) d0.m_BackgroundImagesDialog.backGroundImages.getValue()).add(image);
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		// getDeclaredMethod finds writeToStream on jApp.Document whatever its access, and
		// setAccessible lets the test call it.
		java.lang.reflect.Method write = jApp.Document.class.getDeclaredMethod("writeToStream", java.io.FileOutputStream.class);
		write.setAccessible(true);
		write.invoke(d0, out);
		out.close();
		// Reopening through the application loads the image again from the saved name.
		DraftDocument d = (DraftDocument) Drafting.s_Application.openOldDocument(file.getPath(), false);
		BufferedImage img = paint(d);
		// (110, 105) lies inside the shifted image and paints opaque red; (90, 105) lies left of
		// it and stays transparent.
		assertEquals(0xffff0000, img.getRGB(110, 105));
		assertEquals(0, img.getRGB(90, 105));
		((BackGroundImage) ((LinkedList) d.m_BackgroundImagesDialog.backGroundImages.getValue()).getFirst()).setVisible(false);
		assertEquals(0, paint(d).getRGB(110, 105));
	}

	@Test
	public void intersectionSnapFindsWhereShapesCross() throws Exception
	{
		DraftDocument d = newDocument();
		line(d, -100, 0, 100, 0);
		line(d, 30, -100, 30, 100);
		// The horizontal line y = 0 and the vertical line x = 30 cross at (30, 0), the crossing
		// nearest the click at (31, 1).
		assertNear(new Point2d(30, 0), snap(d, d.m_RuleSolver.m_SnapIntersectionCommand, 31, 1));
	}

	@Test
	public void penButtonFollowsItsLineStyle() throws Exception
	{
		DraftDocument d = newDocument();
		LineStyle style = (LineStyle) d.m_LineStyle1.getValue();
		AbstractButton button = null;
		// the buttons take up their styles once the window is shown
		for (int i = 0; i < 100 && button == null; i++, settle()) button = findButton(d.getActiveWindow(), style.getName());
		assertNotNull(button);
		// Name, width 2, the same dashes and red. The asserts follow with no settle, so the button
		// must be updated within this call.
		style.resetStyle("Bold pen", 2, style.getDashes(), Color.red);
		assertEquals("Bold pen", button.getToolTipText());
		assertEquals(Color.red, button.getBackground());
	}

	/**
	 * Depth-first search of the component tree for the first AbstractButton whose tooltip equals
	 * tip. tip must not be null. Buttons are Containers too, so non-matching ones are searched
	 * into as well.
	 */
	static AbstractButton findButton(Container c, String tip)
	{
		for (Component x : c.getComponents())
		{
			if (x instanceof AbstractButton && tip.equals(((AbstractButton) x).getToolTipText())) return (AbstractButton) x;
			if (x instanceof Container)
			{
				AbstractButton b = findButton((Container) x, tip);
				if (b != null) return b;
			}
		}
		return null;
	}

	@Test
	public void shapesSurviveSerialization() throws Exception
	{
		DraftDocument d = newDocument();
		ArcShape arc = arc3(d, 100, 0, 0, 100, -100, 0);
		arc.setArrow1(new ArrowedShape.Arrow(10, 4));
		arc.setArrow2(new ArrowedShape.Dash(10, 1));
		TextPrimitive t = new TextPrimitive(new Point2d(5, 5));
		t.insertString("Hi", "SansSerif", 12);
		ShapeGroup g = new ShapeGroup(new Point2d(1, 2));
		g.add(new ReferenceMark(new Point2d(3, 4), true));
		g.add(t);
		// Written in one stream so the three objects are copied together, with references shared
		// inside the copy.
		Object[] copies = (Object[]) copy(new Object[] {arc, g, new BackGroundImage("x.png")});
		// the copy draws its arc and arrows as the original does
		assertArrayEquals(pixels(arc), pixels((ArcShape) copies[0]));
		ShapeGroup g2 = (ShapeGroup) copies[1];
		// The copied group is painted once before its text's width is compared with the
		// original's.
		g2.paint(new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB).createGraphics());
		TextPrimitive t2 = null;
		for (DraftShape s : g2) if (s instanceof TextPrimitive) t2 = (TextPrimitive) s;
		assertEquals(t.getWidth(), t2.getWidth(), E);
	}

	static int[] pixels(DraftShape s)
	{
		// With the origin moved to (120, 20), a radius-100 upper half arc spanning x -100..100 and
		// y 0..100 lands in pixels 20..220 by 20..120, leaving room for arrowheads.
		BufferedImage img = new BufferedImage(240, 140, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.translate(120, 20);
		s.paint(g);
		// All pixels row by row, so two shapes draw alike exactly when the arrays are equal.
		return img.getRGB(0, 0, 240, 140, null, 0, 240);
	}

	static Object copy(Object o) throws Exception
	{
		// Java serialization round trip through memory; closing the stream flushes it before the
		// bytes are read back.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	////////////////////////// the branches the jobs rest on //////////////////////////

	static ArcShape arc(double start, double sweep)
	{
		// An arc about the origin with radius 100, given its start and signed sweep in degrees; a
		// negative sweep runs clockwise.
		ArcShape a = new ArcShape(new LineStyle(""));
		a.set(new Point2d(0, 0), 100, Math.toRadians(start), Math.toRadians(sweep));
		return a;
	}

	static Point2d at(double degrees)
	{
		// The point at that angle on the radius-100 circle about the origin, the circle every
		// arc(...) lies on.
		return GeoMath.vector(Math.toRadians(degrees), 100);
	}

	static void drag(DraftShape s, int handle, Point2d to)
	{
		// Replaces one handle and passes the new array together with the index of the moved
		// handle. The tests use index 1 for the start, 2 for the end and 3 for the midpoint.
		Point2d[] h = s.getHandles();
		h[handle] = to;
		s.setHandles(h, handle);
	}

	@Test
	public void arcHandlesWrapAroundZeroAndKeepTheDirection()
	{
		// Runs from -10° to 10°. Moving the end to 30° gives 40°. Moving the start to 340°, which
		// is -20°, gives 50° rather than a sweep the long way round, and the end stays at 30°.
		ArcShape a = arc(-10, 20);
		drag(a, 2, at(30));
		assertEquals(40, Math.toDegrees(a.getArcAngle()), E);
		drag(a, 1, at(340));
		assertEquals(50, Math.toDegrees(a.getArcAngle()), E);
		assertNear(at(30), a.getHandles()[2]);
		// Clockwise from 10° to -10°. The end moved to -30° gives -40°. The start moved to 350°,
		// which is -10°, gives -20° with its midpoint at -20°.
		ArcShape cw = arc(10, -20);
		drag(cw, 2, at(-30));
		assertEquals(-40, Math.toDegrees(cw.getArcAngle()), E);
		drag(cw, 1, at(350));
		assertEquals(-20, Math.toDegrees(cw.getArcAngle()), E);
		assertNear(at(-20), cw.getHandles()[3]);
	}

	@Test
	public void mirroringReversesTheArcAndArrowsFollowItsEnds()
	{
		ArcShape a = arc(0, 90);
		// Mirroring in x sends start 0° to 180°, keeps end 90°, and moves midpoint 45° to 135°.
		// The sweep becomes -90°, clockwise from 180° to 90°.
		a.transform(Transform2d.getScaleInstance(-1, 1), false);
		assertNear(at(180), a.getHandles()[1]);
		assertNear(at(90), a.getHandles()[2]);
		assertNear(at(135), a.getHandles()[3]);
		assertEquals(-90, Math.toDegrees(a.getArcAngle()), E);
		CoordinateSystem cs = new CoordinateSystem();
		// The snap takes and returns points in the coordinate system's UCS; near 100° it returns
		// the end at 90°.
		assertNear(cs.toUCS(at(90)), a.snapToPoint(tallaVan.commands.SnapMode.SNAP_TO_END, cs.toUCS(at(100)), cs, false));
		a.setArrow2(new ArrowedShape.Arrow(10, 10));
		// the arrow at the end points back along the arc and counts in the bounds
		Rectangle2d r = a.getExtents(new Transform2d());
		// The arc's top is y = 100, so y2 > 104 can only come from the arrowhead. x2 < 2 shows
		// that nothing reaches right of the end at x = 0.
		assertTrue(r.y2 > 104 && r.x2 < 2);
		BufferedImage img = new BufferedImage(30, 30, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		// Shifts the image so the end point (0, 100) lands on pixel (15, 15).
		g.translate(-(at(90).x - 15), -(at(90).y - 15));
		a.paint(g);
		// Pixels 3 to 9 left of the end and 2 to 4 below it, where the head of an arrow pointing
		// back along the arc lies.
		assertTrue(painted(img, 6, 17, 12, 19));
	}

	@Test
	public void groupsKeepReferenceMarksAndUngroupIntoTheirContainer() throws Exception
	{
		DraftDocument d = newDocument();
		DraftShape a = line(d, 0, 0, 10, 0);
		use(d, d.m_RuleSolver.m_RefmarkAction);
		click(d, 5, 5);
		DraftShape mark = shapes(d).getLast();
		d.getSelection().add(a);
		d.getSelection().add(mark);
		d.m_RuleSolver.m_GroupItemsAction.actionPerformed(null);
		ShapeGroup inner = (ShapeGroup) shapes(d).getFirst();
		// The group's handle 1 sits on its reference mark at (5, 5).
		assertNear(new Point2d(5, 5), inner.getHandles()[1]);
		// Dragging that handle by (10, 0) moves the whole group, so the line's end goes from (10,
		// 0) to (20, 0).
		drag(inner, 1, new Point2d(15, 5));
		assertNear(new Point2d(20, 0), ((LineShape) a).getPoint(1));
		CoordinateSystem cs = d.getCoordinateSystem();
		assertNear(cs.toUCS(new Point2d(15, 5)), inner.snapToPoint(tallaVan.commands.SnapMode.SNAP_TO_END, cs.toUCS(new Point2d(14, 6)), cs, false));
		DraftShape b = line(d, 50, 50, 60, 60);
		d.getSelection().clear();
		d.getSelection().add(inner);
		d.getSelection().add(b);
		d.m_RuleSolver.m_GroupItemsAction.actionPerformed(null);
		ShapeGroup outer = (ShapeGroup) shapes(d).getFirst();
		// The outer group's left edge is the moved inner group's, x = 10, checked to within 1.
		assertEquals(new Rectangle2d(10, 0, 60, 60).x1, outer.getExtents(new Transform2d()).x1, 1);
		d.getSelection().clear();
		d.getSelection().add(inner);
		// Ungrouping a group that sits inside another moves its members into that outer group, so
		// the top level still holds a single shape.
		d.m_RuleSolver.m_UngroupItemsAction.actionPerformed(null);
		assertEquals(1, shapes(d).size());
		assertFalse(outer.contains(inner));
		assertTrue(outer.contains(a) && outer.contains(mark) && outer.contains(b));
		d.getShapeSpace().getRootGroup().fixThem();
	}

	@Test
	public void areaJoinsArcsAndLinesAndLeavesHoles() throws Exception
	{
		DraftDocument d = newDocument();
		LinkedList<DraftShape> l = new LinkedList<DraftShape>();
		l.add(line(d, -100, 0, 100, 0));
		l.add(arc3(d, -100, 0, 0, 100, 100, 0));
		// A circle of radius 10 at (0, 50) lies inside the half disc and becomes a hole.
		l.add(new CircleShape(new LineStyle(""), new Point2d(0, 50), 10));
		l.add(new ReferenceMark(new Point2d(0, -50), false));
		// The line closes the upper half disc of radius 100; the reference mark at (0, -50)
		// encloses nothing.
		java.awt.geom.GeneralPath p = AreaEngine.createArea(d, l.iterator());
		assertTrue(p.contains(0, 30));
		assertTrue(p.contains(90, 5));
		assertFalse(p.contains(0, 50));
		assertFalse(p.contains(0, -50));
		// (90, 90) lies about 127 from the origin, outside the arc.
		assertFalse(p.contains(90, 90));
	}

	@Test
	public void intersectionOfExtendedShapesAndOfAPolylineWithItself() throws Exception
	{
		DraftDocument d = newDocument();
		DraftShape a = line(d, 0, 0, 10, 0);
		DraftShape b = line(d, 20, 5, 20, 10);
		// Neither segment reaches the other; extended, y = 0 and x = 20 cross at (20, 0).
		assertNear(new Point2d(20, 0), ShapeMath.calculateIntersection(new Point2d(19, 1), a, b));
		// Parallel lines y = 0 and y = 5 never cross, so the result is null.
		assertNull(ShapeMath.calculateIntersection(new Point2d(0, 0), a, line(d, 0, 5, 10, 5)));
		ArcShape arc = arc(0, 90);
		// The line x = 0 meets the 0° to 90° arc at its end, (0, 100).
		assertNear(at(90), ShapeMath.calculateIntersection(new Point2d(1, 90), line(d, 0, -200, 0, 200), arc));
		LineShape z = new LineShape(new LineStyle(""));
		// The polyline runs (0, 0), (10, 10), (10, 0), (0, 10); its first and third segments cross
		// at (5, 5).
		for (double[] p : new double[][] {{0, 0}, {10, 10}, {10, 0}, {0, 10}}) z.addPoint(new Point2d(p[0], p[1]));
		assertNear(new Point2d(5, 5), ShapeMath.calculateIntersection(new Point2d(0, 0), z.asLineSegments()));
		// A single segment cannot cross itself.
		assertNull(ShapeMath.calculateIntersection(new Point2d(0, 0), ((LineShape) a).asLineSegments()));
	}

	@Test
	public void textAnchoringPlacesTheBoxAroundThePosition()
	{
		TextPrimitive t = new TextPrimitive(new Point2d(100, 100));
		t.insertString("Wide text", "SansSerif", 20);
		// With these codes the handles put the box's right edge at x = 100 and its vertical middle
		// at y = 100, as asserted.
		t.setHorizontalAnchoring(2);
		t.setVerticalAnchoring(3);
		Point2d[] h = t.getHandles();
		assertEquals(100, Math.max(h[1].x, h[3].x), E);
		assertEquals(100, (h[1].y + h[3].y) / 2, E);
		t.setHorizontalAnchoring(1);
		t.setVerticalAnchoring(0);
		// A 90° turn about (100, 100) maps (x, y) to (200 - y, x). The box is centred on x = 100
		// with handle 1 at y = 100 before the turn, so afterwards handle 1 has x = 100 and handles
		// 1 and 2 are centred on y = 100.
		t.transform(TransformFactory.getRotateInstance(Math.PI / 2, new Point2d(100, 100)), false);
		h = t.getHandles();
		assertEquals(100, (h[1].y + h[2].y) / 2, E);
		assertEquals(100, h[1].x, E);
	}

	/** A plain run and a bold one, as the editor makes them; laid out anew. */
	static TextPrimitive plainAndBold(String plain, String bold) throws Exception
	{
		TextPrimitive t = new TextPrimitive(new Point2d(0, 0));
		t.insertString(plain, "SansSerif", 20);
		SimpleAttributeSet a = new SimpleAttributeSet();
		StyleConstants.setFontFamily(a, "SansSerif");
		StyleConstants.setFontSize(a, 20);
		StyleConstants.setBold(a, true);
		// The bold run is appended with explicit family and size, so only the weight differs from
		// the plain run.
		t.getStyledDocument().insertString(t.getStyledDocument().getLength(), bold, a);
		// Lays the text out again so getWidth reflects both runs.
		t.recalcSize(true);
		return t;
	}

	/** The space that ends a plain run before a bold word keeps its width in the line. */
	@Test
	public void styledRunsKeepTheSpaceBetweenThem() throws Exception
	{
		// Width of one space in plain SansSerif 20, measured with an identity transform,
		// antialiasing and fractional metrics.
		double space = new TextLayout(" ", new Font("SansSerif", Font.PLAIN, 20), new FontRenderContext(null, true, true)).getAdvance();
		assertEquals(space, plainAndBold("plain ", "bold").getWidth() - plainAndBold("plain", "bold").getWidth(), 1e-3);
	}

	/** Double-clicking a placed text in select mode opens the editor on it; what is typed there is the text. */
	@Test
	public void placedTextIsEditedAgainByDoubleClick() throws Exception
	{
		final DraftDocument d = newDocument();
		settle();
		DocumentView v = d.getWindows().getFirst().getViews().getFirst();
		// The text is placed at view pixel (300, 300), converted to world coordinates.
		TextPrimitive t = new TextPrimitive(v.viewToWorld(new java.awt.Point(300, 300)));
		t.insertString("Hello", "Dialog", 12);
		d.insertNewShape(null, t, false, false);
		use(d, d.m_RuleSolver.m_SelectAction);
		// The centre of the text's outline, in view pixels, is where the double-click goes.
		java.awt.geom.Rectangle2D b = t.getOutline().getBounds2D();
		java.awt.Point p = v.worldToView(new Point2d(b.getCenterX(), b.getCenterY()));
		// Waits up to 10 s, checking every 20 ms, for the editor to show, then replaces all its
		// text with "World" and closes it on the Swing thread.
		Thread typist = new Thread(() -> {
			long end = System.currentTimeMillis() + 10000;
			while (!d.m_TextEditor.isVisible() && System.currentTimeMillis() < end) java.util.concurrent.locks.LockSupport.parkNanos(20000000);
			SwingUtilities.invokeLater(() -> {
				try
				{
					d.m_TextEditor.getDocument().replace(0, d.m_TextEditor.getDocument().getLength(), "World", null);
				}
				catch (Exception e) {throw new RuntimeException(e);}
				d.m_TextEditor.closeDialog();
			});
		});
		// As a daemon, this thread does not keep the JVM running if the editor never shows.
		typist.setDaemon(true);
		typist.start();
		// A press and release with one click, then a press and release with click count 2, make
		// the double-click.
		press(v, MouseEvent.MOUSE_PRESSED, p, 1);
		press(v, MouseEvent.MOUSE_RELEASED, p, 1);
		press(v, MouseEvent.MOUSE_PRESSED, p, 2);
		press(v, MouseEvent.MOUSE_RELEASED, p, 2);
		// join returns once the typist has queued its edit; the edit itself runs later on the
		// Swing thread.
		typist.join();
		settle();
		assertEquals("World", t.getStyledDocument().getText(0, t.getStyledDocument().getLength()));
	}

	/** A left button event at p on the view, as the mouse sends it. */
	private static void press(DocumentView v, int id, java.awt.Point p, int clicks)
	{
		// Sent straight to the view with the current time, no modifiers and the left button.
		v.dispatchEvent(new MouseEvent(v, id, System.currentTimeMillis(), 0, p.x, p.y, clicks, false, MouseEvent.BUTTON1));
	}

	@Test
	public void referenceSnapTakesTheMarkOrHandleWithinReachElseTheClick() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_RefmarkAction);
		click(d, 50, 60);
		line(d, 100, 100, 300, 100);
		Object ref = d.m_RuleSolver.m_SnapRefCommand;
		// Near the mark at (50, 60), the snap takes the mark.
		assertNear(new Point2d(50, 60), snap(d, ref, 51, 61));
		// Near the line's end handle at (100, 100), the snap takes the handle.
		assertNear(new Point2d(100, 100), snap(d, ref, 102, 100));
		// Nothing is within reach of (200, 100), so the click itself comes back, up to pixel
		// rounding.
		assertEquals(200, snap(d, ref, 200, 100).x, 1);
	}

	@Test
	public void layerUseColorPaintsItsShapesInTheLayerColourOnScreenAndOnPaper() throws Exception
	{
		DraftDocument d = newDocument();
		d.m_SelectedLineStyle.setValue(d.m_LineStyle3.getValue());
		line(d, 20, 100, 180, 100);
		// Before the layer colour is used, a black line paints as ColoredImage.colorTransform of
		// black.
		assertEquals(ColoredImage.colorTransform(Color.black).getRGB(), paint(d).getRGB(100, 100));
		javax.swing.JTable layers = table(d.m_LayerDialog);
		// Row 0 is the layer the line is on: column 1 sets its colour and column 2 turns on use of
		// that colour.
		layers.setValueAt(Color.blue, 0, 1);
		layers.setValueAt(Boolean.TRUE, 0, 2);
		assertEquals(Color.blue.getRGB(), paint(d).getRGB(100, 100));
		BufferedImage paper = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
		// true paints for paper, which also takes the layer colour.
		d.paintShapes(paper.createGraphics(), true, null);
		assertEquals(Color.blue.getRGB(), paper.getRGB(100, 100));
	}

	/**
	 * Depth-first search for the first JTable inside c, or null if there is none.
	 */
	static javax.swing.JTable table(Container c)
	{
		for (Component x : c.getComponents())
		{
			if (x instanceof javax.swing.JTable) return (javax.swing.JTable) x;
			javax.swing.JTable t = x instanceof Container ? table((Container) x) : null;
			if (t != null) return t;
		}
		return null;
	}

	/** The path's segments as their type (M L Q C Z) and rounded end point. */
	static String path(java.awt.Shape shape)
	{
		StringBuilder b = new StringBuilder();
		double[] c = new double[6];
		for (java.awt.geom.PathIterator i = shape.getPathIterator(null); !i.isDone(); i.next())
		{
			int t = i.currentSegment(c);
			// Coordinates per segment type: moveTo and lineTo 2, quadTo 4, cubicTo 6, close 0. The
			// last pair of each is its end point, so control points are not printed.
			int n = new int[] {2, 2, 4, 6, 0}[t];
			b.append(' ').append("MLQCZ".charAt(t));
			if (n > 0) b.append(Math.round(c[n - 2])).append(',').append(Math.round(c[n - 1]));
		}
		// Each segment is prefixed with a space, and trim removes the leading one, for example
		// "M0,0 L10,0".
		return b.toString().trim();
	}

	/** Clicks with the spline tool after choosing its option (0 spline, 1 quadratic, 2 cubic, 3 linear). */
	static Spline spline(DraftDocument d, int option, double... xy)
	{
		use(d, d.m_RuleSolver.m_SplineAction1);
		// The option is toggled once per step after the tool is chosen, so option 2 takes two
		// toggles.
		for (int i = 0; i < option; i++) d.m_OptionManager.toggleOption();
		for (int i = 0; i < xy.length; i += 2) click(d, xy[i], xy[i + 1]);
		return (Spline) shapes(d).getLast();
	}

	@Test
	public void splineKeepsEveryClickedPointAndClosesWithItsLastCurve() throws Exception
	{
		// spline points, then straight ones: the outline runs through every straight vertex
		DraftDocument d = newDocument();
		Spline s = spline(d, 0, 0, 0, 30, 40, 60, 0);
		// The second call clicks on the same document. The path check below shows that these
		// straight points follow (60, 0) in s's own outline.
		spline(d, 3, 90, 40, 120, 0, 150, 80);
		assertTrue(path(s.getShape()), path(s.getShape()).contains(" L60,0 L90,40 L120,0 L150,80"));
		// an open spline has no midpoint between its last and first points to snap to
		CoordinateSystem cs = new CoordinateSystem();
		// (75, 40) is the midpoint between the last point (150, 80) and the first (0, 0).
		Point2d gap = cs.toUCS(new Point2d(75, 40));
		assertTrue(s.snapToPoint(tallaVan.commands.SnapMode.SNAP_TO_CENTER, gap, cs, false).distance(gap) > 1);
		// a quadratic or cubic spline closed on its first point ends with its curve back to that point
		s = spline(newDocument(), 1, 0, 0, 40, 60, 80, 0, 40, -60, 0, 0);
		assertTrue(s.isClosedPath());
		assertEquals("M0,0 Q80,0 Q0,0 Z", path(s.getShape()));
		// Cubic: two control points per curve, ending back on (0, 0).
		s = spline(newDocument(), 2, 0, 0, 20, 60, 60, 60, 80, 0, 60, -60, 20, -60, 0, 0);
		assertEquals("M0,0 C80,0 C0,0 Z", path(s.getShape()));
		// closed before its last curve has its control points: the curve's start point stays
		s = spline(newDocument(), 1, 0, 0, 40, 60, 80, 0, 0, 0);
		assertEquals(3, s.getPointCount());
		assertEquals(new Point2d(80, 0), s.getPoint(2));
		s = spline(newDocument(), 2, 0, 0, 20, 60, 60, 60, 80, 0, 0, 0);
		assertEquals(4, s.getPointCount());
		assertEquals(new Point2d(80, 0), s.getPoint(3));
	}

	@Test
	public void polylineAddsItsPathFromEitherEnd() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_PolylineAction1);
		// A polyline through (0, 0), (10, 0) and (10, 10).
		for (double[] p : new double[][] {{0, 0}, {10, 0}, {10, 10}}) click(d, p[0], p[1]);
		LineShape l = (LineShape) shapes(d).getFirst();
		java.awt.geom.GeneralPath gp = new java.awt.geom.GeneralPath();
		gp.moveTo(10f, 10f);
		// With 2, the points are added from the last one back to the first, each as a lineTo after
		// the existing moveTo.
		l.addPath(gp, 2);
		assertEquals("M10,10 L10,10 L10,0 L0,0", path(gp));
		gp = new java.awt.geom.GeneralPath();
		gp.moveTo(0f, 0f);
		// With 1, they are added from the first point forward.
		l.addPath(gp, 1);
		assertEquals("M0,0 L0,0 L10,0 L10,10", path(gp));
	}

	@Test
	public void shapeListRemovesAndAddsWhereItsIteratorStands() throws Exception
	{
		DraftDocument d = newDocument();
		DraftShape a = line(d, 0, 0, 10, 0), b = line(d, 0, 10, 10, 10), c = line(d, 0, 20, 10, 20);
		// remove drops the shape next() returned, up to the last one
		java.util.Iterator i = d.getShapeSpace().listIterator();
		assertSame(a, i.next());
		i.remove();
		assertEquals(java.util.Arrays.asList(b, c), shapes(d));
		// After a is removed, next returns b and then c, and removing c leaves only b.
		i.next();
		assertSame(c, i.next());
		i.remove();
		assertEquals(java.util.Arrays.asList(b), shapes(d));
		// a shape that is not in the group is not removed from it, and nothing else is either
		d.getShapeSpace().getRootGroup().remove(a);
		assertEquals(java.util.Arrays.asList(b), shapes(d));
		// add puts the value before the iterator's next element, so at the end it appends
		ShapeList list = new ShapeList(new ShapeGroup(new Point2d()));
		list.add(a, (jApp.Undoer) null);
		java.util.ListIterator j = list.listIterator();
		j.next();
		// j already stands past a at the end, so b is inserted there and comes after a.
		list.add(b, j);
		assertEquals(2, list.size());
		java.util.ListIterator k = list.listIterator();
		assertSame(a, k.next());
		assertSame(b, k.next());
		assertFalse(k.hasNext());
	}

	@Test
	public void lineStylesOfTheSameNameAndLookAreEqual() throws Exception
	{
		LineStyle dashed = new LineStyle("Dashed", 2, new double[] {6, 3}, Color.black);
		LineStyle copy = new LineStyle("Dashed");
		// fix gives the copy the look of dashed; with the same name, the two then compare equal.
		copy.fix(dashed);
		assertEquals(dashed, copy);
		assertFalse(new LineStyle("LineStyle_2").equals(new LineStyle("LineStyle_3")));
	}
}
