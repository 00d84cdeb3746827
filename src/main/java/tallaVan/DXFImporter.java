/*
 * Reads a DXF drawing as a stream of two-line group code/value pairs and turns its layers, line
 * types, blocks and entities into the document's shapes. One lookahead group
 * (m_GroupCode/m_GroupValue) is advanced by nextGroup and tested by groupIs and expect. Each
 * entity's groups up to the next code 0 are buffered by inputGroups and then taken out by getGroup
 * and its typed wrappers. The tables fill the layer and dash caches that getLineStyle combines
 * later, BLOCK contents go into named ShapeGroups that INSERT and DIMENSION clone, and other
 * entities are gathered into model-space or paper-space lists. Only after the whole file is read
 * does addShapes scale the line styles, transform the shapes through viewport, unit and UCS, and
 * add them to the active group with undo disabled.
 */
package tallaVan;

import jApp.Point2d;
import jApp.ProgressDialog;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.Unit;

import tallaVan.elements.ArcShape;
import tallaVan.elements.CircleShape;
import tallaVan.elements.DraftShape;
import tallaVan.elements.HatchedArea;
import tallaVan.elements.Layer;
import tallaVan.elements.LineShape;
import tallaVan.elements.LineStyle;
import tallaVan.elements.ReferenceMark;
import tallaVan.elements.ShapeGroup;
import tallaVan.elements.SolidFill;
import tallaVan.elements.TextPrimitive;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Scanner;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Import of shape drawn in dxf format.
 */
public class DXFImporter extends Porter {

	/**
	 * Prefix of a 999 comment group whose text after the colon holds three integers, read as red,
	 * green and blue to override a layer or entity color.
	 */
	static final String COLOR_TAG = "JD#C:";
	/**
	 * Prefix of a 999 comment group whose text after the colon holds one decimal that getLineStyle
	 * uses as the entity's line width.
	 */
	static final String LINEWIDTH_TAG = "JD#W:";

	/**
	 * Per-layer data from the LAYER table that getLineStyle and addShape need later: the BYLAYER
	 * line type name, the absolute color number and the frozen flag.
	 */
	private static class LayerInfo {
		 /**
		  * Set from bit 1 of the layer's group 70; shapes and inserts on a frozen layer are
		  * dropped.
		  */
		 boolean m_IsFrozen;
		 String m_LineStyleName = "";
		 /**
		  * Absolute value of the layer's group 62; used when an entity's color number is 256.
		  */
		 int m_ColorNo;
	}

	/**
	 * Holds basic geometric segment.
	 */
	private static class Segment {

		/**
		 * Endpoints in DXF coordinates; extendLine compares them with a polyline's ends to chain
		 * segments.
		 */
		Point2d p0;
		Point2d p1;

		public Segment(Point2d p0, Point2d p1) {
			this.p0 = p0;
			this.p1 = p1;
		}
	}

	/**
	 * Holds parameters specific to a view port.
	 */
	private static class ViewPort {

		/// Center of view in model space.
		Point2d modelViewCenter;
		/// Hight of view in model space.
		double modelHeight;
		/// Center of view in paper space.
		Point2d paperViewCenter;
		/// Hight of view in paper space.
		double paperHeight;
		/// Rotatation of view relative to screen up.
		double rotation;

		/**
		 * The arguments come paper first, then model, in the order inputViewPort reads them.
		 */
		public ViewPort(Point2d pc, double ph, Point2d mc, double mh, double r) {
			this.modelViewCenter = mc;
			this.modelHeight = mh;
			this.paperViewCenter = pc;
			this.paperHeight = ph;
			this.rotation = r;
		}

		/**
		 * Scale factor to transform from model to paper space.
		 */
		public double getScale() {
			// Paper units per model unit; a 200-unit-high model view shown 20 units high gives
			// 0.1.
			return paperHeight / modelHeight;
		}

		/**
		 * Pre-concatenation applies the steps in the order written: move the model view center to
		 * the origin, rotate, scale by paperHeight/modelHeight, then move to the paper view
		 * center. With model center (100,50), model height 200, paper center (10,10), paper height
		 * 20 and no rotation, the model point (200,50) becomes (100,0), then (10,0), then (20,10).
		 */
		public Transform2d getTransform() {
			Transform2d tm = new Transform2d();

			tm.preConcatenate(Transform2d.getTranslateInstance(-modelViewCenter.x, -modelViewCenter.y));
			tm.preConcatenate(Transform2d.getRotateInstance(rotation));
			double scale = paperHeight / modelHeight;
			tm.preConcatenate(Transform2d.getScaleInstance(scale, scale));
			tm.preConcatenate(Transform2d.getTranslateInstance(paperViewCenter.x, paperViewCenter.y));

			return tm;
		}
	}

	// DXF color numbers are indices on this 7-element array of Colors.
	static Color[] m_Colors = {Color.black, Color.red, Color.green,
						Color.blue, Color.cyan, Color.magenta, Color.yellow
	};

	// DXF lina widthes are indices on this 7-element array of widthes.
	static Double[] m_Widths = {0.18, 0.25, 0.35, 0.5, 0.7, 1.00, 1.5};

	/**
	 * Reference passed to the constructor; used to show the error dialog when the import fails.
	 */
	private DraftDocument m_Document;
	/**
	 * Code and value of the current lookahead group; nextGroup overwrites both, and groupIs and
	 * expect test them before consuming. The value line is kept untrimmed.
	 */
	private int m_GroupCode;
	private String m_GroupValue;
	/**
	 * Count of lines read so far, used in log messages and shape debug data.
	 */
	private int m_LineNo;
	/**
	 * Window of the most recently read raw lines that logError prints; addvanceLineNo holds it at
	 * 101 entries once full.
	 */
	private LinkedList<String> m_LastLines = new LinkedList<String>();
	private int m_LastLineCount;
	// Inputed group-code/value pairs until 0-group.
	private LinkedList<ValuePair> m_Values = new LinkedList<ValuePair>();
	// line/space pattenr arrays for cached dash patterns.
	private HashMap m_DashCache = new HashMap<String, double[]>(1000, 1.1f);
	/**
	 * Layers by name, each looked up or created once by getLayer.
	 */
	private HashMap m_LayerCache = new HashMap<String, Layer>(1000, 1.1f);
	/**
	 * Counts groups read; it feeds the progress bar, whose maximum estimateFileSize sets to half
	 * the file's line count.
	 */
	private int m_InGroup;
	/**
	 * True while the current entity carries group 67 with value 1; inputGroups resets it per
	 * entity, and it decides whether shapes and line styles go to the paper-space or model-space
	 * collections.
	 */
	private boolean m_PSpace;
	private BufferedReader m_InputReader;
	/**
	 * POLYLINE waiting for its VERTEX points; non-null between a POLYLINE entity and its SEQEND,
	 * which adds it as one shape.
	 */
	private LineShape m_Polyline;
	/**
	 * Set by ATTRIB, or by an INSERT with a nonzero group 66, so that the next SEQEND only clears
	 * it instead of closing a polyline.
	 */
	private boolean m_Attrib;
	/**
	 * Block being defined; non-null between BLOCK and ENDBLK, and while set addShape puts each
	 * kept shape into it instead of a space list.
	 */
	private ShapeGroup m_OpenGroup;
	/**
	 * Defined blocks by name; INSERT and DIMENSION clone from here, so a block has to be defined
	 * before it is inserted.
	 */
	private HashMap m_Groups = new HashMap<String, ShapeGroup>(1000, 1.1f);
	/**
	 * Translation by the negated block base point, which makes block contents relative to that
	 * point.
	 */
	private Transform2d m_GroupTransform;
	/**
	 * Union of the extents of all inserted shapes, handed to the document size dialog at the end.
	 */
	private Rectangle2d m_Extents;
	private Transform2d m_IdentityMatrix = new Transform2d();
	private Layer m_CurrentLayer;

	// Model space variables.
	private LinkedList<DraftShape> m_MSpaceShapes = new LinkedList<DraftShape>();
	/**
	 * Line styles created for model-space entities, keyed as in getLineStyle; addShapes rescales
	 * each with the model-space viewport.
	 */
	private Hashtable<String, LineStyle> m_MSpaceLineStyles = new Hashtable<String, LineStyle>();
	/**
	 * Last VIEWPORT whose group 69 is not 1; null if none was read.
	 */
	private ViewPort m_MSpaceViewPort;

	// Paper space variables.
	private LinkedList<DraftShape> m_PSpaceShapes = new LinkedList<DraftShape>();
	/**
	 * Line styles for paper-space entities, kept apart from model space because the two are scaled
	 * with different viewports.
	 */
	private Hashtable<String, LineStyle> m_PSpaceLineStyles = new Hashtable<String, LineStyle>();
	/**
	 * Extra data per layer; getLayer adds a default entry for each layer it caches, so any layer
	 * obtained through it has an entry.
	 */
	private Hashtable<Layer, LayerInfo> m_LayerExtraInfo = new Hashtable<Layer, LayerInfo>();
	/**
	 * Last VIEWPORT with group 69 equal to 1.
	 */
	private ViewPort m_PSpaceViewPort;

	// Global line style scale ($LTSCALE), 1 when the header does not set it.
	private double m_LineStyleScale = 1; 

	/**
	 * While true, addShape drops every shape; set by an INSERT on a frozen layer so its attributes
	 * are dropped too, and cleared by the next SEQEND or reassigned by the next INSERT.
	 */
	boolean m_Ignore;
	/**
	 * Set when inputDXFfile catches an exception, which suppresses the completion message.
	 */
	private boolean m_Failed;

	/**
	 * Only the Yes button returns true; No or closing the dialog returns false.
	 */
	private boolean confirm() {
		Object[] options = {"Yes", "No"};
		int n = JOptionPane.showOptionDialog(document.getActiveWindow(),
					"DXF-Import imports all entities from the\n"
					+ "selected file into the drawing.\n"
					+ "No undo is available.\n\n"
					+ "Perform the import?\n",
					"DXF Import...",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null, // icon
					options, // text on buttons
					options[0]);
		if (n == JOptionPane.YES_OPTION) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Starts collecting shapes into a new group registered under name. A duplicate name is logged
	 * and then replaces the earlier block; a BLOCK inside an open one is logged and the new group
	 * becomes the open one.
	 */
	private void defineBlock(String name, Point2d ref) {
		if (m_Groups.containsKey(name)) {
			logError("Double defination of BLOCK \"" + name + "\"");
		}
		if (m_OpenGroup != null) {
			logError("Nested BLOCK (missing ENDBLK)");
		}
		// Later shapes are shifted by the negated base point: with base point (5,2), a line end at
		// (7,3) is stored as (2,1).
		m_GroupTransform = Transform2d.getTranslateInstance(-ref.x, -ref.y);
		m_Groups.put(name, m_OpenGroup = new ShapeGroup(new Point2d()));
	}

	/**
	 * Closes the open block, so the shapes that follow go to the space lists again.
	 */
	private void endBlock() {
		if (m_OpenGroup == null) {
			logError("ENDBLK without preceding BLOCK");
		}
		m_OpenGroup = null;
	}

	/**
	 * Add shape to either active group (BLOCK) 
	 * or, if not in BLOCK, to model shape list or paper shape list.
	 */
	private void addShape(DraftShape shape) {
		// Records the current line number, which after inputGroups is the start marker of the next
		// entity.
		shape.setDebugData("DXF LINE " + m_LineNo);

		Layer layer = shape.getLayer();
		LayerInfo info;
		// A shape is dropped when m_Ignore is set or its layer is marked frozen; a layer without
		// an extra info entry counts as not frozen.
		if (m_Ignore
		|| (layer != null
					&& (info = m_LayerExtraInfo.get(layer)) != null
					&& info.m_IsFrozen)) {
			// Ignored, or on a frozen layer.
		} else {
			// Block contents are moved relative to the base point and stored; placing them happens
			// per INSERT.
			if (m_OpenGroup != null) {
				// Do block definition...
				shape.transform(m_GroupTransform, true);
				m_OpenGroup.add(shape);
			} else if (m_PSpace) {
				m_PSpaceShapes.add(shape);
			} else {
				m_MSpaceShapes.add(shape);
			}
		}
	}

	/**
	 * Insert previously defined block into current drawing.
	 */
	private void insertBlock(Layer layer, String name, Transform2d transformation) {
		// An unknown name is logged and nothing is added.
		if (!m_Groups.containsKey(name)) {
			logError("INSERT referencing an undefined BLOCK, \"" + name + "\"");
			return;
		}
		// Works on a clone so the stored block stays as defined for later inserts.
		DraftShape shape = (DraftShape) ((DraftShape) m_Groups.get(name)).clone();
		shape.transform(transformation, true);
		shape.setDebugData(m_LineNo + " " + name);

		// Passes layer "0" and the INSERT's own layer to changeLayer; when the INSERT names no
		// layer this step is skipped.
		if (layer != null) {
			shape.changeLayer(getLayer("0"), layer);
		}
		addShape(shape);
	}

	/**
	 * Reports a step on standard output and, when a progress dialog is attached, as its note.
	 */
	private void setProgress(String note) {
		System.out.println("DXFIMPORT: " + note);
		if (progress != null) {
			progress.setNote(note);
		}
	}

	private String strip(String x) {
		return x;
	}

	/**
	 * Removes leading whitespace only; a string of only whitespace gives "".
	 */
	private String stripWhitespace(String s) {
		int i;

		for (i = 0; i < s.length() && Character.isWhitespace(s.charAt(i)); i++) {}
		if (i < s.length()) {
			return s.substring(i);
		}
		return "";
	}

	/**
	 * Prints the message and the window of recent lines, numbering them back from m_LineNo so the
	 * last printed line carries the current number; with m_LineNo 500 and 101 lines kept,
	 * numbering starts at 400. Errors are only reported and parsing carries on.
	 */
	private void logError(String message) {
		int lno;

		System.out.println("Around line " + m_LineNo + " " + message);
		System.out.println("Last " + m_LastLineCount + " lines:");
		lno = m_LineNo - (m_LastLineCount - 1);
		for (String line : m_LastLines) {
			System.out.println(lno + ": " + "'" + line + "'");
			lno++;
		}
		System.out.println();
	}

	// Couples a group code with corresponding lime value.
	private static final class ValuePair {

		private int code;
		private String value;

		public ValuePair(int code, String value) {
			this.code = code;
			this.value = value;
		}
	}

	/**
	 * The count grows to 101, after which each new line drops the oldest one, so the window holds
	 * at most 101 lines.
	 */
	private void addvanceLineNo(String line) {
		m_LastLines.add(line);
		if (m_LastLineCount > 100) {
			m_LastLines.removeFirst();
		} else {
			m_LastLineCount++;
		}
		m_LineNo++;
	}

	/**
	 * Reads one group as two lines: a code line parsed as an integer after leading whitespace is
	 * removed, and a value line kept as is. End of file or an unparseable code line throws a
	 * RuntimeException, which aborts the import in inputDXFfile. With ignoreComments set, 999
	 * comment groups are read and skipped.
	 */
	private void nextGroup(boolean ignoreComments) {
		do {
			try {
				if (progress != null) {
					// Progress counts groups, matching the half-line-count maximum.
					progress.setProgress(m_InGroup++);
				}
				String line = m_InputReader.readLine();
				if (line != null) {
					addvanceLineNo(line);
				} else {
					throw new RuntimeException("Unexpected end of file,\n after "
								+ m_LineNo + " lines.");
				}
				try {
					m_GroupCode = Integer.parseInt(stripWhitespace(line));
				} catch (Exception e) {
					throw new RuntimeException("Failed to parse group code around line "
								+ m_LineNo + ".");
				}
				line = m_InputReader.readLine();
				if (line != null) {
					addvanceLineNo(line);
				} else {
					throw new RuntimeException("Unexpected end of file,\n after "
								+ m_LineNo + " lines.");
				}
				m_GroupValue = line;
			} catch (IOException e) {
				// Wraps I/O errors so callers need not handle a checked exception.
				throw new RuntimeException(e.toString());
			}
		} while (ignoreComments && m_GroupCode == 999);
	}

	/**
	 * Advance until a group with specified code.
	 * After parsinge advances 1 group more.
	 */
	private void expect(int code) {
		// Skips groups until one with the code is current, then consumes that one too; the table
		// readers use it to get past the group 70 after a table name.
		while (m_GroupCode != code) {
			nextGroup(true);
		}
		nextGroup(true);
	}

	/**
	 * Logs a mismatch but consumes the current group either way, so parsing goes on after an
	 * unexpected group.
	 */
	private boolean expect(int code, String value) {
		boolean ok = true;

		if (m_GroupCode != code || !m_GroupValue.equals(value)) {
			logError("Expected group ("
						+ code + "," + value + "), found ("
						+ m_GroupCode + "," + m_GroupValue + ").");
			ok = false;
		}
		nextGroup(true);
		return ok;
	}

	/**
	 * Consumes the current group only on a match, so a chain of groupIs calls can test several
	 * candidates against the same group.
	 */
	private boolean groupIs(int code, String value) {
		if (m_GroupCode == code && m_GroupValue.equals(value)) {
			nextGroup(true);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Input and save an entitie of group-code value pairs.
	 */
	private void inputGroups() {
		// Buffers every group of the current entity up to the next code 0, which stays current as
		// the start of the following entity. Comments are kept here because getLineStyle and
		// inputLayer look for tags in 999 groups.
		m_Values.clear();
		m_PSpace = false;
		while (m_GroupCode != 0) {
			m_Values.addLast(new ValuePair(m_GroupCode, m_GroupValue));
			// Group 67 with value 1 marks a paper-space entity; a non-integer value throws
			// NumberFormatException, which ends the import.
			if (m_GroupCode == 67
						&& Integer.parseInt(stripWhitespace(m_GroupValue)) == 1) {
				m_PSpace = true;
			}
			nextGroup(false);
		}
	}

	/**
	 * Removes and returns the first buffered pair with the code, stopping at the first remaining
	 * code 10 pair, so repeated calls walk repeated groups in file order. In an LWPOLYLINE
	 * buffered as 10,20,42,10,20, reading point 10/20 removes the first pair, a following 42 is
	 * found before the next 10, and a vertex without 42 reaches the next 10 and gets the default.
	 * A missing group without default is logged and "" returned.
	 */
	private String getGroup(int code, String... defval) {
		ListIterator i = m_Values.listIterator();

		while (i.hasNext()) {
			ValuePair pair = (ValuePair) i.next();

			if (pair.code == code) {
				i.remove();
				return pair.value;
			} else {
				if (pair.code == 10) {
					// First x-coordinate found reached without
					// finding requested code. That means done.
					break;
				}
			}
		}
		if (defval.length < 1) {
			logError("Missing group (" + code + ")");
			return "";
		} else {
			return defval[0];
		}
	}

	/**
	 * Peek for group code and return value, but don't remove.
	 */
	private String peekGroup(int code) {
		// Unlike getGroup, searches the whole buffer without stopping at code 10 and leaves it
		// unchanged; null when absent.
		ListIterator i = m_Values.listIterator();

		while (i.hasNext()) {
			ValuePair pair = (ValuePair) i.next();

			if (pair.code == code) {
				return pair.value;
			}
		}
		return null;
	}

	/**
	 * Defaults are strings and go through the same parse. A missing group without default gives
	 * "", which fails to parse and is logged, so the result is 0.
	 */
	private int getInt(int code, String... defval) {
		String s = "";

		try {
			s = stripWhitespace(getGroup(code, defval));
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			logError("Bad Integer Number Format: " + s);
			return 0;
		}
	}

	/**
	 * Same as getInt for decimals; unparseable text gives 0.0 after logging.
	 */
	private double getDouble(int code, String... defval) {
		String s = "";

		try {
			s = stripWhitespace(getGroup(code, defval));
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			logError("Bad Decimal Number Format: " + s);
			return 0.0;
		}
	}

	/**
	 * Lengths are returned as read; conversion to paper units happens later in addShapes.
	 */
	private double getLength(int code, String... defval) {
		return getDouble(code, defval);
	}

	/**
	 * DXF angles are in degrees; Unit.DEG converts them into the internal angle unit.
	 */
	private double getAngle(int code, String... defval) {
		return Unit.DEG.convertFrom(getDouble(code, defval));
	}

	/**
	 * Reads x from group i and y from group i+10, each with its own optional default, and returns
	 * the values as read. Both pairs leave the buffer, so the next call with the same i reads the
	 * next point.
	 */
	private Point2d getPoint2d(int i, String... defval) {
		double x0, y0, y1;
		x0 = getDouble(i, defval.length > 0 ? new String[]{defval[0]} : new String[0]);
		unit.convertFrom(x0);
		y0 = getDouble(i + 10, defval.length > 1 ? new String[]{defval[1]} : new String[0]);
		y1 = -unit.convertFrom(y0);
		return new Point2d(x0, y0);
	}

	private String getString(int code, String... defval) {
		return getGroup(code, defval);
	}

	private String getText(int code) {
		String t;

		t = getString(code);
		t = t.replace("\u02C7", "\u00D8");
		t = t.replace("%%c", "\u00D8");
		t = t.replace("\\A1;", "");
		t = t.replace("{}", "");
		return t;
	}

	/**
	 * Caches the pattern under the line type's name; a later record with the same name replaces
	 * it.
	 */
	private void inputLineStyle() {
		setProgress("Reading LTYPE");
		expect(0, "LTYPE");
		inputGroups();
		String name = getString(2);
		double[] dashes = null;
		// Group 73 gives the element count; when it is 0 or missing the cached pattern is null.
		int n = getInt(73);
		if (n > 0) {
			dashes = new double[n];
			for (int i = 0; i < n; i++) {
				// Each call takes the next 49 group in order and drops the sign, so 73=2 with
				// 49=0.5 and 49=-0.25 gives {0.5, 0.25}.
				dashes[i] = Math.abs(getLength(49));
			}
		}
		m_DashCache.put(name, dashes);
	}

	private void inputLayer() {
		setProgress("Reading LAYER");
		expect(0, "LAYER");
		inputGroups();
		// A negative color number marks the layer as off and its absolute value picks the palette
		// color: -3 gives an invisible layer in Color.blue, and 9 wraps to 9 % 7 = 2, green.
		int cno = getInt(62, "0");
		boolean visible = cno > 0;
		cno = Math.abs(cno);
		Color color = m_Colors[cno % m_Colors.length];

		// Modify color according to user data.
		String s = getString(999, "");
		// A color tag in a 999 group overrides the palette color; its three integers are read with
		// a Scanner.
		if (s.startsWith(COLOR_TAG)) {
			Scanner scan = new Scanner(s.substring(s.indexOf(":") + 1));
			color = new Color(scan.nextInt(), scan.nextInt(), scan.nextInt());
		}

		String name = getString(2);
		Layer layer = getLayer(name);
		layer.setColor(color);
		layer.setVisible(visible);
		// After abs, only color number 0 turns off the layer's own color.
		layer.setUseColor(cno > 0);

		LayerInfo li = new LayerInfo();
		li.m_LineStyleName = getString(6);
		int flags = getInt(70, "0");
		li.m_IsFrozen = (flags & 1) != 0;
		li.m_ColorNo = cno;

		// Replaces the default info that getLayer registered for this layer.
		m_LayerExtraInfo.put(layer, li);
	}

	/**
	 * Skips to the group 70 after the table name, then reads records until ENDTAB, which groupIs
	 * consumes.
	 */
	private void inputLayers() {
		setProgress("Reading LAYERs");
		expect(70);
		while (!groupIs(0, "ENDTAB")) {
			inputLayer();
		}
	}

	private void inputLinestyles() {
		setProgress("Reading LSTYLEs");
		expect(70);
		while (!groupIs(0, "ENDTAB")) {
			inputLineStyle();
		}
	}

	/**
	 * VIEW records are buffered and dropped.
	 */
	private void inputViews() {
		setProgress("Reading VIEWs");
		expect(70);
		while (!groupIs(0, "ENDTAB")) {
			setProgress("Reading VIEW");
			expect(0, "VIEW");
			inputGroups();
		}
	}

	/**
	 * VPORT table records are buffered and dropped; viewports come from VIEWPORT entities instead.
	 */
	private void inputVPorts() {
		setProgress("Reading VPORTs");
		expect(70);
		while (!groupIs(0, "ENDTAB")) {
			setProgress("Reading VPORT");
			expect(0, "VPORT");
			inputGroups();
		}
	}

	/**
	 * Each header variable is taken as a name group followed by one value group, and each pair
	 * goes to inputVariable until ENDSEC.
	 */
	private void inputHeader() {
		setProgress("Ignoring HEADER section");
		while (!groupIs(0, "ENDSEC")) {
			String variable = m_GroupValue;

			nextGroup(true);
			inputVariable(variable, m_GroupValue);
			nextGroup(true);
		}
	}

	/**
	 * Process header variable.
	 *
	 * @param name Header variable name
	 * @param value Header variable value
	 */
	protected void inputVariable(String name, String value) {
		// The value scales every dash pattern in addShapes; a value that is not a number ends the
		// import with an exception.
		if (name.equals("$LTSCALE")) {
			m_LineStyleScale = Double.parseDouble(stripWhitespace(value));
		}
	}

	/**
	 * Dispatches each TABLE by its group 2 name; tables of other kinds, and anything between
	 * tables, are skipped group by group.
	 */
	private void inputTables() {
		setProgress("Reading TABLES section");
		while (!groupIs(0, "ENDSEC")) {
			if (groupIs(0, "TABLE")) {
				if (groupIs(2, "LAYER")) {
					inputLayers();
				} else if (groupIs(2, "LTYPE")) {
					inputLinestyles();
				} else if (groupIs(2, "VIEW")) {
					inputViews();
				} else if (groupIs(2, "VPORT")) {
					inputVPorts();
				}
			} else {
				nextGroup(true);
			}
		}
	}

	/**
	 * Input a BLOCK definition and its entities until ENDBLK.
	 * Entities in the block are kept relative to the block base point.
	 */
	private void inputBlock() {
		// Called with the BLOCK marker consumed. The base point and name are read and the flags
		// group removed from the buffer; entities follow until ENDBLK, whose own groups are then
		// buffered and dropped.
		setProgress("Reading BLOCK");
		inputGroups();
		Point2d p = getPoint2d(10);
		String name = getString(2);
		getInt(70, "0");
		defineBlock(name, p);
		while (!groupIs(0, "ENDBLK")) {
			inputEntity();
		}
		inputGroups();
		endBlock();
	}

	/**
	 * Each block has to begin with a BLOCK marker; a mismatch is logged and parsing goes on.
	 */
	private void inputBlocks() {
		setProgress("Reading BLOCKS section");
		while (!groupIs(0, "ENDSEC")) {
			expect(0, "BLOCK");
			inputBlock();
		}
	}

	/**
	 * Layer named by the entity's group 8; a missing group is logged and the layer named "" is
	 * used.
	 */
	private Layer getLayer() {
		return getLayer(getString(8));
	}

	/**
	 * Reusable reference for nominal layer name.
	 *
	 * @param name Layer name.
	 * @return Cached layer.
	 */
	private Layer getLayer(String name) {
		// Checks the cache, then the document's shape space, and creates a layer only when neither
		// has it, so each name maps to one Layer object for the whole import.
		Layer layer = (Layer) m_LayerCache.get(name);
		if (layer == null) {
			layer = document.getShapeSpace().getLayer(name);
			if (layer == null) {
				layer = new Layer(name, document.getShapeSpace());
			}
			m_LayerCache.put(layer.getName(), layer);
			// A layer that the LAYER table does not list (or a file without one) keeps these
			// defaults; inputLayer replaces them for a listed layer.
			m_LayerExtraInfo.put(layer, new LayerInfo());
		}
		return layer;
	}

	/**
	 * Up to two 999 groups are consumed in order: the color tag is recognised in the first and the
	 * width tag in the second.
	 */
	private LineStyle getLineStyle(Layer layer) {
		Color color = null;
		Double linewidth = null;

		// Modify line style and width according to user data.
		String s = getString(999, "");
		if (s.startsWith(COLOR_TAG)) {
			Scanner scan = new Scanner(s.substring(s.indexOf(":") + 1));
			color = new Color(scan.nextInt(), scan.nextInt(), scan.nextInt());
		}
		s = getString(999, "");
		if (s.startsWith(LINEWIDTH_TAG)) {
			Scanner scan = new Scanner(s.substring(s.indexOf(":") + 1));
			linewidth = scan.nextDouble();
		}
		String name = getString(6, "BYLAYER");
		LayerInfo li = m_LayerExtraInfo.get(layer);
		// BYLAYER takes the line type from the layer's record; a layer missing from the table
		// gives "", which finds no cached pattern, so the style has no dashes.
		if (name.equals("BYLAYER")) {
			name = li.m_LineStyleName;
		}
		// 256 means color by layer. The number also picks the default width: color 3 gives
		// Color.blue and width 0.5, while color 8 wraps to index 1, red and 0.25.
		int cno = getInt(62, "256");
		if (cno == 256) {
			cno = li.m_ColorNo;
		}
		if (color == null) {
			color = m_Colors[cno % m_Colors.length];
		}
		if (linewidth == null) {
			linewidth = m_Widths[cno % m_Widths.length];
		}
		// Cached line styles are keyed by line type name and color number.
		String cname = name + cno;
		// The key joins line type name and color number, so DASHED with color 3 gives DASHED3. Tag
		// colors and widths are not part of the key, so the first entity creating a key fixes them
		// for later entities sharing it.
		LineStyle lstyle = m_PSpace ? m_PSpaceLineStyles.get(cname) : m_MSpaceLineStyles.get(cname);
		if (lstyle == null) {
			double[] dashes = (double[]) m_DashCache.get(name);
			// Each style gets its own copy, as addShapes scales the dashes of every style in place.
			lstyle = new LineStyle(cname, linewidth, dashes == null ? null : dashes.clone(), color);
			if (m_PSpace) {
				m_PSpaceLineStyles.put(cname, lstyle);
			} else {
				m_MSpaceLineStyles.put(cname, lstyle);
			}
		}
		return lstyle;
	}

	/**
	 * Reads start point, layer and style, then the end point, and builds a two-point line shape.
	 */
	private void inputLine() {
		setProgress("Reading LINE");
		inputGroups();
		Point2d p0 = getPoint2d(10);
		Layer layer = getLayer();
		LineShape lp = new LineShape(getLineStyle(layer));
		lp.addPoint(p0);
		lp.addPoint(getPoint2d(11));
		lp.beInLayer(layer);
		addShape(lp);
	}

	/**
	 * Determine arc through p0, p1 and p2.
	 */
	private ArcShape arcThroughPoints(Layer layer, Point2d p0, Point2d p1, Point2d p2, LineStyle lineStyle) {
		// Finds the circumcenter from the chord vectors v1, v2 and the signed triangle area. For
		// p0=(1,0), p1=(0,1), p2=(-1,0): v1=(-1,1), v2=(-2,0), area 1, squared lengths 2 and 4, so
		// x=1+(0*2-1*4)/4=0 and y=(-1*4+2*2)/4=0, giving center (0,0) and radius 1.
		Point2d v1 = p1.substract(p0);
		Point2d v2 = p2.substract(p0);
		double area = 0.5 * (v1.x * v2.y - v2.x * v1.y);

		double len1 = p1.substract(p0).length();
		double len2 = p2.substract(p0).length();
		double x = p0.x + 1 / (4 * area) * (v2.y * len1 * len1 - v1.y * len2 * len2);
		double y = p0.y + 1 / (4 * area) * (v1.x * len2 * len2 - v2.x * len1 * len1);
		Point2d c = new Point2d(x, y);
		x -= p0.x;
		y -= p0.y;
		double r = Math.sqrt(x * x + y * y);

		// Determine start angle.
		double startAngle = GeoMath.angle(c, p0);
		// Detremin included angle.
		double angle1 = GeoMath.angle(c, p1);
		double angle2 = GeoMath.angle(c, p2);
		// The sweeps from p0 to p1 and to p2 pick the direction: if p2 lies farther along than p1
		// the arc runs through p1, otherwise the sweep to p2 is taken with arcAngle's flag set.
		double delta1 = GeoMath.arcAngle(startAngle, angle1, false);
		double delta2 = GeoMath.arcAngle(startAngle, angle2, false);
		double delta;
		if (Math.abs(delta1) < Math.abs(delta2)) {
			// p1 lies between p0 and p2, delta2 is the included angle.
			delta = delta2;
		} else {
			// p1 lies outside, go the other way round.
			delta = GeoMath.arcAngle(startAngle, angle2, true);
		}
		ArcShape arc = new ArcShape(lineStyle);
		arc.beInLayer(layer);
		arc.set(c, r, startAngle, delta);

		return arc;
	}

	/**
	 * The third point is the chord midpoint moved by GeoMath.orthoVector of the half chord scaled
	 * by -bulge, and the arc runs through p0, that point and p2. Returns whether an arc was added;
	 * a bulge of 0 adds nothing.
	 */
	private boolean addBulge(Layer layer, LineStyle ls, Point2d p0, Point2d p2, double bulge) {
		if (bulge != 0) {
			Point2d v = p2.substract(p0).scale(0.5);
			Point2d u = GeoMath.orthoVector(v).scale(-bulge);
			Point2d p1 = p0.add(v).add(u);
			ArcShape arc = arcThroughPoints(layer, p0, p1, p2, ls);
			addShape(arc);
			return true;
		}
		return false;
	}

	/**
	 * Adds the segment's other endpoint at whichever end of l equals one of its endpoints; the
	 * first match in the order start-p0, start-p1, end-p0, end-p1 wins.
	 */
	private boolean extendLine(LineShape l, Segment s) {
		Point2d p0 = l.getPoint(0);
		Point2d p1 = l.getPoint(l.getPointCount() - 1);

		// Insert at beginning of polyline.
		if (p0.equals(s.p0)) {
			l.insertPoint(0, s.p1);
		} else if (p0.equals(s.p1)) {
			l.insertPoint(0, s.p0);

			// Insert at end of polyline.
		} else if (p1.equals(s.p0)) {
			l.addPoint(s.p1);
		} else if (p1.equals(s.p1)) {
			l.addPoint(s.p0);

			// Didn't fit.
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Convert joint consecutive and un-consecutive segments
	 * into consecutive polyline shapes.
	 * Each new segment is compared with
	 * every other un-inserted segment in the list.
	 */
	private void assembleSegments(Layer layer, LinkedList<Segment> lst, LineStyle ls) {
		while (!lst.isEmpty()) {
			Segment f = lst.removeFirst();
			LineShape l = new LineShape(ls);
			l.beInLayer(layer);
			l.addPoint(f.p0);
			l.addPoint(f.p1);

			// Traverse list of geometric segments and
			// insert (matching ends of) points into line shape until no more inserted.
			while (true) {
				boolean more = false;
				for (Segment s : lst) {
					if (extendLine(l, s)) {
						// The break right after the removal means the for-each never goes on over
						// the changed list, so no ConcurrentModificationException arises.
						lst.remove(s);
						more = true;
						break;
					}
				}
				if (!more) {
					break; // from while (true)
				}
			}

			addShape(l);
		}
	}

	/**
	 * points and bulges hold n entries each, bulges as Double. A closed polyline uses na = n+1 so
	 * the piece from the last point back to the first is included through the index modulo n: with
	 * n=3 closed the pieces are 0-1, 1-2 and 2-0.
	 */
	private void handlePolyLine(Layer layer, LineStyle ls, int n, boolean closed, Vector points, Vector bulges) {
		int na = closed ? n + 1 : n;
		boolean b = false;
		// |= does not short-circuit, so addBulge runs for every piece and each bulged piece
		// becomes an arc.
		for (int i = 0; i < na - 1; i++) {
			// Add optional bulges as stranded arcs.
			b |= addBulge(layer, ls, (Point2d) points.elementAt(i),
						(Point2d) points.elementAt((i + 1) % n),
						(Double) bulges.elementAt(i));
		}
		if (!b) { // No bulges.
			// Build a single polyline of all points.
			LineShape lp = new LineShape(ls);
			lp.beInLayer(layer);
			for (int j = 0; j < n; j++) {
				lp.addPoint((Point2d) points.elementAt(j));
			}
			if (closed) {
				// A closed polyline without bulges is marked closed rather than repeating its
				// first point.
				lp.closePolyline();
			}
			addShape(lp);
		} else {
			// Create list of the straight geometric segments.
			LinkedList<Segment> lst = new LinkedList<Segment>();
			// Only the straight pieces are collected; the arcs were added above.
			for (int j = 0; j < na - 1; j++) {
				boolean hasBulge = (Double) bulges.elementAt(j) != 0;
				if (!hasBulge) {
					Point2d p0 = (Point2d) points.elementAt((j + 0) % n);
					Point2d p1 = (Point2d) points.elementAt((j + 1) % n);
					lst.add(new Segment(p0, p1));
				}
			}
			// Join consecutive and un-consequtive line segments
			// into polyline shapes.
			assembleSegments(layer, lst, ls);
		}
	}

	/**
	 * All vertices sit in this one entity; group 90 gives their count and bit 1 of group 70 closes
	 * the polyline.
	 */
	private void inputLWPolyLine() {
		setProgress("Reading LWPOLYLINE");
		inputGroups();

		Layer layer = getLayer();
		LineStyle ls = getLineStyle(layer);
		int f = getInt(70);
		int n = getInt(90);
		Vector points = new Vector();
		Vector bulges = new Vector();
		for (int i = 0; i < n; i++) {
			points.add(getPoint2d(10));
			// A vertex without a bulge gets 0, because getGroup stops at the next vertex's group
			// 10.
			bulges.add(getDouble(42, "0"));
		}

		handlePolyLine(layer, ls, n, (f & 1) != 0, points, bulges);
	}

	/**
	 * Starts a POLYLINE that its VERTEX entities fill and its SEQEND adds. While one is still
	 * open, a new POLYLINE is logged and its groups dropped.
	 */
	private void inputPolyLine() {
		setProgress("Reading POLYLINE");
		inputGroups();
		if (m_Polyline != null) {
			logError("Previous POLYLINE did not closed SEQEND");
		} else {
			Layer layer = getLayer();
			m_Polyline = new LineShape(getLineStyle(layer));
			// The header's group 10 is removed from the buffer and not used.
			getPoint2d(10);
			int f = getInt(70);
			if ((f & 1) != 0) {
				m_Polyline.closePolyline();
			}
			m_Polyline.beInLayer(layer);
		}
	}

	/**
	 * Only the vertex position is used; other vertex groups, bulges included, are left in the
	 * buffer.
	 */
	private void inputVertex() {
		setProgress("Reading VERTEX");
		inputGroups();
		if (m_Polyline == null) {
			logError("VERTEX without polyline");
		} else {
			m_Polyline.addPoint(getPoint2d(10));
		}
	}

	/**
	 * ATTRIB is read like TEXT and added as a text shape; the flag makes the next SEQEND only
	 * clear it.
	 */
	private void inputAttrib() {
		m_Attrib = true;
		inputText();
	}

	/**
	 * m_Ignore is cleared first, so a polyline closed here is not dropped because of an earlier
	 * frozen INSERT. The attribute case is checked before the polyline, so with both pending the
	 * polyline stays open.
	 */
	private void inputSeqend() {
		m_Ignore = false;
		setProgress("Reading SEQEND");
		inputGroups();
		if (m_Attrib) {
			m_Attrib = false;
		} else if (m_Polyline == null) {
			logError("SEQEND without a preceding POLYLINE or ATTRIB");
		} else {
			addShape(m_Polyline);
			m_Polyline = null;
		}
	}

	/**
	 * ATTDEF groups are buffered and dropped.
	 */
	private void inputAttdef() {
		inputGroups();
	}

	/**
	 * A later viewport of the same kind replaces an earlier one.
	 */
	private void inputViewPort() {
		setProgress("Reading VIEWPORT");

		inputGroups();

		ViewPort vp = new ViewPort(
					getPoint2d(10), // Center of view in paper space.
					getDouble(41), // Hight of view in paper space.
					getPoint2d(12), // Center of view in model space.
					getDouble(45), // Hight of view in model space.
					getDouble(51)); // Rotation of view.
		int ID = getInt(69);
		if (ID == 1) {
			m_PSpaceViewPort = vp;
		} else {
			m_MSpaceViewPort = vp;
		}
	}

	/**
	 * Writes/displays sine interesting parameter
	 * involved in a viewport.
	 */
	private void debugDumpVieportStuff(String title) {
		// Each getString removes the group it finds, so calling this changes what later reads of
		// the same entity see.
		System.out.println(title);
		System.out.println("group 2 " + getString(2, "?"));
		System.out.println("group 5 " + getString(5, "?"));
		for (int i = 10; i <= 19; i++) {
			System.out.println("group " + i + " "
						+ getString(i, "?") + " , "
						+ getString(i + 10, "?"));
		}
		System.out.println("group 40 " + getString(40, "?"));
		System.out.println("group 41 " + getString(41, "?"));
		System.out.println("group 42 " + getString(42, "?"));
		System.out.println("group 43 " + getString(43, "?"));
		System.out.println("group 44 " + getString(44, "?"));
		System.out.println("group 45 " + getString(45, "?"));
		System.out.println("group 50 " + getString(50, "?"));
		System.out.println("group 51 " + getString(51, "?"));
		System.out.println("group 67 " + getString(67, "?"));
		System.out.println("group 68 " + getString(68, "?"));
		System.out.println("group 69 " + getString(69, "?"));
		System.out.println("");
	}

	/**
	 * SOLID becomes a filled area bounded by its four corners.
	 */
	private void inputSolid() {
		setProgress("Reading SOLID");
		inputGroups();
		Point2d p0 = getPoint2d(10);
		Point2d p1 = getPoint2d(11);
		Point2d p2 = getPoint2d(12);
		Point2d p3 = getPoint2d(13);
		Layer layer = getLayer();

		int cno = getInt(62, "0");
		// Colors 1 to 254 pick a palette entry, for example 9 gives index 2, green; 0, 256 and
		// other values take the layer's color.
		Color color = cno > 0 && cno < 255 ? m_Colors[cno % m_Colors.length] : layer.getColor();

		GeneralPath gp = new GeneralPath();
		gp.moveTo((float) p0.x, (float) p0.y);
		gp.lineTo((float) p1.x, (float) p1.y);
		// The corners come in Z order, so a quadrilateral's outline runs 1, 2, 4, 3; a triangle
		// repeats its third corner as the fourth.
		if (!p3.equals(p2)) {
			gp.lineTo((float) p3.x, (float) p3.y);
		}
		gp.lineTo((float) p2.x, (float) p2.y);
		gp.closePath();
		HatchedArea a = new HatchedArea(new SolidFill("", color), gp);
		a.beInLayer(layer);
		addShape(a);

	}

	/**
	 * HATCH groups are buffered and dropped; no shape is made.
	 */
	private void inputHatch() {
		setProgress("Reading HATCH");
		inputGroups();
	}

	/**
	 * 3DFACE groups are buffered and dropped as well.
	 */
	private void import3DFace() {
		setProgress("Reading 3DFACE");
		inputGroups();
	}

	/**
	 * The circle is set from its center and a rim point r to the right of it.
	 */
	private void inputCircle() {
		setProgress("Reading CIRCLE");
		inputGroups();
		Point2d p = getPoint2d(10);
		Layer layer = getLayer();
		CircleShape cp = new CircleShape(getLineStyle(layer));
		double r = getLength(40);
		cp.set(p, new Point2d(p.x + r, p.y));
		cp.beInLayer(layer);
		addShape(cp);
	}

	private void inputArc() {
		setProgress("Reading ARC");
		inputGroups();
		Point2d p0 = getPoint2d(10);
		Layer layer = getLayer();
		ArcShape ap = new ArcShape(getLineStyle(layer));
		double r = getLength(40);
		double startAngle = getAngle(50);
		double endAngle = getAngle(51);
		if (endAngle < startAngle) {
			// Assume crossing of 360 degree.
			endAngle += 2 * Math.PI;
		}
		// Start 350 and end 10 degrees become end 370 and a sweep of 20 degrees.
		double sweep = endAngle - startAngle;
		ap.set(p0, r, startAngle, sweep);
		ap.beInLayer(layer);
		addShape(ap);
	}

	/**
	 * The string is first laid out at 12 points at the origin, then scaled, mirrored, rotated,
	 * anchored and moved to its insertion or alignment point.
	 */
	private void inputText() {
		setProgress("Reading TEXT");
		inputGroups();
		Point2d p = getPoint2d(10);
		Point2d p2 = null;

		String str = getText(1);

		// Maps the 12-point layout to the DXF height in group 40, measured against 12 points in
		// Unit.POINT, times 1.4; width and height share the factor.
		double heightScale = getLength(40) / Unit.POINT.convertFrom(12) * 1.4;
		double widthScale = heightScale;
		double a = getAngle(50, "0.0");
		int textFlags = getInt(71, "0");

		int horizontalAlign = getInt(72, "0");
		int verticalAlign = getInt(73, "0");

		// The alignment point is read only when an alignment is set; otherwise p2 stays null and
		// the text goes to p.
		if (horizontalAlign > 0 || verticalAlign > 0) {
			p2 = getPoint2d(11);
		}

		TextPrimitive text = new TextPrimitive(new Point2d(0, 0));
		text.insertString(str, "Helvetica", 12);

		// If an alignment point is defined, use it for insertion
		// instead of the insertion point.
		Point2d ip = p2 != null ? p2 : p;

		Transform2d tm = new Transform2d();
		// Bit 2 of group 71 negates the x factor and bit 4 the y factor, which is already negative
		// when that bit is clear.
		tm.preConcatenate(Transform2d.getScaleInstance(widthScale * ((textFlags & 2) == 0 ? 1 : -1),
					-heightScale * ((textFlags & 4) == 0 ? 1 : -1)));
		tm.preConcatenate(Transform2d.getRotateInstance(a));

		text.transform(tm, true);
		// DXF vertical codes 0 to 3 map onto TextPrimitive anchoring values; other codes keep the
		// default.
		switch (verticalAlign) {
			case 0:
				text.setVerticalAnchoring(1);
				break;
			case 1:
				text.setVerticalAnchoring(6);
				break;
			case 2:
				text.setVerticalAnchoring(3);
				break;
			case 3:
				text.setVerticalAnchoring(0);
				break;
		}
		// Codes 0 to 2 map directly, 4 also sets vertical anchoring, 5 stretches the text to fit,
		// and other codes leave horizontal anchoring unchanged.
		switch (horizontalAlign) {
			case 0:
				text.setHorizontalAnchoring(0);
				break;
			case 1:
				text.setHorizontalAnchoring(1);
				break;
			case 2:
				text.setHorizontalAnchoring(2);
				break;
			case 4:
				text.setVerticalAnchoring(3);
				text.setHorizontalAnchoring(1);
				break;
			case 5:
				// Scale text to width.
				text.setVerticalAnchoring(1);
				text.setHorizontalAnchoring(0);
				double scalewidth = 1;
				if (text.getWidth() > 0) {
					// Points 10 units apart and a current text width of 5 give a factor of 2; a
					// zero width keeps factor 1.
					scalewidth = p.distance(p2) / text.getWidth();
				}
				// Insertion point for strechted text is still p, 
				// not p2, it seems.
				text.transform(Transform2d.getScaleInstance(scalewidth, 1), true);
				ip = p;
				break;
		}

		// The move comes last so scaling and rotation act about the origin, where the text was
		// laid out.
		text.transform(Transform2d.getTranslateInstance(ip.x, ip.y), true);

		Layer l = getLayer();
		text.beInLayer(l);
		int cno = getInt(62, "0");
		Color color = cno > 0 && cno < 255 ? m_Colors[cno % m_Colors.length] : l.getColor();
		addShape(text);
	}

	/**
	 * Uses the same sizing as TEXT, without mirroring or an alignment point; group 71 picks one of
	 * nine attachments.
	 */
	private void inputMText() {
		setProgress("Reading MTEXT");
		inputGroups();
		Point2d p = getPoint2d(10);
		Point2d p2 = null;

		String str = getText(1);

		double heightScale = getLength(40) / Unit.POINT.convertFrom(12) * 1.4;
		double widthScale = heightScale;
		double a = getAngle(50, "0.0");

		TextPrimitive text = new TextPrimitive(new Point2d(0, 0));
		text.insertString(str, "Helvetica", 12);

		// p2 is never read for MTEXT, so the insertion point is p.
		Point2d ip = p2 != null ? p2 : p;

		Transform2d tm = new Transform2d();
		tm.preConcatenate(Transform2d.getScaleInstance(widthScale, -heightScale));
		tm.preConcatenate(Transform2d.getRotateInstance(a));

		text.transform(tm, true);
		text.transform(Transform2d.getTranslateInstance(ip.x, ip.y), true);

		// Attachments 1-3, 4-6 and 7-9 each share a vertical anchoring and step horizontally 0, 1,
		// 2; other values keep the defaults, and a missing group is logged and read as 0.
		int attachment = getInt(71);
		switch (attachment) {
			case 1:
				text.setHorizontalAnchoring(0);
				text.setVerticalAnchoring(0);
				break;
			case 2:
				text.setHorizontalAnchoring(1);
				text.setVerticalAnchoring(0);
				break;
			case 3:
				text.setHorizontalAnchoring(2);
				text.setVerticalAnchoring(0);
				break;
			case 4:
				text.setHorizontalAnchoring(0);
				text.setVerticalAnchoring(3);
				break;
			case 5:
				text.setHorizontalAnchoring(1);
				text.setVerticalAnchoring(3);
				break;
			case 6:
				text.setHorizontalAnchoring(2);
				text.setVerticalAnchoring(3);
				break;
			case 7:
				text.setHorizontalAnchoring(0);
				text.setVerticalAnchoring(5);
				break;
			case 8:
				text.setHorizontalAnchoring(1);
				text.setVerticalAnchoring(5);
				break;
			case 9:
				text.setHorizontalAnchoring(2);
				text.setVerticalAnchoring(5);
				break;
		}

		Layer l = getLayer();
		text.beInLayer(l);
		int cno = getInt(62, "0");
		Color color = cno > 0 && cno < 255 ? m_Colors[cno % m_Colors.length] : l.getColor();
		addShape(text);
	}

	/**
	 * Buffers and drops an entity's groups, showing its name as progress.
	 */
	private void inputIgnore(String entity) {
		setProgress("Reading " + entity);
		inputGroups();
	}

	/**
	 * POINT becomes a reference mark at its position.
	 */
	private void inputPoint() {
		setProgress("Reading POINT");
		inputGroups();
		ReferenceMark mark = new ReferenceMark(getPoint2d(10), false);
		mark.beInLayer(getLayer());
		addShape(mark);
	}

	/**
	 * The definition point group 10 is removed and not used; the block named in group 2 is
	 * inserted with an identity transform.
	 */
	private void inputDimension() {
		setProgress("Input DIMENSION");
		inputGroups();
		getPoint2d(10);

		Transform2d tf = new Transform2d();

		String name = getString(2);
		String layerName = getString(8, "");
		Layer layer = layerName.length() > 0 ? getLayer(layerName) : null;
		insertBlock(layer, name, tf);
	}

	/**
	 * The block is scaled by groups 41 and 42, rotated by group 50 and moved to the insertion
	 * point, in that order.
	 */
	private void inputInsert() {
		setProgress("Reading INSERT");
		inputGroups();
		Point2d pos = getPoint2d(10);
		double scalex = getDouble(41, "1.0");
		double scaley = getDouble(42, "1.0");
		double rotation = getAngle(50, "0.0");
		Transform2d tf = new Transform2d();
		tf.preConcatenate(Transform2d.getScaleInstance(scalex, scaley));
		tf.preConcatenate(Transform2d.getRotateInstance(rotation));
		tf.preConcatenate(Transform2d.getTranslateInstance(pos.x, pos.y));

		String layerName = getString(8, "");
		Layer layer = layerName.length() > 0 ? getLayer(layerName) : null;

		// A nonzero group 66 means attributes follow, ending with a SEQEND.
		int i = getInt(66, "0");
		if (i != 0) {
			m_Attrib = true;
		}

		String name = getString(2);
		// getLayer registered info for any named layer, so this lookup finds an entry. On a frozen
		// layer nothing is added and the following attributes are dropped too until SEQEND.
		m_Ignore = layer != null && m_LayerExtraInfo.get(layer).m_IsFrozen;

		if (m_Ignore) {
			return;
		}

		insertBlock(layer, name, tf);
	}

	/**
	 * Select and input entity type into block or open drawing.
	 */
	private void inputEntity() {
		// Each handler starts with the type marker consumed and reads up to the next code 0.
		if (groupIs(0, "LINE")) {
			inputLine();
		} else if (groupIs(0, "ATTRIB")) {
			inputAttrib();
		} else if (groupIs(0, "ATTDEF")) {
			inputAttdef();
		} else if (groupIs(0, "VIEWPORT")) {
			inputViewPort();
		} else if (groupIs(0, "SOLID")) {
			inputSolid();
		} else if (groupIs(0, "HATCH")) {
			inputHatch();
		} else if (groupIs(0, "3DFACE")) {
			import3DFace();
		} else if (groupIs(0, "POLYLINE")) {
			inputPolyLine();
		} else if (groupIs(0, "VERTEX")) {
			inputVertex();
		} else if (groupIs(0, "SEQEND")) {
			inputSeqend();
		} else if (groupIs(0, "LWPOLYLINE")) {
			inputLWPolyLine();
		} else if (groupIs(0, "CIRCLE")) {
			inputCircle();
		} else if (groupIs(0, "ARC")) {
			inputArc();
		} else if (groupIs(0, "TEXT")) {
			inputText();
		} else if (groupIs(0, "INSERT")) {
			inputInsert();
		} else if (groupIs(0, "POINT")) {
			inputPoint();
		} else if (groupIs(0, "MTEXT")) {
			inputMText();
		} else if (groupIs(0, "DIMENSION")) {
			inputDimension();
		} else {
			logError("Unsupported ENTITY type ("
						+ m_GroupCode + " " + m_GroupValue + ")");
			// Skip one group and then ignored the whole unknown entity
			// by calling inputGroups().
			nextGroup(true);
			inputGroups();
		}
	}

	/**
	 * Input all entities of the ENTITIES section.
	 */
	private void inputEntities() {
		// Called with the SECTION and ENTITIES markers consumed; ENDSEC ends it.
		while (!groupIs(0, "ENDSEC")) {
			inputEntity();
		}
	}

	/**
	 * Each group spans two lines and nextGroup advances progress once per group, so the maximum is
	 * half the line count.
	 */
	public void estimateFileSize(File file) throws IOException {
		BufferedReader in;
		int n;

		in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		n = 0;

		setProgress("Estimating file size...");
		if (progress != null) {
			progress.setIndeterminate(true);
		}
		while (in.readLine() != null) {
			n++;
		}
		if (progress != null) {
			progress.setIndeterminate(false);
		}
		if (progress != null) {
			progress.setMaxProgres(n / 2);
		}

		in.close();
	}

	/**
	 * Dashes are scaled by $LTSCALE, viewport scale and unit scale, widths by viewport and unit
	 * scale only: with $LTSCALE 2, viewport scale 0.5 and unit scale 1, a dash of 4 stays 4 while
	 * a width of 0.5 becomes 0.25. Shapes are then transformed, added to the active group and
	 * their extents collected.
	 */
	public void addShapes(Collection<LineStyle> lines, LinkedList<DraftShape> shapes, ViewPort viewPort) {
		// Paper-unit size of one drawing unit.
		double unitScale = ucs.getPaperUnit().convertFrom(1);
		Transform2d transformation = viewPort != null ? viewPort.getTransform() : new Transform2d();
		double viewPortScale = viewPort != null ? viewPort.getScale() : 1.0;

		for (LineStyle lstyle : lines) {
			// Scale dashes and line width to document dimensions.
			double[] dashes = lstyle.getDashes();
			double dashScale = m_LineStyleScale * viewPortScale * unitScale;
			if (dashes != null) {
				for (int i = 0; i < dashes.length; i++) {
					dashes[i] *= dashScale;
				}
			}
			lstyle.resetStyle(lstyle.getName(), lstyle.getWidth() * viewPortScale * unitScale, dashes, lstyle.getColor());
		}

		if (progress != null) {
			progress.setMaxProgres(shapes.size());
		}

		// Scale to paper unit and transform to world coordinates.
		transformation.preConcatenate(Transform2d.getScaleInstance(unitScale, unitScale));
		// The full mapping is the viewport transform, then the unit scale, then the UCS-to-world
		// transform.
		transformation.preConcatenate(ucs.getToWCSTransform());

		int i = 0;
		for (DraftShape shape : shapes) {
			setProgress("Inserting " + shape.getName());
			if (progress != null) {
				progress.setProgress(i++);
			}
			// Transforms the collected shape itself; no copy is made before insertion.
			shape.transform(transformation, true);
			shape.beInSpace(document.getShapeSpace(), shape.getLayer());
			document.getShapeSpace().getActiveGroup().quickAdd(shape, false);
			Rectangle2d extents = shape.getExtents(m_IdentityMatrix);
			// m_Extents is shared, so the union spans both spaces.
			m_Extents = extents.union(m_Extents);
		}
	}

	/**
	 * Reads the whole file before inserting anything, so blocks and line styles are complete
	 * before any shape reaches the document. An IOException or RuntimeException, such as a
	 * truncated file, sets m_Failed and shows the error; when reading fails, the collected shapes
	 * are not inserted. The event, size, regeneration and dirty steps run in both cases.
	 */
	public void inputDXFfile(final File file) {
		try {
			estimateFileSize(file);
			m_InputReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

			// Loads the first group; the loop runs until the group 0 with value EOF.
			nextGroup(true);
			while (m_GroupCode != 0 || !m_GroupValue.equals("EOF")) {
				if (groupIs(0, "SECTION")) {
					if (groupIs(2, "HEADER")) {
						inputHeader();
					} else if (groupIs(2, "TABLES")) {
						inputTables();
					} else if (groupIs(2, "BLOCKS")) {
						inputBlocks();
					} else if (groupIs(2, "ENTITIES")) {
						inputEntities();
					} else {
						nextGroup(true);
					}
				} else {
					nextGroup(true);
				}
			}

			document.getShapeSpace().disableUndoer(true);
			// Model space is inserted when it has a viewport or when paper space has none, so a
			// file without viewports still gets its model shapes untransformed by a viewport;
			// paper space is inserted only with its viewport.
			if (m_MSpaceViewPort != null || m_PSpaceViewPort == null) {
				setProgress("Inserting model space elements...");
				addShapes(m_MSpaceLineStyles.values(), m_MSpaceShapes, m_MSpaceViewPort);
			}
			if (m_PSpaceViewPort != null) {
				setProgress("Inserting paper space elements...");
				addShapes(m_PSpaceLineStyles.values(), m_PSpaceShapes, m_PSpaceViewPort);
			}

			document.getShapeSpace().disableUndoer(false);
		} catch (IOException | RuntimeException e) {
			// The reader's own errors, such as an unexpected end of file, are RuntimeExceptions.
			m_Failed = true;
			// Re-enables undo here too, since the failure can come after it was disabled.
			document.getShapeSpace().disableUndoer(false);
			m_Document.showErrorMessage(e.toString(), "DXF-Import");
		}
		document.getLineStylesVariable().fireChangeEvent();
		if (m_Extents != null) {
			document.m_DocumentSizeDialog.setDocumentSize(m_Extents);
		}
		document.causeRegen();
		document.markDirty();
	}

	/**
	 * The task sets the inherited progress field that the progress calls use; the completion
	 * message is skipped when m_Failed was set.
	 */
	public void importFile(final File file) {
		new ProgressDialog(
					document.getActiveWindow(),
					10,
					true, true, "Reading from DXF file...", "",
					new ProgressDialog.LongTask() {

						public void run(ProgressDialog bpd) {
							progress = bpd;
							inputDXFfile(file);
						}
		});
		if (!m_Failed) {
			document.showInfoMessage("DXP-Input completed.", "DXF-Import");
		}
	}

	/**
	 * Main entry for import class.
	 * Shows file chooser and enables importing selected file.
	 * The importing isn't undo-able, so a confirm dialog is shown.
	 */
	public void importFile() {
		if (!confirm()) {
			return;
		}
		String[] ext = {".dxf"};
		File file;
		file = document.getApplication().getFileForReading(document.getActiveWindow(), "", "DXF-files", ext);
		if (file != null) {
			importFile(file);
		}
	}

	/**
	 * Keeps its own reference to the document for the error dialog.
	 */
	public DXFImporter(DraftDocument document) {
		super(document);
		m_Document = document;
	}
}
