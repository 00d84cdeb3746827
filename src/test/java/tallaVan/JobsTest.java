/*
 * Drives whole drawing jobs through the application as a user would, and checks the shapes that
 * result. Each test builds a DraftDocument with the static helpers from Drafting and picks a tool
 * from the document's rule solver. It then feeds clicks, hovers or typed values and asserts on the
 * drawing's shape list. Some tests save, close and reopen a drawing through the application's
 * actions. DXF tests either export a drawn document and import the file into a fresh one, or write
 * a DXF text by hand and import it. Coordinates that pass through a file are compared within 1e-5
 * rather than exactly.
 */
package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static tallaVan.Drafting.*;

import jApp.Point2d;
import jApp.Unit;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.locks.LockSupport;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

import tallaVan.elements.ArcShape;
import tallaVan.elements.CircleShape;
import tallaVan.elements.DraftShape;
import tallaVan.elements.HatchedArea;
import tallaVan.elements.Layer;
import tallaVan.elements.LineShape;
import tallaVan.elements.LineStyle;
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
		// The hover between the clicks must not add a point, so the line keeps exactly the two
		// clicked ends.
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
		// The rim click lies 30 across and 40 up from the centre (10,10), so the radius is
		// sqrt(30² + 40²) = 50.
		click(d, 40, 50);
		click(d, 100, 0);
		// A typed radius takes the place of a rim click: the second circle has centre (100,0) and
		// radius 20.
		type(d, ArgTypes.RADIUS, 20);
		assertEquals(2, shapes(d).size());
		assertCircle(new Point2d(10, 10), 50, shapes(d).get(0));
		assertCircle(new Point2d(100, 0), 20, shapes(d).get(1));
	}

	@Test
	public void undoRemovesTheDrawnShapeAndRedoBringsItBack() throws Exception
	{
		DraftDocument d = drawLineAndCircle();
		// Kept before the undo so that the redone circle can be compared with it afterwards.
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
		// The drawing goes through Save As, Close and Open, so everything checked below comes from
		// the file.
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
		// Walls becomes the current layer and the fourth pen the selected style before drawing, so
		// the line is drawn with both.
		d.m_CurrentLayer.setValue(new Layer("Walls", d.getShapeSpace()));
		d.m_SelectedLineStyle.setValue(d.m_LineStyle4.getValue());
		use(d, d.m_RuleSolver.m_LineAction);
		click(d, 0, 0);
		click(d, 100, 0);
		DraftDocument opened = saveCloseAndOpen(d);
		LineShape line = (LineShape) shapes(opened).getFirst();
		// The layer must be the very object the opened shape space holds under that name, and it
		// must also be the opened document's current layer.
		assertSame(opened.getShapeSpace().getLayer("Walls"), line.getLayer());
		assertSame(line.getLayer(), opened.getCurrentLayer());
		// The style read back is named Dashed and is the same instance as the opened document's
		// m_LineStyle4 and as the shape space's entry, not a separate equal style.
		assertEquals("Dashed", line.getLineStyle().getName());
		assertSame(opened.m_LineStyle4.getValue(), line.getLineStyle());
		assertSame(opened.getShapeSpace().getLineStyle(line.getLineStyle()), line.getLineStyle());
		// The guide line style must also be among the shape space's styles after opening.
		assertTrue(opened.getShapeSpace().getLineStyles().contains(opened.m_GuideLine));
	}

	@Test
	public void undoGoesBackStepByStepAndANewShapeDropsTheRedo() throws Exception
	{
		DraftDocument d = drawLineAndCircle();
		d.getUndoAction().actionPerformed(null);
		d.getUndoAction().actionPerformed(null);
		assertEquals(0, shapes(d).size());
		// Two undos bring the drawing back to the state it opened in, so it no longer counts as
		// dirty.
		assertFalse(d.isDirty());
		d.getRedoAction().actionPerformed(null);
		assertEquals(1, shapes(d).size());
		use(d, d.m_RuleSolver.m_Circle1Action);
		click(d, 0, 0);
		type(d, ArgTypes.RADIUS, 5);
		// Drawing a new circle after a redo drops whatever was left to redo.
		assertFalse(d.getRedoAction().isEnabled());
		// This undo takes back only the newest circle and leaves the redone line in place.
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
		// The file must hold a LINE and a CIRCLE entity name, each on a line of its own, and must
		// end with EOF. The assert message is the whole file, so a failure shows it.
		assertTrue(dxf, dxf.contains("\nLINE\n") && dxf.contains("\nCIRCLE\n") && dxf.endsWith("EOF\n"));
		DraftDocument imported = newDocument();
		new DXFImporter(imported).importFile(file);
		assertEquals(2, shapes(imported).size());
		LineShape line = (LineShape) shapes(imported).getFirst();
		// The points pass through text in the file, so they are compared by distance within 1e-5.
		assertEquals(0, line.getPoint(0).distance(new Point2d(0, 0)), 1e-5);
		assertEquals(0, line.getPoint(1).distance(new Point2d(100, 0)), 1e-5);
		assertCircle(new Point2d(10, 10), 50, shapes(imported).getLast());
	}

	@Test
	public void dxfKeepsArcsAndClosedPolylinesWrittenAsLwpolylineOrPolyline() throws Exception
	{
		// The same drawing is run through once for each line mode of the export dialog.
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
			// The triangle has three points and a closed flag rather than a repeated first point;
			// the import must give back exactly three points and the flag.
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
			// Only the size of the angle is checked, so an arc read back turning the other way
			// with angle -2 also passes.
			assertEquals(2, Math.abs(a.getArcAngle()), 1e-5);
			// The import may swap the arc's two ends. Each imported end is therefore matched to
			// the nearer original end and both gaps are summed, so a sum of 0 means the ends agree
			// in either order.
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
		// Under the German locale, locale-aware number formatting writes a decimal comma, as in
		// 4,5 for 4.5. The exported circle must still read back with centre (10,10) and radius 50.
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
			// Restored in finally, so later tests get the JVM's default locale back even when an
			// assertion fails.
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
		// The exporter option held in m_ExportjDraftComments is switched on, and the layer colour
		// (10,20,30) must then come back on the imported shape's layer.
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
		// The returned document is not used; the call only gives the application an open drawing
		// before the templates are installed.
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
		// The file is chosen before Save As runs, so the action saves to this temporary file.
		chooseFile(file);
		d.getSaveAsAction().actionPerformed(null);
		assertTrue(file.exists());
		d.getCloseAction().actionPerformed(null);
		// Closing must remove every window of the document.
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

	/**
	 * The cast makes a shape that is not a circle fail with a ClassCastException. The centre is
	 * compared by distance within 1e-5, because values that went through a file may differ in the
	 * last digits.
	 */
	private static void assertCircle(Point2d centre, double radius, DraftShape shape)
	{
		CircleShape circle = (CircleShape) shape;
		assertEquals(0, circle.getCenter().distance(centre), 1e-5);
		assertEquals(radius, circle.getRadius(), 1e-5);
	}

	/** Each text line goes out as one TEXT entity, without the line's newline, and comes back at
	 * its own line's place: the second line of a text below its first. */
	@Test
	public void dxfTextsOfOneAndTwoLinesImportAtTheirPlaces() throws Exception
	{
		DraftDocument d = newDocument();
		insertText(d, new Point2d(10, 20), "One line");
		// The newline splits this text into two TEXT entities, "Two" and "lines", both exported
		// from the anchor (50,80).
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
			assertEquals(places[i].x, t.getPosition().x, 1e-5);
			// the second line lies one 12 pt line, 6 to 24 pt, below the first
			double below = t.getPosition().y - places[i].y;
			// The first two texts must keep the y of their anchor. The third must lie more than 6
			// and less than 24 below it, where positive y is downward, which fits one line of the
			// 12 pt text.
			assertTrue(texts[i] + " at " + t.getPosition(), i < 2 ? Math.abs(below) < 1e-5 : below > 6 && below < 24);
		}
	}

	/** A line style's dashes go out in the file's unit (mm), the gaps between them negative. */
	@Test
	public void dxfLineTypeHasPositiveDashesAndNegativeGapsInMillimetres() throws Exception
	{
		DraftDocument d = newDocument();
		// m_LineStyle4 is the style named Dashed, as the save test checks.
		LineShape line = new LineShape((LineStyle) d.m_LineStyle4.getValue());
		line.addPoint(new Point2d(0, 0));
		line.addPoint(new Point2d(100, 0));
		d.insertNewShape(null, line, false, false);
		File file = tempFile("dashed.dxf");
		new DXFExporter(d).exportFile(file);
		String dxf = new String(Files.readAllBytes(file.toPath()));
		// In the LTYPE table, group 2 carries the name and 73 the element count, 2. Group 40
		// carries the total pattern length, 4.5 = 3 + 1.5. Each 49 carries one element, the dash
		// as +3.0 and the gap as -1.5, all in millimetres.
		assertTrue(dxf, dxf.contains("\n2\nDashed\n") && dxf.contains("\n73\n2\n40\n4.500000\n49\n3.000000\n49\n-1.500000\n"));
	}

	/** A SOLID's four corners come in Z order: (0,0) (40,0) (0,30) (40,30) is a rectangle. Two lines
	 * of one line type in two colours keep its dashes, 3 and 1.5 mm, alike. */
	@Test
	public void dxfSolidOfFourCornersIsAQuadAndLineTypesInTwoColoursKeepTheirDashes() throws Exception
	{
		File file = tempFile("solid.dxf");
		// A hand-written file: a header with $LTSCALE 1.0, a DASHED line type of dash 3 and gap
		// 1.5, layer 0, one SOLID and two DASHED lines in colours 1 and 2.
		Files.write(file.toPath(), String.join("\n", "0", "SECTION", "2", "HEADER", "9", "$LTSCALE", "40", "1.0",
			"0", "ENDSEC", "0", "SECTION", "2", "TABLES", "0", "TABLE", "2", "LTYPE", "70", "1",
			"0", "LTYPE", "2", "DASHED", "70", "0", "3", "Dashed", "72", "65", "73", "2", "40", "4.5", "49", "3.0", "49", "-1.5",
			"0", "ENDTAB", "0", "TABLE", "2", "LAYER", "70", "1", "0", "LAYER", "2", "0", "70", "0", "62", "1", "6", "CONTINUOUS",
			"0", "ENDTAB", "0", "ENDSEC", "0", "SECTION", "2", "ENTITIES",
			"0", "SOLID", "8", "0", "10", "0", "20", "0", "11", "40", "21", "0", "12", "0", "22", "30", "13", "40", "23", "30",
			"0", "LINE", "8", "0", "6", "DASHED", "62", "1", "10", "0", "20", "40", "11", "40", "21", "40",
			"0", "LINE", "8", "0", "6", "DASHED", "62", "2", "10", "0", "20", "50", "11", "40", "21", "50",
			"0", "ENDSEC", "0", "EOF", "").getBytes());
		DraftDocument d = newDocument();
		new DXFImporter(d).importFile(file);
		assertEquals(3, shapes(d).size());
		java.awt.Shape solid = ((HatchedArea) shapes(d).getFirst()).getShape();
		java.awt.geom.Rectangle2D box = solid.getBounds2D();
		// File units are read as millimetres, so the 40 by 30 solid becomes 40 mm by 30 mm in
		// drawing units.
		assertEquals(Unit.MM.convertFrom(40), box.getWidth(), 1e-3);
		assertEquals(Unit.MM.convertFrom(30), box.getHeight(), 1e-3);
		// Taking the corners in listed order would make a bow-tie whose two triangles meet only at
		// the centre (20,15). At 5% and 95% of the width on the middle row, that shape has nothing
		// inside, while the rectangle has.
		for (double x : new double[] {0.05, 0.95})
			assertTrue("solid at " + x, solid.contains(box.getX() + x * box.getWidth(), box.getCenterY()));
		// Shapes 1 and 2 are the two lines, which differ only in colour; both must keep a 3 mm
		// dash and a 1.5 mm gap.
		for (int i = 1; i < 3; i++)
		{
			double[] dashes = ((LineShape) shapes(d).get(i)).getLineStyle().getDashes();
			assertEquals(Unit.MM.convertFrom(3), dashes[0], 1e-9);
			assertEquals(Unit.MM.convertFrom(1.5), dashes[1], 1e-9);
		}
	}

	/** A file of only an ENTITIES section, its layer listed in no LAYER table, imports its shapes. */
	@Test
	public void dxfOfOnlyEntitiesImportsItsShapes() throws Exception
	{
		File file = tempFile("entities.dxf");
		// No header and no tables; the entities name layer 0, which no table declares.
		Files.write(file.toPath(), String.join("\n", "0", "SECTION", "2", "ENTITIES",
			"0", "LINE", "8", "0", "10", "0", "20", "0", "11", "40", "21", "30",
			"0", "CIRCLE", "8", "0", "10", "20", "20", "20", "40", "10", "0", "ENDSEC", "0", "EOF", "").getBytes());
		DraftDocument d = newDocument();
		new DXFImporter(d).importFile(file);
		assertEquals(2, shapes(d).size());
		// Group 40 of the CIRCLE gives radius 10, read as 10 mm.
		assertEquals(Unit.MM.convertFrom(10), ((CircleShape) shapes(d).getLast()).getRadius(), 1e-9);
	}

	/** Cancel while the first case of the performance test runs: the views get their own rendering
	 * hints back, not that case's. */
	@Test
	public void cancelledPerformanceTestLeavesTheRenderingHints() throws Exception
	{
		DraftDocument d = newDocument();
		s_Application.installTemplates();
		// A helper thread checks every 20 ms (20,000,000 ns) for a showing dialog whose content is
		// an option pane. It answers the first one with Yes on the event thread and then ends, so
		// a modal question met during the call below can close.
		new Thread(() -> {
			while (true)
			{
				LockSupport.parkNanos(20000000);
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					{
						JOptionPane question = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						SwingUtilities.invokeLater(() -> question.setValue("Yes"));
						return;
					}
			}
		}).start();
		PerformanceTest.performPerformanceTest(d);
		PerformanceTest.cancel();
		// A fresh graphics context with antialiasing on; configureGraphics after the cancel must
		// leave that hint as it was set.
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		PerformanceTest.configureGraphics(g);
		assertEquals(RenderingHints.VALUE_ANTIALIAS_ON, g.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
	}

	/** A line style named with a quote, an ampersand and angle brackets is written as XML that reads back. */
	@Test
	public void xmlExportKeepsALineStyleNameWithQuoteAndAmpersand() throws Exception
	{
		DraftDocument d = newDocument();
		// A quote, an ampersand and angle brackets must all be escaped in XML, or the parse below
		// fails or reads back a different name.
		String name = "Tom's & Jerry's <2>";
		((tallaVan.elements.LineStyle) d.m_SelectedLineStyle.getValue()).setName(name);
		use(d, d.m_RuleSolver.m_LineAction);
		click(d, 0, 0);
		click(d, 100, 0);
		File file = tempFile("plan.xml");
		chooseFile(file);
		// The file chosen just before is written by this constructor alone; the test parses it
		// next.
		new XMLExporter(d);
		org.w3c.dom.Document xml = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		// The name must come back unchanged both on the first linestyle element and in the
		// linestyle attribute of the first shape.
		assertEquals(name, ((org.w3c.dom.Element) xml.getElementsByTagName("linestyle").item(0)).getAttribute("name"));
		assertEquals(name, ((org.w3c.dom.Element) xml.getElementsByTagName("shape").item(0)).getAttribute("linestyle"));
	}

	private static void insertText(DraftDocument d, Point2d at, String text)
	{
		TextPrimitive t = new TextPrimitive(at);
		// The 12 pt size is what the 6 to 24 pt line spacing checked in the text test rests on.
		t.insertString(text, "Helvetica", 12);
		d.insertNewShape(null, t, false, false);
	}
}
