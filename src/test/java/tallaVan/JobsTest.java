package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tallaVan.Drafting.*;

import jApp.Point2d;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import tallaVan.elements.CircleShape;
import tallaVan.elements.DraftShape;
import tallaVan.elements.LineShape;

/**
 * The program's first jobs, run as a user runs them: draw, undo and redo, save and open, DXF.
 */
public class JobsTest
{
	@Test
	public void lineToolDrawsALineBetweenTwoClicks() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_LineAction);
		click(d, 0, 0);
		hover(d, 50, 50);
		click(d, 100, 0);
		assertEquals(1, shapes(d).size());
		LineShape line = (LineShape) shapes(d).getFirst();
		assertEquals(new Point2d(0, 0), line.getPoint(0));
		assertEquals(new Point2d(100, 0), line.getPoint(1));
	}

	@Test
	public void circleToolDrawsFromCentreAndRimPointOrTypedRadius() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_Circle1Action);
		click(d, 10, 10);
		click(d, 40, 50);
		click(d, 100, 0);
		type(d, ArgTypes.RADIUS, 20);
		assertEquals(2, shapes(d).size());
		assertCircle(new Point2d(10, 10), 50, shapes(d).get(0));
		assertCircle(new Point2d(100, 0), 20, shapes(d).get(1));
	}

	@Test
	public void undoRemovesTheDrawnShapeAndRedoBringsItBack() throws Exception
	{
		DraftDocument d = drawLineAndCircle();
		DraftShape circle = shapes(d).getLast();
		d.getUndoAction().actionPerformed(null);
		assertEquals(1, shapes(d).size());
		assertTrue(shapes(d).getFirst() instanceof LineShape);
		d.getRedoAction().actionPerformed(null);
		assertEquals(2, shapes(d).size());
		assertEquals(circle, shapes(d).getLast());
	}

	@Test
	public void savedDrawingClosesAndOpensWithItsShapes() throws Exception
	{
		DraftDocument d = drawLineAndCircle();
		File file = tempFile("plan.jdwg");
		chooseFile(file);
		d.getSaveAsAction().actionPerformed(null);
		assertTrue(file.exists());
		d.getCloseAction().actionPerformed(null);
		assertTrue(d.getWindows().isEmpty());
		DraftDocument opened = (DraftDocument) s_Application.openOldDocument(file.getPath(), false);
		assertEquals(2, shapes(opened).size());
		LineShape line = (LineShape) shapes(opened).getFirst();
		assertEquals(new Point2d(100, 0), line.getPoint(1));
		assertCircle(new Point2d(10, 10), 50, shapes(opened).getLast());
		opened.getCloseAction().actionPerformed(null);
	}

	@Test
	public void drawingExportedAsDxfImportsWithItsShapes() throws Exception
	{
		DraftDocument d = drawLineAndCircle();
		File file = tempFile("plan.dxf");
		new DXFExporter(d).exportFile(file);
		String dxf = new String(Files.readAllBytes(file.toPath()));
		assertTrue(dxf, dxf.contains("\nLINE\n") && dxf.contains("\nCIRCLE\n") && dxf.endsWith("EOF\n"));
		DraftDocument imported = newDocument();
		new DXFImporter(imported).importFile(file);
		assertEquals(2, shapes(imported).size());
		LineShape line = (LineShape) shapes(imported).getFirst();
		assertEquals(0, line.getPoint(0).distance(new Point2d(0, 0)), 1e-6);
		assertEquals(0, line.getPoint(1).distance(new Point2d(100, 0)), 1e-6);
		assertCircle(new Point2d(10, 10), 50, shapes(imported).getLast());
	}

	/** A drawing with a line (0,0)-(100,0) and a circle about (10,10) of radius 50. */
	private static DraftDocument drawLineAndCircle() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_LineAction);
		click(d, 0, 0);
		click(d, 100, 0);
		use(d, d.m_RuleSolver.m_Circle1Action);
		click(d, 10, 10);
		click(d, 40, 50);
		return d;
	}

	private static void assertCircle(Point2d centre, double radius, DraftShape shape)
	{
		CircleShape circle = (CircleShape) shape;
		assertEquals(0, circle.getCenter().distance(centre), 1e-6);
		assertEquals(radius, circle.getRadius(), 1e-6);
	}
}
