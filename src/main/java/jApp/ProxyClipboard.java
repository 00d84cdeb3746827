package jApp;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;

/**
 * The document's clipboard: it passes everything on to the system clipboard, so data can be
 * exchanged with other programs, and acts as a private clipboard where there is no system one
 * (no display, or not allowed).
 */
public class ProxyClipboard extends Clipboard {
	/** The system clipboard, or null when this clipboard keeps its own contents. */
	private Clipboard m_System;

	public ProxyClipboard() {
		super("jApp");
		// Without a display getSystemClipboard throws HeadlessException, and where it is not
		// allowed it throws SecurityException. In either case the contents of this object are used
		// instead.
		try {
			m_System = Toolkit.getDefaultToolkit().getSystemClipboard();
		} catch (Exception e) {
			m_System = null;
		}
	}

	public synchronized void setContents(Transferable contents, ClipboardOwner owner) {
		if (m_System != null) {
			// The owner is told of lost ownership by the system clipboard, which also covers other
			// programs taking it.
			m_System.setContents(contents, owner);
		} else {
			super.setContents(contents, owner);
		}
	}

	public synchronized Transferable getContents(Object requestor) {
		return m_System != null ? m_System.getContents(requestor) : super.getContents(requestor);
	}

	public DataFlavor[] getAvailableDataFlavors() {
		return m_System != null ? m_System.getAvailableDataFlavors() : super.getAvailableDataFlavors();
	}

	public synchronized void addFlavorListener(FlavorListener listener) {
		// Listeners are registered with whichever clipboard holds the contents, so they hear its
		// changes.
		if (m_System != null) {
			m_System.addFlavorListener(listener);
		} else {
			super.addFlavorListener(listener);
		}
	}
}
