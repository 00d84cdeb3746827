package jApp;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

/**
	The base class for jApp document types. Your version of this class should
	override the following methods to implement document-type behavior...
	<ul>
	<li>{@link #readFromStream(ObjectInputStream)} used for loading documents</li>
	<li>{@link #writeToStream(ObjectOutputStream fstream)} used for saving documents</li>
	<li>{@link #createWindows()}, to create the window(s) for the document</li>
	<li>{@link #cleanUp()} to clean up when the document is closed.</li>
	<li>{@link #getDataTransferHandler()} to provide copy/paste behaviour</li>
	</ul>
<h4>Commands</h4>
<p>A command is made active with selectCommand(). Selecting a command as temporary
suspends the active command and keeps it on a stack; endCommand() terminates the
active command and resumes the last stacked one.</p>
<h4>Undoable edits</h4>
<p>
Document provides an execute(UndoableTask) function that runs a task
through the undoer, so that the change can be undone and redone.
<h3>Serialization of the document (reading and writing)</h3>
<p>
Variables registered with addVariable(name, variable) are written with the
document. After them comes whatever writeToStream(ObjectOutputStream)
writes, and then the page settings.
 */
public class Document {
	/** Debug flag: shows the last regen number in the window titles */
	public static final boolean TRACK_RESPONCE = false;

	/** The file object of the file linked to this document. Null if it is a new document. */
	private File m_File = null;
	private File m_LockedFile;
	/** Locked output stream on the linked file. Null if no file is attached. */
	private FileOutputStream m_Stream;
	/** The filetype of this document. */
	private FileType m_FileType;

	/** List of all windows of this document */
	private LinkedList<DocumentWindow> m_Windows = new LinkedList<DocumentWindow>();

	/** Whether the document was dirty the last time dirtyChanged() updated the actions. */
	private boolean m_WasDirty = false;
	/**
	 * Shown in the window titles only when TRACK_RESPONCE is true.
	 */
	private int m_LastRegen = -1;
	/** Active command */
	private Variable m_ActiveCommand = new Variable();
	/** Map of variable names to their variable objects. These are saved with the document. */
	private Hashtable m_Variables = new Hashtable();

	/**
	 * Created in initialize(). Until then every dirty, undo and execute call has nothing to work
	 * on.
	 */
	protected Undoer m_Undoer;
	protected Selection m_Selection;

	/** The current page format */
	protected PageFormat m_PageFormat = new PageFormat();

	/** Stack of commands that have been suspended using selectCommand(_, true)*/
	private LinkedList m_CommandStack = new LinkedList();

	/** Name of the last printer chosen. Stored as a variable so it is
		selected again the next time. */
	protected final Variable m_SelectedPrintService
			= addVariable("XAPP_SELECTED_PRINT_SERVICE",
					new StringVariable(""));
	/** Attributes for the last print request that was created. Also a variable. */
	protected final Variable m_PrintRequestAttributes
			= addVariable("XAPP_PRINT_REQUEST_ATTRIBUTES",
					new Variable(new HashPrintRequestAttributeSet()));
	/** Saved window states, used to restore the windows when the document is opened. */
	protected final Variable m_WindowStates
			= addVariable("XAPP_WINDOW_STATES",
					new Variable(new LinkedList()));

	/**
	 * Created in initialize(); the paste action listens on it for flavor changes.
	 */
	private Clipboard m_Clipboard;

	/** Standard menu actions */
	private Action m_NewAction, m_OpenAction, m_SaveAction, m_SaveAsAction, m_SaveCopyAction, m_RevertAction,
			m_CloseAction, m_PrintAction, m_ExitAction,
			m_CopyAction, m_CutAction, m_PasteAction, m_DeleteAction,
			m_UndoAction, m_RedoAction;

	/** The application that created this document */
	private Application m_Application;

	/** Data transfer handler */
	private DataTransferHandler m_TransferHandler;

	public Application getApplication() {
		return m_Application;
	}
	/** Checks that the file can be locked for writing, and tells the user if it is busy. */
	protected boolean confirmWrite(File file) {
		// The lock is taken and dropped at once, only to test the file. A null stream and an
		// IOException both count as busy.
		try {
			FileOutputStream fostream = Application.getLockedOutputStream(file, true);
			if (fostream != null) {
				Application.releaseOutputStream(fostream);
				return true;
			}
		} catch (IOException ex) {
			ex.printStackTrace(System.err);
		}
		showInfoMessage("The selected file is in use.\n" +
				"Please choose an other one.", "File Busy...");
		return false;
	}

	/**
	 * Release errors are only printed. The file and stream are cleared regardless, and the titles
	 * return to "Untitled".
	 */
	public void detachFile() {
		try {
			if (m_Stream != null) {
				Application.releaseOutputStream(m_Stream);
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		m_Stream = null;
		m_File = null;
		syncTitles();
	}

	/**
	 * Clearing the undo history is what makes the document clean, so edits made before this point
	 * can no longer be undone.
	 */
	public void markNotDirty() {
		m_Undoer.clear();
		dirtyChanged(true);
	}

	private void initStandardActions() {
		m_SaveAction = new MenuAction("Save", getSaveShortcut()) {
			public void actionPerformed(ActionEvent e) {
				trySave();
			}
		};
		// Stays disabled until dirtyChanged() sees the document dirty.
		m_SaveAction.setEnabled(false);
		m_SaveAsAction = new MenuAction("Save As...") {
			public void actionPerformed(ActionEvent e) {
				trySaveAs();
			}
		};
		m_SaveCopyAction = new MenuAction("Save a Copy...") {
			public void actionPerformed(ActionEvent e) {
				trySaveCopy();
			}
		};
		m_RevertAction = new MenuAction("Revert...") {
			public void actionPerformed(ActionEvent e) {
				tryRevert();
			}
		};
		m_RevertAction.setEnabled(false);
		m_CloseAction = new MenuAction("Close", getCloseShortCut()) {
			public void actionPerformed(ActionEvent e) {
				tryClose();
			}
		};
		m_PrintAction = new MenuAction("Print...", getPrintShortcut()) {
			public void actionPerformed(ActionEvent e) {
				tryPrint(getDocumentPrinter(), true, true);
			}
		};
		m_ExitAction = new MenuAction(Application.inMacOS() ? "Quit" : "Exit", getExitShortcut()) {
			public void actionPerformed(ActionEvent e) {
				getApplication().tryExit();
			}
		};

		m_CopyAction = createCopyAction();
		m_CutAction = createCutAction();
		m_PasteAction = createPasteAction();
		m_DeleteAction = createDeleteAction();

		m_UndoAction = m_Undoer.createUndoAction("Undo", Application.getNullIcon(), getUndoShortcut());
		m_RedoAction = m_Undoer.createRedoAction("Redo", Application.getNullIcon(), getRedoShortcut());
	}

	public File getFile() {
		return m_File;
	}

	void activate(boolean activate) {

	}
	public boolean isDirty() {
		return m_Undoer.isDirty();
	}

	public Variable getActiveCommandVariable() {
		return m_ActiveCommand;
	}

	public Selection getSelection() {
		return m_Selection;
	}

	/**
		Marks the document dirty under the given change name.
	 */
	public void markDirty(String name) {
		// A null change name is stored as an empty one.
		if (name == null) {
			name = "";
		}
		m_Undoer.markDirty(name);
	}
	/**
		Execute a task so that it can be undone.
	 */
	public void execute(UndoableTask task) {
		m_Undoer.execute(task);
	}

	/** Updates the save/revert actions and the windows menu when the dirty
		status has changed, or always when forced. */
	void dirtyChanged(boolean forced) {
		// The actions are updated only when the dirty state flips, unless forced.
		if (m_Undoer.isDirty() != m_WasDirty || forced) {
			m_WasDirty = m_Undoer.isDirty();
			m_SaveAction.setEnabled(m_WasDirty);
			// Revert is offered only when the document is dirty and holds a lock on a saved file.
			m_RevertAction.setEnabled(m_WasDirty && m_Stream != null);
			getApplication().updateWindowsMenu();
		}
	}
	public void markDirty() {
		markDirty(null);
	}

	public void causeRegen() {
		for (DocumentWindow window : m_Windows) {
			window.causeRegen();
		}
	}

	/** @return the activated window, or the last window if none is activated */
	public DocumentWindow getActiveWindow() {
		DocumentWindow window = null;
		for (ListIterator i = m_Windows.listIterator(); i.hasNext();) {
			window = (DocumentWindow) i.next();
			if (window.isActivated()) {
				break;
			}
		}
		return window;
	}
	public Command getCommand() {
		return (Command) m_ActiveCommand.getValue();
	}

	/**
	 * The stack is popped last in, first out. With an empty stack, no command is left active
	 * afterwards.
	 */
	void endCommand() {
		/** Terminate the active command, and resume the last stacked command */
		Command previous = getCommand();
		if (previous != null) {
			previous.terminate();
		}
		Command next = null;
		if (!m_CommandStack.isEmpty()) {
			next = (Command) m_CommandStack.removeLast();
			next.resume();
		}
		m_ActiveCommand.setValue(next);
	}

	/**
	 * A non-temporary selection, or a temporary one with no active command, ends every stacked
	 * command from the most recent down. Each one is resumed before it is terminated, so it always
	 * terminates from a running state. A temporary selection suspends the active command instead
	 * and keeps it for endCommand().
	 */
	public void selectCommand(Command command, boolean asTemp) {
		Command prevcmd = getCommand();
		if (!asTemp || prevcmd == null) {
			/** Terminate all commands on our stack */
			while (!m_CommandStack.isEmpty()) {
				Command t = (Command) m_CommandStack.removeLast();
				t.resume();
				t.terminate();
			}
			/** Terminate any previous command */
			if (prevcmd != null) {
				prevcmd.terminate();
			}
		} else {
			/** Push the previous command onto the stack and suspend it */
			m_CommandStack.addLast(prevcmd);
			prevcmd.suspend();
		}
		m_ActiveCommand.setValue(command);
		// init() runs only for a non-null command that differs from the previous one.
		if (command != null && command != prevcmd) {
			command.init();
		}
	}

	public void reportException(Exception e) {
		m_Application.reportException(e);
	}

	public void selectCommand(Command command) {
		selectCommand(command, false);
	}


	/** File action handlers */
	void trySave() {
		try {
			save(SaveOptions.SAVE);
		} catch (Exception e) {
			reportException(e);
		}
	}
	void trySaveAs() {
		try {
			save(SaveOptions.SAVE_AS);
		} catch (Exception e) {
			reportException(e);
		}
	}
	void trySaveCopy() {
		try {
			save(SaveOptions.SAVE_COPY);
		} catch (Exception e) {
			reportException(e);
		}
	}
	void tryRevert() {
		try {
			tryRevertDocument();
		} catch (Exception e) {
			reportException(e);
		}
	}
	void tryClose() {
		try {
			tryCloseDocument();
		} catch (Exception e) {
			reportException(e);
		}
	}
	public PreviewDialog createPreviewDialog(Document d) {
		return new PreviewDialog(this);
	}
	/** @return a DocumentPrinter implementation for this document. */
	public DocumentPrinter getDocumentPrinter() {
		return new DocumentPrinter();
	}
	protected void tryPrint(DocumentPrinter printer, boolean showDialog, boolean withPreview) {
		new ProgressDialog(this.getActiveWindow(), 200, false, true, "Printing...", "", new ProgressDialog.LongTask() {
			// done is volatile because print job listener threads set it while this thread polls
			// it.
			volatile boolean done;
			public void run(ProgressDialog progress) {
				try {
					progress.setNote("Looking up printers...");
					progress.setIndeterminate(true);
					// lookupDefaultPrintService() returns null when there is no default printer.
					// getName() then throws, and the outer catch closes the progress dialog.
					PrintService defService = PrintServiceLookup.lookupDefaultPrintService();
					defService.getName();
					DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
					PrintRequestAttributeSet attributes = (PrintRequestAttributeSet)m_PrintRequestAttributes.getValue();

					// The lookup is repeated up to 101 more times while it finds no services.
					// After that, services may still be empty.
					PrintService services[] = PrintServiceLookup.lookupPrintServices(flavor, new HashPrintRequestAttributeSet());
					int cnt = 0;
					while (services.length == 0) {
						System.out.println("retrying lookupPrintServices "+(++cnt));
						services = PrintServiceLookup.lookupPrintServices(flavor, new HashPrintRequestAttributeSet());
						if (cnt > 100) {
							break;
						}
					}
					String defname = m_SelectedPrintService.stringValue();
					PrintService selectedService = null;
					LinkedList sNames = new LinkedList();
					boolean found = false;
					for (int i=0; i<services.length; ++i) {
						sNames.add(services[i].getName());
						if (services[i].getName().equals(defname)) {
							found = true;
							selectedService = services[i];
						}
					}

					// If the remembered printer name is not among the services found, the default
					// printer is used and its name is remembered.
					if (!found) {
						m_SelectedPrintService.setValue(defService.getName());
						selectedService = defService;
					}
					if (showDialog) {
						progress.setNote("Bringing up Print Job Dialog...");
						JDialog d = progress.getDialog();
						// printDialog writes the user's choices into attributes, which is the same
						// object m_PrintRequestAttributes holds, so those choices are saved with
						// the document and preset the next print dialog. It returns null when the
						// user cancels, and then nothing is printed.
						selectedService = ServiceUI.printDialog(d.getGraphicsConfiguration(), d.getX()-100, d.getY()-50, services, selectedService, flavor, attributes);
					}
					if (selectedService != null) {
						try {
							// Changing the printer or its attributes counts as an edit, so the
							// document becomes dirty and the choice is kept once it is saved.
							markDirty();
							m_SelectedPrintService.setValue(selectedService.getName());
							printer.setProgressDialog(progress);
							if (withPreview) {
								progress.setNote("Creating Preview...");
								if (!createPreviewDialog(Document.this).showPreview(attributes, selectedService, printer)) {
									return;
								}
							}
							progress.setNote("Creating Print Job...");
							DocPrintJob job = selectedService.createPrintJob();
							DocAttributeSet das = new HashDocAttributeSet();
							Doc doc = new SimpleDoc(printer, flavor, das);
							// Any of these events ends the wait, including the hand-over of the
							// print data, so the task may finish before the printer does.
							job.addPrintJobListener(new PrintJobAdapter() {
								public void printDataTransferCompleted(PrintJobEvent pje) {
									done = true;
								}
								public void printJobCompleted(PrintJobEvent pje) {
									done = true;
								}
								public void printJobFailed(PrintJobEvent pje) {
									done = true;
								}
								public void printJobCanceled(PrintJobEvent pje) {
									done = true;
								}
								public void printJobNoMoreEvents(PrintJobEvent pje) {
									done = true;
								}
							});
							progress.setNote("Printing...");
							job.print(doc, attributes);
							// Wait for PDL generation to complete, or for the job to end, fail, be
							// cancelled or have nothing more to tell
							while (!done) {
								try {
									Thread.currentThread().sleep(100);
								} catch (InterruptedException ie) {
									// an interrupt ends the wait
									break;
								}
							}
						} catch (Exception ex) {
							// Shouldn't throw exceptions or errors from the print thread
							progress.close();
							ex.printStackTrace();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					progress.close();
				}
			}
		});
	}

	/**
	 * The window is added to the list first so the title numbering in syncTitles() counts it.
	 */
	protected void addWindow(DocumentWindow d) {
		m_Windows.add(d);
		d.initDocumentWindow();
		d.updateRecentFilesMenu();
		d.setJMenuBar(d.createMenuBar());
		m_Application.updateWindowsMenu();
		syncTitles();
	}

	/**
	 * The window is not hidden here, so callers hide it first.
	 */
	protected void removeWindow(DocumentWindow d) {
		m_Windows.remove(d);
		syncTitles();
	}

	/**
	 * Windows are numbered only when there are several, so "a.x" with two windows gives "a.x (1)"
	 * and "a.x (2)". A new document shows "Untitled".
	 */
	private void syncTitles() {
		DocumentWindow w;
		String prefix = "";
        if (TRACK_RESPONCE) {
            prefix = " [ " + String.valueOf(m_LastRegen) + " ]";
        }
		String name;
		if (m_File != null) {
			name = m_File.getName();
		} else {
			name = "Untitled";
		}
		int n = 0;
		for (ListIterator i = m_Windows.listIterator(); i.hasNext();) {
			w = (DocumentWindow) i.next();
			++n;
			String suffix = "";
			if (m_Windows.size() > 1) {
				suffix+= " ("+n+")";
			}
			w.setTitle(prefix+name+suffix);
			getApplication().updateWindowsMenu();
		}
	}

	public final Undoer getUndoer() {
		return m_Undoer;
	}
	/**
		This is called upon initing the document class. You should return a new
		instance of the Undoer class that your application uses.
	 */
	protected Undoer createUndoer() {
		return new Undoer(getSelection(), 10);
	}

	public FileType getFileType() {
		return m_FileType;
	}
	/**
	 * createSelection() runs here, before any subclass field initializers, so an override must not
	 * rely on subclass fields.
	 */
	protected Document() {
		m_Selection = createSelection();
	}
	void initDocument(Application pApplication, FileType pFileType) {
		m_Application = pApplication;
		m_FileType = pFileType;
	}
	/** Creates the undoer, clipboard, data transfer handler and the standard actions. */
	protected void initialize() {
		m_Undoer = createUndoer();
		m_Clipboard = createClipboard();
		m_TransferHandler = createDataTransferHandler();

		initStandardActions();

		// Every undoer change regenerates all windows and refreshes the dirty-dependent actions.
		m_Undoer.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				causeRegen();
				dirtyChanged(false);
			}
		});
	}
	protected void postInitilize() {
	}
	protected void initNewDocument() {
	}
	protected void createWindows() {
		System.err.println("Document.createWindows() should be overriden.");
	}
	/**
	 * Windows restored from the saved states come first. Default windows are made only when none
	 * were restored.
	 */
	protected void openWindows() {
		/** First we open windows using the saved state, if any */
		LinkedList<WindowState> states = (LinkedList)m_WindowStates.getValue();
		if (states != null) {
			for (WindowState state : states) {
				state.restoreWindow(this);
			}
		}
		/** Second, we create the windows that the document has decided to make by default */
		if (m_Windows.isEmpty()) {
			createWindows();
		}
		/** Set new titles for the windows */
		syncTitles();
		for (DocumentWindow w : m_Windows) {
			w.setVisible(true);
		}
	}
	/**
	 * The input lock is released even when reading throws, and in that case m_File and m_Stream
	 * are left unchanged. After a good read, the file stays locked for writing while the document
	 * is open. A busy file gives FileBusyException.
	 */
	protected void readFromFile(File file) throws Exception {
		FileInputStream fstream = Application.getlockedInputStream(file);
		if (fstream != null) {
			try {
				readFromStream(fstream);
			} finally {
				Application.releaseInputStream(fstream);
			}
			m_Stream = Application.getLockedOutputStream(file, true);
			this.m_File = file;
			markNotDirty();
		} else {
			throw new jApp.FileBusyException(file.getAbsolutePath());
		}
	}

	/**
	 * A duplicate name replaces the earlier variable in the map, but the list still gets the new
	 * one appended. Hashtable throws on a null name or variable.
	 */
	public final Variable addVariable(LinkedList list, String name, Variable var) {
		if (list != null) {
			list.add(var);
		}
		m_Variables.put(name, var);
		return var;
	}
	/** Adds a variable to the document, so that it is saved and restored with it. */
	public final Variable addVariable(String name, Variable var) {
		return addVariable(null, name, var);
	}
	public final LongVariable addVariable(String name, LongVariable var) {
		return (LongVariable)addVariable(null, name, var);
	}
	public final StringVariable addVariable(String name, StringVariable var) {
		return (StringVariable)addVariable(null, name, var);
	}
	public final DoubleVariable addVariable(String name, DoubleVariable var) {
		return (DoubleVariable)addVariable(null, name, var);
	}
	public final BooleanVariable addVariable(String name, BooleanVariable var) {
		return (BooleanVariable)addVariable(null, name, var);
	}
	/** Override this to serialize your documents' contents into the stream. You should
		throw exceptions from here if there is a problem. */
	protected void writeToStream(ObjectOutputStream fstream) throws Exception {
	}
	protected void readFromStream(ObjectInputStream fstream) throws Exception {
	}
	protected void writePageFormat(ObjectOutputStream fstream) throws Exception {
		// Points are defined as paper width, paper height, then imageable x, y, width, height, each as double.
		Paper pafm = m_PageFormat.getPaper();
		fstream.writeDouble(pafm.getWidth());
		fstream.writeDouble(pafm.getHeight());
		fstream.writeDouble(pafm.getImageableX());
		fstream.writeDouble(pafm.getImageableY());
		fstream.writeDouble(pafm.getImageableWidth());
		fstream.writeDouble(pafm.getImageableHeight());
		fstream.writeInt(m_PageFormat.getOrientation());
	}
	/**
	 * The page settings are read in the same order writePageFormat() writes them. Failures are
	 * only printed. If one of the doubles fails, the old page format stays. If only the
	 * orientation fails, the new paper is kept with the default orientation.
	 */
	protected void readPageFormat(ObjectInputStream fstream) throws Exception {
		try {
			Paper npaper = new Paper();
			npaper.setSize(fstream.readDouble(), fstream.readDouble());
			npaper.setImageableArea(fstream.readDouble(), fstream.readDouble(), fstream.readDouble(), fstream.readDouble());
			m_PageFormat = new PageFormat();
			m_PageFormat.setPaper(npaper);
			m_PageFormat.setOrientation(fstream.readInt());
		} catch(Exception e) {
			System.out.println(e.toString());
		}
	}
	/**
	 * This is the live table, so changes to it change what is saved.
	 */
	public Map<String, Variable> getVariables() {
		return m_Variables;
	}
	/**
	 * The order here is variables, subclass data, page format. It must match
	 * readFromStream(FileInputStream). The flush is needed because ObjectOutputStream buffers; the
	 * caller releases the file stream.
	 */
	protected void writeToStream(FileOutputStream fstream) throws Exception {
		ObjectOutputStream fostream = new ObjectOutputStream(fstream);
		Variable.writeVariables(fostream, m_Variables);
		writeToStream(fostream);
		writePageFormat(fostream);
		fostream.flush();
	}
	protected ObjectOutputStream createObjectOutputStream(FileOutputStream fstream) throws IOException {
		return new ObjectOutputStream(fstream);
	}
	/** Reads the variables first, then calls readFromStream(ObjectInputStream), then reads
	the page format. */
	protected void readFromStream(FileInputStream fstream) throws Exception {
		ObjectInputStream fistream = createObjectInputStream(fstream);
		Variable.readVariables(fistream, m_Variables);
		readFromStream(fistream);
		readPageFormat(fistream);
	}
	protected ObjectInputStream createObjectInputStream(FileInputStream fstream) throws IOException {
		return new ObjectInputStream(fstream);
	}
	/** @return the dialog result; 0 confirms the revert */
	protected int confirmRevert() throws Exception {
		return showConfirmDialog("Revert changes to document\""+m_File.getName()+"\" ?"+"\n"+
				"Reverting changes will discard all changes\n" +
				"made to this document since you last saved it.\n" +
				"Do you want to discard changes to this document?\n\n", "Confirm Revert", JOptionPane.YES_NO_CANCEL_OPTION);
	}

	/** Override this for a different procedure for if
		the document is closed without being saved.
		@return 0 to save, 1 to discard changes, 2 or -1 to cancel */
	protected int confirmSave() throws Exception {
		String filename = "Untitled";
		if (m_File != null) {
			filename = m_File.getName();
		}
		return showConfirmDialog("File \""+filename+"\" not saved."+"\n"+
				"\n" +
				"Changes made to the document \""+filename+"\" will be" +"\n"+
				"discarded if this document is not saved. Do you want to save" +"\n"+
				"changes to this document before closing it?"+"\n\n", "Confirm Save", JOptionPane.YES_NO_CANCEL_OPTION);
	}
	private String fixFileNameExtension(String pName, JFileChooser fileSelector) {
		FileType ft = ((FileTypeRegistry.FileTypeFileFilter)fileSelector.getFileFilter()).getFileType();
		int lastdir = pName.lastIndexOf(".");
		if (lastdir >= 0) {
			pName = pName.substring(0, lastdir);
		}
		pName += ft.getExtension();
		m_FileType = ft;
		return pName;
	}
	/**
	 * Returning false makes getSaveToFile() prompt again.
	 */
	protected boolean okToSaveToFile(File pFile, FileType pFileType) {
		return true;
	}
	/** Collects the state of each window so that it is saved with the document. */
	private void storeWindowStates() {
		LinkedList<WindowState> wStates = new LinkedList<WindowState>();
		for (DocumentWindow w : getWindows()){
			WindowState state = w.getWindowState();
			if (state != null) {
				wStates.add(state);
			}
		}
		m_WindowStates.setValue(wStates);
	}
	/** @return the file to save to, or null if the user cancelled */
	protected File getSaveToFile() throws Exception {
		File saveToFile = null;
		/** Loop until a file is chosen; if the user cancels the prompt, return null. */
		JFileChooser fileChooser = getApplication().getFileChooser();

		/** Add all of our "choosable" file filters (types which we can save)*/
		HashMap<FileFilter, FileType> ftfMap = new HashMap<FileFilter, FileType>();
		Iterable<FileType> allTypes = getApplication().getFileTypes(this);
		for (FileType ftf : allTypes) {
			if (ftf.canWrite()) {
				FileFilter ff = ftf.getFileFilter();
				ftfMap.put(ff, ftf);
				fileChooser.addChoosableFileFilter(ff);
			}
		}
		while (saveToFile == null) {

			/** Show select dialog and get the selected file filter. */
			int fcstate = fileChooser.showSaveDialog(null);
			if (fcstate != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			String name = fileChooser.getSelectedFile().getName();
			String dir = fileChooser.getSelectedFile().getParent();

			FileType ftp = null;
			/** Check if the file name already ends with the extension of a file type;
			otherwise append the extension of the selected file filter. */
			for (FileType ft2 : allTypes) {
				if (name.endsWith(ft2.getExtension())) {
					ftp = ft2;
				}
			}
			if (ftp == null) {
				ftp = ftfMap.get(fileChooser.getFileFilter());
				name += ftp.getExtension();
			}
			saveToFile = new File(dir, name);
			/** An existing file is only used if it is not busy and the user is willing to replace it. */
			if (saveToFile != null && saveToFile.exists()) {
				if (!(confirmWrite(saveToFile) && m_Application.confirmReplaceFile(getActiveWindow(),saveToFile))) {
					saveToFile = null;
				}
			}
			if (saveToFile != null && okToSaveToFile(saveToFile, ftp)) {
				m_FileType = ftp;
			} else {
				saveToFile = null;
			}
		}
		return saveToFile;
	}

	/**
	 * A plain SAVE of a clean document returns true without writing. SAVE_AS and SAVE_COPY always
	 * ask for a file and always write. Returns false only when the user cancels the file prompt.
	 */
	protected boolean save(SaveOptions pSaveMode) throws Exception {
		if (!isDirty()) {
			if (pSaveMode == SaveOptions.SAVE) {
				return true;
			}
		}
		boolean copy = (pSaveMode == SaveOptions.SAVE_COPY);
		// Window states are gathered before writing so the current window layout is stored in the
		// variables that get saved.
		storeWindowStates();

		String name = null;
		File saveToFile = m_File;
		if (m_File == null || pSaveMode != SaveOptions.SAVE) {
			saveToFile = getSaveToFile();
			if (saveToFile == null) {
				return false;
			}
		}

		// m_File and the titles switch to the new file before anything is written, so they stay
		// switched even if the write below throws.
		if (!copy) {
			m_File = saveToFile;
			syncTitles();
		}
		// A bare file name has no parent, so the current directory is used.
		String dir = saveToFile.getParent();
		if (dir == null) {
			dir = ".";
		}
		/** Write to a temp file in the same directory first, then replace the target with it. */
		File tempFile = File.createTempFile(saveToFile.getName(), null, new File(dir));
		FileOutputStream fostream = null;
		fostream = Application.getLockedOutputStream(tempFile, false);
		try {
			writeToStream(fostream);
		} finally {
			Application.releaseOutputStream(fostream);
		}

		// For a normal save the document's own lock on the target is released before the target is
		// deleted. A copy never deletes an existing target, so the rename has to replace it, which
		// File.renameTo does not do on every platform.
		if (saveToFile.exists()) {
			if (!copy) {
				if (m_Stream != null) {
					Application.releaseOutputStream(m_Stream);
				}
				m_Stream = null;
				boolean ok = saveToFile.delete();
				if (!ok) {
					throw new Exception("Failed to delete '"+saveToFile.getAbsolutePath()+"'");
				}
			}
		}
		// If the rename fails, the written temp file is left beside the target.
		boolean ok = tempFile.renameTo(saveToFile);
		if (!ok) {
			throw new Exception("Failed to rename '"+tempFile.getAbsolutePath()+"' to '"+saveToFile.getAbsolutePath());
		}
		/** Lock the saved file again, unless we saved a copy; a file saved under a new name
			releases the old one. */
		if (!copy) {
			if (m_Stream != null) {
				Application.releaseOutputStream(m_Stream);
			}
			m_Stream = Application.getLockedOutputStream(m_File, true);
		}
		/** Adjust the recent files list. */
		m_Application.addRecentFiles(saveToFile.getAbsolutePath());
		if (!copy) {
			/** Set the document clean again. */
			markNotDirty();
		}
		return true;
	}
	/**
	 * Closing the last window closes the whole document, with the save prompt. If that is
	 * cancelled, the window stays open.
	 */
	public boolean tryCloseWindow(DocumentWindow w) throws Exception
	{
		if (m_Windows.size() == 1) {
			/** Confirm closing of the document */
			if (!tryCloseDocument()) return false;
		}
		w.setVisible(false);
		removeWindow(w);
		return true;
	}

	/**
	 * A revert reopens the saved file as a new document and closes this one. markNotDirty() must
	 * come first so the close below does not ask to save. detachFile() must come before the open
	 * so this document's lock on the file is released.
	 */
	public boolean tryRevertDocument() throws Exception {
		/** Confirm revert */
		int confirm = confirmRevert();
		if (confirm != JOptionPane.YES_OPTION) {
			return false;
		}
		// m_Stream is set only after a successful read or save, so it shows there is a saved file
		// to go back to.
		if (m_File != null && m_File.exists() && m_Stream != null) {
			String file = m_File.getAbsolutePath();
			markNotDirty();
			detachFile();
			/** Open the saved file as a new document */
			m_Application.openOldDocument(file, false);
			/** Close this document */
			tryCloseDocument();
		} else {
			throw new IllegalStateException("Document has nothing to revert to.");
		}
		return true;
	}
	/**
	 * Saving from this prompt can still be cancelled at the file prompt, which keeps the document
	 * open.
	 */
	public boolean tryCloseDocument() throws Exception {
		if (isDirty()) {
			/** Confirm saving of the document - 0 to save, 1 to discard, 2 or -1 to cancel */
			int res = confirmSave();
			if (res == JOptionPane.CANCEL_OPTION || res == JOptionPane.CLOSED_OPTION) {
				return false;
			}
			if (res == JOptionPane.YES_OPTION) {
				if (!save(SaveOptions.SAVE)) {
					return false;
				}
			}
		}
		// The first window is taken each time because removeWindow() changes the list.
		while (m_Windows.size() > 0) {
			DocumentWindow w = m_Windows.getFirst();
			w.setVisible(false);
			removeWindow(w);
		}
		getApplication().removeDocument(this);
		cleanUp();
		if (m_Stream != null) {
			Application.releaseOutputStream(m_Stream);
		}
		m_Stream = null;
		cleanUp();
		return true;
	}

	/**
		Override this to clean up when the document closes.
	 */
	public void cleanUp() {
	}


	public LinkedList<DocumentWindow> getWindows() {
		return m_Windows;
	}

	public void updateFeedback() {
		for (DocumentWindow window : m_Windows) {
			window.updateFeedback();
		}
	}

	public Action getSaveAction() {
		return m_SaveAction;
	}
	public Action getSaveAsAction() {
		return m_SaveAsAction;
	}
	public Action getSaveCopyAction() {
		return m_SaveCopyAction;
	}
	public Action getRevertAction() {
		return m_RevertAction;
	}
	public Action getCloseAction() {
		return m_CloseAction;
	}
	public Action getPrintAction() {
		return m_PrintAction;
	}
	public Action getExitAction() {
		return m_ExitAction;
	}
	public Action getCopyAction() {
		return m_CopyAction;
	}
	public Action getCutAction() {
		return m_CutAction;
	}
	public Action getPasteAction() {
		return m_PasteAction;
	}
	public Action getDeleteAction() {
		return m_DeleteAction;
	}
	public Action getUndoAction() {
		return m_UndoAction;
	}
	public Action getRedoAction() {
		return m_RedoAction;
	}

	public KeyStroke getNextWindowShortcut() {
	   return KeyStroke.getKeyStroke(KeyEvent.VK_LESS, Application.getMenuShortcutKeyMask());
	}

	public KeyStroke getSaveShortcut() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_S, Application.getMenuShortcutKeyMask());
	}
	public KeyStroke getCloseShortCut() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_W, Application.getMenuShortcutKeyMask());
	}
	public KeyStroke getPrintShortcut() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_P, Application.getMenuShortcutKeyMask());
	}
	public KeyStroke getExitShortcut() {
		return KeyStroke.getKeyStroke(Application.inMacOS() ? KeyEvent.VK_Q : KeyEvent.VK_F4,
				Application.getMenuShortcutKeyMask());
	}
	public KeyStroke getUndoShortcut() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_Z, Application.getMenuShortcutKeyMask());
	}
	public KeyStroke getRedoShortcut() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_Y, Application.getMenuShortcutKeyMask());
	}
	public KeyStroke getCopyShortcut() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_C, Application.getMenuShortcutKeyMask());
	}
	public KeyStroke getCutShortcut() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_X, Application.getMenuShortcutKeyMask());
	}
	public KeyStroke getPasteShortcut() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_V, Application.getMenuShortcutKeyMask());
	}
	public KeyStroke getDeleteShortcut() {
		// On macOS, delete is the backspace key with no modifier.
		if (Application.inMacOS()) return KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0);
		return KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
	}

	/**
		Calls updateWindowsMenu(list) on each window in the list.
	 */
	void updateWindowsMenu(LinkedList<DocumentWindow> list) {
		for (DocumentWindow window : list) {
			window.updateWindowsMenu(list);
		}
	}

	public int showConfirmDialog(String message, String title, int optionType) {
		return m_Application.showConfirmDialog(getParentComponentForDialogs(), message, title, optionType);
	}
	public void showInfoMessage(String message, String title) {
		m_Application.showMessageDialog(getParentComponentForDialogs(), message, title, JOptionPane.INFORMATION_MESSAGE);
	}
	public void showErrorMessage(String message, String title) {
		m_Application.showMessageDialog(getParentComponentForDialogs(), message, title, JOptionPane.ERROR_MESSAGE);
	}
	public void showWarningMessage(String message, String title) {
		m_Application.showMessageDialog(getParentComponentForDialogs(), message, title, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Null makes the dialogs use a default frame as their parent.
	 */
	protected Component getParentComponentForDialogs() {
		return null;
	}

	public void addItemsToRightClick(JPopupMenu menu) {
		if (getSelection() != null)
			getSelection().addItemsToRightClick(menu);
		getApplication().addItemsToRightClick(menu);
	}

	/**
	 * Copy, cut and delete start disabled and follow the selection, enabled only while it is not
	 * empty.
	 */
	protected Action createCopyAction() {
		final String name = "Copy";
		final Action action = new MenuAction("Copy", getCopyShortcut()) {
			{
				setEnabled(false);
			}
			public void actionPerformed(ActionEvent event) {
				performCopy("Copy");
			}
		};
		getSelection().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				action.setEnabled(!getSelection().isEmpty());
			}
		});
		return action;
	}
	protected Action createCutAction() {
		final String name = "Cut";
		final Action action = new MenuAction("Cut", getCutShortcut()) {
			{
				setEnabled(false);
			}
			public void actionPerformed(ActionEvent event) {
				performCut("Cut");
			}
		};
		getSelection().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				action.setEnabled(!getSelection().isEmpty());
			}
		});
		return action;
	}
	protected Action createPasteAction() {
		final String name = "Paste";
		final Action action = new MenuAction("Paste", getPasteShortcut()) {
			{
				setEnabled(false);
			}
			public void actionPerformed(ActionEvent event) {
				performPaste("Paste");
			}
		};
		// Paste is enabled only after a clipboard flavor change, and only for flavors the transfer
		// handler accepts.
		getClipboard().addFlavorListener(new FlavorListener() {
			public void flavorsChanged(FlavorEvent e) {
				action.setEnabled(canPaste(getClipboard().getAvailableDataFlavors()));
			}
		});
		return action;
	}
	protected Action createDeleteAction() {
		final String name = "Delete";
		final Action action = new MenuAction("Delete", getDeleteShortcut()) {
			{
				setEnabled(false);
			}
			public void actionPerformed(ActionEvent event) {
				performDelete("Delete");
			}
		};
		getSelection().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				action.setEnabled(!getSelection().isEmpty());
			}
		});
		return action;
	}

	public void performCopy(String actionName) {
		DataTransferHandler dth = getDataTransferHandler();
		if (dth != null) {
			getClipboard().setContents(dth.createTransferable(null, null), null);
		}
	}

	/**
	 * The copy is taken before the delete. Without a transfer handler, nothing is copied or
	 * deleted.
	 */
	public void performCut(String actionName) {
		DataTransferHandler dth = getDataTransferHandler();
		if (dth != null) {
			getClipboard().setContents(dth.createTransferable(null, null), null);
			performDelete(actionName);
		}
	}
	public void performPaste(String actionName) {
		DataTransferHandler dth = getDataTransferHandler();
		if (dth != null) {
			// Read and flavor failures during a paste are not reported.
			try {
				dth.importData(getClipboard().getContents(null),null, null);
			} catch (IOException ex) {
			} catch (UnsupportedFlavorException ex) {
			}
		}
	}
	/**
	 * Without a transfer handler, paste stays disabled.
	 */
	public boolean canPaste(DataFlavor[] availableFlavors) {
		DataTransferHandler dth = getDataTransferHandler();
		if (dth != null) {
			return dth.canImport(null, availableFlavors);
		}
		return false;
	}
	protected void performDelete(String actionName) {
	}
	public Clipboard getClipboard() {
		return m_Clipboard;
	}

	protected Selection createSelection() {
		return new SimpleSelection();
	}

	/**
	 * The default is no handler, which makes copy, cut and paste do nothing.
	 */
	public DataTransferHandler createDataTransferHandler() {
		return null;
	}
	public DataTransferHandler getDataTransferHandler() {
		return m_TransferHandler;
	}

	protected Clipboard createClipboard() {
		return new ProxyClipboard();
	}

	public enum SaveOptions {
		SAVE,
		SAVE_AS,
		SAVE_COPY
	}
}
