/*
 * Runs the guide, reference mark, origin, grid, background image and text tools, and checks their
 * effect on the drawing or its coordinate system. Reference marks are compared as sets of rounded
 * points, so their order does not matter and near-equal floating results match. Tests that open a
 * modal dialog or editor start a thread with whenShown first. That thread waits until the window
 * shows, then plays the user's part on the event thread through invokeAndWait. The test thread
 * then joins it. press and firstField-style searches walk the component tree depth first to find
 * the control to use.
 */
package tallaVan.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static tallaVan.Drafting.*;
import static tallaVan.rules.DimensionRulesTest.add;
import static tallaVan.rules.DimensionRulesTest.line;
import static tallaVan.rules.DimensionRulesTest.paintsPreview;

import jApp.Point2d;

import jApp.ModalDialog;

import java.awt.Component;
import java.awt.Container;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

import tallaVan.ArgTypes;
import tallaVan.DraftDocument;
import tallaVan.dialogs.ConfigParameters;
import tallaVan.elements.ArcShape;
import tallaVan.elements.BackGroundImage;
import tallaVan.elements.CircleShape;
import tallaVan.elements.DraftShape;
import tallaVan.elements.LineShape;
import tallaVan.elements.ReferenceMark;
import tallaVan.elements.TextPrimitive;

/**
 * The guide, reference mark, origin, grid origin, background image and text tools, run as the
 * snap, pick and numeric entry commands feed them.
 */
public class GuideRulesTest implements ArgTypes
{
	@Rule
	public final TestRule m_OnEventThread = onEventThread();

	static final double E = 1e-9;

	static Point2d round(double x, double y)
	{
		// Rounds to six decimals. Adding 0.0 turns a -0.0 result into 0.0, matching the expected
		// points.
		return new Point2d(Math.round(x * 1e6) / 1e6 + 0.0, Math.round(y * 1e6) / 1e6 + 0.0);
	}

	/** The positions of the reference marks in the drawing, rounded. */
	static Set<Point2d> marks(DraftDocument d)
	{
		Set<Point2d> s = new HashSet<Point2d>();
		for (DraftShape m : shapes(d))
			if (m instanceof ReferenceMark)
				s.add(round(((ReferenceMark) m).getPoint().x, ((ReferenceMark) m).getPoint().y));
		return s;
	}

	static Set<Point2d> points(double... xy)
	{
		Set<Point2d> s = new HashSet<Point2d>();
		for (int i = 0; i < xy.length; i += 2)
			s.add(round(xy[i], xy[i + 1]));
		return s;
	}

	/** The only guide of the drawing, checked to be a guide placed ahead of the other shapes. */
	static LineShape guide(DraftDocument d)
	{
		// Only the first shape is checked, so guides must be inserted ahead of everything else.
		DraftShape g = shapes(d).getFirst();
		assertTrue(g instanceof LineShape);
		assertSame(d.m_GuideLine, ((LineShape) g).getLineStyle());
		return (LineShape) g;
	}

	/** Runs what a user does in dialog, on the event thread, once it shows. */
	static Thread whenShown(final ModalDialog dialog, final Runnable user)
	{
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					while (!dialog.isShowing()) Thread.sleep(20);
					SwingUtilities.invokeAndWait(user);
				}
				catch (Exception e)
				{
					// Failures are only printed, so they surface as the test's later assertions
					// failing.
					e.printStackTrace();
				}
			}
		};
		t.start();
		return t;
	}

	/** Presses the button of container labelled text. */
	static boolean press(Container container, String text)
	{
		for (Component c : container.getComponents())
		{
			// Returns at the first button whose text matches exactly, searching nested containers
			// depth first. Returns false if there is no such button.
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
			{
				((AbstractButton) c).doClick();
				return true;
			}
			if (c instanceof Container && press((Container) c, text)) return true;
		}
		return false;
	}

	@Test
	public void horizontalGuideRunsThroughTheClickAheadOfTheDrawing() throws Exception
	{
		DraftDocument d = newDocument();
		line(d, 0, 0, 10, 10);
		use(d, d.m_RuleSolver.m_HorizontalguideAction);
		click(d, 5, 20);
		assertEquals(2, shapes(d).size());
		LineShape g = guide(d);
		assertEquals(20, g.getPoint(0).y, E);
		assertEquals(20, g.getPoint(1).y, E);
		// The guide spans far more than the shapes nearby; only its length over 100 is checked.
		assertTrue(Math.abs(g.getPoint(0).x - g.getPoint(1).x) > 100);
	}

	@Test
	public void verticalGuideRunsThroughTheClick() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_VerticalguideAction);
		click(d, 30, 5);
		LineShape g = guide(d);
		assertEquals(30, g.getPoint(0).x, E);
		assertEquals(30, g.getPoint(1).x, E);
	}

	@Test
	public void guideVariantsOffsetAndTangent() throws Exception
	{
		DraftDocument d = newDocument();
		CircleShape c = add(d, new CircleShape(d.getLineStyle(), new Point2d(50, 50), 10));
		use(d, d.m_RuleSolver.m_VerticalguideAction);
		// A typed horizontal value alone places the guide at x = 15.
		type(d, HORIZONTAL, 15);
		assertEquals(15, guide(d).getPoint(0).x, E);
		type(d, LENGTH, 5);
		// A length of 5, then a click at x = 40, places the guide 5 beyond the click: x = 45.
		click(d, 40, 0);
		assertEquals(45, guide(d).getPoint(1).x, E);
		// A tangent pick on the right of the circle (centre x 50, r 10) gives x = 60. The drawing
		// then holds the circle and three guides.
		pick(d, TANGENT, c, 58, 52);
		assertEquals(60, guide(d).getPoint(0).x, E);
		assertEquals(4, shapes(d).size());
	}

	@Test
	public void freeGuideThroughTwoPoints() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_FreeguideAction);
		click(d, 10, 10);
		hover(d, 30, 10);
		assertEquals(0, shapes(d).size());
		assertTrue(paintsPreview(d));
		click(d, 20, 20);
		LineShape g = guide(d);
		Point2d v = g.getPoint(1).substract(g.getPoint(0));
		// Through (10,10) and (20,20): the direction has equal parts, and the start lies on y = x.
		assertEquals(v.x, v.y, E);
		assertEquals(g.getPoint(0).x, g.getPoint(0).y, E);
	}

	@Test
	public void typedAnglesAndLengthsAreTakenInTheUcs() throws Exception
	{
		DraftDocument d = newDocument();
		d.getCoordinateSystem().setWorldDim(2);
		LineShape l = line(d, 0, 0, 100, 0);
		use(d, d.m_RuleSolver.m_FreeguideAction);
		click(d, 0, 0);
		type(d, ANGLE, Math.PI / 6);
		Point2d v = guide(d).getPoint(1).substract(guide(d).getPoint(0));
		// At UCS scale 2 with y up, the 30° angle gives slope -tan 30° in drawing coordinates.
		assertEquals(-Math.tan(Math.PI / 6), v.y / v.x, E);
		use(d, d.m_RuleSolver.m_RefmarkAction);
		pick(d, PICKSHAPE, l, 90, 0);
		type(d, LENGTH, 30);
		// The typed 30 becomes 15 drawing units from the end (100,0) nearer the pick, so the mark
		// is at (85,0). Compare (70,0) at scale 1.
		assertEquals(points(85, 0), marks(d));
	}

	@Test
	public void refmarkAtTheClickTemporaryAsTheDialogSays() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_RefmarkAction);
		hover(d, 50, 50);
		assertTrue(paintsPreview(d));
		click(d, 5, 7);
		assertEquals(points(5, 7), marks(d));
	}

	@Test
	public void temporaryMarksGoWithDeleteAllOthersStay() throws Exception
	{
		final DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_RefmarkAction);
		click(d, 5, 7);
		// Marks are temporary by default. The variable set below makes the next one permanent.
		assertTrue(((ReferenceMark) shapes(d).getFirst()).isTemp());
		d.getVariables().get("REFMARKS_CREATE_TEMP").setValue(Boolean.FALSE);
		click(d, 1, 1);
		assertFalse(((ReferenceMark) shapes(d).getLast()).isTemp());
		Thread user = whenShown(d.m_GuideParametersDialog, new Runnable()
		{
			public void run()
			{
				// Delete All removes just the temporary mark at (5,7).
				press(d.m_GuideParametersDialog, "Delete All");
			}
		});
		d.m_GuideParametersDialog.showDialog();
		user.join(10000);
		assertEquals(points(1, 1), marks(d));
	}

	@Test
	public void refmarkAtADistanceAlongAPickedLine() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape l = line(d, 0, 0, 100, 0);
		use(d, d.m_RuleSolver.m_RefmarkAction);
		pick(d, PICKSHAPE, l, 90, 0);
		type(d, LENGTH, 30);
		// Measured from the end (100,0) nearer the pick at (90,0): 100 - 30 = 70.
		assertEquals(points(70, 0), marks(d));
	}

	@Test
	public void refmarkdiv2MarksTheMiddle() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_Refmarkdiv2Action);
		click(d, 0, 0);
		click(d, 10, 4);
		assertEquals(points(5, 2), marks(d));
	}

	@Test
	public void refmarkdivnDividesIntoEqualParts() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_RefmarkdivnAction);
		type(d, NUMBEROF, 4);
		click(d, 0, 0);
		click(d, 100, 0);
		// Four parts give the three inner division points and no marks at the ends.
		assertEquals(points(25, 0, 50, 0, 75, 0), marks(d));
	}

	@Test
	public void refmarkarcnDividesAPickedCircle() throws Exception
	{
		DraftDocument d = newDocument();
		CircleShape c = add(d, new CircleShape(d.getLineStyle(), new Point2d(0, 0), 10));
		use(d, d.m_RuleSolver.m_RefmarkarcnAction);
		type(d, NUMBEROF, 4);
		pick(d, PICKSHAPE, c, 10, 0);
		// A circle has no ends, so all four quarter points are marked, starting at the pick
		// (10,0).
		assertEquals(points(10, 0, 0, 10, -10, 0, 0, -10), marks(d));
	}

	@Test
	public void refmarkarcnOnArcsEitherWayRound() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_RefmarkarcnAction);
		type(d, NUMBEROF, 2);
		click(d, 10, 0);
		click(d, 0, 10);
		click(d, -10, 0);
		// The clicks are start, a point on the arc, and end. Two parts mark the middle, which lies
		// on the side of the second click.
		assertEquals(points(0, 10), marks(d));
		// The count is typed again before each arc. The marks from earlier arcs stay, so the set
		// grows.
		type(d, NUMBEROF, 2);
		click(d, 10, 0);
		click(d, 0, -10);
		click(d, -10, 0);
		assertEquals(points(0, 10, 0, -10), marks(d));
		ArcShape a = add(d, new ArcShape(d.getLineStyle()));
		a.set(new Point2d(0, 0), 10, 0, Math.PI / 2);
		type(d, NUMBEROF, 3);
		pick(d, PICKSHAPE, a, 10, 0);
		// The picked quarter arc is divided into three at 30° and 60° from (10,0), both on the
		// side of positive drawing y.
		assertEquals(points(0, 10, 0, -10, 5 * Math.sqrt(3), 5, 5, 5 * Math.sqrt(3)), marks(d));
	}

	@Test
	public void refmarkrectMarksTheCorners() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_RefmarkrectAction);
		click(d, 0, 0);
		click(d, 10, 20);
		assertEquals(points(0, 0, 10, 0, 10, 20, 0, 20), marks(d));
	}

	@Test
	public void originMovesTheCoordinateSystem() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.originAction);
		// A hover leaves the origin where it was; only the click sets it.
		hover(d, 3, 3);
		assertEquals(new Point2d(0, 0), d.getCoordinateSystem().getOrigin());
		click(d, 10, 20);
		assertEquals(new Point2d(10, 20), d.getCoordinateSystem().getOrigin());
		assertEquals(new Point2d(0, 0), d.getCoordinateSystem().toUCS(new Point2d(10, 20)));
	}

	@Test
	public void originAndGridOriginAlongAPickedLine() throws Exception
	{
		DraftDocument d = newDocument();
		LineShape l = line(d, 10, 10, 10, 50);
		use(d, d.m_RuleSolver.originAction);
		pick(d, PICKSHAPE, l, 10, 12);
		// The pick near (10,10) sets the origin there, with the x axis along the line. (10,30)
		// lies 20 along it.
		assertEquals(new Point2d(20, 0), round(d.getCoordinateSystem().toUCS(new Point2d(10, 30)).x, d.getCoordinateSystem().toUCS(new Point2d(10, 30)).y));
		use(d, d.m_RuleSolver.m_SetGridOrigin);
		pick(d, PICKSHAPE, l, 10, 48);
		assertEquals(new Point2d(10, 50), d.getGrid().m_Origin);
		// The pick near (10,50) puts the grid origin at that end. The rotation points back along
		// the line toward smaller y.
		assertEquals(-Math.PI / 2, d.getGrid().m_Rotation, E);
	}

	@Test
	public void setGridOriginMovesTheGrid() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_SetGridOrigin);
		click(d, 3, 4);
		assertEquals(new Point2d(3, 4), d.getGrid().m_Origin);
	}

	@Test
	public void repositionMovesTurnsAndScalesTheImage() throws Exception
	{
		DraftDocument d = newDocument();
		// The image is given only a name; the test checks its transform alone.
		BackGroundImage image = new BackGroundImage("none.png");
		d.m_BackgroundImagesDialog.selectedBackGroundImage = image;
		use(d, d.m_RuleSolver.m_RepoDrawOverAction);
		click(d, 0, 0);
		click(d, 10, 10);
		click(d, 1, 0);
		// Two source and target pairs: (0,0) goes to (10,10), and (1,0) to (10,12). The unit x
		// therefore becomes (0,2), a quarter turn and a scale of 2, which sends (0,1) to (10 - 2,
		// 10) = (8,10).
		click(d, 10, 12);
		Point2d p = new Point2d();
		image.getTransform().transform(new Point2d(1, 0), p);
		assertEquals(10, p.x, E);
		assertEquals(12, p.y, E);
		image.getTransform().transform(new Point2d(0, 1), p);
		assertEquals(8, p.x, E);
		assertEquals(10, p.y, E);
	}

	@Test
	public void textIsPlacedAtTheClickAndEdited() throws Exception
	{
		final DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.textAction);
		// The typist starts before the click, because the click opens the text editor and the text
		// is typed while it shows.
		Thread typist = whenShown(d.m_TextEditor, new Runnable()
		{
			public void run()
			{
				try
				{
					d.m_TextEditor.getTextPrimitive().getStyledDocument().insertString(0, "Hello", null);
				}
				catch (BadLocationException e)
				{
					throw new RuntimeException(e);
				}
				d.m_TextEditor.closeDialog();
			}
		});
		click(d, 40, 30);
		typist.join(10000);
		assertEquals(1, shapes(d).size());
		TextPrimitive t = (TextPrimitive) shapes(d).getFirst();
		assertEquals("Hello", t.getStyledDocument().getText(0, t.getStyledDocument().getLength()));
		assertEquals(new Point2d(40, 30), t.getPosition());
	}

	@Test
	public void textFirstModePlacesTheTextEditedAtTheStart() throws Exception
	{
		final DraftDocument d = newDocument();
		// A static setting shared by every document. The finally block restores it so that other
		// tests run in the default mode.
		ConfigParameters.m_TextFirst.setValue(true);
		try
		{
			Thread typist = whenShown(d.m_TextEditor, new Runnable()
			{
				public void run()
				{
					try
					{
						d.m_TextEditor.getTextPrimitive().getStyledDocument().insertString(0, "Hi", null);
					}
					catch (BadLocationException e)
					{
						throw new RuntimeException(e);
					}
					d.m_TextEditor.closeDialog();
				}
			});
			// In this mode the editor opens when the tool is chosen, before any click. Both clicks
			// then place copies of the same text.
			use(d, d.m_RuleSolver.textAction);
			typist.join(10000);
			click(d, 1, 2);
			click(d, 3, 4);
		}
		finally
		{
			ConfigParameters.m_TextFirst.setValue(false);
		}
		assertEquals(2, shapes(d).size());
		for (DraftShape s : shapes(d))
			assertEquals("Hi", ((TextPrimitive) s).getStyledDocument().getText(0, 2));
		assertEquals(new Point2d(3, 4), ((TextPrimitive) shapes(d).getLast()).getPosition());
	}

	@Test
	public void refmarkarcnDividesACircleGivenByCentreAndRadius() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_RefmarkarcnAction);
		type(d, NUMBEROF, 6);
		click(d, 0, 0);
		type(d, RADIUS, 10);
		double h = 5 * Math.sqrt(3);
		// Six parts of the circle of radius 10 about (0,0), one mark every 60° from (10,0): h = 10
		// sin 60°.
		assertEquals(points(10, 0, 5, h, -5, h, -10, 0, -5, -h, 5, -h), marks(d));
	}
}
