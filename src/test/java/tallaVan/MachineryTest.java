/*
 * Exercises the machinery under the drawing tools through a document window's real Swing
 * components. Numeric fields are found by the label before them, and mouse events are dispatched
 * straight to the view. Actions of the rule solver and document are run directly, and modal
 * dialogs are driven from a helper thread. Component lookups walk the container tree depth-first
 * and return the first match or null. Dialog tests show the dialog on the test thread while a
 * second thread waits for it to show, runs the steps through invokeLater and closes it in a
 * finally block. Any throwable from the steps is carried back to the test thread and rethrown
 * there.
 */
package tallaVan;

import static org.junit.Assert.*;
import static tallaVan.Drafting.*;

import jApp.DocumentView;
import jApp.Point2d;
import jApp.Unit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.PathIterator;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

import tallaVan.commands.ZoomCommand;
import tallaVan.elements.ArcShape;
import tallaVan.elements.DraftShape;
import tallaVan.elements.Layer;
import tallaVan.elements.LineShape;
import tallaVan.elements.ReferenceMark;
import tallaVan.elements.ShapeGroup;
import tallaVan.elements.Spline;
import tallaVan.rules.PolylineRuleSet;

/**
 * The machinery the tools rest on: numeric entry, options, select mode with the mouse, the
 * clipboard, delete, the selection-bound actions, nudge, zoom and group editing.
 */
public class MachineryTest
{
	@Rule
	public final TestRule m_OnEventThread = onEventThread();

	@Test
	public void typedLengthAndAngleDrawALine() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_LineAction);
		// The line tool asks for no radius, so its Radius field is disabled; it becomes enabled
		// once the circle tool is active.
		assertFalse(field(d, "Radius").isEnabled());
		click(d, 0, 0);
		enter(field(d, "Length"), "30");
		// Enter in Length and then in Angle completes the line: 30 mm at 90° ends at (0, -30 mm),
		// since up is negative y in world coordinates.
		enter(field(d, "Angle"), "90");
		Point2d end = ((LineShape) shapes(d).getFirst()).getPoint(1);
		assertEquals(0, end.x, 1e-9);
		assertEquals(-Unit.MM.convertFrom(30), end.y, 1e-9);
		// The Length field is emptied once its value has been used.
		assertEquals("", field(d, "Length").getText());
		use(d, d.m_RuleSolver.m_Circle1Action);
		assertTrue(field(d, "Radius").isEnabled());
	}

	@Test
	public void divideToolPresetsTheLastNumberOfParts() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_RefmarkdivnAction);
		// The field is preset to 2 parts before anything is typed.
		assertEquals("2", field(d, "Number Of").getText());
		enter(field(d, "Number Of"), "4");
		click(d, 0, 0);
		click(d, 100, 0);
		// After one division the field shows 4 again, ready for the next pair of clicks.
		assertEquals("4", field(d, "Number Of").getText());
		click(d, 0, 10);
		click(d, 100, 10);
		// Each pair of clicks divided into 4 parts gives 3 inner marks, 2 × 3 = 6. The last mark
		// lies three quarters of the way along the second pair: 0 + 0.75 × 100 = 75 at y = 10.
		assertEquals(6, shapes(d).size());
		assertEquals(new Point2d(75, 10), ((ReferenceMark) shapes(d).getLast()).getPoint());
	}

	@Test
	public void spaceSwitchesTheSplineToStraightSegments() throws Exception
	{
		DraftDocument d = newDocument();
		PolylineRuleSet spline = (PolylineRuleSet) d.m_RuleSolver.m_SplineAction1;
		use(d, spline);
		click(d, 0, 0);
		hover(d, 50, 50);
		// While hovering, the preview curve has vertices off the clicked grid points, so it bends.
		assertTrue(bends((Spline) spline.getPolyline()) > 0);
		// One toggle makes the preview straight. Two more follow, three in all, which leaves the
		// spline straight when it is drawn.
		d.m_OptionManager.toggleOption();
		assertEquals(0, bends((Spline) spline.getPolyline()));
		d.m_OptionManager.toggleOption();
		d.m_OptionManager.toggleOption();
		click(d, 50, 50);
		click(d, 100, 0);
		click(d, 150, 50);
		assertEquals(0, bends((Spline) shapes(d).getFirst()));
	}

	@Test
	public void selectModeClicksDragsAndStretchesWithTheMouse() throws Exception
	{
		DraftDocument d = newDocument();
		DocumentView v = view(d);
		// The line runs between view pixels (200,300) and (400,300), so its midpoint is easy to
		// hit with the mouse.
		LineShape line = drawLine(d, v.viewToWorld(new Point(200, 300)), v.viewToWorld(new Point(400, 300)));
		use(d, d.m_RuleSolver.m_SelectAction);
		Point p = toView(v, line.getPoint(0).add(line.getPoint(1)).scale(0.5));
		mouse(v, MouseEvent.MOUSE_PRESSED, p.x, p.y);
		mouse(v, MouseEvent.MOUSE_RELEASED, p.x, p.y);
		assertTrue(d.getSelection().contains(line));
		// A click 100 pixels below the line hits nothing and clears the selection, which shows as
		// Copy being disabled.
		mouse(v, MouseEvent.MOUSE_PRESSED, p.x, p.y + 100);
		mouse(v, MouseEvent.MOUSE_RELEASED, p.x, p.y + 100);
		assertFalse(d.getCopyAction().isEnabled());

		Point2d a = line.getPoint(0);
		mouse(v, MouseEvent.MOUSE_PRESSED, p.x, p.y);
		// A small first drag comes before the real one. The line must then move by the world
		// offset between the press and release points, checked at its first end.
		mouse(v, MouseEvent.MOUSE_DRAGGED, p.x + 3, p.y);
		mouse(v, MouseEvent.MOUSE_DRAGGED, p.x + 20, p.y + 40);
		mouse(v, MouseEvent.MOUSE_RELEASED, p.x + 20, p.y + 40);
		assertEquals(a.add(v.viewToWorld(new Point(p.x + 20, p.y + 40)).substract(v.viewToWorld(p))), line.getPoint(0));
		assertSame(d.m_RuleSolver.m_SelectAction, d.m_RuleSolver.getActiveRuleSet());

		Point end = toView(v, line.getPoint(1));
		// Clicking the selected line's end and then clicking at (500,200) stretches that end
		// there, and the select tool stays active.
		mouse(v, MouseEvent.MOUSE_PRESSED, end.x, end.y);
		mouse(v, MouseEvent.MOUSE_RELEASED, end.x, end.y);
		mouse(v, MouseEvent.MOUSE_MOVED, 500, 200);
		mouse(v, MouseEvent.MOUSE_PRESSED, 500, 200);
		mouse(v, MouseEvent.MOUSE_RELEASED, 500, 200);
		assertEquals(v.viewToWorld(new Point(500, 200)), line.getPoint(1));
		assertSame(d.m_RuleSolver.m_SelectAction, d.m_RuleSolver.getActiveRuleSet());
	}

	@Test
	public void copyCutAndPasteThroughTheClipboard() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape line = drawLine(d, new Point2d(0, 0), new Point2d(100, 0));
		select(d, line);
		d.m_RuleSolver.m_CopyAction.actionPerformed(null);
		// After this click, Paste places the copy moved by (0,50), from (0,50) to (100,50).
		click(d, 100, 50);
		d.m_RuleSolver.m_PasteAction.actionPerformed(null);
		assertEquals(2, shapes(d).size());
		LineShape copy = (LineShape) shapes(d).getLast();
		assertEquals(new Point2d(0, 50), copy.getPoint(0));
		assertEquals(new Point2d(100, 50), copy.getPoint(1));
		// Paste selects only the copy and switches back to the select tool.
		assertTrue(d.getSelection().contains(copy) && !d.getSelection().contains(line));
		assertSame(d.m_RuleSolver.m_SelectAction, d.m_RuleSolver.getActiveRuleSet());

		// Cut removes the selected copy; Paste then puts it back at the same place.
		d.m_RuleSolver.m_CutAction.actionPerformed(null);
		assertEquals(1, shapes(d).size());
		d.m_RuleSolver.m_PasteAction.actionPerformed(null);
		assertEquals(new Point2d(0, 50), ((LineShape) shapes(d).getLast()).getPoint(0));
	}

	@Test
	public void deleteRemovesTheSelection() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape line = drawLine(d, new Point2d(0, 0), new Point2d(100, 0));
		drawLine(d, new Point2d(0, 10), new Point2d(100, 10));
		select(d, line);
		d.m_RuleSolver.m_DeleteAction.actionPerformed(null);
		assertEquals(1, shapes(d).size());
		assertFalse(shapes(d).contains(line));
		assertTrue(d.getSelection().isEmpty());
	}

	@Test
	public void selectionActionsAreEnabledOnlyWithASelection() throws Exception
	{
		DraftDocument d = newDocument();
		DraftRuleSolver s = d.m_RuleSolver;
		LineShape line = drawLine(d, new Point2d(0, 0), new Point2d(100, 0));
		javax.swing.Action[] actions = {s.m_CopyAction, s.m_CutAction, s.m_DeleteAction, s.m_MoveAction, s.m_GroupItemsAction};
		for (javax.swing.Action a : actions) assertFalse(a.isEnabled());
		select(d, line);
		for (javax.swing.Action a : actions) assertTrue(a.isEnabled());
		// Edit Group stays disabled, because a plain line is selected rather than a group.
		assertFalse(s.m_EditGroupAction.isEnabled());
		// Called with no shapes, select clears the selection, which disables the actions again.
		select(d);
		for (javax.swing.Action a : actions) assertFalse(a.isEnabled());
	}

	@Test
	public void nudgeMovesTheSelectionOneGridStep() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape line = drawLine(d, new Point2d(0, 0), new Point2d(100, 0));
		select(d, line);
		double step = d.getGrid().m_Spacing;
		// Right and then up move the line by (+step, -step), since up is negative y.
		d.m_NudgeRightAction.actionPerformed(null);
		d.m_NudgeUpAction.actionPerformed(null);
		assertEquals(new Point2d(step, -step), line.getPoint(0));
	}

	@Test
	public void editGroupEntersTheSelectedGroup() throws Exception
	{
		DraftDocument d = newDocument();
		DraftRuleSolver s = d.m_RuleSolver;
		select(d, drawLine(d, new Point2d(0, 0), new Point2d(100, 0)), drawLine(d, new Point2d(0, 10), new Point2d(100, 10)));
		s.m_GroupItemsAction.actionPerformed(null);
		// Grouping replaces the two lines with one group, found first in the shape list.
		ShapeGroup group = (ShapeGroup) shapes(d).getFirst();
		assertTrue(s.m_EditGroupAction.isEnabled());
		s.m_EditGroupAction.actionPerformed(null);
		assertSame(group, d.getShapeSpace().getActiveGroup());
		// Entering the group clears the selection.
		assertTrue(d.getSelection().isEmpty());
		s.m_ExitGroupAction.actionPerformed(null);
		assertSame(d.getShapeSpace().getRootGroup(), d.getShapeSpace().getActiveGroup());
	}

	@Test
	public void zoomActionZoomsOnceAtTheClick() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_SelectAction);
		DocumentView v = view(d);
		double zoom = ((DraftView) v).getZoom();
		d.m_ZoomAction.actionPerformed(null);
		assertTrue(d.getCommand() instanceof ZoomCommand);
		mouse(v, MouseEvent.MOUSE_PRESSED, 100, 100);
		mouse(v, MouseEvent.MOUSE_RELEASED, 100, 100);
		// One click with the zoom command multiplies the view's zoom by sqrt(2), and the selection
		// command takes over again.
		assertEquals(zoom * Math.sqrt(2), ((DraftView) v).getZoom(), 1e-9);
		assertTrue(d.getCommand() instanceof tallaVan.commands.SelectionCommand);
		// Run twice in a row, the zoom action leaves the selection command active, so the second
		// run takes back the first.
		d.m_ZoomAction.actionPerformed(null);
		d.m_ZoomAction.actionPerformed(null);
		assertTrue(d.getCommand() instanceof tallaVan.commands.SelectionCommand);
	}

	@Test
	public void eGuideFollowsTheActiveCommand() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_LineAction);
		d.m_GuideSystem.showGuide();
		// The guide window is found by its frame title, and its text sits in the first component
		// of the content pane.
		JLabel text = (JLabel) find("eGuide").getContentPane().getComponent(0);
		assertTrue(text.getText(), text.getText().endsWith(((DraftCommand) d.getCommand()).getGuideText()));
		d.m_RuleSolver.m_SnapCenterCommand.actionPerformed(null);
		// The guide text follows the snap command as soon as that command runs.
		assertTrue(text.getText(), text.getText().endsWith(((DraftCommand) d.m_RuleSolver.m_SnapCenterCommand).getGuideText()));
	}

	/** Kinds no rule asks for are dropped; a move replaces the last move; a release commits only after a press. */
	@Test
	public void mouseArgumentsReachTheSolverOnlyAsTheRulesAsk() throws Exception
	{
		DraftDocument d = newDocument();
		DocumentView v = view(d);
		use(d, d.m_RuleSolver.m_LineAction);
		// The line rules ask for no radius, so the typed radius never reaches the solver's
		// argument list.
		type(d, ArgTypes.RADIUS, 5);
		assertTrue(d.m_RuleSolver.getActualArgs().isEmpty());
		mouse(v, MouseEvent.MOUSE_MOVED, 100, 100);
		mouse(v, MouseEvent.MOUSE_MOVED, 120, 100);
		// Two moves leave a single tentative argument at the second position: the later move
		// replaced the earlier one.
		assertEquals(1, d.m_RuleSolver.getActualArgs().size());
		DraftArgument arg = d.m_RuleSolver.getActualArgs().getFirst();
		assertTrue(arg.tentative);
		assertEquals(v.viewToWorld(new Point(120, 100)), arg.getValue());
		((DraftCommand) d.getCommand()).clearMousePressedStatus();
		// With the pressed status cleared just before, this release comes without a press and must
		// leave the point tentative.
		mouse(v, MouseEvent.MOUSE_RELEASED, 120, 100);
		assertTrue(d.m_RuleSolver.getActualArgs().getFirst().tentative);
		mouse(v, MouseEvent.MOUSE_PRESSED, 120, 100);
		mouse(v, MouseEvent.MOUSE_RELEASED, 120, 100);
		// A press followed by a release commits the point.
		assertFalse(d.m_RuleSolver.getActualArgs().getFirst().tentative);
	}

	/** Typing sends tentative values that the next keystroke replaces; text that is no number takes the value back. */
	@Test
	public void numericFieldsSendWhatIsTyped() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_LineAction);
		click(d, 0, 0);
		JTextField length = field(d, "Length");
		length.setText("3");
		length.setText("30");
		// The first click plus one typed length make 2 arguments. Typing "30" after "3" replaced
		// the tentative value instead of adding one.
		assertEquals(2, d.m_RuleSolver.getActualArgs().size());
		DraftArgument typed = d.m_RuleSolver.getActualArgs().getLast();
		assertTrue(typed.tentative);
		// The typed 30 is converted from the preferred units into drawing units.
		assertEquals(d.fromPrefUnits(30), (Double) typed.getValue(), 1e-9);
		enter(length, "3x");
		// "3x" is no number, so the typed value is taken back and only the click remains.
		assertEquals(1, d.m_RuleSolver.getActualArgs().size());
	}

	/** Foreign data is refused; pasting into another drawing brings the shape's layer along; a drop can be undone. */
	@Test
	public void transferHandlerPastesOnlyShapes() throws Exception
	{
		DraftDocument d = newDocument();
		ShapeTransferHandler h = (ShapeTransferHandler) d.getDataTransferHandler();
		// Plain string data is refused.
		assertFalse(h.importData(new java.awt.datatransfer.StringSelection("x"), (javax.swing.JComponent) null, null));
		Layer parts = new Layer("Parts", d.getShapeSpace());
		d.getShapeSpace().addLayer(parts);
		d.m_CurrentLayer.setValue(parts);
		select(d, drawLine(d, new Point2d(0, 0), new Point2d(100, 0)));
		// The transferable is made from the current selection, the line on layer Parts.
		java.awt.datatransfer.Transferable t = h.createTransferable(null, null);

		DraftDocument other = newDocument();
		assertTrue(((ShapeTransferHandler) other.getDataTransferHandler()).importData(t, (javax.swing.JComponent) null, null));
		Layer layer = shapes(other).getFirst().getLayer();
		assertEquals("Parts", layer.getName());
		// The pasted shape brings a layer named Parts, which is added to the other drawing's
		// layers.
		assertTrue(other.getShapeSpace().getLayers().contains(layer));
		other.getUndoer().undo();
		// The drop is one undoable step, and undoing it leaves the other drawing empty.
		assertTrue(shapes(other).isEmpty());
	}

	/** The number of path vertices drawn off the clicked points, which lie on a 50 grid. */
	private static int bends(Spline s)
	{
		// Counts the segments whose first coordinate pair is off the 50 grid. The clicked points
		// (0,0), (50,50), (100,0) and (150,50) all lie on it, so straight segments count 0. A
		// curve's first control point lies off the grid and counts.
		int n = 0;
		double[] c = new double[6];
		for (PathIterator i = s.getShape().getPathIterator(null); !i.isDone(); i.next())
		{
			i.currentSegment(c);
			if (c[0] % 50 != 0 || c[1] % 50 != 0) n++;
		}
		return n;
	}

	private static LineShape drawLine(DraftDocument d, Point2d a, Point2d b)
	{
		// Uses the line tool, so that tool stays active after the call.
		use(d, d.m_RuleSolver.m_LineAction);
		click(d, a.x, a.y);
		click(d, b.x, b.y);
		return (LineShape) shapes(d).getLast();
	}

	/** Makes shapes the selection, as the select tool does. */
	private static void select(DraftDocument d, DraftShape... shapes)
	{
		// The change event is fired once, after all shapes have been added.
		d.getSelection().clear();
		for (DraftShape shape : shapes) d.getSelection().add(shape);
		d.getSelection().fireSelectionChangedEvent();
	}

	/** The document's view, once the window has been laid out. */
	private static DocumentView view(DraftDocument d) throws Exception
	{
		// The window is settled first so that the view has a size and transform before it is read.
		settle();
		return d.getWindows().getFirst().getViews().getFirst();
	}

	private static Point toView(DocumentView v, Point2d w)
	{
		// The world point is mapped through the view transform and rounded to the nearest pixel.
		Point2d p = v.getViewTransform().transform(w);
		return new Point((int) Math.round(p.x), (int) Math.round(p.y));
	}

	private static void mouse(DocumentView v, int id, int x, int y)
	{
		// A drag carries the button-1-down mask and NOBUTTON as its button. Every other event
		// carries button 1 with no modifiers, a click count of 1 and the current time.
		int mods = id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0;
		v.dispatchEvent(new MouseEvent(v, id, System.currentTimeMillis(), mods, x, y, 1, false, id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
	}

	private static javax.swing.JFrame find(String title)
	{
		// Only showing frames count; null is returned when no frame has the title.
		for (java.awt.Frame f : java.awt.Frame.getFrames())
		{
			if (title.equals(f.getTitle()) && f.isShowing()) return (javax.swing.JFrame) f;
		}
		return null;
	}

	/** Types text into a numeric entry field and presses Enter. */
	private static void enter(JTextField f, String text)
	{
		f.setText(text);
		// postActionEvent fires the field's action listeners as Enter does.
		f.postActionEvent();
	}

	private static JTextField field(DraftDocument d, String title)
	{
		// The labels carry a trailing colon, so "Length" is looked up as "Length:".
		return find(d.getWindows().getFirst(), title + ":");
	}

	private static JTextField find(Container c, String label)
	{
		Component[] cs = c.getComponents();
		for (int i = 0; i < cs.length; i++)
		{
			// A field counts only when it directly follows its label in the same container.
			// Otherwise the search goes depth-first into child containers.
			if (cs[i] instanceof JLabel && label.equals(((JLabel) cs[i]).getText()) && i + 1 < cs.length && cs[i + 1] instanceof JTextField) return (JTextField) cs[i + 1];
			if (cs[i] instanceof Container)
			{
				JTextField f = find((Container) cs[i], label);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Copy from the right-click menu of another tool, then Edit > Paste, puts the copy where the shape is. */
	@Test
	public void rightClickCopyIsTheEditMenuCopy() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape line = drawLine(d, new Point2d(0, 0), new Point2d(100, 0));
		select(d, line);
		// The move tool is active when the right-click menu is built, so the menu comes from
		// another tool than select.
		use(d, d.m_RuleSolver.m_MoveAction);
		click(d, 100, 50);
		javax.swing.JPopupMenu menu = new javax.swing.JPopupMenu();
		d.addItemsToRightClick(menu);
		for (Component c : menu.getComponents())
		{
			if (c instanceof javax.swing.JMenuItem && "Copy".equals(((javax.swing.JMenuItem) c).getText()))
			{
				((javax.swing.JMenuItem) c).doClick();
				break;
			}
		}
		d.getPasteAction().actionPerformed(null);
		assertEquals(2, shapes(d).size());
		// The pasted copy lies where the original is, at the same first point.
		assertEquals(line.getPoint(0), ((LineShape) shapes(d).getLast()).getPoint(0));
	}

	/** A shape picked after the pointer crossed empty drawing: the pick command's preview point goes, so
	 * the hover previews and the click draws the perpendicular from the clicked point alone. */
	@Test
	public void pickAfterThePointerCrossedEmptyDrawingUsesOnlyThePick() throws Exception
	{
		DraftDocument d = newDocument();
		DocumentView v = view(d);
		// The line runs between view pixels (200,300) and (400,300). The line tool stays active,
		// so the next click starts a new line at (300,150).
		drawLine(d, v.viewToWorld(new Point(200, 300)), v.viewToWorld(new Point(400, 300)));
		mouse(v, MouseEvent.MOUSE_MOVED, 300, 150);
		mouse(v, MouseEvent.MOUSE_PRESSED, 300, 150);
		mouse(v, MouseEvent.MOUSE_RELEASED, 300, 150);
		use(d, d.m_RuleSolver.m_SnapOrthogonalToCommand);
		// The pointer first crosses empty drawing and then comes to rest over the line at
		// (330,300).
		mouse(v, MouseEvent.MOUSE_MOVED, 330, 220);
		mouse(v, MouseEvent.MOUSE_MOVED, 330, 300);
		// The matching rule must be LineRule5_1 once the pointer is over the line.
		assertTrue(d.m_RuleSolver.getMatchinRule() instanceof tallaVan.rules.LineRule5_1);
		mouse(v, MouseEvent.MOUSE_PRESSED, 330, 300);
		mouse(v, MouseEvent.MOUSE_RELEASED, 330, 300);
		assertEquals(2, shapes(d).size());
		LineShape perpendicular = (LineShape) shapes(d).getLast();
		// The perpendicular starts at the earlier click (300,150) and ends at the foot on the
		// line, x 300 and y 300. It does not end at the clicked x of 330.
		assertEquals(v.viewToWorld(new Point(300, 150)), perpendicular.getPoint(0));
		assertEquals(v.viewToWorld(new Point(300, 300)).y, perpendicular.getPoint(1).y, 1e-9);
		assertEquals(perpendicular.getPoint(0).x, perpendicular.getPoint(1).x, 1e-9);
	}

	/** The pick takes the arc under the pointer though the line of a dimension drawn across its
	 * centre lies over it. */
	@Test
	public void pickTakesTheArcUnderADimensionLine() throws Exception
	{
		DraftDocument d = newDocument();
		DocumentView v = view(d);
		Point2d c = v.viewToWorld(new Point(300, 300));
		ArcShape arc = new ArcShape(d.getLineStyle());
		// The arc is centred at view pixel (300,300) with a radius of 50 pixels' worth and spans
		// from 0 to a quarter turn.
		arc.set(c, c.distance(v.viewToWorld(new Point(350, 300))), 0, Math.PI / 2);
		d.insertNewShape(null, arc, false, false);
		// The point halfway along the arc, at 45°, is converted to view pixels.
		Point on = toView(v, c.add(GeoMath.vector(Math.PI / 4, arc.getRadius())));
		use(d, d.m_RuleSolver.m_DimensionDiameterAction1);
		moveAndClick(v, on.x, on.y);
		// The second click at 2·on − (300,300) lies on the same ray from the centre at twice the
		// radius, so the dimension line lies over the arc at on.
		moveAndClick(v, 2 * on.x - 300, 2 * on.y - 300);
		use(d, d.m_RuleSolver.m_DimensionDiameterAction2);
		moveAndClick(v, on.x, on.y);
		moveAndClick(v, 500, 100);
		// The arc plus two dimensions make 3 shapes, so the second tool picked the arc at on, not
		// the first dimension.
		assertEquals(3, shapes(d).size());
	}

	private static void moveAndClick(DocumentView v, int x, int y)
	{
		// A move comes before the press, so the hover state is set as for a real click.
		mouse(v, MouseEvent.MOUSE_MOVED, x, y);
		mouse(v, MouseEvent.MOUSE_PRESSED, x, y);
		mouse(v, MouseEvent.MOUSE_RELEASED, x, y);
	}

	/** Values typed after the pointer moved over the drawing take the place of its preview point. */
	@Test
	public void typedValuesAfterPointerMovesDrawALine() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_LineAction);
		click(d, 0, 0);
		hover(d, 50, 50);
		enter(field(d, "Length"), "30");
		// This hover between the two fields does not displace the typed length. The line still
		// ends at (0, -30 mm), as with typed values alone.
		hover(d, 60, 20);
		enter(field(d, "Angle"), "90");
		assertEquals(1, shapes(d).size());
		Point2d end = ((LineShape) shapes(d).getFirst()).getPoint(1);
		assertEquals(0, end.x, 1e-9);
		assertEquals(-Unit.MM.convertFrom(30), end.y, 1e-9);
	}

	/** A preview shown before a typed value took the place of the pointer is not painted again. */
	@Test
	public void previewOfARuleThatStoppedMatchingIsNotPaintedAgain() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_Circle1Action);
		click(d, 0, 0);
		hover(d, 30, 0);
		type(d, ArgTypes.RADIUS, 10);
		hover(d, 100, 100);
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(100, 100, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		// The solver paints into a fully transparent 100 × 100 image, and each pixel must stay 0,
		// which means nothing was painted.
		d.m_RuleSolver.paint(image.createGraphics(), view(d));
		for (int x = 0; x < 100; x++)
			for (int y = 0; y < 100; y++)
				assertEquals(0, image.getRGB(x, y));
	}

	/** Drawing Size: From Selection fits the area to the selection, whichever anchor is chosen. */
	@Test
	public void drawingSizeFromSelectionFitsTheSelectionWithAMiddleAnchor() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape line = drawLine(d, new Point2d(10, 20), new Point2d(90, 50));
		select(d, line);
		// 1L is set for both the horizontal and the vertical anchor.
		d.getVariables().get("DOCUMENT_HORIZONTAL_ANCHOR").setValue(1L);
		d.getVariables().get("DOCUMENT_VERTICAL_ANCHOR").setValue(1L);
		final tallaVan.dialogs.DocumentSizeDialog dialog = d.m_DocumentSizeDialog;
		// A helper thread waits for the dialog to show, then clicks From Selection and OK on the
		// event thread. closeDialog in finally ends the dialog even when a click throws.
		new Thread(() -> {
			while (!dialog.isShowing()) java.util.concurrent.locks.LockSupport.parkNanos(20000000);
			javax.swing.SwingUtilities.invokeLater(() -> {
				try
				{
					button(dialog, "From Selection").doClick();
					button(dialog, "OK").doClick();
				}
				finally
				{
					dialog.closeDialog();
				}
			});
		}).start();
		assertEquals(0, dialog.showDialog());
		// The area must match the line's extents exactly, (10,20) to (90,50).
		jApp.Rectangle2d r = line.getExtents(new jApp.Transform2d()), area = dialog.getDocumentRect();
		assertEquals(r.x1, area.x1, 1e-9);
		assertEquals(r.y1, area.y1, 1e-9);
		assertEquals(r.x2, area.x2, 1e-9);
		assertEquals(r.y2, area.y2, 1e-9);
	}

	private static javax.swing.AbstractButton button(Container c, String text)
	{
		for (Component x : c.getComponents())
		{
			// The first button with the text, searched depth-first, is returned, or null when none
			// matches.
			if (x instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) x).getText())) return (javax.swing.AbstractButton) x;
			if (x instanceof Container)
			{
				javax.swing.AbstractButton b = button((Container) x, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** A grid chosen in the toolbar's grid combo shows at once, not at the next zoom or edit. */
	@Test
	public void gridChosenInTheToolbarIsDrawnAtOnce() throws Exception
	{
		DraftDocument d = newDocument();
		DocumentView v = view(d);
		int[] before = painted(v);
		gridCombo(d.getWindows().getFirst()).setSelectedItem(((java.util.List) d.m_Grids.getValue()).get(0));
		// Grid 0 is not visible. The view's pixels must still change at once, without a zoom or an
		// edit.
		assertFalse(d.getGrid().m_Visible);
		assertFalse(java.util.Arrays.equals(before, painted(v)));
	}

	/** The view's pixels as it paints them on screen. */
	private static int[] painted(DocumentView v)
	{
		// An RGB image of the view's size, read back row by row so that two paintings can be
		// compared with Arrays.equals.
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(v.getWidth(), v.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		v.paint(g);
		g.dispose();
		return image.getRGB(0, 0, v.getWidth(), v.getHeight(), null, 0, v.getWidth());
	}

	private static javax.swing.JComboBox gridCombo(Container c)
	{
		for (Component child : c.getComponents())
		{
			// The grid combo is the first combo box whose first item is a Grid.
			if (child instanceof javax.swing.JComboBox && ((javax.swing.JComboBox) child).getItemAt(0) instanceof tallaVan.elements.Grid) return (javax.swing.JComboBox) child;
			if (child instanceof Container)
			{
				javax.swing.JComboBox combo = gridCombo((Container) child);
				if (combo != null) return combo;
			}
		}
		return null;
	}

	/** Snap Grid Editor: the last visible grid cannot be removed, and Cancel drops a typed origin. */
	@Test
	public void gridDialogKeepsOneVisibleGridAndCancelDropsATypedOrigin() throws Throwable
	{
		DraftDocument d = newDocument();
		final tallaVan.dialogs.GridDialog dialog = d.m_GridDialog;
		final javax.swing.JTable table = ShapeJobsTest.table(dialog);
		tallaVan.elements.Grid grid = (tallaVan.elements.Grid) ((java.util.List) d.m_Grids.getValue()).get(1);
		final Object[] seen = new Object[2];
		assertEquals(2, inDialog(dialog, () -> {
			// 5.0 is typed into the first row's second column, and two removals are then tried on
			// the first row.
			table.setValueAt(5.0, 0, 1);
			for (int i = 0; i < 2; i++)
			{
				table.setRowSelectionInterval(0, 0);
				button(dialog, "Remove").doClick();
			}
			// Read before Cancel: one row must remain, and the first column must hold strings.
			seen[0] = table.getRowCount();
			seen[1] = table.getColumnClass(0);
			button(dialog, "Cancel").doClick();
		}));
		assertEquals(1, seen[0]);
		assertEquals(String.class, seen[1]);
		// After Cancel, which makes showDialog return 2, the grid checked here still has an origin
		// x of 0.
		assertEquals(0, grid.m_Origin.x, 1e-9);
	}

	/** Hatch Styles: a line style typed into the table is kept in the style after OK. */
	@Test
	public void hatchStylesKeepATypedLineStyle() throws Throwable
	{
		DraftDocument d = newDocument();
		final tallaVan.dialogs.HatchDialog dialog = new tallaVan.dialogs.HatchDialog(d);
		final javax.swing.JTable table = ShapeJobsTest.table(dialog);
		assertEquals(0, inDialog(dialog, () -> {
			button(dialog, "Add").doClick();
			// Column 4 of the new row is edited, and stopCellEditing commits the typed "Thick"
			// before OK.
			table.editCellAt(0, 4);
			((JTextField) table.getEditorComponent()).setText("Thick");
			table.getCellEditor().stopCellEditing();
			button(dialog, "OK").doClick();
		}));
		tallaVan.elements.HatchPattern hatch = (tallaVan.elements.HatchPattern) ((java.util.List) d.getHatchPatterns().getValue()).get(0);
		assertEquals("Thick", hatch.getLineStyle().getName());
	}

	/** Fill Patterns: Edit, Remove and the move buttons do nothing without a selected row. */
	@Test
	public void fillPatternButtonsNeedASelectedRow() throws Exception
	{
		DraftDocument d = newDocument();
		javax.swing.DefaultListModel patterns = d.m_FillPatternsDialog.getListModel();
		// The list is cleared, so the first clicks below find no row at all.
		patterns.clear();
		tallaVan.dialogs.FillPatternsDialog dialog = new tallaVan.dialogs.FillPatternsDialog(d);
		java.util.List<javax.swing.AbstractButton> moves = new java.util.ArrayList<javax.swing.AbstractButton>();
		// The move buttons are the buttons without text in the same panel as Edit.
		for (Component c : button(dialog, "Edit").getParent().getComponents())
			if (c instanceof javax.swing.AbstractButton && ((javax.swing.AbstractButton) c).getText().isEmpty()) moves.add((javax.swing.AbstractButton) c);
		javax.swing.JList list = (javax.swing.JList) ((javax.swing.JScrollPane) button(dialog, "Edit").getParent().getParent().getComponent(1)).getViewport().getView();
		button(dialog, "Edit").doClick();
		button(dialog, "Remove").doClick();
		moves.get(0).doClick();
		moves.get(1).doClick();
		// A double click at (5,5) on the empty list must do nothing either.
		list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		button(dialog, "Add Solid").doClick();
		button(dialog, "Add Solid").doClick();
		button(dialog, "Remove").doClick();
		// Two Add Solid and one Remove leave one pattern, and the final move click must not change
		// that count.
		moves.get(1).doClick();
		assertEquals(1, patterns.getSize());
	}

	/** Background Images: Reset Image resets the image of the selected row after the rows were
	 * reordered, and no other. */
	@Test
	public void backgroundImageResetTakesTheSelectedRow() throws Throwable
	{
		DraftDocument d = newDocument();
		final tallaVan.dialogs.BackGroundImagesDialog dialog = d.m_BackgroundImagesDialog;
		final javax.swing.JTable table = ShapeJobsTest.table(dialog);
		tallaVan.elements.BackGroundImage a = new tallaVan.elements.BackGroundImage("a.png"), b = new tallaVan.elements.BackGroundImage("b.png");
		a.transform(jApp.Transform2d.getScaleInstance(2, 2));
		// Both images are scaled by 2, so a reset shows up as an identity transform.
		b.transform(jApp.Transform2d.getScaleInstance(2, 2));
		((java.util.List) dialog.backGroundImages.getValue()).addAll(java.util.Arrays.asList(a, b));
		// Down moves a from the first row to the second. Row 0 is then b, so Reset Image must
		// reset b and leave a scaled.
		assertEquals(0, inDialog(dialog, () -> {
			table.setRowSelectionInterval(0, 0);
			button(dialog, "Down").doClick();
			table.setRowSelectionInterval(0, 0);
			button(dialog, "Reset Image").doClick();
			button(dialog, "OK").doClick();
		}));
		assertTrue(b.getTransform().isIdentity());
		assertFalse(a.getTransform().isIdentity());
	}

	/** The fill preview paints its pattern in its own area wherever its parent places it. */
	@Test
	public void fillPreviewPaintsInsideItselfAtAnyPlace()
	{
		tallaVan.dialogs.FillPatternPreviewPanel preview = new tallaVan.dialogs.FillPatternPreviewPanel();
		// The panel sits at (100,50) in its parent. It is painted into a 40 × 40 image whose
		// origin is the panel's own corner, so painting at its parent-relative place would miss
		// the image.
		preview.setBounds(100, 50, 40, 40);
		preview.setPattern(new tallaVan.elements.SolidFill("Red", java.awt.Color.RED));
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		preview.paint(g);
		g.dispose();
		// The centre pixel (20,20) must be the solid red of the fill.
		assertEquals(java.awt.Color.RED.getRGB(), image.getRGB(20, 20));
	}

	/** Fill editor: renaming an image fill keeps the fill's resolution. */
	@Test
	public void renamedImageFillKeepsItsResolution() throws Throwable
	{
		DraftDocument d = newDocument();
		final tallaVan.dialogs.FillEditor editor = new tallaVan.dialogs.FillEditor(d);
		final Throwable[] thrown = new Throwable[1];
		new Thread(() -> {
			while (!editor.isShowing()) java.util.concurrent.locks.LockSupport.parkNanos(20000000);
			javax.swing.SwingUtilities.invokeLater(() -> {
				try
				{
					// The name field is found by its current text, Dots, and renamed Spots.
					for (JTextField f : fields(editor)) if (f.getText().equals("Dots")) f.setText("Spots");
					button(editor, "OK").doClick();
				}
				catch (Throwable t)
				{
					thrown[0] = t;
				}
				finally
				{
					editor.closeDialog();
				}
			});
		}).start();
		tallaVan.elements.PatternFill fill = (tallaVan.elements.PatternFill) editor.edit(new tallaVan.elements.PatternFill("Dots", 4, new tallaVan.elements.PatternFill()));
		// A failure on the event thread is rethrown here so that the test fails with it.
		if (thrown[0] != null) throw thrown[0];
		assertEquals("Spots", fill.getName());
		// The fill was made with 4 as its second argument, and the renamed fill must still report
		// a scale of 4.
		assertEquals(4, fill.getScale(), 1e-9);
	}

	private static java.util.List<JTextField> fields(Container c)
	{
		java.util.List<JTextField> found = new java.util.ArrayList<JTextField>();
		for (Component x : c.getComponents())
		{
			// A text field's own children are not searched, only those of other containers.
			if (x instanceof JTextField) found.add((JTextField) x);
			else if (x instanceof Container) found.addAll(fields((Container) x));
		}
		return found;
	}

	/** Shows dialog, takes steps in it as a user does, and returns what showDialog returns. */
	private static int inDialog(final jApp.ModalDialog dialog, final Runnable steps) throws Throwable
	{
		final Throwable[] thrown = new Throwable[1];
		new Thread(() -> {
			while (!dialog.isShowing()) java.util.concurrent.locks.LockSupport.parkNanos(20000000);
			javax.swing.SwingUtilities.invokeLater(() -> {
				try
				{
					steps.run();
				}
				catch (Throwable t)
				{
					thrown[0] = t;
				}
				finally
				{
					// Closing in finally lets showDialog return even when a step throws. In these
					// tests it returns 0 after OK and 2 after Cancel.
					dialog.closeDialog();
				}
			});
		}).start();
		int result = dialog.showDialog();
		if (thrown[0] != null) throw thrown[0];
		return result;
	}

	/** A box laid out before any size query, and again after a child changed, places its children
	 * inside its border by their sizes as they are now. */
	@Test
	public void betterBoxLayoutPlacesTheChildrenInsideTheBorderAsTheyAreNow()
	{
		javax.swing.JPanel box = new javax.swing.JPanel(new jApp.BetterBoxLayout());
		box.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
		javax.swing.JComponent rigid = jApp.BetterBoxLayout.createRigidArea(40, 20);
		javax.swing.JComponent glue = jApp.BetterBoxLayout.createGlue();
		box.add(rigid);
		box.add(glue);
		// A 110 × 30 box with a 5-pixel border leaves an inner area of 100 × 20 starting at (5,5).
		box.setSize(110, 30);
		box.doLayout();
		assertEquals(new java.awt.Rectangle(5, 5, 40, 20), rigid.getBounds());
		// The glue takes the remaining 100 − 40 = 60 pixels from x 45, at the vertical centre 5 +
		// 20/2 = 15 with height 0.
		assertEquals(new java.awt.Rectangle(45, 15, 60, 0), glue.getBounds());
		java.awt.Dimension wider = new java.awt.Dimension(70, 20);
		rigid.setMinimumSize(wider);
		rigid.setPreferredSize(wider);
		rigid.setMaximumSize(wider);
		box.doLayout();
		// With the rigid area now 70 wide, the glue starts at 5 + 70 = 75 and keeps 100 − 70 = 30
		// pixels.
		assertEquals(new java.awt.Rectangle(75, 15, 30, 0), glue.getBounds());
	}

	/** A zoom pane without a corner is built with its controls beside and below the view. */
	@Test
	public void zoomPaneWithoutACornerHoldsItsControls()
	{
		javax.swing.JButton right = new javax.swing.JButton("v"), below = new javax.swing.JButton("h");
		javax.swing.JPanel pane = jApp.PartFactory.createZoomPane(new javax.swing.JPanel(), new java.util.LinkedList(java.util.Arrays.asList(right)), new java.util.LinkedList(java.util.Arrays.asList(below)), null);
		assertEquals(3, pane.getComponentCount());
		// Each control ends up inside an intermediate container whose parent is the pane, and the
		// pane has 3 children in all.
		assertSame(pane, right.getParent().getParent());
		assertSame(pane, below.getParent().getParent());
	}

	/** A popup button made with an icon runs its first action on a click, and one made with a menu
	 * offers its added actions in that menu. */
	@Test
	public void popupButtonsOfferTheirActions()
	{
		final java.util.List<String> ran = new java.util.ArrayList<String>();
		javax.swing.Icon icon = new javax.swing.ImageIcon(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB));
		javax.swing.Action one = new javax.swing.AbstractAction("one", icon)
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				ran.add("one");
			}
		};
		javax.swing.Action two = new javax.swing.AbstractAction("two", icon)
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				ran.add("two");
			}
		};
		jApp.PopupButton button = new jApp.PopupButton(icon);
		button.add(one, "one");
		button.add(two, "two");
		button.doClick();
		// A click on the button made with an icon runs only the first added action.
		assertEquals(java.util.Arrays.asList("one"), ran);

		javax.swing.JPopupMenu menu = new javax.swing.JPopupMenu();
		button = new jApp.PopupButton(menu);
		button.add(one, "one");
		button.add(two, "two");
		assertEquals(1, menu.getComponentCount());
		// The button made with a menu puts a single item into the menu, and both actions sit
		// inside that item.
		assertEquals(2, ((Container) menu.getComponent(0)).getComponentCount());
	}

	/** A painter that fails leaves the view's regeneration buffer free for the regenerator. */
	@Test
	public void failingPainterReleasesTheRegenerationBuffer() throws Exception
	{
		DraftDocument d = newDocument();
		DocumentView v = view(d);
		v.selectCommand(new jApp.Command<DraftDocument>(d)
		{
			public void paint(java.awt.Graphics2D g, DocumentView view)
			{
				throw new IllegalStateException("painter fails");
			}
		});
		// The view's painting must get past the throwing command, as the test goes on after it.
		painted(v);
		v.selectCommand(null);
		// If the buffer were still held, disposeRegenBuffer would not finish within 5 seconds. The
		// thread is a daemon, so a blocked thread does not keep the JVM running.
		Thread regenerator = new Thread(v::disposeRegenBuffer);
		regenerator.setDaemon(true);
		regenerator.start();
		regenerator.join(5000);
		assertFalse(regenerator.isAlive());
	}
}
