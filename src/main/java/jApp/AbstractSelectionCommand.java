/*
 * Turns left-button mouse input in a document view into selection changes, handle clicks and
 * drags. A press first lets paintHandles, drawing into a hit detector, look for a handle of the
 * selection. Failing that, the objects from getIterator are hit-tested to click-select, and a miss
 * starts a rubber-band box. Box drags collect enclosed objects as candidates that paint highlights
 * until release commits them. Other drags past the threshold drive the dragStart, dragPerformed
 * and dragEnd hooks, or hand off to data transfer when the cursor leaves the view.
 */
package jApp;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;

import javax.swing.Icon;

/**
 * Base class for mouse-driven selection modes: click selection, box selection,
 * picking of handles and dragging.
 */

public abstract class AbstractSelectionCommand<T extends Document> extends Command<T> {

	private MouseEvent m_MousePressedEvent;
	private DocumentView m_DragView;
	private Rectangle m_SelectionBox;
	/**
	 * Objects whose transformed bounds lie wholly inside the current box; refilled on each box
	 * drag and cleared on press and release.
	 */
	private LinkedList<Selectable> m_Candidates = new LinkedList<Selectable>();
	private boolean m_BoxSelect = false;
	private Selectable m_PickedObject = null;
	private Object m_PickedHandle;
	private boolean m_Dragging = false;
	private boolean m_ButtonDown = false;
	/**
	 * Pixel tolerance for hit tests, and also the distance the mouse must move before a press
	 * becomes a drag.
	 */
	private int m_ThreshHold = 2;

	public AbstractSelectionCommand(T document) {
		super(document);
	}

	public AbstractSelectionCommand(T document, String name) {
		super(document, name);
	}

	public AbstractSelectionCommand(T document, Icon icon) {
		super(document, icon);
	}

	public AbstractSelectionCommand(T document, String name, Icon icon) {
		super(document, name, icon);
	}

	protected Selection<? extends Selectable> getSelection() {
		return getDocument().getSelection();
	}

	protected Object getPickedObject() {
		return m_PickedObject;
	}

	protected Object getPickedHandle() {
		return m_PickedHandle;
	}

	@Override
	public void init() {
		super.init();
		m_PickedObject = null;
		m_PickedHandle = null;
		m_DragView = null;
		m_SelectionBox = null;
		m_Candidates.clear();
	}

	public void setHitTestThreshold(int threshold) {
		m_ThreshHold = threshold;
	}

	public int getHitTestThreshold() {
		return m_ThreshHold;
	}

	protected void setBoxSelectLineStyle(Graphics2D g) {
		g.setColor(Color.black);
		g.setStroke(m_SelectionBoxStroke);
	}

	@Override
	public void paint(Graphics2D g, DocumentView view) {

		// let the base command paint first
		super.paint(g, view);

		AffineTransform tf = g.getTransform();

		// Identity transform so highlights and the box are drawn in view pixels; tf is passed on
		// so the selection and handles map model shapes themselves, and it is restored at the end.
		g.setTransform(new AffineTransform());

		// Highlight objects

		g.setPaint(getHatchPaint());

		Selection selection = getSelection();

		for (Selectable obj : m_Candidates) {
			// The flag is true when the object will be selected after release: with shift held an
			// already selected candidate is toggled out, otherwise it ends up selected.
			selection.paint(g, tf, obj, !m_MousePressedEvent.isShiftDown() || !selection.contains(obj));
		}

		// paint selection box
		if (view == m_DragView && m_SelectionBox != null) {
			setBoxSelectLineStyle(g);
			g.draw(m_SelectionBox);
		}

		// show selection markers / selected handles
		paintHandles(g, tf, null);

		g.setTransform(tf);
	}

	/**
	 * Stores both the picked object and handle, and returns null at once on an empty selection so
	 * mousePressed falls back to object picking.
	 */
	protected Object pickHandles(Point point, DocumentView view) {

		m_PickedObject = null;
		m_PickedHandle = null;
		if (getSelection().isEmpty()) {
			return null;
		}

		HitDetector hitTest = new HitDetector(point, m_ThreshHold, new Transform2d());

		Graphics2D g = hitTest.getGraphics();

		AffineTransform tf = view.getViewTransform();

		paintHandles(g, tf, hitTest);

		m_PickedObject = (Selectable) hitTest.getHitObject();
		m_PickedHandle = hitTest.getHitHandle();

		return m_PickedHandle;
	}

	private void pickObject(MouseEvent e) {

		Selectable picked = null;

		DocumentView view = (DocumentView) e.getSource();
		HitDetector hitTest = view.getHitTest(e.getPoint(), m_ThreshHold);

		Graphics2D graphics = hitTest.getGraphics();

		// paint every object into the hit detector; the last hit object wins
		for (Selectable obj : getIterator()) {
			obj.paint(graphics);
			if (hitTest.hitDetected()) {
				picked = obj;
			}
		}

		m_PickedObject = picked;
	}

	// /////////////////////////////////////////////////////////////////
	// BoxSelection
	// /////////////////////////////////////////////////////////////////

	private void changeBoxSelection(MouseEvent e) {

		Selection selection = getDocument().getSelection();

		// Receives the press event, so the shift state at press time decides. Example: shift held,
		// selection {A}, candidates {A, B} gives {B}; without shift the selection is cleared and
		// becomes {A, B}.
		if (!e.isShiftDown()) {
			selection.clear();
		}

		if (m_Candidates.size() > 0 || !e.isShiftDown()) {
			for (Object obj : m_Candidates) {
				if (selection.contains(obj)) {
					selection.remove(obj);
				} else {
					selection.add(obj);
				}
			}
			// Listeners are notified when the box caught something or the selection was cleared.
			selection.fireSelectionChangedEvent();
		}
	}

	// /////////////////////////////////////////////////////////////////
	// mouse events
	// /////////////////////////////////////////////////////////////////

	@Override
	public void mousePressed(MouseEvent e) {

		m_ButtonDown = e.getButton() == MouseEvent.BUTTON1;
		if (!m_ButtonDown)
			return;

		// detect double clicks
		if (e.getClickCount() > 1) {
			// Returns before any press state is reset, so the fields keep their values from the
			// previous press.
			doubleClicked(e);
			return;
		}

		m_DragView = (DocumentView) e.getSource();
		m_MousePressedEvent = e;
		m_PickedObject = null;
		m_PickedHandle = null;
		m_SelectionBox = null;
		m_BoxSelect = false;
		m_Dragging = false;

		// select or drag via handles ?
		if (pickHandles(e.getPoint(), (DocumentView) e.getSource()) != null) {
			handleClicked(e, m_PickedObject, m_PickedHandle);
		} else {

			// select or perform dragging ?
			Selection selection = getSelection();

			// pick model objects
			pickObject(e);

			m_Candidates.clear();

			if (m_PickedObject == null) {
				m_BoxSelect = true;
			} else {

				if (e.isShiftDown()) {

					if (selection.contains(m_PickedObject)) {
						selection.remove(m_PickedObject);
					} else {
						selection.add(m_PickedObject);
					}

				} else {
					// Clicking an already selected object keeps the rest of the selection, so a
					// multi-selection can be dragged together; clicking an unselected one replaces
					// it.
					if (!selection.contains(m_PickedObject)) {
						selection.clear();
					}
					selection.add(m_PickedObject);
				}
			}

			selection.fireSelectionChangedEvent();
			updateFeedback();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {

		if (!m_ButtonDown)
			return;

		if (m_BoxSelect) {
			changeBoxSelection(m_MousePressedEvent);
		}

		m_DragView = null;
		m_Candidates.clear();

		if (m_Dragging) {
			dragEnd(true);
		}

		updateFeedback();
	}

	private boolean inView(MouseEvent e) {
		
		int t = 8;
		
		DocumentView view = getView();
		if (view == null)
			return true;

		// The view area is widened by t pixels on each side so a drag slightly past an edge still
		// counts as inside.
		Rectangle rx = new Rectangle(-t, -t, 
				getView().getWidth() + 2 * t, 
				getView().getHeight() + 2 * t);
		// Example: a 400 by 300 view accepts x from -8 to 407 and y from -8 to 307.
		return rx.contains(e.getPoint());
	}

	@Override
	public void mouseDragged(MouseEvent e) {

		if (!m_ButtonDown)
			return;

		if (m_BoxSelect) {

			boxSelection(e);
			updateFeedback();

		// distance big enough for a drag ?
		} else if (m_Dragging || e.getPoint().distance(m_MousePressedEvent.getPoint()) > m_ThreshHold) {

			// Once dragging has begun the distance check is skipped; before that, with threshold
			// 2, moving from (10,10) to (12,11) covers about 2.24 pixels and starts the drag.
			if (inView(e)) {
				if (!m_Dragging) {
					m_Dragging = true;
					dragStart(e);
				}
				dragPerformed(e);

			} else if (m_Dragging) {

				// left the view: hand the drag over to external drag and drop
				m_Dragging = false;
				// m_Dragging is cleared first so the mouseReleased call below skips dragEnd(true)
				// and the drag ends only once, as unsuccessful.
				dragExport(m_MousePressedEvent);
				dragEnd(false);
				mouseReleased(e);
			}
		}
	}

	protected void dragExport(MouseEvent e) {
		DataTransferHandler dth = DataTransferHandler.getDataTransferHandler(getView());
		if(dth!=null) dth.startDrag(e);
	}

	protected void dragStart(MouseEvent e) {
	}

	/**
	 * Receives true on a normal release and false when the drag left the view and was exported.
	 */
	protected void dragEnd(boolean succesful) {
	}

	protected void dragPerformed(MouseEvent e) {
	}

	private void boxSelection(MouseEvent e) {

		m_DragView = (DocumentView) e.getSource();

		Point corner = e.getPoint();
		Point anchor = m_MousePressedEvent.getPoint();

		// Normalizes the box for any drag direction: anchor (50,40) and corner (20,70) give x 20,
		// y 40, width 30, height 30.
		int x = Math.min(anchor.x, corner.x);
		int y = Math.min(anchor.y, corner.y);
		int w = Math.abs(anchor.x - corner.x);
		int h = Math.abs(anchor.y - corner.y);

		m_SelectionBox = new Rectangle(x, y, w, h);

		m_Candidates.clear();

		Transform2d vtm = m_DragView.getViewTransform();

		for (Selectable obj : getIterator()) {

			Shape outline = obj.getOutline();
			if (outline != null) {
				Shape r = vtm.createTransformedShape(obj.getOutline());
				if (m_SelectionBox.contains(r.getBounds2D())) {
					m_Candidates.add(obj);
				}
			}
		}
	}
	
	public void doubleClicked(MouseEvent e) {
		
	}

	public MouseEvent getMousePressedEvent() {
		return m_MousePressedEvent;
	}

	protected Paint getHatchPaint() {
		return GraphicUtils.BLACK_HATCH_PAINT;
	}
	
	protected void handleClicked(MouseEvent e, Object object, Object handle) {
	}

	/**
	 * Called with a null detector when painting and with a detector when picking, so the handles
	 * it draws are also what a press can hit.
	 */
	protected void paintHandles(Graphics2D g, AffineTransform tf, HitDetector hit) {
	}

	protected abstract Iterable<? extends Selectable> getIterator();
	
	/**
	 * Thin dashed line, two pixels on and two off, for the rubber-band box.
	 */
	private static BasicStroke m_SelectionBoxStroke = new BasicStroke(0f,
			BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0f, new float[] { 2, 2 }, 0);
}
