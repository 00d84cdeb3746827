/*
 * Runs the edit tools (move, drag, rotate, rescale, mirror, copy, paste formations, stretch,
 * delete, group) against the drawing and checks the shapes they leave. A test selects shapes
 * through select, activates a rule solver action, clicks and types, and then reads line end points
 * back. The paste tests start from withClipboard, which leaves the copied original as the
 * drawing's first shape. pastedStarts therefore skips that shape. Paste formations read their
 * counts and flags from document variables and the paste dialog, which some tests set before
 * running the tool.
 */
package tallaVan.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tallaVan.Drafting.*;

import jApp.ModalDialog;
import jApp.Point2d;

import java.awt.Component;
import java.awt.Container;
import java.util.LinkedList;

import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

import tallaVan.DraftDocument;
import tallaVan.ShapeTransferHandler;
import tallaVan.elements.CircleShape;
import tallaVan.elements.DraftShape;
import tallaVan.elements.LineShape;
import tallaVan.elements.ShapeGroup;

/**
 * The editing tools run as a user runs them: shapes selected, the tool chosen, points clicked and
 * values typed; then the drawing checked.
 */
public class EditRulesTest
{
	@Rule
	public final TestRule m_OnEventThread = onEventThread();

	/**
	 * Inserts with a null layer argument and both flags false, and returns the line so tests can
	 * watch it move.
	 */
	static LineShape line(DraftDocument d, double x1, double y1, double x2, double y2)
	{
		LineShape l = new LineShape(d.getLineStyle(), new Point2d(x1, y1), new Point2d(x2, y2));
		d.insertNewShape(null, l, false, false);
		return l;
	}

	static void select(DraftDocument d, DraftShape shape)
	{
		d.getSelection().add(shape);
		// The event is fired after adding, so that tools reading the selection see the new shape.
		d.getSelection().fireSelectionChangedEvent();
	}

	static void assertPoint(double x, double y, Point2d p)
	{
		// The tolerance is tighter here than in DrawRulesTest, since these results are exact sums
		// and products.
		assertEquals("x of " + p, x, p.x, 1e-9);
		assertEquals("y of " + p, y, p.y, 1e-9);
	}

	static void assertLine(double x1, double y1, double x2, double y2, DraftShape shape)
	{
		LineShape l = (LineShape) shape;
		assertEquals(2, l.getPointCount());
		assertPoint(x1, y1, l.getPoint(0));
		assertPoint(x2, y2, l.getPoint(1));
	}

	/** A drawing whose clipboard holds a line from (0, 0) to (1, 0), copied by the copy tool. */
	static DraftDocument withClipboard() throws Exception
	{
		DraftDocument d = newDocument();
		// With base point (5,5), the line (5,5)-(6,5) is stored as (0,0)-(1,0). The selection is
		// then cleared so that later tools act on nothing but the clipboard.
		select(d, line(d, 5, 5, 6, 5));
		use(d, d.m_RuleSolver.m_CopyOneAction);
		click(d, 5, 5);
		d.getSelection().clear();
		d.getSelection().fireSelectionChangedEvent();
		return d;
	}

	/** Start points of the drawing's lines other than the first (the copied original). */
	static LinkedList<Point2d> pastedStarts(DraftDocument d)
	{
		LinkedList<Point2d> starts = new LinkedList<Point2d>();
		// Index 0 is the original line that withClipboard copied. Every later shape is assumed to
		// be a pasted LineShape.
		for (DraftShape s : shapes(d).subList(1, shapes(d).size())) starts.add(((LineShape) s).getPoint(0));
		return starts;
	}

	@Test
	public void moveToolMovesTheSelectionByTwoPointsOrByLengthAndAngle() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape l = line(d, 0, 0, 10, 0);
		select(d, l);
		use(d, d.m_RuleSolver.m_MoveAction);
		click(d, 0, 0);
		// A hover shows where the move would go but leaves the line where it was.
		hover(d, 100, 100);
		assertLine(0, 0, 10, 0, l);
		click(d, 5, 5);
		assertLine(5, 5, 15, 5, l);
		click(d, 0, 0);
		type(d, 4, 10);
		type(d, 7, Math.PI / 2);
		assertLine(5, -5, 15, -5, l);
	}

	@Test
	public void dragToolMovesTheSelection() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape l = line(d, 0, 0, 10, 0);
		select(d, l);
		use(d, d.m_RuleSolver.m_DragAction);
		click(d, 10, 0);
		// The pick (10,0) and target (13,4) move by (3,4).
		click(d, 13, 4);
		assertLine(3, 4, 13, 4, l);
	}

	@Test
	public void rotateToolTurnsTheSelectionAboutACentre() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape l = line(d, 10, 0, 20, 0);
		select(d, l);
		use(d, d.m_RuleSolver.m_RotateAction);
		click(d, 0, 0);
		// About (0,0), the typed quarter turn sends (10,0) to (0,-10), toward smaller drawing y.
		type(d, 7, Math.PI / 2);
		assertLine(0, -10, 0, -20, l);
		click(d, 0, 0);
		// Centre, a reference point, then a target point: the turn from (0,-10) to (-10,0) is a
		// further quarter turn.
		click(d, 0, -10);
		click(d, -10, 0);
		assertLine(-10, 0, -20, 0, l);
	}

	@Test
	public void rescaleToolScalesAboutABasePoint() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape l = line(d, 10, 10, 20, 10);
		select(d, l);
		use(d, d.m_RuleSolver.m_RescaleAction);
		click(d, 0, 0);
		click(d, 10, 10);
		// Base (0,0), reference (10,10) and target (20,20) double the line: (10,10)-(20,10)
		// becomes (20,20)-(40,20).
		click(d, 20, 20);
		assertLine(20, 20, 40, 20, l);
		click(d, 0, 0);
		click(d, 40, 20);
		// The typed values put the reference (40,20) at (20,40), halving x and doubling y. The
		// typed -40 appears as drawing y 40.
		type(d, 6, 20);
		type(d, 5, -40);
		assertLine(10, 40, 20, 40, l);
	}

	@Test
	public void pointMirrorToolTurnsTheSelectionAboutAPoint() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape l = line(d, 10, 0, 20, 5);
		select(d, l);
		use(d, d.m_RuleSolver.m_PointmirrorAction);
		// A point mirror about (1,1) maps (x,y) to (2 - x, 2 - y): (10,0) goes to (-8,2) and
		// (20,5) to (-18,-3).
		click(d, 1, 1);
		assertLine(-8, 2, -18, -3, l);
	}

	@Test
	public void lineMirrorToolMirrorsAcrossAnAxis() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape l = line(d, 10, 0, 20, 5);
		select(d, l);
		use(d, d.m_RuleSolver.m_LineMirrorAction);
		// The axis through (0,0) and (1,1) swaps x and y.
		click(d, 0, 0);
		click(d, 1, 1);
		assertLine(0, 10, 5, 20, l);
	}

	@Test
	public void copyToolPutsTheSelectionOnTheClipboardRelativeToTheBasePoint() throws Exception
	{
		DraftDocument d = withClipboard();
		// Unchecked cast of the clipboard's shape list; the copy tool leaves the original shape in
		// the drawing.
		LinkedList<DraftShape> copied = (LinkedList<DraftShape>) d.getClipboard().getContents(null).getTransferData(ShapeTransferHandler.SHAPES_FLAVOR);
		assertEquals(1, copied.size());
		assertLine(0, 0, 1, 0, copied.getFirst());
		assertEquals(1, shapes(d).size());
	}

	@Test
	public void pasteToolPlacesTheClipboardAtAPoint() throws Exception
	{
		DraftDocument d = withClipboard();
		use(d, d.m_RuleSolver.m_PasteOneAction);
		// Hovering before the click must not insert the clipboard.
		hover(d, 50, 50);
		assertEquals(1, shapes(d).size());
		click(d, 100, 50);
		assertEquals(2, shapes(d).size());
		assertLine(100, 50, 101, 50, shapes(d).getLast());
	}

	@Test
	public void dropToolPlacesTheClipboardAtAPoint() throws Exception
	{
		DraftDocument d = withClipboard();
		use(d, d.m_RuleSolver.m_PasteDropAction);
		click(d, -3, 7);
		assertEquals(2, shapes(d).size());
		assertLine(-3, 7, -2, 7, shapes(d).getLast());
	}

	@Test
	public void pasteOnLineToolSpreadsCopiesBetweenTwoPoints() throws Exception
	{
		DraftDocument d = withClipboard();
		use(d, d.m_RuleSolver.m_PasteOnLineAction);
		// With the paste dialog's defaults, four copies span the two points with both ends
		// included: a step of 30 / 3 = 10.
		click(d, 0, 0);
		click(d, 30, 0);
		LinkedList<Point2d> starts = pastedStarts(d);
		assertEquals(4, starts.size());
		for (int i = 0; i < 4; i++) assertPoint(10 * i, 0, starts.get(i));
	}

	@Test
	public void pasteOnArcToolSpreadsCopiesAroundACentre() throws Exception
	{
		DraftDocument d = withClipboard();
		use(d, d.m_RuleSolver.m_PasteOnArcAction);
		// The centre, then the first and last positions: four copies at 0°, 60°, 120° and 180°, on
		// the side of smaller drawing y.
		click(d, 0, 0);
		click(d, 10, 0);
		click(d, -10, 0);
		LinkedList<Point2d> starts = pastedStarts(d);
		assertEquals(4, starts.size());
		assertPoint(10, 0, starts.getFirst());
		assertPoint(-10, 0, starts.getLast());
		assertPoint(5, -10 * Math.sin(Math.PI / 3), starts.get(1));
		assertPoint(-5, -10 * Math.sin(Math.PI / 3), starts.get(2));
	}

	@Test
	public void pasteOnGridToolFillsAnArray() throws Exception
	{
		DraftDocument d = withClipboard();
		use(d, d.m_RuleSolver.m_PasteOnGridAction);
		// The first corner, the row end and the column end give four columns 10 apart and two rows
		// 10 apart. Copy i sits at column i % 4, row i / 4.
		click(d, 0, 0);
		click(d, 30, 0);
		click(d, 0, 10);
		LinkedList<Point2d> starts = pastedStarts(d);
		assertEquals(8, starts.size());
		for (int i = 0; i < 8; i++) assertPoint(10 * (i % 4), 10 * (i / 4), starts.get(i));
	}

	@Test
	public void pasteFormationsFollowThePasteDialog() throws Exception
	{
		// incremental: the two points give the step between copies
		DraftDocument d = withClipboard();
		d.getVariables().get("PASTE_COUNT").setValue(3L);
		d.getVariables().get("PASTE_DISTRIBUTION").setValue(2L);
		use(d, d.m_RuleSolver.m_PasteOnLineAction);
		click(d, 0, 0);
		click(d, 5, 0);
		LinkedList<Point2d> starts = pastedStarts(d);
		assertEquals(3, starts.size());
		// Three copies stepped by the 5 between the clicks: 0, 5, 10.
		for (int i = 0; i < 3; i++) assertPoint(5 * i, 0, starts.get(i));

		// clockwise from the first point to the end point
		d = withClipboard();
		d.getVariables().get("PASTE_COUNT").setValue(3L);
		d.getVariables().get("PASTE_CLOCKWISE").setValue(true);
		use(d, d.m_RuleSolver.m_PasteOnArcAction);
		click(d, 0, 0);
		click(d, 10, 0);
		click(d, -10, 0);
		// With PASTE_CLOCKWISE, the middle copy lies at (0,10), on the side opposite to the
		// default.
		assertPoint(0, 10, pastedStarts(d).get(1));

		// a typed arc angle, each copy turned with the formation
		d = withClipboard();
		d.getVariables().get("PASTE_COUNT").setValue(3L);
		d.getVariables().get("PASTE_ROTATE_EACH").setValue(true);
		use(d, d.m_RuleSolver.m_PasteOnArcAction);
		click(d, 0, 0);
		click(d, 10, 0);
		// A typed arc angle of -π spans a half turn through positive y. With PASTE_ROTATE_EACH,
		// the unit line turns with its place and stays radial: (0,10)-(0,11) and (-10,0)-(-11,0).
		type(d, 8, -Math.PI);
		LinkedList<DraftShape> s = shapes(d);
		assertEquals(4, s.size());
		assertLine(0, 10, 0, 11, s.get(2));
		assertLine(-10, 0, -11, 0, s.get(3));
	}

	@Test
	public void stretchMovesTheHandleItWasStartedOn() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape l = line(d, 0, 0, 10, 0);
		select(d, l);
		// Handle 1 of the line is its end (10,0), so only that point follows the clicks.
		d.m_RuleSolver.activateStretch(l, 1);
		click(d, 10, 0);
		// A hover previews the stretch but leaves the line as it was.
		hover(d, 10, 5);
		assertLine(0, 0, 10, 0, l);
		click(d, 10, 10);
		assertLine(0, 0, 10, 10, l);
	}

	@Test
	public void deleteToolRemovesPickedShapes() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape l = line(d, 0, 0, 10, 0);
		CircleShape c = new CircleShape(d.getLineStyle(), new Point2d(0, 0), 5);
		d.insertNewShape(null, c, false, false);
		use(d, d.m_RuleSolver.m_DeleteAction2);
		// Each pick with this argument type removes the picked shape at once, with no confirming
		// click.
		pick(d, 13, l, 5, 0);
		assertEquals(1, shapes(d).size());
		pick(d, 13, c, 5, 0);
		assertFalse(shapes(d).contains(c));
		assertEquals(0, shapes(d).size());
	}

	@Test
	public void spanningPasteOfOneCopyPutsItAtTheFirstPoint() throws Exception
	{
		DraftDocument d = withClipboard();
		// With a single copy in a single row, the grid's copy goes at its first point (0,0) and
		// the arc's at its start (10,0). That gives two pasted shapes in all.
		d.getVariables().get("PASTE_COUNT").setValue(1L);
		d.getVariables().get("PASTE_ROWS").setValue(1L);
		use(d, d.m_RuleSolver.m_PasteOnGridAction);
		click(d, 0, 0);
		click(d, 30, 0);
		click(d, 0, 10);
		use(d, d.m_RuleSolver.m_PasteOnArcAction);
		click(d, 0, 0);
		click(d, 10, 0);
		click(d, -10, 0);
		LinkedList<Point2d> starts = pastedStarts(d);
		assertEquals(2, starts.size());
		assertPoint(0, 0, starts.getFirst());
		assertPoint(10, 0, starts.getLast());
	}

	@Test
	public void preRotateTurnsTheCopiesTheWayRotateDoes() throws Exception
	{
		DraftDocument d = withClipboard();
		d.getVariables().get("PASTE_COUNT").setValue(2L);
		d.getVariables().get("PASTE_ROTATE_EACH").setValue(true);
		// A pre-rotation of a quarter turn turns (0,0)-(1,0) into (0,0)-(0,-1), the same way the
		// rotate tool turns a typed quarter turn.
		d.getVariables().get("PASTE_PREROTATE").setValue(Math.PI / 2);
		use(d, d.m_RuleSolver.m_PasteOnLineAction);
		click(d, 0, 0);
		click(d, 30, 0);
		assertLine(0, 0, 0, -1, shapes(d).get(1));
		assertLine(30, 0, 30, -1, shapes(d).get(2));
	}

	/** The first text field in container, where the user types. */
	private static JTextField firstField(Container container)
	{
		// Depth first: a field nested in an earlier panel wins over a later field. Returns null
		// when none exists.
		for (Component c : container.getComponents())
		{
			if (c instanceof JTextField) return (JTextField) c;
			JTextField f = c instanceof Container ? firstField((Container) c) : null;
			if (f != null) return f;
		}
		return null;
	}

	@Test
	public void cancelInThePasteDialogLeavesTheNextPasteAsBefore() throws Exception
	{
		DraftDocument d = withClipboard();
		final ModalDialog dialog = d.m_PasteParametersDialog;
		// The user thread waits for the dialog to show and then acts on it. Cancel must discard
		// both the typed 7 and the step choice.
		Thread user = GuideRulesTest.whenShown(dialog, new Runnable()
		{
			public void run()
			{
				firstField(dialog).setText("7");
				GuideRulesTest.press(dialog, "Give the step");
				GuideRulesTest.press(dialog, "Cancel");
			}
		});
		dialog.showDialog();
		// Waits at most 10 s, so a hang in the dialog does not stall the run.
		user.join(10000);
		use(d, d.m_RuleSolver.m_PasteOnLineAction);
		click(d, 0, 0);
		click(d, 30, 0);
		LinkedList<Point2d> starts = pastedStarts(d);
		assertEquals(4, starts.size());
		// Four copies ending at (30,0) are the defaults, so nothing from the cancelled session
		// took effect.
		assertPoint(30, 0, starts.getLast());
		user = GuideRulesTest.whenShown(dialog, new Runnable()
		{
			public void run()
			{
				firstField(dialog).setText("7");
				GuideRulesTest.press(dialog, "OK");
			}
		});
		dialog.showDialog();
		user.join(10000);
		// OK with the same input does take effect.
		assertEquals(7, d.m_PasteParametersDialog.getN());
	}

	/** Ungrouping the second of two groups puts its parts in the drawing, beside the first group. */
	@Test
	public void ungroupOfTheSecondGroupPutsItsPartsInTheDrawing() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape a = line(d, 0, 0, 10, 0);
		LineShape b = line(d, 0, 10, 10, 10);
		select(d, a);
		// Each group action with a null event groups the current selection. The selection is
		// cleared in between, so the two groups hold a and b separately.
		d.m_RuleSolver.m_GroupItemsAction.actionPerformed(null);
		d.getSelection().clear();
		select(d, b);
		d.m_RuleSolver.m_GroupItemsAction.actionPerformed(null);
		ShapeGroup first = (ShapeGroup) shapes(d).getFirst();
		// The ungroup acts on what the drawing then has selected. The assertions show b back as a
		// loose shape and not inside the group read first.
		d.m_RuleSolver.m_UngroupItemsAction.actionPerformed(null);
		assertEquals(2, shapes(d).size());
		assertTrue(shapes(d).contains(b));
		assertFalse(first.contains(b));
	}
}
