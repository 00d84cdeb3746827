package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static tallaVan.Drafting.*;

import jApp.Point2d;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

import tallaVan.elements.ArcShape;
import tallaVan.elements.CircleShape;
import tallaVan.elements.DraftShape;
import tallaVan.elements.Layer;
import tallaVan.elements.LineShape;
import tallaVan.elements.TextPrimitive;

/**
 * The program's first jobs, run as a user runs them: draw, undo and redo, save and open, DXF.
 */
public class JobsTest
{
	@Rule
	public final TestRule m_OnEventThread = onEventThread();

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
		DraftDocument opened = saveCloseAndOpen(drawLineAndCircle());
		assertEquals(2, shapes(opened).size());
		LineShape line = (LineShape) shapes(opened).getFirst();
		assertEquals(new Point2d(100, 0), line.getPoint(1));
		assertCircle(new Point2d(10, 10), 50, shapes(opened).getLast());
	}

	@Test
	public void savedDrawingKeepsItsLayersPensAndCurrentLayer() throws Exception
	{
		DraftDocument d = newDocument();
		d.m_CurrentLayer.setValue(new Layer("Walls", d.getShapeSpace()));
		d.m_SelectedLineStyle.setValue(d.m_LineStyle4.getValue());
		use(d, d.m_RuleSolver.m_LineAction);
		click(d, 0, 0);
		click(d, 100, 0);
		DraftDocument opened = saveCloseAndOpen(d);
		LineShape line = (LineShape) shapes(opened).getFirst();
		assertSame(opened.getShapeSpace().getLayer("Walls"), line.getLayer());
		assertSame(line.getLayer(), opened.getCurrentLayer());
		assertEquals("Dashed", line.getLineStyle().getName());
		assertSame(opened.m_LineStyle4.getValue(), line.getLineStyle());
		assertSame(opened.getShapeSpace().getLineStyle(line.getLineStyle()), line.getLineStyle());
		assertTrue(opened.getShapeSpace().getLineStyles().contains(opened.m_GuideLine));
	}

	@Test
	public void undoGoesBackStepByStepAndANewShapeDropsTheRedo() throws Exception
	{
		DraftDocument d = drawLineAndCircle();
		d.getUndoAction().actionPerformed(null);
		d.getUndoAction().actionPerformed(null);
		assertEquals(0, shapes(d).size());
		assertFalse(d.isDirty());
		d.getRedoAction().actionPerformed(null);
		assertEquals(1, shapes(d).size());
		use(d, d.m_RuleSolver.m_Circle1Action);
		click(d, 0, 0);
		type(d, ArgTypes.RADIUS, 5);
		assertFalse(d.getRedoAction().isEnabled());
		d.getUndoAction().actionPerformed(null);
		assertEquals(1, shapes(d).size());
		assertTrue(shapes(d).getFirst() instanceof LineShape);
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
		assertEquals(0, line.getPoint(0).distance(new Point2d(0, 0)), 1e-5);
		assertEquals(0, line.getPoint(1).distance(new Point2d(100, 0)), 1e-5);
		assertCircle(new Point2d(10, 10), 50, shapes(imported).getLast());
	}

	@Test
	public void dxfKeepsArcsAndClosedPolylinesWrittenAsLwpolylineOrPolyline() throws Exception
	{
		for (long mode : new long[] {DXFExporter.LINES_AUTOMATIC, DXFExporter.LINES_AS_POLYLINE})
		{
			DraftDocument d = newDocument();
			ArcShape arc = new ArcShape(d.getLineStyle());
			arc.set(new Point2d(50, 50), 20, 0.5, 2);
			d.insertNewShape(null, arc, false, false);
			LineShape triangle = new LineShape(d.getLineStyle());
			triangle.addPoint(new Point2d(0, 0));
			triangle.addPoint(new Point2d(30, 0));
			triangle.addPoint(new Point2d(30, 10));
			triangle.closePolyline();
			d.insertNewShape(null, triangle, false, false);
			d.m_DXFExportParametersDialog.m_LineMode.setValue(mode);
			File file = tempFile("shapes.dxf");
			new DXFExporter(d).exportFile(file);
			DraftDocument imported = newDocument();
			new DXFImporter(imported).importFile(file);
			assertEquals(2, shapes(imported).size());
			ArcShape a = (ArcShape) shapes(imported).getFirst();
			assertEquals(0, a.getCenter().distance(new Point2d(50, 50)), 1e-5);
			assertEquals(2, Math.abs(a.getArcAngle()), 1e-5);
			double ends = Math.min(a.getPathEnd(0).distance(arc.getPathEnd(0)), a.getPathEnd(0).distance(arc.getPathEnd(1)))
				+ Math.min(a.getPathEnd(1).distance(arc.getPathEnd(0)), a.getPathEnd(1).distance(arc.getPathEnd(1)));
			assertEquals(0, ends, 1e-5);
			LineShape t = (LineShape) shapes(imported).getLast();
			assertEquals(3, t.getPointCount());
			assertTrue(t.isClosedPath());
			assertEquals(0, t.getPoint(2).distance(new Point2d(30, 10)), 1e-5);
		}
	}

	@Test
	public void dxfIsReadBackWhereNumbersAreWrittenWithADecimalComma() throws Exception
	{
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try
		{
			DraftDocument d = drawLineAndCircle();
			File file = tempFile("komma.dxf");
			new DXFExporter(d).exportFile(file);
			DraftDocument imported = newDocument();
			new DXFImporter(imported).importFile(file);
			assertCircle(new Point2d(10, 10), 50, shapes(imported).getLast());
		}
		finally
		{
			Locale.setDefault(locale);
		}
	}

	@Test
	public void dxfWithAttributeCommentsKeepsTheLayerColour() throws Exception
	{
		DraftDocument d = newDocument();
		Layer walls = new Layer("Walls", d.getShapeSpace());
		walls.setColor(new Color(10, 20, 30));
		d.m_CurrentLayer.setValue(walls);
		use(d, d.m_RuleSolver.m_LineAction);
		click(d, 0, 0);
		click(d, 100, 0);
		d.m_DXFExportParametersDialog.m_ExportjDraftComments.setValue(true);
		File file = tempFile("colours.dxf");
		new DXFExporter(d).exportFile(file);
		DraftDocument imported = newDocument();
		new DXFImporter(imported).importFile(file);
		assertEquals(new Color(10, 20, 30), shapes(imported).getFirst().getLayer().getColor());
	}

	/** Saves d as the user does with Save As, closes it and opens the file again. */
	@Test
	public void performanceTestDrawingIsInstalledAsATemplateThatOpens() throws Exception
	{
		newDocument();
		s_Application.installTemplates();
		DraftDocument t = (DraftDocument) s_Application.openOldDocument(
			s_Application.getTemplateDirName() + "/" + TallaVanApplication.PERFORMANCE_TEST_TEMPLATE, true);
		assertTrue(shapes(t).size() > 100);
		assertEquals(null, t.getFile());
	}

	private static DraftDocument saveCloseAndOpen(DraftDocument d) throws Exception
	{
		// Another drawing stays open, as closing the last one ends the program.
		s_Application.openNewDocument(s_Application.getFileTypeRegistry().getDefaultType());
		File file = tempFile("plan.jdwg");
		chooseFile(file);
		d.getSaveAsAction().actionPerformed(null);
		assertTrue(file.exists());
		d.getCloseAction().actionPerformed(null);
		assertTrue(d.getWindows().isEmpty());
		return (DraftDocument) s_Application.openOldDocument(file.getPath(), false);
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
		assertEquals(0, circle.getCenter().distance(centre), 1e-5);
		assertEquals(radius, circle.getRadius(), 1e-5);
	}

	/** Each text line goes out as one TEXT entity, without the line's newline, and comes back. */
	@Test
	public void dxfTextsOfOneAndTwoLinesImportAtTheirPlaces() throws Exception
	{
		DraftDocument d = newDocument();
		insertText(d, new Point2d(10, 20), "One line");
		insertText(d, new Point2d(50, 80), "Two\nlines");
		File file = tempFile("texts.dxf");
		new DXFExporter(d).exportFile(file);
		DraftDocument imported = newDocument();
		new DXFImporter(imported).importFile(file);
		String[] texts = {"One line", "Two", "lines"};
		Point2d[] places = {new Point2d(10, 20), new Point2d(50, 80), new Point2d(50, 80)};
		assertEquals(3, shapes(imported).size());
		for (int i = 0; i < 3; i++)
		{
			TextPrimitive t = (TextPrimitive) shapes(imported).get(i);
			assertEquals(texts[i], t.getStyledDocument().getText(0, t.getStyledDocument().getLength()));
			assertEquals(0, t.getPosition().distance(places[i]), 1e-5);
		}
	}

	/** A line style named with a quote, an ampersand and angle brackets is written as XML that reads back. */
	@Test
	public void xmlExportKeepsALineStyleNameWithQuoteAndAmpersand() throws Exception
	{
		DraftDocument d = newDocument();
		String name = "Tom's & Jerry's <2>";
		((tallaVan.elements.LineStyle) d.m_SelectedLineStyle.getValue()).setName(name);
		use(d, d.m_RuleSolver.m_LineAction);
		click(d, 0, 0);
		click(d, 100, 0);
		File file = tempFile("plan.xml");
		chooseFile(file);
		new XMLExporter(d);
		org.w3c.dom.Document xml = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		assertEquals(name, ((org.w3c.dom.Element) xml.getElementsByTagName("linestyle").item(0)).getAttribute("name"));
		assertEquals(name, ((org.w3c.dom.Element) xml.getElementsByTagName("shape").item(0)).getAttribute("linestyle"));
	}

	private static void insertText(DraftDocument d, Point2d at, String text)
	{
		TextPrimitive t = new TextPrimitive(at);
		t.insertString(text, "Helvetica", 12);
		d.insertNewShape(null, t, false, false);
	}
}
