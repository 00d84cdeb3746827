package jApp;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * A DocumentView is a panel showing the contents of a Document.
 * The contents are regenerated into a buffer by a Regenerator; at paint
 * time that buffer is copied into a repaint buffer, the selection, the
 * current command and any decorations are drawn over it, and the result
 * is drawn to the panel.
 * <br/><br/>
 * Mouse and key events received by the view are passed on to the
 * current command.
 */
public class DocumentView extends JPanel
{
	// the identity transformation used for the panel graphics
	private volatile Transform2d m_UnitTransformation;
	
	// the transformation to set a view coordinate system for workspace
	// coords which the user manipulates
	private volatile Transform2d m_ViewTransformation;
	private volatile Transform2d m_InverseViewTransformation;
	
	// a lock to prevent multiple access to image buffers
	private volatile Object m_Lock;
	
	// the picture to repaint at redraw time
	private volatile BufferedImage m_RepaintBuffer;
	// The graphics to use when drawing in view coordinates
	private volatile Graphics2D m_ViewGraphics;
	// the graphics to use to paint directly to the panel
	private volatile Graphics2D m_PanelGraphics;
	
	// the document window which contains this view
	private volatile DocumentWindow m_Window;

	// The document this view tends
	private volatile Document m_Document;

	// the handler for regeneration
	private volatile Regenerator m_Regenerator;

	// whether to regenerate in background or foreground
	private volatile boolean m_BackgroundRegen;

	// the command selected for this view only, used instead of the document's
	private volatile Command m_Command;
	
	// count of redraws
	private volatile int m_RedrawCount;

	// whether to record timing analysis
	private static volatile boolean TRACK_PERFORMANCE = true;

	private volatile int m_ContentLostCount; // debugging
	
	// the most recent mouse event
	private volatile MouseEvent m_MouseEvent;
	
	// the current object which has the mouse
	private volatile Command m_HasMouse;
	
	// the right-click menu
	private volatile JPopupMenu m_RightClickMenu;
	
	// drag
	private volatile DropTarget m_Target;
	private volatile DragSource m_Source;
	private volatile DragGestureRecognizer m_Recognizer;

	// start time of the paint in progress, zero when not painting
	private long m_Time0;

	public DocumentView(
			Document document
			)
	{
		// Regeneration runs in the background by default.
		this(true, document);
	}
	
	public DocumentView(
			boolean background,
			Document document
			)
	{
		// Swing double buffering is turned off because the view composes each frame in its own
		// repaint buffer.
		super(false);
		
		// begin assigning default values to all fields
		m_UnitTransformation = new Transform2d();
		m_Lock = new Object();
		m_Document = document;
		m_BackgroundRegen = background;
		m_Regenerator = new Regenerator(this, m_BackgroundRegen);
		m_Command = null;
		m_RedrawCount = 1;
		m_ContentLostCount = 0;
		
		// Ensure that this panel draws all pixels
		this.setOpaque(true);
		
		AuxListener listener = new AuxListener();
		// dispatch listener events to the current command
		this.addMouseListener(listener);
		this.addMouseMotionListener(listener);
		this.addComponentListener(listener);
		this.addKeyListener(listener);
		
	}

	/**
	 * Return the most recent mouse event.
	 * @return The most recent mouse event from the mouse listener or null if there isn't one.
	 */
	public MouseEvent getLastMouseEvent()
	{
		return m_MouseEvent;
	}
	/**
	 * Set the most recent mouse event and update the document window accordingly.
	 * @param e The new mouse event.
	 */
	private void setMouseView(MouseEvent e)
	{
		// The window records this view as the one holding the mouse, or no view when the event is
		// null, which happens on exit.
		m_Window.setMouseView(
				e != null ? this : null
				);
		m_MouseEvent = e;
		
		// record in the document's command the view last used
		Command command = m_Document.getCommand();
		if (command != null) {
			// The document's command is told which view was used last, even when this view has its
			// own command selected.
			command.m_LastView = this;
		}
	}
	/**
	 * Does this view have the Mouse?
	 * @return true iff the associated document window's current view is this one, i.e. this view has the mouse.
	 * 
	 */
	public boolean hasMouse()
	{
		if (m_Window.getMouseView() == this) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Return the current view's GUI editor
	 * @return the view's current command 
	 */
	public Command getCommand()
	{
		// A command selected for this view overrides the document's command; passing null to
		// selectCommand falls back to the document's.
		if (m_Command != null) {
			return m_Command;
		} else {
			return m_Document.getCommand();
		}
	}
	/**
	 * Select the specified GUI editor for this view only.
	 * @param c The command to make the current command for this mode.
	 */
	public void selectCommand(Command c)
	{
		m_Command = c;
	}

	/**
	 * Get the window associated with this view.
	 * @return the DocumentWindow object which holds this view.
	 */
	public DocumentWindow getWindow()
	{
		return m_Window;
	}

	/**
	 * Return the current document being viewed.
	 * @return the document which this is viewing.
	 */
	public Document getDocument()
	{
		return m_Document;
	}

	/**
	 * Paint an icon at a given point.
	 * @param view the view to paint in
	 * @param at the document position
	 * @param icon the image to paint
	 * @param offsetx horizontal offset in pixels
	 * @param offsety vertical offset in pixels
	 */
	public static void paintIcon(DocumentView view, Point2d at, Image icon, int offsetx, int offsety) {
		Point lp = view.worldToView(
				at
				);
		Graphics2D pg = view.getPanelGraphics();
		try {
			// The icon's top-left corner is placed at the view point plus the offset. Failures are
			// printed together with their context and are not thrown further.
			pg.drawImage(icon, TransformFactory.getTranslateInstance(
							lp.getX()+offsetx,
							lp.getY()+offsety
					),
					null
					);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(view);
			System.out.println(at);
			System.out.println(lp);
			System.out.println(icon);
			System.out.println(pg);
		}
	}

	/**
	 * Send notice of a resize to the current view.
	 */
	public void resized() {	}
	
	/**
	 * Does this design view have the mouse currently?
	 * @return true if the mouse is currently here, otherwise false.
	 */
	public boolean hasMouseFocus()
	{
		if (m_Window.getMouseView() == this) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Recalculate the view transform when the view changes.
	 */
	public void updateViewTransform() 
	{
		// The inverse is recomputed together with the forward transform so that viewToWorld and
		// worldToView stay consistent.
		m_ViewTransformation = calculateViewTransform();
		m_InverseViewTransformation 
			= m_ViewTransformation.getInverse();
	}
	
	/**
	 * This default returns the identity transform; subclasses supply scrolling and zoom.
	 */
	protected Transform2d calculateViewTransform() 
	{
		return new Transform2d();
	}
	/**
	 * Return the current translation to devices for drawing windows coordinates.
	 * @return the transformation from view coords to panel coords.
	 */
	public final Transform2d getViewTransform() 
	{
		return m_ViewTransformation;
	}
		
	/**
	 * Return the translation back into the document coordinate system.
	 * @return the inverse transformation, from panel coords to view coords.
	 */
	public final Transform2d getInverseViewTransform() 
	{
		return m_InverseViewTransformation;
	}
	/**
	 * Notify the document that the canvas is out of date and must be regenerated.
	 */
	public void causeRegen()
	{
		m_Regenerator.requestRegen();
	}
	
	public void updateFeedback()
	{
		repaint();
	}

	/**
	 * Return the current graphics to the panel.
	 */
	public final Graphics2D getPanelGraphics() 
	{ 
		// The transform is reset to identity on every call, so callers draw in panel pixels.
		m_PanelGraphics.setTransform(m_UnitTransformation);
		return m_PanelGraphics;
	}
		
	/**
	 * Return the current view transform of the appropriate type in use.
	 */
	public final Graphics2D getViewGraphics() {
		m_ViewGraphics.setTransform(m_ViewTransformation);
		return m_ViewGraphics;
	}
	
	/**
	 * Paint in-association graphics over the regenerated image, using the image and simple canvas-related items.
	 * @param regenBuffer the image which was rendered in the background, containing all the canvas info
	 * not including overlays.
	 */
	private void copyRegenToRepaintBuffer(VolatileImage regenBuffer) 
	{
		if (regenBuffer == null) {
			return;
		}
		createRepaintBuffer();
		if (m_RepaintBuffer == null) {
			return;
		}
		// get the rectangle to repaint
		Rectangle rect = getBounds();
        long t0 = 0;
       
        t0 = System.currentTimeMillis();

        // The regeneration buffer is drawn at the origin through the unit transform, so its pixels
        // map one to one onto the repaint buffer.
        getPanelGraphics().drawImage(regenBuffer, 0, 0, null);

        resetTransforms();
		t0 = System.currentTimeMillis();
		
		Selection selection = m_Document.getSelection();
		if (selection != null) {
			// Each painter may leave its own transform on the view graphics, so the view
			// transformation is restored before the selection, the command and the decorations are
			// painted.
			resetTransforms();
			selection.paint(
					getViewGraphics()
					);
		}
		
		Command command = getCommand();
		if (command != null) {
			resetTransforms();
			command.paint(
					getViewGraphics(),
					this
					);
		}
		t0 = System.currentTimeMillis();
		
		resetTransforms();
		paintDecorations(getViewGraphics());
		t0 = System.currentTimeMillis();
		
		// A VolatileImage can lose its contents at any moment, which would leave the frame just
		// copied invalid. Asking for a regeneration makes a later paint show valid content, and
		// the counter records how often this happened.
		if (regenBuffer.contentsLost()) {
			this.causeRegen();
			m_ContentLostCount += 1;
		}
		
	}
	
	boolean first = true;
	
	public void disposeRegenBuffer() {
		m_Regenerator.disposeRegenBuffer();
	}
	
	/**
	 * the main graphics event.
	 */
	@Override
	public void paint(
			Graphics g
			)
	{			
		m_Time0 = System.nanoTime();
		// In foreground mode the regeneration runs on the painting thread, before the buffer is
		// copied, so the frame shown is current.
		if (!m_BackgroundRegen) {
			if (m_Regenerator.needRegen()) {
				m_Regenerator.regenerate();
			}
		}
		if (first) {
			first = false;
		}
        
		if (m_Regenerator == null) {
			return;
		}

		try {
		    Profiler.start(PerformanceKey.COPY_REGEN_BUFFER);
			// The regeneration buffer stays locked while it is copied so the regenerator cannot
			// redraw it at the same time; it is released after the overlays are painted, or after
			// one of them failed.
			VolatileImage regenBuffer
				= m_Regenerator
					.lockRegenBuffer()
					;
			try {
				this.copyRegenToRepaintBuffer(regenBuffer);
			} finally {
				m_Regenerator
					.releaseRegenBuffer()
					;
			}
		    Profiler.stop(PerformanceKey.COPY_REGEN_BUFFER);
            // There is no repaint buffer while the panel has zero width or height or no
            // regeneration buffer exists; plain JPanel painting is used instead.
            if (m_RepaintBuffer != null) {
                Profiler.start(PerformanceKey.DRAW_REGEN_BUFFER);
                g.drawImage(m_RepaintBuffer, 0, 0, null);
                Profiler.stop(PerformanceKey.DRAW_REGEN_BUFFER);
			    Profiler.repaintCompleted();
			} else {
				super.paint(
						g
						);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// m_Time0 is zero whenever no paint is in progress.
		m_Time0 = 0;
		// go no further
		return;
	}
	
	/**
	 * Set the window which contains this view and take its document.
	 * @param window the containing window, or null
	 */
	public void setWindow(
			DocumentWindow window
			) {
		m_Window = window;
		if (window != null) {
			setDocument(
					window.getDocument()
					);
		} else {
			setDocument(
					null
					);
		}
		// The view transforms are assigned only by updateViewTransform, so worldToView,
		// viewToWorld and getHitTest depend on a window having been set.
		updateViewTransform();
	}

	private void setDocument(
			Document document
			)
	{
		m_Document = document;
	}
		
	/**
	 * Clear drawing image to white.
	 * @param image The image to clear.
	 */
	private static void clearBuffer(
			Image image
			)
	{
		Graphics g = image.getGraphics();
		g.setColor(new Color(255, 255, 255));
		// The whole image is filled with white, whatever was drawn in it before.
		g.fillRect(0, 0, image.getWidth(null), image.getHeight(null));
	}
	public static void resetPen(
			Graphics2D graphics
			)
	{
		graphics.setStroke(new BasicStroke());
		graphics.setColor(
				new Color(0, 0, 0)
				);
	}
	public static void setQualityHints(
			Graphics2D graphics
			)
	{
		resetPen(graphics);
		// best quality
		graphics.setRenderingHint(
				RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON
				);
		graphics.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON
				);
		graphics.setRenderingHint(
				RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_QUALITY
				);
		graphics.setRenderingHint(
				RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY
				);
		graphics.setRenderingHint(
				RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_ON
				);
		
	}

	public static void setSpeedHints(
			Graphics2D graphics
			)
	{
		resetPen(graphics);
		// best speed
		graphics.setRenderingHint(
				RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF
				);
		graphics.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF
				);
		graphics.setRenderingHint(
				RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_SPEED
				);
		graphics.setRenderingHint(
				RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_SPEED
				);
		graphics.setRenderingHint(
				RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_OFF
				);
		
	}

	/**
	 * Reset the view graphics to the view transformation.
	 */
	private void resetTransforms() {
		m_ViewGraphics.setTransform(
				m_ViewTransformation
				);
	}

	public void setViewCanvasHints(
			Graphics2D g2
			)
	{
		setQualityHints(g2);				
	}

	public void setViewScreenHints(
			Graphics2D g2
			) 
	{
		setSpeedHints(g2);				
	}

	/**
	 * Allocate the buffer in which to repaint the screen
	 * before dumping it to the drawing surface.
	 * 
	 * @return True if the buffer creation succeeded or the buffer
	 * was already there to succeed.
	 */
	private boolean createRepaintBuffer() 
	{
		// The buffer is created lazily and only when it is null, so after resize() drops it the
		// next paint allocates one at the new bounds.
		if (m_RepaintBuffer == null) {
			// get the rectangle to repaint
			Rectangle rect = getBounds();
			// A panel with zero size, for example before layout, gets no buffer, and the caller
			// must handle m_RepaintBuffer being null.
			if (rect.width <= 0 || rect.height <= 0) {
				return false;
			}
			// allocate a correctly-sized repaint buffer
			m_RepaintBuffer 
				= getGraphicsConfiguration().
				createCompatibleImage(
						rect.width,
						rect.height
						);
			m_ViewGraphics = m_RepaintBuffer.createGraphics();
			m_PanelGraphics = m_RepaintBuffer.createGraphics();
			
			// Graphics used in view coordinates get speed hints, while panel graphics get quality
			// hints.
			setViewScreenHints(m_ViewGraphics);
			setViewCanvasHints(m_PanelGraphics);
			
		}
		return true;
	}
	/**
	 * Inform the GUI system that the canvas might have to change shape.
	 */
	public void resize() 
	{
		// clear current repainter and let it be recreated
		m_RepaintBuffer = null;
		resized();
		causeRegen();
	}

	/**
	 * Return the HitDetecter object used for hit-testing against the design.
	 * @param p The point to test around.
	 * @param r The radius of the circular region to use for hit detection.
	 * @return a new HitDetector for this view and radius.
	 */
	public HitDetector getHitTest(
			Point p,
			int r
			)
	{
		return new HitDetector(p, r, m_ViewTransformation);
	}

	/**
	 * Paint optional overlays and other decorations over the current screen dump;
	 * the graphic is in the view coordinates.
	 * @param g the graphics to use to do this drawing
	 */
	protected void paintDecorations(Graphics2D g) {}

	/**
	 * Return the colour to paint the background behind the design
	 */
	protected Color getViewBackground()
	{
		return Color.WHITE;
	}

	public void regen(Graphics2D g)
	{
	}

	/**
	 * Given a point on the canvas, express it in the scrolled coordinate 
	 * space for this viewport. 
	 * @param p The point to convert.
	 * @return the translated point.
	 */
	public Point2d viewToWorld(
			Point p
			)
	{
		return m_InverseViewTransformation.transform(
				new Point2d(p.x, p.y)
				);
	}
	
	/**
	 * Convert a point in the world space into the graphics view coord system.
	 * @param sp The point to convert.
	 * @return the viewed point.
	 */
	public Point worldToView(
			Point2d sp
			)
	{
		Point2d tp = m_ViewTransformation.transform(
				sp
				);
		// Adding 0.5 before the int cast rounds half up for non-negative values: 3.5 gives 4 and
		// 3.49 gives 3. For negative values the cast truncates toward zero, so -1.7 gives -1.
		int x = (int) (tp.x + 0.5);
		int y = (int) (tp.y + 0.5);
		return new Point(x, y);
	}

	/**
	 * Draw an icon at a given document position, with an offset in pixels.
	 * @param point the document position
	 * @param offsetx horizontal offset in pixels
	 * @param offsety vertical offset in pixels
	 * @param icon the image to draw
	 */
	public void drawIcon(
			Point2d 	point,
			int			offsetx,
			int			offsety,
			Image 		icon
			)
	{
		Point lp = worldToView(
				point
				);
		Graphics2D panelgraphics = getPanelGraphics();
		// The icon's top-left corner is placed at the view point minus the offset, so an offset of
		// (8, 8) centres a 16x16 icon on the point.
		panelgraphics.drawImage(icon,
				Transform2d.getTranslateInstance(
						lp.getX()-offsetx,
						lp.getY()-offsety
						),
						null
				);

	}
		
	/**
	 * Auxiliary listener object used to receive events and then dispatch
	 * them to the current command of this view, which is the view's own
	 * command if one is selected and otherwise the document's command.
	 */
	class AuxListener implements ComponentListener, MouseMotionListener, MouseListener, KeyListener
	{
        @Override
		public void mouseClicked(
				MouseEvent e
				) 
		{
			DocumentView.this.setMouseView(e);
			// A popup trigger is handled by the menu and is not also passed to the command.
			if (handleRightClick(e)) {
				return;
			}
			Command command = DocumentView.this.getCommand();
			if (command != null) {
				command.mouseClicked(e);
			}
		}
		
        @Override
		public void mouseEntered(
				MouseEvent e
				)
		{
			DocumentView.this.setMouseView(e);
			Command command = DocumentView.this.getCommand();
			if (command != null) {
				// The command sets the cursor before it handles the event, so the cursor matches
				// the command that owns this view.
				command.setCursor(
						DocumentView.this
						);
				command.mouseEntered(e);
			}
		}

        @Override
		public void mouseExited(
				MouseEvent e
				) 
		{
			// Feedback is updated before the mouse view is cleared, while the window still records
			// this view.
			DocumentView.this.m_Document.updateFeedback();
			DocumentView.this.setMouseView(null);
			Command command = DocumentView.this.getCommand();
			if (command != null) {
				command.mouseExited(e);
			}
		}

        @Override
		public void mouseDragged(
				MouseEvent e
				) 
		{
			DocumentView.this.setMouseView(e);
			if (handleRightClick(e)) {
				return;
			}
			Command command = DocumentView.this.getCommand();
			if (command != null) {
				command.setCursor(
						DocumentView.this
						);
				command.mouseDragged(e);
			}
		}

        long t0 = System.currentTimeMillis();
        @Override
		public void mouseMoved(
				MouseEvent e
				) 
		{
			DocumentView.this.setMouseView(e);
			Command command = DocumentView.this.getCommand();
			if (command != null) {
				command.setCursor(
						DocumentView.this
						);
				command.mouseMoved(e);
			}
			// t0 is advanced to the current time, so dt is the interval since the previous move.
			long dt = System.currentTimeMillis() - t0;
			t0 += dt;
		}

        @Override
		public void mousePressed(
				MouseEvent e
				) 
		{
			DocumentView.this.setMouseView(e);
			if (handleRightClick(e)) {
				return;
			}
			Command command = DocumentView.this.getCommand();
			if (command != null) {
				command.setCursor(
						DocumentView.this
						);
				command.mousePressed(e);
			}
		}

        @Override
		public void mouseReleased(
				MouseEvent e
				) 
		{
			DocumentView.this.setMouseView(e);
			if (handleRightClick(e)) {
				return;
			}
			Command command = DocumentView.this.getCommand();
			if (command != null) {
				command.setCursor(
						DocumentView.this
						);
				command.mouseReleased(e);
			}
		}

        @Override
		public void componentHidden(
				ComponentEvent e
				)
		{
		}

        @Override
		public void componentShown(
				ComponentEvent e
				)
		{
		}

        @Override
		public void componentResized(
				ComponentEvent e
				)
		{
			// Every size change discards the repaint buffer and triggers a regeneration.
			DocumentView.this.resize();
		}

        @Override
		public void componentMoved(
				ComponentEvent e
				)
		{		
		}

        @Override
		public void keyReleased(
				KeyEvent e
				)
		{
			Command command = DocumentView.this.getCommand();
			if (command != null) {
				command.keyReleased(e);
			}
		}

        @Override
		public void keyPressed(
				KeyEvent e
				)
		{
			Command command = DocumentView.this.getCommand();
			if (command != null) {
				command.keyPressed(e);
			}
		}

        @Override
		public void keyTyped(
				KeyEvent e
				)
		{
			Command command = DocumentView.this.getCommand();
			if (command != null) {
				command.keyTyped(e);
			}
		}

	}
	
	public void addItemsToRightClick(JPopupMenu popupMenu)
	{
		// nothing to add; done by subclass
	}
	/**
	 * Handle specified right-click menu items.
	 * @param e the mouse event
	 * @return true if the event was taken by the right-click menu
	 */
	protected boolean handleRightClick(
			MouseEvent e
			)
	{
		// While the popup menu is visible, every mouse event is consumed here and never reaches
		// the command.
		if (m_RightClickMenu != null && m_RightClickMenu.isVisible()) {
			return true;
		}
		// Which mouse event is the popup trigger depends on the platform (press on some, release
		// on others), which is why pressed, released, clicked and dragged all check it.
		if (e.isPopupTrigger() == false) {
			return false;
		}
		
		// Menu items are added in a fixed order: document, window, view, command, then each
		// selected object. The menu lists them in that order.
		m_RightClickMenu = new JPopupMenu();
		this
		.getDocument()
		.addItemsToRightClick(
				m_RightClickMenu
				);
		
		this
		.getWindow()
		.addItemsToRightClick(
				m_RightClickMenu
				);
		
		this.addItemsToRightClick(m_RightClickMenu);
		
		// Add the current command
		Command command = getCommand();
		if (command != null) {
			command.addItemsToRightClick(
					m_Document,
					m_RightClickMenu
					);
		}
		boolean f = false;
		Selection<Selectable> selection = getDocument().getSelection();
		if (selection != null) {
			for (Selectable obj : selection) {
				obj.addItemsToRightClick(getDocument(), m_RightClickMenu);
				f = true;
			}
		}
		// An empty menu is not shown, but the method still returns true, so the trigger event is
		// never passed to the command.
		if (m_RightClickMenu.getComponentCount() > 0) {    
			m_RightClickMenu.show(
					e.getComponent(), 
					e.getX(), 
					e.getY()
					);
		}
		// The reference is kept so the events that follow while the menu shows are consumed; a
		// new menu is built on each trigger.
		return true;
	}
		
}
