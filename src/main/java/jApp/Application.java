package jApp;

import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import jApp.jdic.Association;
import jApp.jdic.AssociationService;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * jApp base class, implements generic docuement infrastructure
 * <br>
 * It is responsible for initialising applications.
 */
public class Application {
  /** key is java.io.FileInput or OutputStream, value is the File for the stream */
  private static Hashtable<Object, File> m_LockedFiles = new Hashtable<Object, File>();

  private static final String m_JAppVersion = "3.0.1";

  /** resourcebundle for this appliaction, loaded from aplication jar */
  private ResourceBundle m_ResourceBundle;

  /** central file dialog/filechooser for this application */
  private JFileChooser m_FileChooser;

  /** list of active documents for this application */
  private LinkedList<Document> m_Documents = new LinkedList<Document>();

  /** main application window, if applicaable, primarily for Mac */
  private JFrame m_ApplicationWindow;

  /** copyright from resource */
  private String m_ApplicationCopyright;

  /** Bundle based identifier string */
  private String m_ApplicationID;

  /** human redable short app name from resource */
  private String m_ApplicationShortName;

  /** human redable full app name from resource */
  private String m_ApplicationFullName;

  /** app description from resource */
  private String m_ApplicationDescription;

  /** app version from resource */
  private String m_ApplicationVersion;

  /** The active document, set when the activation state of a document changes */
  private Document m_ActiveDocument;

  /** named application variables, stored in the application config file */
  private Hashtable m_Variables = new Hashtable();

  /** List of recent file names, managed and stored by jApp. */
  private Variable m_RecentFiles;

  /** The  maximum number of files stored in the recent file list. */
  private int m_MaxRecentFiles;

  /** true if the application is to use the platfroms look and feel */
  private BooleanVariable m_UsePlatformLAF;

  /** the last directory used by the file chooser */
  private Variable m_CurrentDirectory;

  /** true if the application has not run before */
  private BooleanVariable m_FirstRun;

  /** command line arguments */
  static String[] m_MainArgs;

  /** in MS-Windows */
  static Boolean m_MSWindows;

  /** true if running on Linux */
  static Boolean m_Linux;

  /** true if running on Mac OS */
  static Boolean m_MacOS;

  /** in MacOs Aqua LAF */
  static Boolean m_IsAqua;

  /** true if assoicaitons are enabled, false if the -nofileassociations flag was set */
  static boolean m_FileAssociationsEnabled;

  /** mask for menu shortcut keys, for cmd key on Mac, control key on Windows */
  private static int m_MenuShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

  /** file types known by the application */
  private FileTypeRegistry m_FileTypes = new FileTypeRegistry();

  /** default document, initialized in opendocuments, and closed by opening next */
  private Document m_DefaultDocument;

  /** about menu action, delegate to application to allow subclass overrides */
  private Action m_AboutMenuAction;

  /** preferences menu action */
  private Action m_PreferencesMenuAction;

  private String m_JVMOptions;

  /**
   * get OS specific menu/control or command key based modifier mask.
   * For example for Command key on Mac returns KeyEvent.META_MASK and
   * for Control key on other platforms return KeyEvent.CTRL_MASK.
   */
  public static int getMenuShortcutKeyMask() {
    return m_MenuShortcutKeyMask;
  }

  /**
   * last accessed directory, stored with the application variables and updated by the file chooser
   */
  public void saveLatesDirectory(File dir) {
        m_CurrentDirectory.setValue(dir);
    }

  /** last accessed directory, used by file chooser */
  public File getLatesDirectory() {
    return (File) m_CurrentDirectory.getValue();
  }

  /** version of jApp class library used by this application in canonical form major.minor.service-number */
  public static String getjAppVersion() {
    return m_JAppVersion;
  }

  /** get a string from the app's resource bundle */
  public String getResouceString(String key, String defaultValue) throws IllegalArgumentException {
    // Any failure, including a null bundle or a missing key, falls back to the default. The
    // message is printed only when a bundle exists. With a null default the call throws
    // IllegalArgumentException.
    try {
      return m_ResourceBundle.getString(key);
    } catch (Exception e) {
      if (m_ResourceBundle != null)
        System.err.println("Could not get resource string for key='" + key + "'");
      if (defaultValue != null)
        return defaultValue;
      throw new IllegalArgumentException("Could not get resource for key '" + key + "'");
    }
  }

  /** Get application version string */
  public String getVersion() {
        return m_ApplicationVersion;
  }

  /** Get application copyright string */
  public String getCopyright() {
    return m_ApplicationCopyright;
  }

  /** access to app's complete resourcebundle */
  public ResourceBundle getBundle() {
    return m_ResourceBundle;
  }

  /** Called by Document to deactivate the previously active document and activate the given one */
  void setActiveDocument(Document document) {
    // document must be non-null. The previous document is deactivated before the new one is
    // activated.
    if (m_ActiveDocument != null) {
      m_ActiveDocument.activate(false);
    }
    m_ActiveDocument = document;
    m_ActiveDocument.activate(true);
  }

  /** returns the active document or null */
  public Document getActiveDocument() {
    return m_ActiveDocument;
  }

  /** application shared filechooser */
  public JFileChooser getFileChooser() {
    // The chooser is created once and shared. The show methods below record the directory after
    // every dialog, including cancelled ones.
    if (m_FileChooser == null) {
      m_FileChooser = new JFileChooser() {
        // Need to ovverride in order to track current directory
        public int showDialog(Component parent, String approveButtonText) {
          int result = super.showDialog(parent, approveButtonText);
          saveLatesDirectory(getCurrentDirectory());
          return result;
        }

        public int showOpenDialog(Component parent) {
          int result = super.showOpenDialog(parent);
          saveLatesDirectory(getCurrentDirectory());
          return result;
        }

        public int showSaveDialog(Component parent) {
          int result = super.showSaveDialog(parent);
          saveLatesDirectory(getCurrentDirectory());
          return result;
        }
      };

      m_FileChooser.setCurrentDirectory(getLatesDirectory());
    }
    // Filters are reset on every call, so each caller starts empty and adds its own. The
    // accept-all filter is removed, so only added filters are offered.
    m_FileChooser.resetChoosableFileFilters();
    m_FileChooser.removeChoosableFileFilter(m_FileChooser.getAcceptAllFileFilter());
    m_FileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    m_FileChooser.setMultiSelectionEnabled(false);
    return m_FileChooser;
  }

  /** closes all documents and exits, unless a document refuses to close */
  public void exitApplication() {
    try {
      // Iterates over a copy, so m_Documents may change while documents are closed.
      LinkedList docs = (LinkedList) m_Documents.clone();
      ListIterator iterator = docs.listIterator();
      while (iterator.hasNext()) {
        Document document = (Document) iterator.next();
        if (document.isDirty()) {
          Frame window = document.getActiveWindow();
          if (window != null) {
            window.toFront();
          }
        }
        if (!document.tryCloseDocument()) {
          // One document refusing to close aborts the whole exit. Documents already closed in this
          // loop stay closed, and no variables are saved.
          return;
        }
      }
      if (m_ApplicationWindow != null) {
        m_ApplicationWindow.setVisible(false);
      }
      // Variables are only persisted here, so changes such as first-run or the recent list are
      // lost if the process ends any other way.
      saveApplicationVariables();
      System.exit(0);
    } catch (Exception e) {
      reportException(e);
    }
  }

  /** creates a menu item with a blank default icon */
  public static JMenuItem newMenuItem(JMenu menu, String title, ActionListener listener) {
    JMenuItem item = new JMenuItem(title, getNullIcon());
    if (menu != null) {
      menu.add(item);
    }
    item.addActionListener(listener);
    return item;
  }

  /** creates a menu item, added to the menu, using the given action */
  public static JMenuItem newMenuItem(JMenu menu, String title, Action action) {
    JMenuItem item = new JMenuItem(title);
    // Unlike the ActionListener overload, menu must be non-null here.
    menu.add(item);
    if (action != null) {
      item.setAction(action);
    }
    return item;
  }

  /** creates a menu */
  public static JMenu newMenu(String title) {
    return new JMenu(title);
  }

  /** register a document with the application */
  void addDocument(Document document) {
    m_Documents.addLast(document);
  }

  /** called from Document after document has closed */
  void removeDocument(Document document) {
    m_Documents.remove(document);
    // Closing the last document exits the application, which also saves the application variables.
    if (m_Documents.isEmpty()) {
      exitApplication();
    }
  }

  /**
   * Search the command argument for files to open, if no files were specified,
   * open the first file in the recent files list that can be opened, or if
   * none could be opened, an empty new document.
   */
  protected void openDocuments() {
    boolean open = false;
    // Every argument after "-open" is treated as a file name; the flag is never reset. For
    // example, "-open a b" opens both a and b: none of them is the default document, so opening
    // the next one does not close it.
    for (String filename : m_MainArgs) {
      if ("-open".equals(filename)) {
        open = true;
      } else {
        if (open) {
          try {
            openOldDocument(filename, false);
          } catch (Exception e) {
            // try other args, but print exception
            System.err.println(e);
          }
        }
      }
    }
    // Recent files and the new default document are only used when no argument produced a
    // document.
    if (m_Documents.isEmpty()) {
      // Iterates over a copy because openOldDocument calls addRecentFiles, which reorders and
      // trims the list.
      LinkedList<String> list = (LinkedList) getRecentFilesList().clone();
      for (String filename : list) {
        try {
          m_DefaultDocument = openOldDocument(filename, false);
        } catch (Exception e) {
          // try other args, but print exception
          System.err.println(e);
        }
        // Stops at the first recent file that opens. A file with no matching type returns null and
        // the loop moves on.
        if (m_DefaultDocument != null) {
          break;
        }
      }
      if (m_DefaultDocument == null) {
        m_DefaultDocument = openNewDocument(m_FileTypes.getDefaultType());
      }
    }
  }

  protected void setLookAndFeel() {
    try {
      // Compared with equals because the loaded value can be any object; anything but Boolean.TRUE
      // selects the cross-platform look and feel.
      String name = m_UsePlatformLAF.getValue().equals(Boolean.TRUE)
        ? UIManager.getSystemLookAndFeelClassName()
        : UIManager.getCrossPlatformLookAndFeelClassName();
      // An installed look and feel named by the application's LOOK_AND_FEEL setting wins.
      Variable chosen = (Variable) m_Variables.get("LOOK_AND_FEEL");
      for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
        if (chosen != null && info.getName().equals(chosen.getValue())) {
          name = info.getClassName();
        }
      }
      UIManager.setLookAndFeel(name);
      // Affects only frames created afterwards.
      JFrame.setDefaultLookAndFeelDecorated(true);
    } catch (Exception e) {
      reportException(e);
    }
  }

  protected Application(String args[]) {
    m_MainArgs = args;
    // Static flag, reset on every construction; any "-nofileassociations" argument clears it.
    m_FileAssociationsEnabled = true; // enabled by default
    for (String arg : m_MainArgs) {
      if ("-nofileassociations".equals(arg)) {
        m_FileAssociationsEnabled = false;
      }
    }
    // The bundle base name is the runtime class's canonical name, so each subclass reads its own
    // properties. On failure m_ResourceBundle stays null and every lookup falls back to its
    // default.
    String bundle = getClass().getCanonicalName();
    try {
      m_ResourceBundle = ResourceBundle.getBundle(bundle);
    } catch (Exception e) {
      System.err.println(e.getMessage());
      System.err.println("Could not get resoure bundle '" + bundle + "'");
    }

    m_ApplicationCopyright = getResouceString("jApp-copyright", "Copyright (c) Undefined");
    m_ApplicationID = getResouceString("jApp-application-ID", "MyApp");
    // The name and description defaults reuse the ID, so the ID must be read first.
    m_ApplicationShortName = getResouceString("jApp-application-shortname", m_ApplicationID);
    m_ApplicationFullName = getResouceString("jApp-application-fullname", m_ApplicationID);
    m_ApplicationDescription = getResouceString("jApp-application-description", m_ApplicationID);
    // Integer.parseInt throws NumberFormatException, out of the constructor, if the resource value
    // is not numeric.
    m_MaxRecentFiles = Integer.parseInt(getResouceString("jApp-max-resent-files", "10"));
    m_ApplicationVersion = getResouceString("jApp-version", "Undefined");
    m_JVMOptions = getResouceString("jApp-jvm-options", "");
    m_RecentFiles = new Variable(new LinkedList());
    m_UsePlatformLAF = new BooleanVariable(true);
    m_FirstRun = new BooleanVariable(true);
    m_CurrentDirectory = new Variable(null);
    // These keys are the names stored in the config file. Renaming one loses the saved value on
    // the next load.
    m_Variables.put("JAPP_RECENT_FILES", m_RecentFiles);
    m_Variables.put("JAPP_PLATFORM_LAF", m_UsePlatformLAF);
    m_Variables.put("JAPP_CURRENT_DIR", m_CurrentDirectory);
    m_Variables.put("JAPP_FIRST_RUN", m_FirstRun);
    if (inMacOS()) {
      initMacOS();
    }
    if (inLinux()) {
      initLinux();
    }
    if (inWindows()) {
      initWindows();
    }
    // Keys are 1-based. With doctypes=2 this reads jApp-document-1-extension through
    // jApp-document-2-description.
    int doctypeCount = Integer.parseInt(getResouceString("jApp-application-doctypes", "0"));
    for (int i = 0; i < doctypeCount; i++) {
      String basekey = "jApp-document-" + (i + 1) + "-";
      // These lookups have a null default and sit outside the try, so a missing key throws
      // IllegalArgumentException out of the constructor.
      String extension = getResouceString(basekey + "extension", null);
      String mimetype = getResouceString(basekey + "mimetype", null);
      String classname = getResouceString(basekey + "class", null);
      String description = getResouceString(basekey + "description", null);
      try {
        Class clazz = Class.forName(classname);
        getFileTypeRegistry().registerFileType(clazz, extension, mimetype, description);
      } catch (Exception e) {
        System.err.println("Failed to create class for name '" + classname + " as specified in '" + basekey + "-class' property");
      }
    }
  }

  protected void initMacOS() {
    System.setProperty("com.apple.macos.useScreenMenuBar", "true");
    System.setProperty("apple.laf.useScreenMenuBar", "true");
    System.setProperty("apple.awt.showGrowBox", "true");
    System.setProperty("com.apple.mrj.application.growbox.intrudes", "false");
  }

  protected void initLinux() {
  }

  protected void initWindows() {
  }

  /**
   * In Mac OS we must provide an ApplicationAdapter that is installed to support Apple Events Such as About, Quit, Preferences, OpeningFile and
   * such. This is called after the applicationWindow has been set into existance.
   */
  private void handleAppleEvents() {
    if (inMacOS()) {
      ApplicationAdapter adapter = new ApplicationAdapter() {
        // Handle Quit menu by delegating to tryExit
        public void handleQuit(ApplicationEvent e) {
          tryExit();
          // Not handled, so the system does not quit on its own. Quitting happens only through
          // System.exit in exitApplication, so a document that refuses to close keeps the
          // application running.
          e.setHandled(false);
        }

        // handle About menu by delegating to jAapplication specific action
        public void handleAbout(ApplicationEvent e) {
          if (m_AboutMenuAction != null) {
            m_AboutMenuAction.actionPerformed(new ActionEvent(Application.this, 0, null));
          }
          e.setHandled(true);
        }

        // handle Preferences menu by delegating to jAapplication specific action
        public void handlePreferences(ApplicationEvent e) {
          if (m_PreferencesMenuAction != null) {
            m_PreferencesMenuAction.actionPerformed(new ActionEvent(Application.this, 0, null));
          }
          e.setHandled(true);
        }

        // handle open file request by opening the document
        public void handleOpenFile(ApplicationEvent e) {
          try {
            openOldDocument(e.getFilename(), false);
          } catch (Exception ex) {
            System.err.println("Open file '" + e.getFilename() + "' failed.");
            ex.printStackTrace(System.err);
          }
          e.setHandled(true);
        }

        // handle print file request by opening, printing and closing the document
        public void handlePrintFile(ApplicationEvent e) {
          try {
            Document doc = openOldDocument(e.getFilename(), false);
            doc.tryPrint(doc.getDocumentPrinter(), false, false);
            doc.tryClose();
            e.setHandled(true);
          } catch (Exception ex) {
            System.err.println("Print file '" + e.getFilename() + "' failed.");
            ex.printStackTrace(System.err);
          }
        }
      };
      // assume this is the mac
      com.apple.eawt.Application application = com.apple.eawt.Application.getApplication();
      application.addAboutMenuItem();
      application.addPreferencesMenuItem();
      // Requires the actions to exist already; run() creates them before calling
      // handleAppleEvents.
      application.setEnabledAboutMenu(m_AboutMenuAction != null);
      application.setEnabledPreferencesMenu(m_PreferencesMenuAction != null);
      application.addApplicationListener(adapter);
    }
  }

  /**
   * tries to close the default document if it has been opened and has not been marked dirty
   */
  private void tryCloseDefaultDocument() {
    if (m_DefaultDocument != null) {
        if (!m_DefaultDocument.isDirty()) {
            m_DefaultDocument.tryClose();
        }
    }
  }

  /**
   * Show confirm dialog, overide for subclass specific text
   */
  protected boolean confirmIntegration() {
    String message = "It appears as if " + getShortName() + " has not been integrated with your Desktop. " + "\n"
    + "Without Desktop integration the application icon may not appear properly and " + "\n"
    + "and you may not be able to launch the application by just clicking the application icon" + "\n"
    + "and may not be able to open the documents created with it. " + "\n" + "\n"
    + "Do you want to integrate it now? " + "\n";
    int response = showConfirmDialog(null, message, "Confirm Desktop Integration", JOptionPane.YES_NO_OPTION);
    return (response == JOptionPane.YES_OPTION);
  }

  protected void checkDesktopIntegration() {
    if (!m_FileAssociationsEnabled) {
      return;
    }
    if (inMacOS()) {
      return; // no desktop integration on Mac OS
    }
    // Asked only once: the first-run flag is cleared whether the user accepts or declines. It is
    // stored only when the application exits.
    if (m_FirstRun.booleanValue()) {
      if (confirmIntegration()) {
        try {
          install(true);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      m_FirstRun.setValue(false);
    }
  }

  /**
   * The order inside matters. Variables are loaded before setLookAndFeel, which reads
   * m_UsePlatformLAF and LOOK_AND_FEEL, and before checkDesktopIntegration, which reads
   * m_FirstRun. The look and feel is set before the JFrame is created, so default decoration
   * applies to it. The about and preferences actions exist before handleAppleEvents enables the
   * menus from them.
   */
  public void run() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        initApplication();
        loadAppliactionVariables();
        installTemplates();
        setLookAndFeel();
        // obtain, but not setup the about and preferences menu actions
        m_AboutMenuAction = createAboutMenuAction();
        m_PreferencesMenuAction = createPreferencesMenuAction();
        m_ApplicationWindow = new JFrame();
        openDocuments();
        checkDesktopIntegration();
        initialized();
        // for mac, install the Apple event handlers for preferences and about
        handleAppleEvents();
      }
    });
  }

  /**
   * Overide to perform any action that relies on the gui to be initialized.
   */
  protected void initialized() {
  }

  /** returns main application window, if a document has an active window then that overrides the aplication's window */
  public Frame getActiveWindow() {
    // A document's active window takes precedence over the application window, which may still be
    // null before run() has executed.
    if (m_ActiveDocument != null) {
      if (m_ActiveDocument.getActiveWindow() != null) {
        return m_ActiveDocument.getActiveWindow();
      }
    }
    return m_ApplicationWindow;
  }

  /**
   * Make sure that a window with given topleft corner would be visible, ie the window is at least 16x16 on screen.
   *
   * @param location
   *          window position
   *
   * @return adjusted position
   */
  public Point ensureWindowOnScreen(Point location) {
    Point position = location;
    // Visible means a 16x16 area at the location lies wholly inside one screen.
    Rectangle windowBounds = new Rectangle(position, new Dimension(16, 16));
    Toolkit.getDefaultToolkit().getScreenSize();
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] screens = ge.getScreenDevices();
    boolean ok = false;
    Rectangle screenBounds = null;
    for (int i = 0; i < screens.length; i++) {
      GraphicsDevice screen = screens[i];
      screenBounds = screen.getDefaultConfiguration().getBounds();
      Rectangle visible = screenBounds.intersection(windowBounds);
      ok |= (visible.getWidth() >= windowBounds.getWidth() && visible.getHeight() >= windowBounds.getHeight());
    }
    if (!ok) {
      System.err.println("Window out of screens, adjusting position");
      // The fallback uses the last screen examined. For example, (-100, -100) with one screen at
      // (0, 0) becomes (32, 32).
      position = new Point(screenBounds.x + 32, screenBounds.y + 32);
    }
    return position;
  }

  public static void centerWindow(Window window) {
    Dimension screendim = window.getToolkit().getScreenSize();
    Rectangle screen = new Rectangle(0, 0, screendim.width, screendim.height);
    Dimension wnddim = window.getSize();
    // Centered horizontally and placed one third down. For a 1920x1080 screen and an 800x600
    // window, x = 560 and y = 160. A window larger than the screen gets negative coordinates.
    int x = (screen.width - wnddim.width) / 2 + screen.x;
    int y = (screen.height - wnddim.height) / 3 + screen.y;
    window.setBounds(x, y, wnddim.width, wnddim.height);
  }

  public static void maximizeWindow(Window window, Insets insets) {
    Dimension screendim = window.getToolkit().getScreenSize();
    // Null insets mean the whole screen.
    if (insets == null) {
      insets = new Insets(0, 0, 0, 0);
    }
    Rectangle screen =  new Rectangle(insets.left, insets.top, screendim.width - insets.left - insets.right,
                                       screendim.height - insets.top - insets.bottom);
    window.setBounds(screen);
  }

    public void showMessageDialog(Component component, Object message, String title, int type) {
        JOptionPane.showMessageDialog(component, message, title, type);
    }

    public int showConfirmDialog(Component component, Object message, String title, int optionType) {
        return JOptionPane.showConfirmDialog(component, message,  title, optionType);
    }

    /**
     * show message dialog
     * @param message
     * @param title
     */
    public void showInfoMessage(String message, String title) {
        showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public void showErrorMessage(String message, String title) {
        showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
    }

    public void showWarningMessage(String message, String title) {
        showMessageDialog(null, message, title, JOptionPane.WARNING_MESSAGE);
    }

  /** report an unexpected exception to the user */
  public void reportException(Exception e) {
    e.printStackTrace();
    showErrorMessage( "An unexpected exception occured.\n" + e.getClass().getName() + "\n" + e.getMessage(),
                      "Unexpected Exception...");
  }

  /**
   * Create a new document, add it to the list of documents. Loop throug the various "stages" of newdocument creation.
   */
  public Document openNewDocument(String type) {
    // Stage order: the document is registered before initialize, then initNewDocument,
    // postInitilize and openWindows. On any failure the error is reported and whatever was created
    // is returned, possibly null.
    Document document = null;
    try {
      document = m_FileTypes.createDocument(this, type);
      addDocument(document);
      document.initialize();
      document.initNewDocument();
      document.postInitilize();
      document.openWindows();
    } catch (Exception e) {
      e.printStackTrace();
      reportException(e);
    }
    return document;
  }

  /**
   * Create a new document, add it to the list of documents, read old (actually any readable file) using the document's reader's into. Loop throug the
   * various "stages" of newdocument creation.
   */
  public Document openOldDocument(String filename, boolean isTemplate) throws Exception {
    Document document = null;
    // Returns null without registering anything when no file type matches the name.
    document = m_FileTypes.createDocument(this, filename);
    if (document == null) {
      return null;
    }
    document.initialize();
    File file = new File(filename);
    document.readFromFile(file);
    // Registered only once read, so a busy or unreadable file leaves no document behind.
    addDocument(document);
    document.postInitilize();
    document.openWindows();
    // filename may be template or existing
    if (isTemplate) {
      document.detachFile();
    } else {
      addRecentFiles(file.getAbsolutePath());
    }
    // The untouched default document (e.g. the empty startup document) is closed once a real file
    // has opened; a dirty one is kept.
    tryCloseDefaultDocument();
    return document;
  }

  /**
   * Try open document, show dialog in case of error. If succesful returns the document,
   * else returns null.
   */
  public Document tryOpenOldDocument(String filename, boolean isTemplate) {
    // The specific exception types are caught before the generic one; every failure path returns
    // null.
    try {
      return openOldDocument(filename, isTemplate);
    } catch (FileBusyException fbe) {
      showInfoMessage("The selected file '" + filename + "' is in use.\n", "File Busy...");
    } catch (FileNotFoundException fnfe) {
      showInfoMessage("The selected file '" + filename + "' could not be found.", "File Not Found...");
    } catch (Exception e) {
      reportException(e);
    }
    return null;
  }

  protected Action getNewAction() {
    return new MenuAction("New...", getNewShortcut()) {

      public void actionPerformed(ActionEvent event) {
        tryOpenNewDocument();
      }
    };
  }

  protected Action getOpenAction() {
    return new MenuAction("Open...", getOpenShortcut()) {

      public void actionPerformed(ActionEvent event) {
        tryOpenOldDocument();
      }
    };
  }

  /** open a new document of the default type */
  public Document tryOpenNewDocument() {
    return openNewDocument(m_FileTypes.getDefaultType());
  }

  /**
   * Show the file choser. If file is choosen, open it. If an exception occurs when opening the file, report it and when done return to the file
   * chooser.
   */
  public Document tryOpenOldDocument() {
    Document document = null;
    JFileChooser fileChooser = getFileChooser();
    // keep track of first native filetype's filter
    FileFilter first = null;
    for (FileType ft : getFileTypeRegistry()) {
        if (ft.canRead()) {
            FileFilter filter = ft.getFileFilter();
            fileChooser.addChoosableFileFilter(filter);
            if (first == null) {
                if (ft.isNative()) {
                    first = filter;
                }
            }
        }
    }
    // select the first native document filter if there is one
    fileChooser.setFileFilter(first);
    do {
      int returnVal = fileChooser.showOpenDialog(getActiveWindow());
      if (returnVal != JFileChooser.APPROVE_OPTION) {
        return null;
      }
      File file = fileChooser.getSelectedFile();
      String name = file.getName();
      String directory = file.getParent();
      String path = makepath(directory, name);
      if (!file.exists()) {
        // retry with the default type appended
        path += m_FileTypes.getDefaultType();
      }
      document = tryOpenOldDocument(path, false);
    } while (document == null);
    return document;
  }

  private static String makepath(String directory, String name) {
    if ("".equals(directory)) {
      return name;
    }
    return directory + File.separator + name;
  }

  /**
   * Access to documents list.
   */
  public Iterable<Document> getDocuments() {
    return m_Documents;
  }

  protected void initApplication() {
  }

  /**
   * Show an open file dialog with String desciption and array of file extensions in it. Check to see if file with the selected name, as is or with
   * one of the extensions appended, exists and if so return that, else return null
   */
  public File getFileForReading(Frame window, String defaultname, String desciption, String extensions[]) {
    JFileChooser fileChooser = getFileChooser();
    fileChooser.addChoosableFileFilter(new MultiFilter(desciption, extensions));
    int ret = fileChooser.showOpenDialog(window);
    if (ret != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    String name = fileChooser.getSelectedFile().getName();
    String dir = fileChooser.getSelectedFile().getParent();
    File file = new File(dir, name);
    if (file.exists()) {
      return file;
    }
    // Tries the name as given first, then each extension in array order; the first existing file
    // wins.
    for (int i = 0; i < extensions.length; i++) {
      file = new File(dir, name + extensions[i]);
      if (file.exists()) {
        return file;
      }
    }
    return null;
  }

  /** open confirmaion dialog with cancel option added to Yes/No answers */
  public int confirmReplaceFile(Component component, File file,boolean canCancel) {
    String filename = "Untitled";
    if (file != null) {
      filename = file.getName();
    }
    return showConfirmDialog( component,  "File '" + filename + "' exists.\n\n" + "Do you want to replace it?\n\n", "Confirm Replace",
                                                                                          canCancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION);
  }

  /** convenience, false if user choosed no, true if user choosed yes, cancel is not an option in this case */
  public boolean confirmReplaceFile(Component component, File file) {
    if (confirmReplaceFile(component, file, false) == JOptionPane.YES_OPTION) {
      return true;
    }
    return false;
  }

  /**
   * Show a save file dialog with an extension filter, fixing the extension appropriately, and check to see if it exists. If it exists warn with
   * confirmation. If OK overwrite.
   */
  public File getFileForWriting(Frame window, String defaultname, final String extension) {
    JFileChooser fileChooser = getFileChooser();
    fileChooser.addChoosableFileFilter(new FileFilter() {
      public String getDescription() {
        return "*" + extension;
      }

      public boolean accept(File file) {
        if (file.isDirectory()) {
          return true;
        }
        String name = file.getName();
        return name.endsWith(extension);
      }
    });
    while (true) {
      int ret = fileChooser.showSaveDialog(window);
      if (ret != JFileChooser.APPROVE_OPTION) {
        return null;
      }
      String name = fileChooser.getSelectedFile().getName();
      String dir = fileChooser.getSelectedFile().getParent();
      // Ensures the extension, e.g. "report" with ".txt" becomes "report.txt", before the
      // existence check.
      if (!name.endsWith(extension)) {
        name += extension;
      }
      File file = new File(dir, name);
      if (!file.exists()) {
        return file;
      }
      // A dialog closed without a choice returns CLOSED_OPTION, which falls to default like NO.
      // The save dialog is then shown again.
      switch (confirmReplaceFile(window, file, true)) {
        case JOptionPane.YES_OPTION :
          return file;
        case JOptionPane.CANCEL_OPTION :
          return null;
        case JOptionPane.NO_OPTION :
                default:
      }
    }
  }

  /**
   * Add this file path as most recent entry, removing any files that are no longer present and files in the excess of the max number of files stored
   */
  void addRecentFiles(String file) {
    // Drops missing files, moves the entry to the front and trims to m_MaxRecentFiles. With max 3
    // and [b, c, d], adding c gives [c, b, d], and adding e then gives [e, c, b]. With a maximum
    // of 0 the list ends empty, including the new entry.
    LinkedList<String> files = getRecentFilesList();
    // squeeze out any non existing ones
    LinkedList<String> remove = new LinkedList<String>();
    for (String name : files) {
      if (!new File(name).exists()) {
        remove.add(name);
      }
    }
    for (String name : remove) {
      files.remove(name);
    }
    // remove any existing (now in front)
    if (files.contains(file)) {
      files.remove(file);
    }
    files.addFirst(file);
    while (files.size() > m_MaxRecentFiles) {
      files.removeLast();
    }
    // Every window of every document rebuilds its recent-files menu from the updated list.
    for (Document d : getDocuments()) {
      for (ListIterator wi = d.getWindows().listIterator(); wi.hasNext(); ) {
        DocumentWindow w = (DocumentWindow) wi.next();
        w.updateRecentFilesMenu();
      }
    }
  }

  /** directory where templates are installed */
  public String getTemplateDirName() {
    return getApplicationDirName() + File.separator + "templates";
  }

  /** location in usert directory where templates and preferneces are stored */
  public String getApplicationDirName() {
    String userhome = System.getProperty("user.home");
    // For ID "MyApp" this is user.home/.MyApp, and the config file is
    // user.home/.MyApp/MyApp.config. The directory is created on every call if missing.
    String apphome = userhome + File.separator + "." + getApplicationID();
    new File(apphome).mkdirs();
    return apphome;
  }

  /** Applciation configuration file name */
  public String getApplicationConfigFileName() {
    return getApplicationFileNameBase() + ".config";
  }

    /**
     * base name "dir/systemid" sysytem id is used to prentent name clashes with other appliocations using files in the same directory
     */
    public String getApplicationFileNameBase() {
        return getApplicationDirName() + File.separator + getApplicationID();
    }

  /** load applcation values from the config file, keeping defaults if that fails */
  private void loadAppliactionVariables() {
    ObjectInputStream stream = null;
    String filename = getApplicationConfigFileName();
    try {
      stream = new ObjectInputStream(new FileInputStream(filename));
      Variable.readVariables(stream, m_Variables);
      stream.close();
      stream = null;
    } catch (Exception e) {
      System.err.println("Failed to read  (file '" + filename + "') config info, using defaults.");
    } finally {
      // Closing in finally covers the failure path; any exception here, including on a null
      // stream, is ignored.
      try {
        stream.close();
      } catch (Exception unused) {
      }
    }
  }


  /** save applcation values to the config file */
  private void saveApplicationVariables() {
    ObjectOutputStream stream = null;
    String filename = getApplicationConfigFileName();
    try {
      stream = new ObjectOutputStream(new FileOutputStream(filename));
      Variable.writeVariables(stream, m_Variables);
      stream.close();
      stream = null;
    } catch (Exception e) {
      System.err.println("Failed to write (file '" + filename + "') config info.");
    } finally {
      try {
        stream.close();
      } catch (Exception unused) {
      }
    }
  }

  /**
   * register named variable, to be stored with the application config
   */
  public Variable addVariable(String name, Variable variable) {
    m_Variables.put(name, variable);
    return variable;
  }

  LinkedList<String> getRecentFilesList() {
    return (LinkedList) m_RecentFiles.getValue();
  }

  /**
   * Called to request the application to exit
   */
  void tryExit() {
    exitApplication();
  }

  public void installTemplate(String name, InputStream src) {
    installFile(getTemplateDirName() + File.separator + name, src);
  }

  /** copies the stream to the named file, unless the file already exists */
  public void installFile(String filename, InputStream src) {
    FileOutputStream dst = null;
    try {
      // filename must contain File.separator. Otherwise substring(0, -1) throws
      // StringIndexOutOfBoundsException, which is not caught here.
      File dir = new File(filename.substring(0, filename.lastIndexOf(File.separator)));
      if (!dir.exists()) {
        System.out.println("making dirs for path'" + dir.getAbsolutePath());
        dir.mkdirs();
      }
      File file = new File(filename);
      // Existing files are never overwritten, so templates installed on an earlier run keep any
      // changes. In that case src is left open.
      if (!file.exists()) {
        System.out.println("writing file '" + file.getAbsolutePath() + "'");
        dst = new FileOutputStream(file);
        byte[] buffer = new byte[10240];
        int total = 0;
        int count = 0;
        while ((count = src.read(buffer)) != -1) {
          dst.write(buffer, 0, count);
          total += count;
        }
        dst.close();
        src.close();
      }
    } catch (IOException e) {
      System.err.println("Installation of file \"" + filename + "\" failed.");
      e.printStackTrace();
      try {
        if (dst != null) {
          dst.close();
        }
      } catch (IOException unused) {
      }
      try {
        src.close();
      } catch (IOException unused) {
      }
    }
  }

  /**
   * Override to install default templates at application startup.
   */
  protected void installTemplates() {
  }

  public static boolean inMacOS() {
    if (m_MacOS == null) {
      String lcOSName = System.getProperty("os.name").toLowerCase();
      // Cached on the first call; os.name such as "Mac OS X" matches "mac os" after lowercasing.
      m_MacOS = (lcOSName.indexOf("mac os") >= 0);
    }
    return m_MacOS.booleanValue();
  }

  public static boolean inWindows() {
    if (m_MSWindows == null) {
      String lcOSName = System.getProperty("os.name").toLowerCase();
      m_MSWindows = (lcOSName.indexOf("windows") >= 0);
    }
    return m_MSWindows.booleanValue();
  }

  public static boolean inLinux() {
    if (m_Linux == null) {
      String lcOSName = System.getProperty("os.name").toLowerCase();
      m_Linux = (lcOSName.indexOf("linux") >= 0);
    }
    return m_Linux.booleanValue();
  }

  public static boolean isAqua() {
    if (!inMacOS()) {
      return false;
    }
    // Cached on the first call after startup on Mac, so a later look-and-feel change is not
    // reflected.
    if (m_IsAqua == null) {
      m_IsAqua = Boolean.valueOf(UIManager.getLookAndFeel().getName().equals("Mac OS X Aqua"));
    }
    return m_IsAqua.booleanValue();
  }

  /**
   * new document default shortcut
   */
  public static KeyStroke getNewShortcut() {
    return KeyStroke.getKeyStroke(KeyEvent.VK_N, m_MenuShortcutKeyMask);
  }

  /** open defaultt shortcut */
  public static KeyStroke getOpenShortcut() {
    return KeyStroke.getKeyStroke(KeyEvent.VK_O, m_MenuShortcutKeyMask);
  }

  public Action getAboutMenuAction() {
    return m_AboutMenuAction;
  }

  public Action getPreferencesMenuAction() {
    return m_PreferencesMenuAction;
  }

  /**
   * Collects the windows of all documents and asks every document to update its windows menu with them.
   */
  void updateWindowsMenu() {
    LinkedList<DocumentWindow> list = new LinkedList<DocumentWindow>();
    // Every document receives the full list of windows across all documents, not only its own.
    for ( Document document : m_Documents) {
       for (DocumentWindow window : document.getWindows() ) {
        list.add(window);
      }
    }
    for (Document document : m_Documents) {
      document.updateWindowsMenu(list);
    }
  }

  /**
   * About menu action, override to provide one; null disables the menu item
   */
  public Action createAboutMenuAction() {
    return null;
  }

  /**
   * Preferences menu action, override to provide one; null disables the menu item
   */
  public Action createPreferencesMenuAction() {
    return null;
  }

  public String getApplicationID() {
    return m_ApplicationID;
  }

  public String getShortName() {
    return m_ApplicationShortName;
  }

  public String getFullName() {
    return m_ApplicationFullName;
  }

  public String getDescription() {
    return m_ApplicationDescription;
  }

  public FileTypeRegistry getFileTypeRegistry() {
    return m_FileTypes;
  }

  /**
   * File types handled by the given document.
   */
  public Iterable<FileType> getFileTypes(Document document) {
    return FileTypeRegistry.getFileTypes(document);
  }

  /**
   * Used to install or un-install the desktop file type associations for the native file types.
   */
  public void install(boolean install) {
    AssociationService assocService = new AssociationService();
    try {
      LinkedList<Association> associations = new LinkedList<Association>();
      for ( FileType type : getFileTypeRegistry()) {
        // Only native file types are associated with the desktop.
        if (type.isNative()) {
          associations.add(new Association(type.getExtension(), type.getMimeType(), null, "ICON", type.getDescription()));
        }
      }
      assocService.register(install, false, null, getClass(), m_JVMOptions, getClass(), getApplicationID(), getShortName(), getDescription(), getApplicationDirName(), associations);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * blank icon for menu items, null on Mac OS
   */
  static public ImageIcon getNullIcon() {
    if (inMacOS()) {
      return null;
    }
    // Loaded from nullIcon.gif beside the Application class. On Mac OS items get no icon at all.
    return new ImageIcon(Application.class.getResource("nullIcon.gif"));
  }

  public static FileOutputStream getLockedOutputStream(File file, boolean append) throws IOException {
    synchronized (m_LockedFiles) {
      // Files already locked through this class are turned away here, before tryLock. A second
      // lock on the same file from this JVM would throw OverlappingFileLockException rather than
      // return null. File.equals compares abstract paths, so two different paths to one file are
      // not matched here.
      if (m_LockedFiles.containsValue(file)) {
        return null;
      }
      // Opened for appending, so the contents stay untouched until the lock is held; a
      // non-append stream is emptied only then.
      FileOutputStream stream = new FileOutputStream(file, true);
      // Exclusive lock over the whole file (0 to Long.MAX_VALUE); FileChannel only allows an
      // exclusive lock on a writable channel, which a FileOutputStream provides. A null result
      // means another process holds an overlapping lock, and the caller then gets null.
      if (stream.getChannel().tryLock(0, Long.MAX_VALUE, false) == null) {
        stream.close();
        return null;
      }
      if (!append) {
        stream.getChannel().truncate(0);
      }
      m_LockedFiles.put(stream, file);
      return stream;
    }
  }

  public static FileInputStream getlockedInputStream(File file) throws IOException {
    synchronized (m_LockedFiles) {
      if (m_LockedFiles.containsValue(file)) {
        return null;
      }
      FileInputStream stream = new FileInputStream(file);
      // Shared lock for reading; FileChannel only allows a shared lock on a readable channel,
      // which a FileInputStream provides. Several readers in other processes may hold it at once,
      // but a writer's exclusive lock makes this return null.
      if (stream.getChannel().tryLock(0, Long.MAX_VALUE, true) == null) {
        return null;
      }
      m_LockedFiles.put(stream, file);
      return stream;
    }
  }

  public static void releaseInputStream(FileInputStream stream) throws IOException {
    synchronized (m_LockedFiles) {
      // The stream is closed, which releases its lock, before the map is checked. A stream that
      // was never registered is therefore closed anyway, and then IllegalArgumentException is
      // thrown.
      stream.close();
      if (!m_LockedFiles.containsKey(stream)) {
        throw new IllegalArgumentException("Attempt to release un-locked stream ");
      }
      m_LockedFiles.remove(stream);
    }
  }

  public static void releaseOutputStream(FileOutputStream stream) throws IOException {
    synchronized (m_LockedFiles) {
      stream.close();
      if (!m_LockedFiles.containsKey(stream)) {
        throw new IllegalArgumentException("Attempt to release un-locked stream ");
      }
      m_LockedFiles.remove(stream);
    }
  }

    /**
     * Hook to add more items to the right-click menu of a document window.
     * The default implementation adds none.
     */
    public void addItemsToRightClick(JPopupMenu popupMenu) {
    }

    public static boolean isFileAssociationsEnabled() {
        return m_FileAssociationsEnabled;
    }

}
