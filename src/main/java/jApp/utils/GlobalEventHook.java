package jApp.utils;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Posts synthetic events into the AWT event queue.
 */
public class GlobalEventHook {

	/**
	 * Posts a mouse-moved event at the pointer's current place to the component under it in the
	 * focused window, so whatever follows the mouse is redone without the mouse moving.
	 */
	public static void postMouseNotMovedEvent() {
		Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
		PointerInfo pointer = MouseInfo.getPointerInfo();
		// Either can be null, for example when no window of this application has focus. Then
		// nothing is posted.
		if (window == null || pointer == null) {
			return;
		}
		Point p = pointer.getLocation();
		// Converts p in place, from screen to window coordinates.
		SwingUtilities.convertPointFromScreen(p, window);
		Component target = SwingUtilities.getDeepestComponentAt(window, p.x, p.y);
		// Null when the pointer lies outside the window's components.
		if (target == null) {
			return;
		}
		p = SwingUtilities.convertPoint(window, p, target);
		EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		// Modifiers 0 and click count 0 make a plain move with no button held. Posting queues the
		// event after the current one rather than handling it now.
		queue.postEvent(new MouseEvent(target, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, p.x, p.y, 0, false));
	}
}
