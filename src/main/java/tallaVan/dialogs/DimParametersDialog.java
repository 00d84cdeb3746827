/*
 * Keeps the document-wide settings for dimension annotations and provides the modal dialog that
 * edits them. The constructor first registers each setting as a named variable in the
 * DraftDocument and collects them in a list. It then builds titled panels whose controls are bound
 * to those same variables. Finally it wires every collected variable to the preview panel so that
 * a change repaints it. The preview draws a fixed sample figure through DimEngine: a triangle with
 * three length dimensions, a quadrilateral with two arc dimensions, and a circle with a diameter
 * dimension. Other code reads the settings through the getters, and the layer chooser gets its
 * model on the first showDialog call.
 */
package tallaVan.dialogs;

import jApp.BooleanVariable;
import jApp.ComboBox;
import jApp.Connector;
import jApp.DocumentView;
import jApp.DoubleVariable;
import jApp.LongVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.StringVariable;
import jApp.Transform2d;
import jApp.Unit;
import jApp.Variable;

import tallaVan.DimEngine;
import tallaVan.DimFormat;
import tallaVan.DraftDocument;
import tallaVan.GeoMath;
import tallaVan.LayerCellRenderer;
import tallaVan.LayersComboBoxModel;
import tallaVan.LineStyleListCellRenderer;
import tallaVan.RenderContext;
import tallaVan.VarianceMode;
import tallaVan.elements.CircleShape;
import tallaVan.elements.Layer;
import tallaVan.elements.LineShape;
import tallaVan.elements.LineStyle;
import tallaVan.elements.ShapeGroup;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The settings themselves live in variables registered with the document, so this dialog works as
 * a typed view and editor over those entries.
 */
public class DimParametersDialog extends ModalDialog {
    private PreviewPanel preview;
    private DraftDocument document;
    /**
     * This field is public while the others are private; fix and getDimLineStyle read and write
     * the same Variable.
     */
    public Variable dimLineStyle;
    private BooleanVariable useArrows;
    private Variable refLineStyle;
    private DoubleVariable refGap;
    private DoubleVariable refExtend;
    private DoubleVariable arrowLength;
    private DoubleVariable dashSize;
    private DoubleVariable arrowWidth;
    private DoubleVariable arrowSaftLength;
    private BooleanVariable alignText;
    private DoubleVariable textGap;
    private DoubleVariable textAngle;
    private StringVariable textFont;
    private DoubleVariable textOffset;
    private DoubleVariable textSize;
    /**
     * VarianceMode groups three variables: the mode number, a minus bound that stays at or below
     * zero, and a plus bound that stays at or above zero.
     */
    private VarianceMode lengthVariance;
    private VarianceMode angleVariance;
    /**
     * Each DimFormat groups a format pattern, a show-units flag and a unit variable; the length,
     * angle and alternate formats are filled separately in initVariables.
     */
    private DimFormat angleFormat;
    private DimFormat lengthFormat;
    private BooleanVariable useAlternate;
    private DimFormat alternateFormat;
    private DoubleVariable obliqAngle;
    private BooleanVariable showDiameterSymbol;
    private BooleanVariable showMark;
    private Variable markLineStyle;
    private DoubleVariable markSize;
    /**
     * The two arrow-mode values are ORed together in getDiameterMode. The first comes from the
     * Automatic/Inside/Outside list and the second from the Dual/Single/Half list, and each list
     * uses 0 for its first entry.
     */
    private LongVariable diameterArrowMode1;
    private LongVariable diameterArrowMode2;
    private LayersComboBoxModel layersComboBoxModel;
    private JComboBox layersComboBox;
    private StringVariable insertInLayer;
	/**
	 * Every document.addVariable call in initVariables appends to this raw list. The constructor
	 * later walks it to hook each variable to the preview, so a setting registered without this
	 * list would not repaint the preview.
	 */
	private LinkedList vars = new LinkedList();

    /**
     * Merges both arrow-mode selections and the two check-box flags into one bit mask. For
     * example, Inside with Single, a shown mark and a hidden symbol gives FORCE_ARROWS_INSIDE |
     * SINGLE_ARROW | INSERT_CENTERMARK. The Automatic and Dual choices are both 0, so they add no
     * bits.
     */
    public int getDiameterMode() {
        int mode = diameterArrowMode1.intValue() | diameterArrowMode2.intValue();
        // 0x20: draw center mark, 0x40: draw diameter/radius symbol
        if(showMark.booleanValue())
            mode |= DimEngine.INSERT_CENTERMARK;
        if(showDiameterSymbol.booleanValue())
            mode |= DimEngine.SHOW_DIAMETER_SYMBOL;
        return mode;
    }

    public boolean getUseArrows() {
        return useArrows.booleanValue();
    }
    public double getDashSize() {
        return dashSize.doubleValue();
    }
    /**
     * The "<current>" sentinel, which is also the default value, means the layer that is current
     * when this is called. Any other string is looked up by name in the document's shape space.
     */
    public Layer getInsertLayer() {
        String name = insertInLayer.stringValue();
        if(name.equals("<current>"))
            return document.getCurrentLayer();
        else
            return document.getShapeSpace().getLayer(name);
    }
    public VarianceMode getVarianceMode() {
        return lengthVariance;
    }
    public VarianceMode getAngleVarianceMode() {
        return angleVariance;
    }
    public double getTextSize() {
        return textSize.doubleValue();
    }
    public double getTextOffset() {
        return textOffset.doubleValue();
    }
    public String getTextFont() {
        return (String)textFont.getValue();
    }
    public DimFormat getLengthFormat() {
        return lengthFormat;
    }
    public DimFormat getAngleFormat() {
        return angleFormat;
    }
    /**
     * Returns null when the Use Alternate box is off, so callers must handle null as "no alternate
     * units" instead of using the stored format.
     */
    public DimFormat getAlternateFormat() {
        if(!useAlternate.booleanValue())
            return null;
        else
            return alternateFormat;
    }
    public double getTextGap() {
        return textGap.doubleValue();
    }
    public double getTextAngle() {
        return textAngle.doubleValue();
    }
    public LineStyle getDimLineStyle() {
        return (LineStyle)dimLineStyle.getValue();
    }
    public LineStyle getRefLineStyle() {
        return (LineStyle)refLineStyle.getValue();
    }
    public double getRefGap() {
        return refGap.doubleValue();
    }
    public double getRefExtend() {
        return refExtend.doubleValue();
    }
    public double getArrowLength() {
        return arrowLength.doubleValue();
    }
    public double getArrowWidth() {
        return arrowWidth.doubleValue();
    }
    public double getArrowSaftLength() {
        return arrowSaftLength.doubleValue();
    }
    public boolean getAlignText() {
        return alignText.booleanValue();
    }
    public LineStyle getMarkLineStyle() {
        return (LineStyle)markLineStyle.getValue();
    }
    public double getMarkSize() {
        return markSize.doubleValue();
    }

    /**
     * Registers every setting under a fixed key and records it in vars. It must run before any
     * panel is built, because the controls bind to the fields assigned here. Lengths are given in
     * millimetres and passed through Unit.MM.convertFrom, so defaults such as the 2 mm stand-off
     * are stored in whatever internal unit that conversion produces.
     */
    private void initVariables(DraftDocument document) {

        Unit mm = Unit.MM;
        Unit deg = Unit.DEG;

        document.addVariable(vars, "DIM_USE_ARROWS", useArrows = new BooleanVariable(true));
        document.addVariable(vars, "DIM_CREATE_IN_LAYER", insertInLayer = new StringVariable("<current>"));

        document.addVariable(vars, "DIM_DIM_LINESTYLE", dimLineStyle = new Variable(document.m_DimLine));
        document.addVariable(vars, "DIM_REF_LINESTYLE", refLineStyle = new Variable(document.m_DimRefLine));

        // A lower bound of 0 and an upper bound of Double.MAX_VALUE keep the gap, extension, dash
        // and arrow sizes non-negative.
        document.addVariable(vars, "DIM_REF_GAP",
                refGap = new DoubleVariable(mm.convertFrom(2), 0, Double.MAX_VALUE));
        document.addVariable(vars, "DIM_REF_EXTEND",
                refExtend = new DoubleVariable(mm.convertFrom(3), 0, Double.MAX_VALUE));
        document.addVariable(vars, "DIM_DASH_SIZE",
                dashSize = new DoubleVariable(mm.convertFrom(3), 0, Double.MAX_VALUE));
        document.addVariable(vars, "DIM_ARROW_LENGTH",
                arrowLength = new DoubleVariable(mm.convertFrom(4), 0, Double.MAX_VALUE));
        document.addVariable(vars, "DIM_ARROW_WIDTH",
                arrowWidth = new DoubleVariable(mm.convertFrom(2), 0, Double.MAX_VALUE));
        document.addVariable(vars, "DIM_ARROW_SAFT",
                arrowSaftLength = new DoubleVariable(mm.convertFrom(10), 0, Double.MAX_VALUE));

        document.addVariable(vars, "DIM_TEXT_ALLING", alignText = new BooleanVariable(true));
        // Text gap, offset and angle accept negative values, so text can sit on either side of the
        // dimension line or turn either way.
        document.addVariable(vars, "DIM_TEXT_GAP",
                textGap = new DoubleVariable(mm.convertFrom(2), -Double.MAX_VALUE, Double.MAX_VALUE));
        document.addVariable(vars, "DIM_TEXT_OFFSET",
                textOffset = new DoubleVariable(mm.convertFrom(0), -Double.MAX_VALUE, Double.MAX_VALUE));
        document.addVariable(vars, "DIM_TEXT_ANGLE",
                textAngle = new DoubleVariable(0, -Double.MAX_VALUE, Double.MAX_VALUE));
        // Text size is a plain number from 0 to 144 with no unit conversion. The Size field in the
        // constructor shows it in Unit.POINT.
        document.addVariable(vars, "DIM_TEXT_SIZE", textSize = new DoubleVariable(9, 0, 144));
        document.addVariable(vars, "DIM_TEXT_FONT", textFont = new StringVariable("Helvetica"));
        document.addVariable(vars, "DIM_OBLIQ_ANGLE",
                obliqAngle = new DoubleVariable(0, -Double.MAX_VALUE, Double.MAX_VALUE));

        document.addVariable(vars, "DIM_USE_ALTERNATE_UNITS", useAlternate = new BooleanVariable(false));

        // The angle tolerances default to minus and plus one degree, converted through Unit.DEG.
        // The bounds force the minus value to be at most 0 and the plus value to be at least 0.
        angleVariance = new VarianceMode();
        document.addVariable(vars, "DIM_ANGLE_VARIANCE_MODE", angleVariance.varianceMode = new LongVariable(0));
        document.addVariable(vars, "DIM_ANGLE_MINUS_VARIANCE",
                angleVariance.minusVariance = new DoubleVariable(deg.convertFrom(-1.0), -Double.MAX_VALUE, 0.0));
        document.addVariable(vars, "DIM_ANGLE_PLUS_VARIANCE",
                angleVariance.plusVariance = new DoubleVariable(deg.convertFrom(1.0), 0.0, Double.MAX_VALUE));

        // The length tolerances mirror the angle pair, with a default of plus or minus 1 mm
        // converted to internal units.
        lengthVariance = new VarianceMode();
        document.addVariable(vars, "DIM_LEN_VARIANCE_MODE", lengthVariance.varianceMode = new LongVariable(0));
        document.addVariable(vars, "DIM_LEN_MINUS_VARIANCE",
                lengthVariance.minusVariance = new DoubleVariable(mm.convertFrom(-1), -Double.MAX_VALUE, 0));
        document.addVariable(vars, "DIM_LEN_PLUS_VARIANCE",
                lengthVariance.plusVariance = new DoubleVariable(mm.convertFrom(1), 0, Double.MAX_VALUE));

        // Angles default to one decimal in degrees, lengths to two decimals in millimetres, and
        // the alternate format to three decimals in inches.
        angleFormat = new DimFormat();
        document.addVariable(vars, "DIM_ANGLE_LENGTH_FORMAT", angleFormat.formatPattern = new StringVariable("0.0"));
        document.addVariable(vars, "DIM_ANGLE_SHOW_UNITS", angleFormat.showUnits = new BooleanVariable(true));
        document.addVariable(vars, "DIM_ANGLE_UNITS", angleFormat.units = new Variable(Unit.DEG));

        lengthFormat = new DimFormat();
        document.addVariable(vars, "DIM_LEN_LENGTH_FORMAT", lengthFormat.formatPattern = new StringVariable("0.00"));
        document.addVariable(vars, "DIM_LEN_SHOW_UNITS", lengthFormat.showUnits = new BooleanVariable(true));
        document.addVariable(vars, "DIM_LEN_UNITS", lengthFormat.units = new Variable(Unit.MM));

        alternateFormat = new DimFormat();
        document.addVariable(vars, "DIM_ALT_LENGTH_FORMAT", alternateFormat.formatPattern = new StringVariable("0.000"));
        document.addVariable(vars, "DIM_ALT_SHOW_UNITS", alternateFormat.showUnits = new BooleanVariable(true));
        document.addVariable(vars, "DIM_ALT_UNITS", alternateFormat.units = new Variable(Unit.INCH));

        document.addVariable(vars, "DIM_SHOW_DIAMETER_SYMBOL", showDiameterSymbol = new BooleanVariable(true));
        document.addVariable(vars, "DIM_SHOW_MARK", showMark = new BooleanVariable(true));
        // The center-mark style starts from the same document line style as the reference lines,
        // but it is a separate variable and can be changed independently.
        document.addVariable(vars, "DIM_MARK_LINESTYLE", markLineStyle = new Variable(document.m_DimRefLine));
        document.addVariable(vars, "DIM_MARK_SIZE", markSize = new DoubleVariable(mm.convertFrom(3), 0, Double.MAX_VALUE));
        document.addVariable(vars, "DIM_ARROW_MODE1", diameterArrowMode1 = new LongVariable(0));
        document.addVariable(vars, "DIM_ARROW_MODE2", diameterArrowMode2 = new LongVariable(0));

    }

    /**
     * Paints a whole DimEngine result group in one call with the same AS_NEW context used for the
     * plain sample lines.
     */
    private void paintList(Graphics2D g2, ShapeGroup item) {
        item.paint(g2, RenderContext.AS_NEW, null);
    }

    /**
     * PreviewPanel is both the drawing surface and a ChangeListener, and any change event just
     * schedules a repaint of the outer preview field.
     */
    protected class PreviewPanel extends JPanel implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            preview.repaint();
        }
        /**
         * Each repaint builds the sample geometry from scratch, so the current settings are
         * reflected and the in-place point scaling never accumulates. The graphics transform is
         * saved at the start and restored at the end, so the extra scale does not leak into later
         * painting.
         */
        public void paint(Graphics g) {
            Graphics2D g2 = (Graphics2D)g;
            g2.setColor(document.getPreferences().getViewBackgroundColor());
            g2.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
            DocumentView.setQualityHints(g2);

            // Dividing the screen resolution by 72 maps point-based sizes to pixels. For example,
            // 96 dpi gives a scale of about 1.333.
            double scaling = document.m_PreferencesDialog.getScreenResolution() / 72.0;

            AffineTransform saved = g2.getTransform();
            AffineTransform scaled = new AffineTransform(saved);
            scaled.scale(scaling, scaling);
            g2.setTransform(scaled);

            Dimension size = getSize();

            // The sample is laid out on a grid 20 units wide. On a 300-pixel-wide panel s is 15,
            // so the point (12,6) becomes (180,90).
            double s = size.width / 20.0;

            // Indices 1, 2 and 3 are the triangle corners. The other points place the dimension
            // lines alongside the triangle's sides.
            Point2d[] pts = new Point2d[] {
                new Point2d(0, 0),
                new Point2d(4, 6),
                new Point2d(4, 4),
                new Point2d(12, 6),
                new Point2d(2, 6),
                new Point2d(2, 4),
                new Point2d(4.5, 2),
                new Point2d(12.5, 4),
                new Point2d(12, 8),
                new Point2d(4, 8),
                new Point2d(4, 6), };

            for(int i = 0; i < pts.length; i++) {
                pts[i].x *= s;
                pts[i].y *= s;
            }

            // The three segments 1-2, 2-3 and 3-1 close the triangle. One LineStyle of width 1.5
            // is shared by all three.
            LineStyle lineStyle = new LineStyle(1.5);
            LineShape line = new LineShape(lineStyle);
            line.addPoint(pts[1]);
            line.addPoint(pts[2]);
            line.paint(g2, RenderContext.AS_NEW, null);

            line = new LineShape(lineStyle);
            line.addPoint(pts[2]);
            line.addPoint(pts[3]);
            line.paint(g2, RenderContext.AS_NEW, null);

            line = new LineShape(lineStyle);
            line.addPoint(pts[3]);
            line.addPoint(pts[1]);
            line.paint(g2, RenderContext.AS_NEW, null);

            // Each dimension is placed off one triangle side. The line from (4,8) to (12,8) sits 2
            // grid units below the side from (4,6) to (12,6). The pair (2,6)-(2,4) sits left of
            // the vertical side at x=4. The pair (4.5,2)-(12.5,4) runs parallel to the side from
            // (4,4) to (12,6), since both rise 2 for every 8 across.
            paintList(g2, DimEngine.createLenDim(document, pts[9], pts[8], pts[1], pts[3], pts[3]));
            paintList(g2, DimEngine.createLenDim(document, pts[4], pts[5], pts[1], pts[2], pts[1]));
            paintList(g2, DimEngine.createLenDim(document, pts[6], pts[7], pts[2], pts[3], pts[3]));

            // Point 0 at (0,14) is the common vertex, and 1 to 4 are the quadrilateral's corners.
            // Points 5 and 6 give positions for the two arc dimensions.
            Point2d[] pts1 = new Point2d[] {
                new Point2d(0, 14),
                new Point2d(4, 15),
                new Point2d(4, 13),
                new Point2d(12, 11),
                new Point2d(12, 17),
                new Point2d(3, 14),
                new Point2d(14, 14), };

            for(int i = 0; i < pts1.length; i++) {
                pts1[i].x *= s;
                pts1[i].y *= s;
            }

            lineStyle = new LineStyle(1.5);
            line = new LineShape(lineStyle);
            line.addPoint(pts1[1]);
            line.addPoint(pts1[2]);
            line.paint(g2, RenderContext.AS_NEW, null);

            line = new LineShape(lineStyle);
            line.addPoint(pts1[2]);
            line.addPoint(pts1[3]);
            line.paint(g2, RenderContext.AS_NEW, null);

            line = new LineShape(lineStyle);
            line.addPoint(pts1[3]);
            line.addPoint(pts1[4]);
            line.paint(g2, RenderContext.AS_NEW, null);

            line = new LineShape(lineStyle);
            line.addPoint(pts1[4]);
            line.addPoint(pts1[1]);
            line.paint(g2, RenderContext.AS_NEW, null);

            // theta is the direction from the vertex to point 1, and arc is the sweep from there
            // to the direction of point 2.
            double theta = GeoMath.angle(pts1[0], pts1[1]);
            double arc = GeoMath.arcAngle(theta, GeoMath.angle(pts1[0], pts1[2]), false);

            // Both arc dimensions share the same vertex, theta and sweep. The directions (12,3)
            // and (12,-3) from the vertex to points 4 and 3 are parallel to (4,1) and (4,-1)
            // toward points 1 and 2. The inner and outer dimensions therefore show the same angle
            // at two distances.
            paintList(g2, DimEngine.createArcDim(document, pts1[0], theta, arc, pts1[1], pts1[2], pts1[5], 0));
            paintList(g2, DimEngine.createArcDim(document, pts1[0], theta, arc, pts1[4], pts1[3], pts1[6], 0));

            // Points 0 and 2 lie 3 grid units above and below point 1. Points 3 and 4 are not used
            // below.
            Point2d[] pts2 = new Point2d[] {
                new Point2d(8, 19),
                new Point2d(8, 22),
                new Point2d(8, 25),
                new Point2d(2, 19),
                new Point2d(2, 25), };

            for(int i = 0; i < pts2.length; i++) {
                pts2[i].x *= s;
                pts2[i].y *= s;
            }

            lineStyle = new LineStyle(1.5);
            CircleShape circle = new CircleShape(lineStyle, pts2[1], pts2[2]);
            circle.paint(g2, RenderContext.AS_NEW, null);

            // Rotating by a quarter of pi about point 1 moves the two vertically opposite points
            // onto a 45-degree diagonal. The diameter dimension then crosses the circle at a
            // slant.
            Transform2d tm = Transform2d.getRotateInstance(0.25*Math.PI, pts2[1].x, pts2[1].y);
            Point2d tp0 = tm.transform(pts2[0]);
            Point2d tp2 = tm.transform(pts2[2]);

            paintList(g2, DimEngine.createDiameterDim(document, tp0, tp2, tp0, tp2, tp0));

            g2.setTransform(saved);
        }
    }

    /**
     * Appends a titled box to the given panel. The optional extra component goes first, as the Use
     * Alternate check box does for the alternate units. Next come the unit chooser, taken from the
     * angle list when angles is true, the show-units check box and an 80-wide field for the
     * pattern. All rows go through the shared aligner, so they only line up after the constructor
     * calls allign.
     */
    public void createFormatPanel(
            PartFactory.Alligner aligner,
            DimFormat format,
            JPanel panel,
            String title,
            JComponent extra,
            boolean angles) {

        JPanel box = PartFactory.createVerticalBox(title);
        if(extra != null)
            box.add(extra);

        box.add(createUnitComboBox("Unit", aligner, format.units, angles));
        box.add(PartFactory.createCheckBox(aligner, "Show Units", format.showUnits));
        box.add(PartFactory.createEntryField(aligner, "Format", 80, null, format.formatPattern, null));

        panel.add(box);

    }

    /**
     * Adds a titled box with the variance-mode chooser and the minus and plus fields, which show
     * the bound variables in the given unit. The caller passes the preferred length or angle unit.
     */
    public void createVariancePanel(
            PartFactory.Alligner aligner,
            VarianceMode mode,
            JPanel panel,
            String title,
            Unit unit) {

        // As in the other choosers, entries alternate between a display label and the Integer
        // value stored in the mode variable.
        Object[] modes = new Object[] { "None", new Integer(DimFormat.VARIANCE_NONE), "Normal",
                new Integer(DimFormat.VARIANCE_NORMAL), "Dual", new Integer(DimFormat.VARIANCE_DUAL),
                "Range", new Integer(DimFormat.VARIANCE_RANGE) };

        JPanel box = PartFactory.createVerticalBox(title);
        PartFactory.createVerticalBox("Text");

        box.add(PartFactory.createComboBox(aligner, "Variance", mode.varianceMode, modes));
        box.add(PartFactory.createEntryField(aligner, "Minus", 80, null, mode.minusVariance, unit));
        box.add(PartFactory.createEntryField(aligner, "Plus", 80, null, mode.plusVariance, unit));

        panel.add(box);

    }

    /**
     * The order matters here. Variables are created first so the controls can bind to them. The
     * document field is set before the preview is built because paint reads it. The aligner runs
     * once every row exists, and the connector is wired last, after vars is complete.
     */
    public DimParametersDialog(DraftDocument document) {
        super(document, "Dimensioning Parameters");
        initVariables(document);

        this.document = document;

        // The preferred length and angle units are read once here and used only to display and
        // enter the bound values.
        Unit unit = document.m_PreferencesDialog.getPreferredUnit();
        Unit aunit = document.m_PreferencesDialog.getPreferredAngleUnit();

        PartFactory.Alligner aligner = new PartFactory.Alligner();

        JPanel leftBox = PartFactory.createVerticalBox();
        JPanel rightBox = PartFactory.createVerticalBox();

        JPanel refLineBox = PartFactory.createVerticalBox("Reference Lines");
        // The choices come from the document's line-styles variable, and the selection is written
        // to refLineStyle.
        ComboBox rlbox = new ComboBox(refLineStyle, document.getLineStylesVariable());
        rlbox.setRenderer(new tallaVan.LineStyleListCellRenderer());
        refLineBox.add(PartFactory.createComboBox(aligner, "Line style", 220, rlbox));
        document.getLineStylesVariable().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                LinkedList<LineStyle> lst = (LinkedList<LineStyle>)document.getLineStylesVariable().getValue();

            }
        });
        refLineBox.add(PartFactory.createEntryField(aligner, "Stand Off", 80, null, refGap, unit));
        refLineBox.add(PartFactory.createEntryField(aligner, "Extendion", 80, null, refExtend, unit));

        JPanel arrowBox = PartFactory.createVerticalBox("Terminators");
        // The two radio buttons bind to the same useArrows variable with the values TRUE and
        // FALSE. This makes arrows and slashes mutually exclusive, and the Length field under Use
        // Slash edits dashSize.
        arrowBox.add(PartFactory.createRadioButton(aligner, "Use Arrows", useArrows, Boolean.TRUE));
        arrowBox.add(PartFactory.createEntryField(aligner, "Length", 80, null, arrowLength, unit));
        arrowBox.add(PartFactory.createEntryField(aligner, "Width", 80, null, arrowWidth, unit));
        arrowBox.add(PartFactory.createEntryField(aligner, "Saft", 80, null, arrowSaftLength, unit));
        arrowBox.add(PartFactory.createRadioButton(aligner, "Use Slash", useArrows, Boolean.FALSE));
        arrowBox.add(PartFactory.createEntryField(aligner, "Length", 80, null, dashSize, unit));

        JPanel dimBox = PartFactory.createVerticalBox("Dimension Lines");
        ComboBox dlbox = new ComboBox(dimLineStyle, document.getLineStylesVariable());
        dlbox.setRenderer(new LineStyleListCellRenderer());
        dimBox.add(PartFactory.createComboBox(aligner, "Line style", 220, dlbox));

        JPanel textBox = PartFactory.createVerticalBox("Text Options");
        textBox.add(PartFactory.createFontComboBox(aligner, "Font", textFont));
        textBox.add(PartFactory.createEntryField(aligner, "Size", 80, null, textSize, Unit.POINT));
        textBox.add(PartFactory.createEntryField(aligner, "Offset", 80, null, textOffset, unit));
        textBox.add(PartFactory.createEntryField(aligner, "Gap", 80, null, textGap, unit));
        textBox.add(PartFactory.createEntryField(aligner, "Angle", 80, null, textAngle, aunit));
        textBox.add(PartFactory.createCheckBox(aligner, "Align Text", alignText));

        JPanel diamBox = PartFactory.createVerticalBox("Diameter/Radius Options");
        diamBox.add(PartFactory.createCheckBox(aligner, "Show symbol (\u00D8R)", showDiameterSymbol));
        diamBox.add(PartFactory.createCheckBox(aligner, "Show center mark", showMark));
        diamBox.add(PartFactory.createEntryField(aligner, "Mark size", 80, null, markSize, unit));
        // Value 0 means Automatic here and Dual in the second list. getDiameterMode ORs the two
        // chosen values together.
        Object[] arrows1 = new Object[] { "Automatic", new Integer(0), "Inside", new Integer(DimEngine.FORCE_ARROWS_INSIDE), "Outside",
                new Integer(DimEngine.FORCE_ARROWS_OUTSIDE) };
        diamBox.add(PartFactory.createComboBox(aligner, "Arrows", diameterArrowMode1, arrows1));
        Object[] arrows2 = new Object[] { "Dual", new Integer(0), "Single", new Integer(DimEngine.SINGLE_ARROW), "Half",
                new Integer(DimEngine.HALF_ARROW) };
        diamBox.add(PartFactory.createComboBox(aligner, "Arrows", diameterArrowMode2, arrows2));

        rightBox.add(diamBox);
        rightBox.add(textBox);
        rightBox.add(refLineBox);
        rightBox.add(dimBox);
        rightBox.add(arrowBox);
        rightBox.add(Box.createVerticalGlue());

        createFormatPanel(aligner, lengthFormat, leftBox, "Length Units", null, false);
        createVariancePanel(aligner, lengthVariance, leftBox, "Length Variance", unit);

        JComponent useAltBox = PartFactory.createCheckBox(aligner, "Use Alternate", useAlternate);
        createFormatPanel(aligner, alternateFormat, leftBox, "Alternate Units", useAltBox, false);

        createFormatPanel(aligner, angleFormat, leftBox, "Angle Units", null, true);
        createVariancePanel(aligner, angleVariance, leftBox, "Angle Variance", aunit);

        leftBox.add(Box.createVerticalGlue());

        JButton button = new JButton();
        button.setAlignmentX((float).5);
        button.setAlignmentY((float).5);

        preview = new PreviewPanel();
        preview.setPreferredSize(new Dimension(300, 300));

        JPanel previewBox = PartFactory.createVerticalBox();
        previewBox.add(preview);
        previewBox.setBorder(PartFactory.createFrame("Preview"));

        JPanel layerBox = PartFactory.createVerticalBox("Insert in layer");
        
        // The layer chooser starts with no model of its own, and showDialog attaches one bound to
        // insertInLayer.
        layersComboBox = new JComboBox();
        layersComboBox.setRenderer(new LayerCellRenderer(document));
        layerBox.add(PartFactory.createComboBox(aligner, "Layer", 200, layersComboBox));

        JPanel xbox = PartFactory.createHorizontalBox();

        xbox.add(leftBox);
        xbox.add(rightBox);

        JPanel leftrightbox = PartFactory.createVerticalBox();
        leftrightbox.add(layerBox);
        leftrightbox.add(xbox);
        
        JPanel topbox = PartFactory.createHorizontalBox();
        topbox.add(leftrightbox);
        topbox.add(previewBox);
             
        // Runs after every labelled row has been created, so all rows registered with this aligner
        // are lined up together across both columns.
        aligner.allign();
        // Each variable collected in vars is added to a Connector built around the preview panel,
        // whose stateChanged repaints it.
        Connector connector = new Connector(preview);

        for (ListIterator vi = vars.listIterator(); vi.hasNext();) {
            Variable var = (Variable) vi.next();
            connector.addChangeListener(var);
        }
        
        JPanel framebox = PartFactory.createVerticalBox();
        framebox.add(topbox);
        framebox.add(createOkCancelPanel(this));
        setContent(framebox);
    }

    /**
     * Builds an alternating name/unit list for PartFactory.createComboBox. For example, three
     * units give a six-entry list. The choice between the length and angle lists depends only on
     * the flag.
     */
    public static PartFactory.ComponentPanel createUnitComboBox(String title, PartFactory.Alligner aligner, Variable variable,
            boolean angles) {
        Object units[] = Unit.getStandardLengthUnits();
        if (angles)
            units = Unit.getStandardAngleUnits();
        // entries alternate: display name, unit
        Object list[] = new Object[2 * units.length];
        for (int j = 0, i = 0; i < units.length; i++, j += 2) {
            list[j] = ((Unit) units[i]).getName();
            list[j + 1] = units[i];
        }
        return PartFactory.createComboBox(aligner, title, variable, list);
    }

    
	/**
	 * The layer model is created only on the first call and reused afterwards. It is bound to
	 * insertInLayer, so the chosen layer name is stored in the document variable read by
	 * getInsertLayer. The dialog result from the superclass is returned unchanged.
	 */
	public int showDialog() {
        if(layersComboBoxModel == null) {
            layersComboBoxModel = new LayersComboBoxModel(document,insertInLayer, true);
            layersComboBox.setModel(layersComboBoxModel);
        }
		return super.showDialog();
	}

	
	JTextArea jTextArea1 = new JTextArea();
    JButton jButton1 = new JButton();

    /**
     * Overwrites the dimension-line and reference-line style variables together. These are the
     * values getDimLineStyle and getRefLineStyle return, and the two line-style choosers edit the
     * same variables.
     */
    public void fix(LineStyle dls, LineStyle rls) {
        dimLineStyle.setValue(dls);
        refLineStyle.setValue(rls);
    }

}
