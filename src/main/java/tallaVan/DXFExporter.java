/*
 * Writes the drawing to a DXF text file as pairs of lines, a group code and then its value, in a
 * fixed order: header, tables (line types, layers, an empty text-style table), an empty blocks
 * section, then entities. outputDXF reads the settings from the export dialog, opens the stream
 * and calls the section writers in turn. The line-type table must come before the layer table,
 * because each layer record names the first collected style. The style collection and the entity
 * pass both walk the shape set from getIterator and recurse into groups. Positions go through
 * m_Transform and lengths through dxfScale, which apply the same paper-unit factor.
 */
package tallaVan;

import jApp.Point2d;
import jApp.ProgressDialog;
import jApp.Transform2d;
import jApp.Unit;

import tallaVan.elements.ArcShape;
import tallaVan.elements.ArrowedShape;
import tallaVan.elements.CircleShape;
import tallaVan.elements.DraftShape;
import tallaVan.elements.EllipseArcShape;
import tallaVan.elements.EllipseShape;
import tallaVan.elements.Layer;
import tallaVan.elements.LineShape;
import tallaVan.elements.LineStyle;
import tallaVan.elements.PrimitiveShape;
import tallaVan.elements.ShapeGroup;
import tallaVan.elements.ShapeSpace;
import tallaVan.elements.Spline;
import tallaVan.elements.TextPrimitive;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;

public final class DXFExporter extends Porter {
	
	/**
	 * Selects which shapes are written; getIterator and outputShape test this value.
	 */
	public static final int EXPORT_EVERYTHING = 0;
	/**
	 * Shapes with no layer count as visible in both the style collection and the entity pass.
	 */
	public static final int EXPORT_VISIBLE_LAYERS = 1;
	public static final int EXPORT_SELECTION_ONLY = 2;

	// Output lines as...
	// LINE, POLYLINE, LWPOLYLINE
	public static final int LINES_AUTOMATIC = 0;
	public static final int LINES_AS_LINE = 1;
	public static final int LINES_AS_POLYLINE = 2;
	/**
	 * LINES_AUTOMATIC produces LINE entities for two-point shapes and LWPOLYLINE for every other
	 * shape.
	 */
	public static final int LINES_AS_LWPOLYLINE = 3;

	/**
	 * With EXPLODE_WHEN_NECESSARY, only splines, ellipses and elliptic arcs are turned into
	 * polylines.
	 */
	public static final int EXPLODE_WHEN_NECESSARY = 0;
	public static final int EXPLODE_EVERYTHING = 1;

	LineStyle m_SolidLine;
	/**
	 * Progress counter passed to the ProgressDialog; outputDXF resets it to zero.
	 */
	private int m_ShapeNo;
	/**
	 * Set when writing fails, and read by exportFile after the dialog returns to decide whether to
	 * show the completion message.
	 */
	private boolean m_Failed;
	private int m_ExportWhat;
	private int m_LineMode;
	private int m_ExplodeMode;
	private Format m_LenFormat;
	private boolean m_AttribsAsComments;
	private Format m_AngleFormat;
	/**
	 * Maps each collected LineStyle to its 1-based number in the order of collection; containsKey
	 * on this map keeps each style from being collected twice.
	 */
	private HashMap m_LineStyleMap = new HashMap();     
	/**
	 * Same styles as m_LineStyleMap, in insertion order; its first entry becomes the default line
	 * type of every layer.
	 */
	private LinkedList m_LineStyleList = new LinkedList();

	private PrintStream m_Out;
	/**
	 * UCS transform followed by paper-unit scaling, applied to every point written by outDXFPoint.
	 */
	private Transform2d m_Transform;
	private DraftDocument	m_Document;


	/**
	 * Writes the point under codes 10+i, 20+i and 30+i, so i = 0 gives 10/20/30 (start or centre)
	 * and i = 1 gives 11/21/31 (a LINE's end point). The point goes through m_Transform first, and
	 * z is always written as 0.
	 */
	protected void outDXFPoint(int i, Point2d p) {
		p = m_Transform.transform(p, null);
		m_Out.println((10+i));
		m_Out.println(dxfRound(p.x));
		m_Out.println((20+i));
		m_Out.println(dxfRound(p.y));
		m_Out.println((30+i));
		m_Out.println(dxfRound(0.0));
	}


	/* Scale and round a double to a string according to the DXF rules */
	private String dxfScale(double x) {
		// Used for lengths that do not pass through m_Transform (radii, dash lengths, text
		// height), so they get the same unit factor as the points.
		return dxfRound(x * ucs.getPaperUnit().convertTo(1.0));
	}

	private String dxfRound(double x) {
		return m_LenFormat.format(new Double(x));
	}

	private String dxfAngle(double x) {
		// Converts the angle to degrees with Unit.DEG before applying the angle rounding format.
		return m_AngleFormat.format(new Double(Unit.DEG.convertTo(x)));
	}

	private String dxfName(String x) {
		return x;
	}

	private int dxfColor(Color x) {
		return 1;
	}


	/**
	 * $EXTMIN and $EXTMAX are written as fixed values and are not computed from the shapes.
	 */
	private void outputDXFHeaderSection() {
		m_Out.println("999");       
		m_Out.println("DXF created from tallaVan");
		m_Out.println("0");       
		m_Out.println("SECTION");
		m_Out.println("2");       
		m_Out.println("HEADER");
		m_Out.println("9");       
		m_Out.println("$ACADVER");
		m_Out.println("1");       
		m_Out.println("AC1006");
		m_Out.println("9");       
		m_Out.println("$INSBASE");
		m_Out.println("10");      
		m_Out.println("0.0");
		m_Out.println("20");      
		m_Out.println("0.0");
		m_Out.println("30");      
		m_Out.println("0.0");
		m_Out.println("9");       
		m_Out.println("$EXTMIN");
		m_Out.println("10");       
		m_Out.println("0.0");
		m_Out.println("20");       
		m_Out.println("0.0");
		m_Out.println("9");       
		m_Out.println("$EXTMAX");
		m_Out.println("10");       
		m_Out.println("1000.0");
		m_Out.println("20");       
		m_Out.println("1000.0");
		m_Out.println("0");       
		m_Out.println("ENDSEC");
	}


	private void defineLineStyle(LineStyle ls) {
		// The number is the map size plus one, so styles are numbered 1, 2, 3 in the order they
		// are defined.
		m_LineStyleMap.put(ls, new Integer(m_LineStyleMap.size() + 1));
		m_LineStyleList.addLast(ls);
	}


	/**
	 * Only PrimitiveShape styles are collected, and groups are searched recursively. Any other
	 * shape type contributes nothing. In visible-layers mode a style is skipped while it is seen
	 * only on hidden layers, but a later visible use still defines it.
	 */
	private void collectLineStyles(DraftShape shape) {
		if (shape instanceof PrimitiveShape) {
			LineStyle ls = ((PrimitiveShape)shape).getLineStyle();
			if (ls != null && !m_LineStyleMap.containsKey(ls)) {
				if (m_ExportWhat == EXPORT_VISIBLE_LAYERS) {
					if (shape.getLayer() == null || shape.getLayer().isVisible()) {
						defineLineStyle(ls);
					}
				} else {
					defineLineStyle(ls);
				}
			}
			return;
		}
		if (shape instanceof ShapeGroup) {
			Iterator iter = ((ShapeGroup)shape).iterator();
			while (iter.hasNext()) {
				DraftShape child = (DraftShape)iter.next();
				collectLineStyles(child);
			}
			return;
		}
	}


	private void outputDXFLineStyleTables() {
		// Collects styles from the same iterator the entities pass uses, so every line type a
		// written entity names is present in this table.
		Iterator shapeIter = getIterator();
		while (shapeIter.hasNext()) {
			DraftShape shape = (DraftShape)shapeIter.next();
			collectLineStyles(shape);
		}
		m_Out.println("0");
		m_Out.println("TABLE");
		m_Out.println("2");  
		m_Out.println("LTYPE");
		m_Out.println("70");  
		// Group 70 holds the entry count, taken from the map, which has as many entries as the
		// list.
		m_Out.println(m_LineStyleMap.size());
		Iterator styleIter = m_LineStyleList.listIterator();
		while (styleIter.hasNext()) {
			LineStyle ls = (LineStyle)styleIter.next();
			if (ls == null) {
				System.out.println("Null element in lineStyleList?");
				continue;
			}
			m_Out.println("0");
			m_Out.println("LTYPE");
			m_Out.println("2");  
			m_Out.println(dxfName(ls.getName()));
			m_Out.println("70");  
			m_Out.println("0");
			m_Out.println("3");  
			m_Out.println(ls.getName());
			m_Out.println("72");  
			m_Out.println("65");		// simply make up something

			// Optional extra data is written as 999 comment lines: the scaled width and the RGB
			// colour as three space-separated integers.
			if (m_AttribsAsComments) {
				// Line width
				m_Out.println("999");  
				m_Out.println("JD#W:"+dxfScale(ls.getWidth()));
				// Line color
				m_Out.println("999");  
				Color c = ls.getColor();
				m_Out.println("JD#C:"+c.getRed()+
							  " "+c.getGreen()+" "+c.getBlue());
			}

			double[] dashes = ls.getDashes();
			// A null pattern, or one with a single element (such as the solid entry in
			// DashComboBox), is written as continuous: zero elements and a pattern length of 0.
			if (dashes == null || dashes.length <= 1) {
				m_Out.println("73");  
				m_Out.println("0");
				m_Out.println("40");  
				m_Out.println(dxfRound(0.0));
			} else {
				m_Out.println("73");  
				m_Out.println(dashes.length);
				// Group 40 holds the total pattern length, for example {5,1,1,1} gives 8, followed
				// by one 49 entry per element: dashes positive, the gaps between them negative.
				double len = 0;
				for (int k = 0; k < dashes.length; k++) {
					len += dashes[k];
				}
				m_Out.println("40");  
				m_Out.println(dxfScale(len));
				for (int j = 0; j < dashes.length; j++) {
					m_Out.println("49");  
					// Even indexes are dashes and odd indexes are gaps: {5,1,1,1} gives 49 values
					// 5, -1, 1, -1, each scaled by dxfScale.
					m_Out.println(dxfScale(j % 2 == 0 ? dashes[j] : -dashes[j]));
				}
			}
		}
		m_Out.println("0");
		m_Out.println("ENDTAB");
	}


	private void outputDXFLayersTables() {
		ShapeSpace space = document.getShapeSpace();
		m_Out.println("0");
		m_Out.println("TABLE");	
		m_Out.println("2"); 
		m_Out.println("LAYER");
		m_Out.println("70");  
		m_Out.println(space.getLayers().size());
		ListIterator layerIter = space.getLayers().listIterator();
		while (layerIter.hasNext()) {
			Layer l = (Layer)layerIter.next();
			m_Out.println("0");
			m_Out.println("LAYER");
			m_Out.println("2"); 
			m_Out.println(dxfName(l.getName()));
			m_Out.println("70");  
			m_Out.println("0");
			m_Out.println("62");  
			// Width 0 matches the narrowest table width, so the low bits are 1; a pure red layer
			// (255,0,0) sets the red bit 128 and gives 129.
			m_Out.println(document.m_DXFParameters.ColorWidth2ACI(l.getColor(),0));
			// The layer's line type is written only when at least one style was collected, which
			// is why the line-type table is built first.
			if (m_LineStyleList.size() > 0) {
				m_Out.println("6");  
				m_Out.println(dxfName(((LineStyle)m_LineStyleList.getFirst()).getName()));
			}
			if (m_AttribsAsComments) {	
				// Color
				m_Out.println("999");  
				Color c = l.getColor();
				// Uses the importer's colour tag constant, not the JD#C: prefix used for line
				// types.
				m_Out.println(DXFImporter.COLOR_TAG+c.getRed()+
							  " "+c.getGreen()+" "+c.getBlue());
			}
		}
		m_Out.println("0");
		m_Out.println("ENDTAB");
	}


	private void outputDXFTablesSection() {
		m_Out.println("0");
		m_Out.println("SECTION");
		m_Out.println("2");  
		m_Out.println("TABLES");

		outputDXFLineStyleTables();
		outputDXFLayersTables();

		m_Out.println("0");
		m_Out.println("TABLE");
		m_Out.println("2");  
		m_Out.println("STYLE");
		m_Out.println("70");  
		m_Out.println("0");
		m_Out.println("0");
		// An empty STYLE table with a count of 0; TEXT entities carry no style name, so none is
		// needed.
		m_Out.println("ENDTAB");

		m_Out.println("0");
		m_Out.println("ENDSEC");
	}


	/**
	 * No blocks are exported; all geometry goes straight into ENTITIES.
	 */
	private void outputDXFBlocksSection() {
		m_Out.println("0");
		m_Out.println("SECTION");
		m_Out.println("2");  
		m_Out.println("BLOCKS");

		m_Out.println("0");
		m_Out.println("ENDSEC");
	}


	/**
	 * The layer (code 8) is written whenever the shape has one. The line type (6) and colour (62)
	 * are written only for a PrimitiveShape with a non-null style; otherwise those codes are left
	 * out. Code 62 packs the style's colour and its nearest table width through DXFParameters.
	 */
	private void outputPrimitiveAttributes(DraftShape shape) {
		Layer layer = shape.getLayer();
		if (layer != null) {
			m_Out.println("8");  
			m_Out.println(dxfName(layer.getName()));
		}
		if (layer == null) System.out.println("NO LAYER?");

		if (shape == null || !(shape instanceof PrimitiveShape)) {
			return;
		}
		LineStyle ls = ((PrimitiveShape)shape).getLineStyle();
		if (ls == null) {
			return;
		}

		m_Out.println("6");  
		m_Out.println(dxfName(ls.getName()));
		m_Out.println("62");  
		m_Out.println(document.m_DXFParameters.ColorWidth2ACI(ls.getColor(),ls.getWidth()));
	}

	/**
	 * Builds a closed triangle with its tip at p1, its base m_Length along the unit direction
	 * toward p2, and m_HalfWidth to each side. For p1=(0,0), p2=(10,0), length 3 and half-width 1,
	 * this gives (0,0), (3,1), (3,-1). If p1 equals p2 then l stays 0, and all three points
	 * collapse onto p1.
	 */
	private void outputArrow(LineShape shape, ArrowedShape.Arrow arrow, Point2d p1, Point2d p2) {
		double x1 = p1.x;
		double y1 = p1.y;
		double x2 = p2.x;
		double y2 = p2.y;

		double x = x1;
		double y = y1;
		double dx = x2-x;
		double dy = y2-y;
		double l = Math.sqrt(dx*dx+dy*dy);
		if (l != 0.0) {
			l = 1/l;
		}
		dx *= l;
		dy *= l;
		double dx1 = dx*arrow.m_Length;
		double dy1 = dy*arrow.m_Length;
		double dx2 = -dy*arrow.m_HalfWidth;
		double dy2 = dx*arrow.m_HalfWidth;

		// The triangle is given no arrows of its own, so the call to outputLineShape ends here; it
		// follows the same line mode as its owner.
		LineShape al = new LineShape(shape.getLineStyle());
		al.setLayer(shape.getLayer());
		al.addPoint(new Point2d(x,y));
		al.addPoint(new Point2d(x+dx1+dx2,y+dy1+dy2));
		al.addPoint(new Point2d(x+dx1-dx2,y+dy1-dy2));
		al.closePolyline();
		outputLineShape(al);
	}


	private void outputLineShape(LineShape shape) {
		int n = shape.getPointCount();

		// A closed path gets one extra segment in LINE mode; the indexes wrap modulo n. For a
		// closed triangle, an = 4 gives the segments 0-1, 1-2 and 2-0.
		int an = n + (shape.isClosedPath() ? 1 : 0);
		if (n == 2 && m_LineMode == LINES_AUTOMATIC
				|| m_LineMode == LINES_AS_LINE) {
			for (int i=0;i<an-1;i++) {
				m_Out.println("0");
				m_Out.println("LINE");
				outputPrimitiveAttributes(shape);
				outDXFPoint(0, shape.getPoint(i % n));
				outDXFPoint(1, shape.getPoint((i+1) % n));
			}
		} else if (m_LineMode != LINES_AS_LWPOLYLINE && m_LineMode != LINES_AUTOMATIC) {
			m_Out.println("0");
			m_Out.println("POLYLINE");
			outputPrimitiveAttributes(shape);
			m_Out.println("66");  
			m_Out.println("1");
			m_Out.println("70");  
			m_Out.println(shape.isClosedPath() ? 1 : 0);
			// A POLYLINE's own point is a dummy at the origin (after the transform); the real
			// points follow as VERTEX entities, and SEQEND closes the sequence.
			outDXFPoint(0, new Point2d(0, 0));
			for (int i = 0; i < n; i++) {
				m_Out.println("0");
				m_Out.println("VERTEX");
				outDXFPoint(0, shape.getPoint(i));
			}
			m_Out.println("0");
			m_Out.println("SEQEND");
		} else {
			m_Out.println("0");
			m_Out.println("LWPOLYLINE");
			outputPrimitiveAttributes(shape);
			m_Out.println("70");  
			m_Out.println(shape.isClosedPath() ? 1 : 0);
			System.out.println("LWPOLYLINE n=" + n + " close=" + shape.isClosedPath() + " ");
			m_Out.println("90");  
			m_Out.println(n);
			for (int i = 0; i < n; i++) {
				outDXFPoint(0, shape.getPoint(i % n));
			}
		}
		if (shape.getArrow1() != null) {
			// Arrow 1 sits on the first point and is oriented toward the last point; arrow 2 is
			// the mirror of this, on the last point.
			outputArrow(shape, shape.getArrow1(), shape.getPoint(0), shape.getPoint(n-1));
		}
		if (shape.getArrow2() != null) {
			outputArrow(shape, shape.getArrow2(), shape.getPoint(n-1), shape.getPoint(0));
		}
	}

	private void explodeShape(Layer layer, DraftShape shape) {
		// Rebuilds the shape as one polyline: the start of the first segment, then each segment's
		// end point. The list must hold at least one segment, because getFirst throws on an empty
		// list.
		LinkedList lst = shape.asLineSegments();
		int n = lst.size()-1;
		// Shapes without a line style are dropped here and write no entity.
		LineStyle ls = ((PrimitiveShape)shape).getLineStyle();
		if (ls == null) {
			return;
		}
		LineShape nl = new LineShape(ls);
		nl.setLayer(layer);
		nl.addPoint(((GeoMath.Line)lst.getFirst()).getP1());
		Iterator iter = lst.iterator();
		while (iter.hasNext()) {
			GeoMath.Line l = (GeoMath.Line)iter.next();
			nl.addPoint(l.getP2());
		}
		outputLineShape(nl);
	}

	private void outputText(DraftShape shape) {
		final TextPrimitive text = (TextPrimitive) shape;
		DefaultStyledDocument doc = text.getStyledDocument();
		StyledDocumentPainter painter = new StyledDocumentPainter() {
			// A run's text goes out without the newline that ends its line, which would add a line
			// and shift the code/value pairs after it; runs empty without it produce no TEXT entity.
			public void render(TextRun rn, double x, double y) {
				try {
					String line = rn.m_Text.endsWith("\n") ? rn.m_Text.substring(0, rn.m_Text.length() - 1) : rn.m_Text;
					if (line.length() == 0) return;

                    // Compute the new text position, angle & height 
					Transform2d tm = text.getTransform();
					// Mapping the unit x vector gives the scale d (its transformed length) and the
					// rotation a (its angle, negated for DXF) in a single step.
					Point2d u = tm.transform(new Point2d(1,0));
					Point2d o = tm.transform(new Point2d(0,0));
					double a = -GeoMath.angle(o,u);
					double d = o.distance(u);
					m_Out.println("0");
					m_Out.println("TEXT");
					outputPrimitiveAttributes(text);
					if (!ucs.isRightHanded()) {
						a = -a;
						// According to the DXF specifications the (71/2/4) (text
						// generation flag) indicates that the text is drawn "upside down"
						// or backwards.  This reflection is performed by AutoCAD
						// along the y-axis (!!)  However for left-handed coordinate systems
						// AutoCAD seems to mirror along the x-axis...
						m_Out.println("71");  
						m_Out.println("4");
					}
					m_Out.println("40");  
					// Text height is the run's ascent times the transform's scale factor, then
					// scaled to paper units.
					m_Out.println(dxfScale(rn.m_Layout.getAscent()*d));
					m_Out.println("50");  // angle
					m_Out.println(dxfAngle(a));
					// The run starts at (x, y) of the laid out text, whose origin is the box corner
					// at x = 0 (left for left, right for right justified text): handle 1 or 2.
					Point2d corner = text.getHandles()[text.getJustification() == StyleConstants.ALIGN_RIGHT ? 2 : 1];
					// Only the linear part of the text transform is applied to the run offset,
					// because o is subtracted; the offset is then added to the corner handle, and
					// outDXFPoint applies the UCS transform.
					outDXFPoint(0, corner.add(tm.transform(new Point2d(x, y)).substract(o)));
					m_Out.println("1");  
					m_Out.println(line);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		painter.render(doc, text.getJustification());
	}

	private void outputShape(DraftShape shape) {
        // Groups are expanded before the visibility test, so each child is filtered by its own
        // layer and the group's layer is not checked.
        if (shape instanceof ShapeGroup) {
			Iterator iter = ((ShapeGroup)shape).iterator();
			while (iter.hasNext()) {
				DraftShape child = (DraftShape)iter.next();
				outputShape(child);
			}
			return;
        }

		if (m_ExportWhat == EXPORT_VISIBLE_LAYERS) {
			if (shape.getLayer() != null && !shape.getLayer().isVisible()) {
				return;
			}
		}

        if (shape instanceof TextPrimitive) {
			if (m_ExplodeMode == EXPLODE_EVERYTHING) {
				System.out.println("Exploding TextPrimitives not supported ");
			}  else {
				outputText(shape);
			}
			return;
		}

		if (shape instanceof LineShape) {
			outputLineShape((LineShape)shape);
			return;
		}

		Layer layer		= shape.getLayer();

		// Text and line shapes have already returned at this point, so only the remaining shape
		// kinds advance the progress counter.
		if (progress != null) progress.setProgress(m_ShapeNo++);

		// Splines and ellipses are always turned into polylines, because no native entity is
		// written for them here.
		if (m_ExplodeMode == EXPLODE_EVERYTHING ||
		    shape instanceof Spline || 
		    shape instanceof EllipseShape ||
			shape instanceof EllipseArcShape) {
			explodeShape(layer, shape);
			return;
		}

		if (shape instanceof CircleShape) {
			CircleShape cp = (CircleShape)shape;
			m_Out.println("0");
			m_Out.println("CIRCLE");
			outputPrimitiveAttributes(shape);
			outDXFPoint(0, cp.getCenter());
			m_Out.println("40");  
			m_Out.println(dxfScale(cp.getRadius()));
 		} else if (shape instanceof ArcShape) {  
			ArcShape ap = (ArcShape)shape;
			m_Out.println("0");
			m_Out.println("ARC");
			outputPrimitiveAttributes(shape);
			outDXFPoint(0, ap.getCenter());
			m_Out.println("40");  
			m_Out.println(dxfScale(ap.getRadius()));

			// The angles are negated, and a negative sweep is turned into a positive one starting
			// earlier. Taking degrees for the example, start 30 and sweep 60 give sa = -30 and da
			// = -60, so da becomes 60, sa becomes -90 and ea is -30.
			double sa = -ap.getAngle();
			double da = -ap.getArcAngle();
			if (!ucs.isRightHanded()) {
				sa = -sa;
				da = -da;
			}
			if (da < 0) {
				da = -da;
				sa -= da;
			}
			double ea = sa+da;

			m_Out.println("50");  
			m_Out.println(dxfAngle(sa));
			m_Out.println("51");  
			m_Out.println(dxfAngle(ea));
		}
	}


	/**
	 * Both the style collection and the entity pass call this, so they cover the same shapes.
	 */
	private Iterator getIterator() {
		if (m_ExportWhat == EXPORT_SELECTION_ONLY) {
			return document.getSelection().getSelected().iterator();
		} else {
			return document.m_ShapeSpace.listIterator();
		}
	}


	private void outputDXFEntitiesSection() {
		m_Out.println("0");
		m_Out.println("SECTION");
		m_Out.println("2");
		m_Out.println("ENTITIES");

		int shapes = 0;
		Iterator shapeIter = getIterator();
		while (shapeIter.hasNext()) {
			DraftShape shape = (DraftShape)shapeIter.next();
			outputShape(shape);
		}
		m_Out.println("0");
		m_Out.println("ENDSEC");
	}


	private Format getFormat(String s) {
		try {
			// Locale.ROOT symbols make the decimal separator a period whatever the default locale
			// is, as DXF numbers require.
			return new DecimalFormat(s, DecimalFormatSymbols.getInstance(Locale.ROOT));
		} catch (Exception e) {
			// An invalid pattern from the dialog falls back to whole-number output instead of
			// failing the export.
			return new DecimalFormat("0");
		}
	}

   
	public void outputDXF(File file) {
		try {
			m_LenFormat = getFormat(m_Document.m_DXFExportParametersDialog.m_RoundLenDecimals.stringValue());
			m_AngleFormat = getFormat(m_Document.m_DXFExportParametersDialog.m_RoundAngleDecimals.stringValue());
			m_ExportWhat = m_Document.m_DXFExportParametersDialog.m_ExportWhat.intValue(); 
			m_LineMode = m_Document.m_DXFExportParametersDialog.m_LineMode.intValue(); 
			m_ExplodeMode = m_Document.m_DXFExportParametersDialog.m_ExplodeMode.intValue(); 
			m_AttribsAsComments = m_Document.m_DXFExportParametersDialog.m_ExportjDraftComments
				.booleanValue();

			m_ShapeNo = 0;
			m_Failed = false;
			// An IOException from opening or writing the file goes to reportException, and no
			// partial-file cleanup is attempted. PrintStream keeps write errors to itself until
			// checkError.
			m_Out = new PrintStream(new FileOutputStream(file));
			// The section order is fixed: header, tables, blocks, entities, then EOF.
			outputDXFHeaderSection();
			outputDXFTablesSection();
			outputDXFBlocksSection();
			outputDXFEntitiesSection();

			m_Out.println("0");
			m_Out.println("EOF");

			m_Out.close();
			// checkError after close catches any write failure the PrintStream kept to itself; it
			// is turned into an IOException so that it reaches the handler below.
			if (m_Out.checkError()) {
				throw new IOException("Writing " + file + " failed.");
			}
		} catch (IOException e) {
			m_Failed = true;
			m_Document.reportException(e);
		}
	}


	public void exportFile(final File file) {
		countShapes();
		// Progress runs in a ProgressDialog. The completion message is shown once the dialog call
		// returns, unless the export failed and its error was reported.
		new ProgressDialog(
			document.getActiveWindow(), 100, 
			true, false, "Exporting to DXF-file...", "", new ProgressDialog.LongTask() {
				public void run(ProgressDialog bpd) {
					// Stored in the inherited field so that outputShape can report progress to
					// this dialog.
					progress = bpd;
					outputDXF(file);
				}
			});
		if (!m_Failed) {
			m_Document.showInfoMessage("DXP-Export completed.", "DXF-Export");
		}
	}

    /* Displays the create dxf-dialogbox */
	public void exportFile() {
		m_Document.m_DXFExportParametersDialog.showDialog();

		// Anything other than OK, or a null file from the chooser, ends without writing.
		if (m_Document.m_DXFExportParametersDialog.getReturnValue() == JOptionPane.OK_OPTION) {
			File file = document.getApplication().getFileForWriting(
				document.getActiveWindow(), "", ".dxf");
			if (file != null) {
				exportFile(file);
			}
		}
	}


	public DXFExporter(DraftDocument document) {
		super(document);
		m_Document = document;

		// The scale factor is the same paper-unit conversion that dxfScale applies, so entity
		// positions and lengths end up in the same units.
		double unitScale = ucs.getPaperUnit().convertTo(1.0);
		m_Transform = new Transform2d();
		m_Transform.preConcatenate(ucs.getToUCSTransform());
		m_Transform.preConcatenate(Transform2d.getScaleInstance(unitScale, unitScale));
	}


	/* Hook for per-shape processing; currently does nothing. */
	private class ShapeProcessor {
		public void processShape	(Layer layer,
									 DraftShape shape) {
		}
	}

}
