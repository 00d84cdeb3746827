package tallaVan;

import jApp.Command;
import jApp.DocumentView;
import jApp.Point2d;
import jApp.Rectangle2d;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
	A command that turns mouse input into arguments for the document's rule solver: moves give
	tentative arguments (previews), a release of the left button commits one. Subclasses say in
	handleMouse what argument an event makes and in getArgType which kind they supply; the solver
	enables a command only while some rule still asks for that kind.
*/

public abstract class DraftCommand extends Command<DraftDocument>
{
	/** Pick radius in pixels used by snapIt(Point2d, MouseEvent). */
	private static final int PICK_RADIUS = 10;

	/** The command that was active before the latest one chosen by button or key. */
	public static Command m_LatestCommand;

	/** When m_LatestCommand was replaced, in ms. */
	public static long m_LatestTime;

	/** The key code whose press replaced m_LatestCommand, or 0 when no key press did. */
	public static int m_LatestKey;

	private static boolean s_AltDown;
	private static boolean s_ShiftDown;

	/** Set by every left button press anywhere; a release in a view commits only while set. */
	private static boolean s_MousePressed;

	static
	{
		// A single listener, added when the class loads. It sees key and mouse events from every
		// window, not only from views.
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener()
		{
			public void eventDispatched(AWTEvent event)
			{
				// The mask lets only key and mouse events through, so the cast to InputEvent
				// always holds.
				InputEvent e = (InputEvent)event;
				s_AltDown = e.isAltDown();
				s_ShiftDown = e.isShiftDown();
				// Only left presses set the flag. A release that follows no left press since the
				// last commit or clearMousePressedStatus does not commit.
				if (e.getID() == MouseEvent.MOUSE_PRESSED && ((MouseEvent)e).getButton() == MouseEvent.BUTTON1)
				{
					s_MousePressed = true;
				}
			}
		}, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
	}

	protected DraftDocument m_Document;
	protected DraftRuleSolver m_Solver;

	public DraftCommand(DraftDocument d, String name, String icon)
	{
		super(d, name, DraftWindow.loadIcon(icon + ".gif"));
		putValue(SHORT_DESCRIPTION, ToolTips.getToolTip(icon));
		m_Document = d;
		// The solver is fetched once, when the command is made.
		m_Solver = d.m_RuleSolver;
	}

	public static boolean isAltDown()
	{
		return s_AltDown;
	}

	public static boolean isShiftDown()
	{
		return s_ShiftDown;
	}

	/** The argument kind this command supplies. */
	public abstract int getArgType();

	/** Makes the argument for e: tentative while moving, committed on a click. */
	protected abstract void handleMouse(MouseEvent e, boolean isMovePhase);

	/** Selects this command and remembers the one it replaces, for the temporary shortcut keys. */
	public void actionPerformed(ActionEvent e)
	{
		Command previous = m_Document.getCommand();
		// Choosing the active command again leaves the remembered command, time and key unchanged.
		if (previous != this)
		{
			m_LatestCommand = previous;
			m_LatestTime = System.currentTimeMillis();
			AWTEvent event = EventQueue.getCurrentEvent();
			// The key code is kept only when a key press chose the command. A mouse or menu choice
			// leaves it 0.
			m_LatestKey = event != null && event.getID() == KeyEvent.KEY_PRESSED ? ((KeyEvent)event).getKeyCode() : 0;
		}
		super.actionPerformed(e);
	}

	public void mouseMoved(MouseEvent e)
	{
		handleMouse(e, true);
	}

	public void mouseDragged(MouseEvent e)
	{
		handleMouse(e, true);
	}

	public void mouseReleased(MouseEvent e)
	{
		// Only left-button releases commit, and only one per press.
		if (s_MousePressed && e.getButton() == MouseEvent.BUTTON1)
		{
			// The flag is cleared before handling, so a press yields at most one committed
			// argument.
			s_MousePressed = false;
			handleMouse(e, false);
		}
	}

	public void mouseExited(MouseEvent e)
	{
		// Leaving the view drops the feedback, so no stale preview stays behind.
		clearFeedback();
	}

	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_TAB)
		{
			tabPressed();
		}
	}

	public void terminate()
	{
		clearFeedback();
	}

	/** Keeps the release of the current press from committing an argument. */
	public void clearMousePressedStatus()
	{
		s_MousePressed = false;
	}

	public void paint(Graphics2D g, DocumentView view)
	{
		super.paint(g, view);
		// paint2 runs after the inherited painting, so feedback is drawn on top of it.
		paint2(g, view);
	}

	/** Paints the command's feedback in world coordinates. */
	public void paint2(Graphics2D g, DocumentView view)
	{
	}

	/** Forgets the feedback shown under the cursor. */
	public void clearFeedback()
	{
	}

	protected void tabPressed()
	{
	}

	/** The text the eGuide shows while this command is active. */
	public String getGuideText()
	{
		return (String)getValue(SHORT_DESCRIPTION);
	}

	public Point2d toWorldPoint(MouseEvent e)
	{
		// The event source must be a DocumentView, or the cast throws ClassCastException.
		return ((DocumentView)e.getSource()).viewToWorld(e.getPoint());
	}

	/** Snaps p with a pick radius of PICK_RADIUS pixels, in world units. */
	public Point2d snapIt(Point2d p, MouseEvent e)
	{
		DocumentView view = (DocumentView)e.getSource();
		Point q = e.getPoint();
		// Measures PICK_RADIUS pixels to the right in world units. For example, at 2 pixels per
		// world unit the radius is 5.
		double radius = view.viewToWorld(q).distance(view.viewToWorld(new Point(q.x + PICK_RADIUS, q.y)));
		return snapIt(p, radius, e);
	}

	/** The point p snaps to within radius; unsnapped here. */
	protected Point2d snapIt(Point2d p, double radius, MouseEvent e)
	{
		return p;
	}

	public void addArg(DraftArgument arg)
	{
		m_Solver.addArg(arg);
	}

	/** Removes the tentative argument this command supplied last, if any. */
	public void removeTentativeArg()
	{
		// The first match in getActualArgs order is removed, and the solver is then told of the
		// change.
		for (DraftArgument a : m_Solver.getActualArgs())
		{
			if (a.tentative && a.getSource() == this)
			{
				m_Solver.removeArg(a);
				m_Solver.argumentsChanged();
				return;
			}
		}
	}

	/** The world rectangle covered by the square of the given pixel radius around p. */
	public Rectangle2d getPickExtents(DocumentView view, Point p, int radius)
	{
		// All four corners are converted because the view may be rotated. The box around them
		// covers the whole pixel square.
		Point2d a = view.viewToWorld(new Point(p.x - radius, p.y - radius));
		Point2d b = view.viewToWorld(new Point(p.x + radius, p.y + radius));
		Point2d c = view.viewToWorld(new Point(p.x - radius, p.y + radius));
		Point2d d = view.viewToWorld(new Point(p.x + radius, p.y - radius));
		return new Rectangle2d(Math.min(Math.min(a.x, b.x), Math.min(c.x, d.x)), Math.min(Math.min(a.y, b.y), Math.min(c.y, d.y)),
				Math.max(Math.max(a.x, b.x), Math.max(c.x, d.x)), Math.max(Math.max(a.y, b.y), Math.max(c.y, d.y)));
	}
}
