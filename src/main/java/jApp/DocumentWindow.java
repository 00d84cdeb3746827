package jApp;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.LinkedList;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A window showing a document through one or more DocumentViews. Its menu bar holds the
 * standard File, Edit, Window and Help menus, filled with the document's and the application's
 * actions; subclasses add their own menus and items through the protected hooks. The window is
 * registered with Document.addWindow, which sets it up and gives it its menu bar.
 */
public class DocumentWindow extends JFrame {
	private Document m_Document;
	private LinkedList<DocumentView> m_Views = new LinkedList<DocumentView>();
	private DocumentView m_MouseView;
	private boolean m_Activated;
	/**
	 * Kept as fields so the update methods can refill these menus after the menu bar is built.
	 */
	private JMenu m_RecentFilesMenu = Application.newMenu("Open Recent");
	private JMenu m_WindowsMenu = Application.newMenu("Window");

	public DocumentWindow(Document document) {
		m_Document = document;
		// Closing must go through the windowClosing listener so the document can refuse; the
		// JFrame default would hide the window regardless.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	public Document getDocument() {
		return m_Document;
	}

	public Application getApplication() {
		return m_Document.getApplication();
	}

	/** Called by Document.addWindow: closing the window now closes it through the document, and activating it activates the document. */
	protected void initDocumentWindow() {
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}

			public void windowActivated(WindowEvent e) {
				m_Activated = true;
				getApplication().setActiveDocument(m_Document);
			}

			public void windowDeactivated(WindowEvent e) {
				m_Activated = false;
			}
		});
	}

	public boolean isActivated() {
		return m_Activated;
	}

	/** Closes the window, and the document with its last window, unless the user cancels. */
	public boolean close() {
		try {
			if (m_Document.tryCloseWindow(this)) {
				// The window is disposed only once the document agrees; on refusal or an exception
				// it stays open.
				dispose();
				return true;
			}
		} catch (Exception e) {
			// Failures are reported instead of thrown, and close then returns false.
			m_Document.reportException(e);
		}
		return false;
	}

	/** Places the packed window a little below and right of the active window, or centres it. */
	public void defaultPosition() {
		Dimension screen = getToolkit().getScreenSize();
		// A window bigger than the screen is maximized within the screen insets instead of placed.
		if (getWidth() > screen.width || getHeight() > screen.height) {
			Application.maximizeWindow(this, getToolkit().getScreenInsets(getGraphicsConfiguration()));
			return;
		}
		Frame active = getApplication().getActiveWindow();
		// Cascades only from another visible document window: an active window at (100, 80) gives
		// (124, 104), kept on screen.
		if (active instanceof DocumentWindow && active != this && active.isShowing()) {
			setLocation(getApplication().ensureWindowOnScreen(new Point(active.getX() + 24, active.getY() + 24)));
		} else {
			Application.centerWindow(this);
		}
	}

	public void addView(DocumentView view) {
		m_Views.add(view);
		view.setWindow(this);
	}

	public void removeView(DocumentView view) {
		m_Views.remove(view);
		// Cleared so the mouse view never refers to a view that is no longer in this window.
		if (m_MouseView == view) {
			m_MouseView = null;
		}
		view.disposeRegenBuffer();
	}

	public LinkedList<DocumentView> getViews() {
		return m_Views;
	}

	/** @param view the view under the mouse, or null when the mouse left it */
	public void setMouseView(DocumentView view) {
		m_MouseView = view;
	}

	public DocumentView getMouseView() {
		return m_MouseView;
	}

	public void causeRegen() {
		for (DocumentView view : m_Views) {
			view.causeRegen();
		}
	}

	public void updateFeedback() {
		for (DocumentView view : m_Views) {
			view.updateFeedback();
		}
	}

	/** Adds the document's clipboard actions to a view's right-click menu. */
	public void addItemsToRightClick(JPopupMenu menu) {
		menu.add(m_Document.getCutAction());
		menu.add(m_Document.getCopyAction());
		menu.add(m_Document.getPasteAction());
		menu.add(m_Document.getDeleteAction());
	}

	/** @return the state saved with the document to make this window again, or null to save none */
	protected WindowState getWindowState() {
		return new WindowState(this, null);
	}

	/** Puts back the window's own part of a saved state; the bounds are already restored. */
	protected void restoreWindow(WindowState state) {
	}

	/** Rebuilds the Open Recent menu from the application's recent files list. */
	public void updateRecentFilesMenu() {
		m_RecentFilesMenu.removeAll();
		for (final String name : getApplication().getRecentFilesList()) {
			JMenuItem item = Application.newMenuItem(m_RecentFilesMenu, new File(name).getName(),
					e -> getApplication().tryOpenOldDocument(name, false));
			item.setToolTipText(name);
		}
		// An empty recent list leaves the submenu disabled rather than showing it empty.
		m_RecentFilesMenu.setEnabled(m_RecentFilesMenu.getItemCount() > 0);
	}

	/**
	 * Rebuilds the Window menu: Next Window, then every window of the application, this one
	 * checked and those of unsaved documents marked with a star.
	 */
	public void updateWindowsMenu(final LinkedList<DocumentWindow> list) {
		m_WindowsMenu.removeAll();
		m_WindowsMenu.add(new MenuAction("Next Window", m_Document.getNextWindowShortcut()) {
			public void actionPerformed(ActionEvent e) {
				// Wraps around, so the last window in list brings the first to front; list is the
				// one given when the menu was built.
				list.get((list.indexOf(DocumentWindow.this) + 1) % list.size()).toFront();
			}
		});
		m_WindowsMenu.addSeparator();
		for (final DocumentWindow window : list) {
			String title = window.getTitle() + (window.getDocument().isDirty() ? " *" : "");
			final JCheckBoxMenuItem item = new JCheckBoxMenuItem(title, window == this);
			item.addActionListener(e -> {
				// A click toggles the check box, so its state is set back: only this window's own
				// entry stays checked.
				item.setSelected(window == this);
				window.toFront();
			});
			m_WindowsMenu.add(item);
		}
	}

	public JMenuBar createMenuBar() {
		Application application = getApplication();
		JMenuBar menuBar = new JMenuBar();

		JMenu file = Application.newMenu("File");
		file.add(application.getNewAction());
		file.add(application.getOpenAction());
		// The same menu object is added here and refilled in place by updateRecentFilesMenu.
		file.add(m_RecentFilesMenu);
		file.addSeparator();
		file.add(m_Document.getCloseAction());
		file.add(m_Document.getSaveAction());
		file.add(m_Document.getSaveAsAction());
		file.add(m_Document.getSaveCopyAction());
		file.add(m_Document.getRevertAction());
		addPrintItemsToFileMenu(file);
		// On macOS, Exit, Preferences and About are left out of these menus.
		if (!Application.inMacOS()) {
			file.addSeparator();
			file.add(m_Document.getExitAction());
		}
		menuBar.add(file);

		JMenu edit = Application.newMenu("Edit");
		edit.add(m_Document.getUndoAction());
		edit.add(m_Document.getRedoAction());
		edit.addSeparator();
		edit.add(m_Document.getCutAction());
		edit.add(m_Document.getCopyAction());
		edit.add(m_Document.getPasteAction());
		edit.add(m_Document.getDeleteAction());
		addOtherItemsToEditMenu(edit);
		Action preferences = application.getPreferencesMenuAction();
		if (preferences != null && !Application.inMacOS()) {
			edit.addSeparator();
			edit.add(preferences);
		}
		menuBar.add(edit);

		addMenusToMenuBar(menuBar);
		// The Window menu always follows the subclass menus and precedes Help.
		menuBar.add(m_WindowsMenu);

		JMenu help = Application.newMenu("Help");
		addItemsToHelpMenu(help);
		Action about = application.getAboutMenuAction();
		if (about != null && !Application.inMacOS()) {
			help.add(about);
		}
		menuBar.add(help);
		return menuBar;
	}

	/** Adds the print items to the File menu: by default a separator and Print. */
	protected void addPrintItemsToFileMenu(JMenu fileMenu) {
		fileMenu.addSeparator();
		fileMenu.add(m_Document.getPrintAction());
	}

	/** Hook for more items at the end of the Edit menu. */
	protected void addOtherItemsToEditMenu(JMenu menu) {
	}

	/** Hook for the subclass's own menus, between Edit and Window. */
	protected void addMenusToMenuBar(JMenuBar menuBar) {
	}

	/** Hook for the Help menu's items; About follows them. */
	protected void addItemsToHelpMenu(JMenu menu) {
	}
}
