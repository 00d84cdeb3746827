package jApp;

import java.awt.Frame;
import java.awt.Rectangle;
import java.io.Serializable;
import java.lang.reflect.Constructor;

/**
 * What is saved of a document window with the document: its class, bounds and frame state, plus
 * whatever state the window class adds (extended state), so the window can be made again when
 * the document is opened.
 */
public class WindowState implements Serializable {
	private static final long serialVersionUID = 1L;

	private Class m_WindowClass;
	private Rectangle m_Bounds;
	private int m_FrameState;
	private Object m_ExtendedState;

	/** @param extendedState the window class's own state; Serializable, or null */
	public WindowState(DocumentWindow window, Object extendedState) {
		m_WindowClass = window.getClass();
		m_Bounds = window.getBounds();
		// These are Frame state bits, such as ICONIFIED or MAXIMIZED_BOTH.
		m_FrameState = window.getExtendedState();
		m_ExtendedState = extendedState;
	}

	public Object getExtendedState() {
		return m_ExtendedState;
	}

	/**
	 * Makes a window of the saved class for the document (through its constructor taking the
	 * document), puts it where it was, lets it restore its own state and adds it to the document.
	 * If that fails the window is left out, and the document makes its default windows.
	 */
	public void restoreWindow(Document document) {
		DocumentWindow window;
		try {
			// Reflection failures arrive wrapped in various exceptions, so all of them are caught
			// together.
			window = (DocumentWindow) constructorFor(document).newInstance(document);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		window.setBounds(m_Bounds);
		// The saved size is kept, but the location goes through ensureWindowOnScreen.
		window.setLocation(document.getApplication().ensureWindowOnScreen(m_Bounds.getLocation()));
		// The ICONIFIED bit is cleared, so a restored window never opens minimised. Maximised bits
		// are kept.
		window.setExtendedState(m_FrameState & ~Frame.ICONIFIED);
		// The window restores its own state after its bounds and frame state are set.
		window.restoreWindow(this);
		document.addWindow(window);
	}

	private Constructor constructorFor(Document document) throws NoSuchMethodException {
		for (Constructor c : m_WindowClass.getConstructors()) {
			Class[] parameters = c.getParameterTypes();
			// isInstance also matches a constructor taking a supertype of the document. The first
			// match in getConstructors order is used.
			if (parameters.length == 1 && parameters[0].isInstance(document)) {
				return c;
			}
		}
		throw new NoSuchMethodException(m_WindowClass.getName() + "(" + document.getClass().getName() + ")");
	}
}
