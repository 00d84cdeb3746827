package tallaVan.elements;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.DraftDocument;
import tallaVan.GeoMath;
import tallaVan.RenderContext;
import tallaVan.StyledDocumentPainter;
import tallaVan.commands.SnapMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * Styled, possibly multi-line text. StyledDocumentPainter lays it out in text space (y down, the
 * first line's ascender at 0); m_Transform maps text space to the drawing with the anchor point,
 * chosen by the anchoring, at its origin.
 */
public final class TextPrimitive extends PrimitiveShape implements Serializable {
	static final long serialVersionUID = 1L;

	private DefaultStyledDocument m_StyledDocument;
	private Transform2d m_Transform;
	private int m_Justification = StyleConstants.ALIGN_LEFT;
	/** 0 Left, 1 Center, 2 Right. */
	private int m_HorizontalAnchoring = 0;
	/**
	 * 0 First Ascender, 1 First Baseline, 2 First Descender, 3 Center, 4 Last Ascender, 5 Last
	 * Baseline, 6 Last Descender, 7 Caps Center.
	 */
	private int m_VerticalAnchoring = 1;

	/** Glyph outlines in text space; null until laid out. */
	private transient Area m_Text;
	private transient double m_Width;
	private transient double m_Height;
	private transient double m_BaseLine;
	private transient double m_FirstAscent;
	private transient double m_FirstDescent;
	private transient double m_LastAscent;
	private transient double m_LastDescent;
	private transient int m_MaxFontSize;

	/** An empty text anchored at pos. */
	public TextPrimitive(Point2d pos) {
		super(new LineStyle(""));
		m_StyledDocument = new DefaultStyledDocument(StyleContext.getDefaultStyleContext());
		m_Transform = TransformFactory.getTranslateInstance(pos.x, pos.y);
		shapeChanged();
	}

	/** A copy of the prototype's text, style, size, rotation and anchoring, anchored at pos. */
	public TextPrimitive(Point2d pos, TextPrimitive prototype) {
		this(pos);
		if (prototype == null) return;
		m_LineStyle = prototype.m_LineStyle;
		m_StyledDocument = copyDocument(prototype.m_StyledDocument);
		Transform2d t = prototype.m_Transform;
		m_Transform = new Transform2d(t);
		m_Transform.setTransform(t.getScaleX(), t.getShearY(), t.getShearX(), t.getScaleY(), pos.x, pos.y);
		m_Justification = prototype.m_Justification;
		m_HorizontalAnchoring = prototype.m_HorizontalAnchoring;
		m_VerticalAnchoring = prototype.m_VerticalAnchoring;
		m_Text = null;
		shapeChanged();
	}

	private static DefaultStyledDocument copyDocument(DefaultStyledDocument source) {
		DefaultStyledDocument d = new DefaultStyledDocument(StyleContext.getDefaultStyleContext());
		try {
			for (int pos = 0; pos < source.getLength();) {
				Element run = source.getCharacterElement(pos);
				int end = Math.min(run.getEndOffset(), source.getLength());
				d.insertString(d.getLength(), source.getText(pos, end - pos), run.getAttributes().copyAttributes());
				pos = end;
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return d;
	}

	/** Appends text in the given font family and point size. */
	public void insertString(String text, String font, int size) {
		SimpleAttributeSet a = new SimpleAttributeSet();
		StyleConstants.setFontFamily(a, font);
		StyleConstants.setFontSize(a, size);
		aboutToChange(this);
		try {
			m_StyledDocument.insertString(m_StyledDocument.getLength(), text, a);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		m_Text = null;
		shapeChanged();
		hasChanged(this);
	}

	/** Lays the text out again if forced or not yet done, and updates outline and bounds. */
	public void recalcSize(boolean force) {
		if (force || m_Text == null) {
			layout();
			shapeChanged();
		}
	}

	private void layout() {
		StyledDocumentPainter p = new StyledDocumentPainter();
		m_Text = p.render(m_StyledDocument, m_Justification);
		m_Width = p.getWidth();
		m_Height = p.getHeight();
		m_BaseLine = p.getBaseLine();
		m_FirstAscent = p.getFirstAscent();
		m_FirstDescent = p.getFirstDescent();
		m_LastAscent = p.getLastAscent();
		m_LastDescent = p.getLastDescent();
		m_MaxFontSize = p.getMaxFontSize();
	}

	private void ensureLayout() {
		if (m_Text == null) layout();
	}

	/** Width of the text in the drawing. */
	public double getWidth() {
		ensureLayout();
		return m_Width * Math.hypot(m_Transform.getScaleX(), m_Transform.getShearY());
	}

	/** Height of the first line above its baseline, in the drawing. */
	public double getBaseLine() {
		ensureLayout();
		return m_BaseLine * Math.hypot(m_Transform.getShearX(), m_Transform.getScaleY());
	}

	/** The anchor point in the drawing. */
	public Point2d getPosition() {
		return m_Transform.transform(new Point2d(0, 0));
	}

	public Transform2d getTransform() {
		return m_Transform;
	}

	public DefaultStyledDocument getStyledDocument() {
		return m_StyledDocument;
	}

	public void setStyledDocument(DefaultStyledDocument document) {
		aboutToChange(this);
		m_StyledDocument = document;
		m_Text = null;
		shapeChanged();
		hasChanged(this);
	}

	public int getJustification() {
		return m_Justification;
	}

	public void setJustification(int justification) {
		aboutToChange(this);
		m_Justification = justification;
		m_Text = null;
		shapeChanged();
		hasChanged(this);
	}

	public int getHorizontalAnchoring() {
		return m_HorizontalAnchoring;
	}

	public void setHorizontalAnchoring(int anchoring) {
		aboutToChange(this);
		m_HorizontalAnchoring = anchoring;
		shapeChanged();
		hasChanged(this);
	}

	public int getVerticalAnchoring() {
		return m_VerticalAnchoring;
	}

	public void setVerticalAnchoring(int anchoring) {
		aboutToChange(this);
		m_VerticalAnchoring = anchoring;
		shapeChanged();
		hasChanged(this);
	}

	/** The laid out text's box in text space; right justified lines end at x = 0. */
	private Rectangle2D getBox() {
		double left = (m_Justification == StyleConstants.ALIGN_RIGHT) ? -m_Width : 0;
		return new Rectangle2D.Double(left, 0, m_Width, m_Height);
	}

	/** Text space to drawing: the anchor point goes to m_Transform's origin. */
	private Transform2d getTextTransform() {
		ensureLayout();
		double x = getBox().getX() + m_Width * m_HorizontalAnchoring / 2.0;
		double y;
		switch (m_VerticalAnchoring) {
		case 0: y = 0; break;
		case 1: y = m_FirstAscent; break;
		case 2: y = m_FirstAscent + m_FirstDescent; break;
		case 3: y = m_Height / 2; break;
		case 4: y = m_Height - m_LastDescent - m_LastAscent; break;
		case 5: y = m_Height - m_LastDescent; break;
		case 6: y = m_Height; break;
		default: y = m_FirstAscent / 2; break;
		}
		Transform2d t = new Transform2d(m_Transform);
		t.translate(-x, -y);
		return t;
	}

	/** The glyph outlines in the drawing, or the text's box when there are none. */
	@Override
	public Shape getShape() {
		Transform2d t = getTextTransform();
		return t.createTransformedShape(m_Text.isEmpty() ? getBox() : m_Text);
	}

	@Override
	protected void cacheIt() {
		m_ShapeCache = getShape();
	}

	/** Fills the glyphs; text smaller on screen than the context's minimum font size shows as its box. */
	@Override
	protected void paint2(Graphics2D g2, RenderContext hints) {
		if (hints.m_Printing && !m_Printable) return;
		if (m_ShapeCache == null) cacheIt();
		Color c = hints.m_Active ? hints.m_Color : Color.lightGray;
		m_LineStyle.configureGraphicsLineStyle(g2);
		if (c != null) g2.setColor(c);
		double scale = Math.sqrt(Math.abs(g2.getTransform().getDeterminant() * m_Transform.getDeterminant()));
		if (m_MaxFontSize * scale < hints.m_MinFontSize) g2.draw(getTextTransform().createTransformedShape(getBox()));
		else g2.fill(m_ShapeCache);
	}

	/** Handles: 0 the anchor point, 1-4 the corners of the text's box. Any of them moves the text. */
	@Override
	public Point2d[] getHandles() {
		Transform2d t = getTextTransform();
		Rectangle2D b = getBox();
		return new Point2d[] {
			getPosition(),
			t.transform(new Point2d(b.getMinX(), b.getMinY())),
			t.transform(new Point2d(b.getMaxX(), b.getMinY())),
			t.transform(new Point2d(b.getMaxX(), b.getMaxY())),
			t.transform(new Point2d(b.getMinX(), b.getMaxY()))};
	}

	@Override
	public void setHandles(Point2d[] handles, int handle) {
		int i = Math.max(handle, 0);
		Point2d d = handles[i].substract(getHandles()[i]);
		transform(TransformFactory.getTranslateInstance(d.x, d.y), false);
	}

	@Override
	public Point2d snapToPoint(SnapMode mode, Point2d snapAt, CoordinateSystem cs, boolean selected) {
		Point2d[] h = getHandles();
		Point2d[] t;
		switch (mode) {
		case SNAP_TO_END:
			t = new Point2d[h.length];
			for (int i = 0; i < h.length; i++) t[i] = cs.toUCS(h[i]);
			break;
		case SNAP_TO_CENTER:
			t = new Point2d[] {cs.toUCS(new Point2d((h[1].x + h[3].x) / 2, (h[1].y + h[3].y) / 2))};
			break;
		default:
			throw new RuntimeException("UNIMPLEMENTED SnapMode");
		}
		return GeoMath.findNearest(snapAt, t);
	}

	@Override
	public void transform(Transform2d tform, boolean quick) {
		if (!quick) aboutToChange(this);
		Transform2d t = new Transform2d(m_Transform);
		t.preConcatenate(tform);
		m_Transform = t;
		shapeChanged();
		if (!quick) hasChanged(this);
	}

	@Override
	public Object clone() {
		TextPrimitive c = (TextPrimitive) super.clone();
		c.m_StyledDocument = copyDocument(m_StyledDocument);
		c.m_Transform = new Transform2d(m_Transform);
		return c;
	}

	@Override
	public String getName() {
		return "Text";
	}

	/** A double click in select mode opens the text editor on this text; the drawing is then regenerated. */
	@Override
	public void doubleClick(DraftDocument d, MouseEvent e) {
		d.m_TextEditor.edit(this);
		d.causeRegen();
	}
}
