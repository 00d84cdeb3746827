package jApp.jdic;

import jApp.jdic.xdgutils.XDGUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.ImageIcon;

/**
 * Registers this Application with the OS.
 * 
 * Under Windows, registers the ApplicationID under HKEY_CLASSES_ROOT; under
 * Linux, registers it through the xdg utilities. In both cases any supported
 * filetypes + their Icons are added.
 * 
 * Requires swing for icon loading.
 */
public class AssociationService {

	private String m_ApplicationID;
	private String m_ApplicationName;
	private String m_Description;
	private Class m_MainClass;
	private String m_JVMOptions;
	private Class m_ResourceClass;

	private String m_ApplicationDir;
	private Iterable<Association> m_Associations;
	private boolean m_Install;
	private boolean m_SystemInstall;
	private String m_RootPassword = null;
	private String m_SudoStr = null;
	private String m_XDGModeStr = null;

	private Shell m_Shell = new Shell();

	/**
	 * \" +str+ \"
	 * 
	 * @param str
	 *            - String
	 * @return String
	 **/
	private String quotedQuote(String str) {
		// Wraps the value in backslash-escaped quotes, so it stays quoted inside the already
		// double-quoted /d argument of REG ADD. For C:\a b.jar the result is \"C:\a b.jar\".
		return "\\\"" + str + "\\\"";
	}

	/**
	 * " +str+ "
	 * 
	 * @param str
	 * @return
	 */
	private String quote(String str) {
		return "\"" + str + "\"";
	}

	/**
	 * Absolute path of the first class path entry of this java process.
	 * 
	 * @return String.
	 */
	private String getCodeBase() {
		// java.class.path
		String cp = System.getProperty("java.class.path");
		// With no path separator (one class path entry) the whole property is used; otherwise only
		// the text before the first separator. For "app.jar:lib/x.jar" this gives the absolute
		// path of app.jar.
		int i = cp.indexOf(File.pathSeparator);
		return new File(cp.substring(0, i < 0 ? cp.length() : i)).getAbsolutePath();
	}

	/**
	 * 
	 * @param codeBase
	 *            - The codebase for this application (un-quoted).
	 * @return String.
	 **/
	private String getAppDir(String codeBase) {
		// Drops the last path element; if there is no separator the code base is returned
		// unchanged.
		int i = codeBase.lastIndexOf(File.separator);
		return codeBase.substring(0, i < 0 ? codeBase.length() : i);
	}

	/** returns base directory for gnome. **/
	private String getGnomeDir() {
		String gnomeDir = System.getenv("GNOMEDIR");
		// A system install uses $GNOMEDIR/share, or /usr/share/gnome when GNOMEDIR is unset; a
		// user install always uses ~/.gnome and ignores GNOMEDIR.
		if (m_SystemInstall) {
			if (gnomeDir != null)
				gnomeDir += "/share";
			else
				gnomeDir = "/usr/share/gnome";
		} else {
			gnomeDir = System.getProperty("user.home") + "/.gnome";
		}
		return gnomeDir;
	}

	/**
	 * 
	 * @param cmd
	 * @param fail
	 * @return
	 * @throws Exception
	 */
	private boolean sudo(String cmd, boolean fail) throws Exception {
		// The command runs through sudo even when no root password was given. With fail set, a
		// non-zero exit code throws; otherwise it is reported as false.
		m_Shell.sudoExecute(cmd, null, m_RootPassword);
		if (fail && m_Shell.getExitCode() != 0)
			throw new Exception("sudo failure, exit code " + m_Shell.getExitCode() + ", command line: " + m_Shell.getCommand());
		else if (m_Shell.getExitCode() == 0)
			return true;
		else
			return false;
	}

	/**
	 * Retrieve a resource and copy it to a local file.
	 * 
	 * @param clss
	 *            -- Resource is relative to this resource.
	 * @param resource
	 *            -- Resource to retrieve.
	 * @param toFile
	 *            -- File to create.
	 * @throws IOException
	 */
	public static void copyResourceToFile(Class clss, String resource, File toFile) throws IOException {
		// A missing resource is rejected before the output file is opened, so no empty file is
		// created for it.
		InputStream in = clss.getResourceAsStream(resource);
		if (in == null)
			throw new IllegalArgumentException("Could not get resource " + resource + " from class " + clss.getName());

		OutputStream out = null;
		IOException ioe = null;
		try {
			// Open up the file
			out = new FileOutputStream(toFile);
			byte[] buffer = new byte[10240];
			for (;;) {
				// Read from the input
				int nRead = in.read(buffer);
				// A read of -1 (end of stream) or 0 ends the copy.
				if (nRead <= 0)
					break;
				// Write to the output
				out.write(buffer, 0, nRead);
			}
		} catch (IOException e) {
			ioe = e;
		} finally {
			// close in/out
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					// Later close failures replace an earlier copy failure, so only the last
					// IOException reaches the caller.
					ioe = e;
				}
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					ioe = e;
				}
			// re-throw exception
			if (ioe != null)
				throw ioe;
		}
	}

	/**
	 * Installs the .xml file so we can register mime types.
	 * 
	 * @throws Exception
	 */
	void installDotXML() throws Exception {
		System.getProperty("user.home");

		File dotXMLFile = new File(m_ApplicationDir + File.separator + m_ApplicationID + ".xml");

		// create .xml file
		PrintStream out = new PrintStream(new FileOutputStream(dotXMLFile));
		{
			out.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			out.println("<mime-info xmlns='http://www.freedesktop.org/standards/shared-mime-info'> ");
			// Associations without a MIME type are left out of the XML. The magic pattern is
			// written verbatim, so it must already be a valid XML fragment.
			for (Association type : m_Associations) {
				if (type.getMimeType() == null)
					continue;
				out.println("  <mime-type type=\"" + type.getMimeType() + "\">");
				out.println("    <comment>" + type.getDescription() + "</comment>");
				String MagicPattern = type.getMagicPattern();
				if (MagicPattern != null) {
					out.println(MagicPattern);
				}
				// The glob is built as "*" + extension, so extensions are expected to include the
				// dot: ".foo" gives "*.foo".
				out.println("    <glob pattern=\"*" + type.getExtension() + "\"/>");
				out.println("  </mime-type>");
			}
			out.println("</mime-info>");
		}
		out.close();

		// m_XDGModeStr ends in a space ("user " or "system "), which separates the mode from the
		// following argument.
		if (m_Install)
			XDGUtils.execute(m_Shell, m_SudoStr, "xdg-mime install --mode " + m_XDGModeStr + "--novendor " + dotXMLFile.getAbsolutePath(), m_RootPassword);
		else
			XDGUtils.execute(m_Shell, m_SudoStr, "xdg-mime uninstall --mode " + m_XDGModeStr + dotXMLFile.getAbsolutePath(), m_RootPassword);
	}

	/** returns a command line string that can be used to launch the application under Linux. **/
	private String getLinuxLaunchCmd() {
		String codeBase = getCodeBase();
		// build launch command.
		String cmd;
		// A .jar code base is launched with -jar; anything else is run by main class on the full
		// class path.
		if (codeBase.endsWith(".jar")) {
			cmd = "java " + m_JVMOptions + " -jar " + quote(codeBase);
		} else { // no codebase => run main.
			cmd = "java " + m_JVMOptions + " -cp " + quote(System.getProperty("java.class.path")) + " " + m_MainClass.getCanonicalName();
		}
		// open command.
		cmd += " -open";
		// %F is the desktop-entry field code for the file list; -open is passed to the application
		// before it.
		cmd += " %F"; // paramemter: filename or url.
		return cmd;
	}

	/** Returns a string of ; separated mime types. */
	private String getMimeTypesString() {
		String mimeTypes = "";
		for (Association type : m_Associations) {
			if (type.getMimeType() == null)
				continue;
			// The result is joined with ";" and has no trailing separator: "a/x;b/y". It is empty
			// when no association has a MIME type.
			if (mimeTypes.length() > 0)
				mimeTypes += ";" + type.getMimeType();
			else
				mimeTypes = type.getMimeType();
		}
		return mimeTypes;
	}

	/**
	 * Installs a gnome type .desktop file, and the associated Icon
	 * 
	 * @return the command line that can launch this application.
	 **/
	private String installDotDesktop() throws Exception {
		String cmd = getLinuxLaunchCmd();

		// Create icon file, if necessary.
		String iconName = m_ApplicationID + "-app" + ".png";
		File iconFile = new File(m_ApplicationDir + "/" + iconName);
		// The icon is read from the resource "<applicationID>-app.png" relative to
		// m_ResourceClass; a missing resource throws before the .desktop file is written.
		copyResourceToFile(m_ResourceClass, iconName, iconFile);

		File dotDesktopFile = new File(m_ApplicationDir + File.separator + m_ApplicationID + ".desktop");

		// create .desktop file
		PrintStream out = new PrintStream(new FileOutputStream(dotDesktopFile));
		{
			out.println("[Desktop Entry]");
			out.println(" Version=1.0");
			out.println(" Type=Application");
			out.println(" Name=" + m_ApplicationName);
			out.println(" Comment=" + m_Description);
			out.println(" Exec=" + cmd);
			out.println(" Icon=" + iconFile.getAbsolutePath());
			out.println(" MimeType=" + getMimeTypesString());
		}
		out.close();

		// The menu entry and the desktop icon are both installed or both removed from the same
		// .desktop file.
		if (m_Install) {
			XDGUtils.execute(m_Shell, m_SudoStr, "xdg-desktop-menu install --novendor " + dotDesktopFile.getAbsolutePath(), m_RootPassword);
			XDGUtils.execute(m_Shell, m_SudoStr, "xdg-desktop-icon install --novendor " + dotDesktopFile.getAbsolutePath(), m_RootPassword);
		} else {
			XDGUtils.execute(m_Shell, m_SudoStr, "xdg-desktop-menu uninstall " + dotDesktopFile.getAbsolutePath(), m_RootPassword);
			XDGUtils.execute(m_Shell, m_SudoStr, "xdg-desktop-icon uninstall " + dotDesktopFile.getAbsolutePath(), m_RootPassword);
		}
		return cmd;
	}

	/** Installs mime icons for each registered extension. * */
	private void installMimeIcons() throws Exception {
		for (Association type : m_Associations) {
			if (type.getMimeType() != null) {
				// Create icon file, if necessary.
				String iconSourceName = m_ApplicationID + "-doc-" + type.getExtension().substring(1) + ".png";
				File mimeIconFile = new File(m_ApplicationDir + File.separator + iconSourceName);
				copyResourceToFile(m_ResourceClass, iconSourceName, mimeIconFile);

				// create the mimeIcon cache.
				String iconName = type.getMimeType().replace("/", "-");
				ImageIcon icon1 = new ImageIcon(m_ResourceClass.getResource(iconSourceName));
				// The icon width is used as the --size value; the trailing space separates it from
				// the file path.
				String iconSize = Integer.toString(icon1.getIconWidth()) + " ";
				if (m_Install)
					XDGUtils.execute(m_Shell, m_SudoStr, "xdg-icon-resource install --novendor --context mimetypes --size " + iconSize + mimeIconFile.getAbsolutePath() + " " + iconName, m_RootPassword);
				else
					XDGUtils.execute(m_Shell, m_SudoStr, "xdg-icon-resource uninstall --context mimetypes --size " + iconSize + mimeIconFile.getAbsolutePath() + " " + iconName, m_RootPassword);
			}
		}
	}

	/**
	 * Create mime file.
	 * 
	 * @param gnomeDir
	 * @throws Exception
	 */
	private void installDotMimeFile(String gnomeDir) throws Exception {
		File temp = getTempFile();
		PrintStream out = new PrintStream(new FileOutputStream(temp));
		{
			// Associations without a MIME type are left out, as in the other writers.
			for (Association type : m_Associations) {
				if (type.getMimeType() == null)
					continue;
				out.println(type.getMimeType());
				out.print("\text:");
				if (type.getExtension() != null)
					out.print(" " + type.getExtension().substring(1));
				out.println();
			}
			out.println();
		}
		out.close();

		File file = new File(gnomeDir + "/mime-info/" + m_ApplicationID + ".mime");
		installTempFile(temp, file);
	}

	/** tempfile location, inside the application directory. * */
	private File getTempFile() {
		// Every legacy GNOME file goes through this single temp path, so each file must be
		// installed before the next one is written.
		return new File(m_ApplicationDir + "/" + "temporary-installation-file");
	}

	/**
	 * After the file has been created, this copies the file to the proper
	 * location and deletes the temporary.
	 * 
	 * @param tempFile
	 *            -- location of created file.
	 * @param installTo
	 *            -- desired final location.
	 * @throws Exception
	 */
	private void installTempFile(File tempFile, File installTo) throws Exception {
		// Both steps go through sudo and throw on a non-zero exit, so the temp file is left in
		// place if the copy fails.
		sudo("cp " + tempFile.getAbsolutePath() + " " + installTo.getAbsolutePath(), true);
		sudo("rm " + tempFile.getAbsolutePath(), true);
	}

	/**
	 * Ensures that the Gnome icon is installed.
	 * 
	 * @param gnomeDir
	 * @return the installed icon file.
	 * @throws Exception
	 */
	private File installGnomeIcon(String gnomeDir) throws Exception {
		String iconName = m_ApplicationID + "-app" + ".png";
		File temp = getTempFile();
		File iconFile = new File(gnomeDir + "/pixmaps/" + iconName);
		copyResourceToFile(m_ResourceClass, iconName, temp);
		installTempFile(temp, iconFile);
		return iconFile;
	}

	/**
	 * Creates the .keys file, placing it in gnomeDir/mime-info.
	 * (Actually, it creates the file in the application directory, then uses
	 * sudo to copy it where it belongs.)
	 * 
	 * @param gnomeDir
	 *            -- Location of gnome installation, ie /usr/share/gnome
	 * @throws Exception
	 */
	private void installDotKeysFile(String gnomeDir) throws Exception {
		// The icon is installed first because its absolute path is written into every .keys entry.
		File iconFile = installGnomeIcon(gnomeDir);

		// create .keys file
		File temp = getTempFile();
		PrintStream out = new PrintStream(new FileOutputStream(temp));
		{
			for (Association type : m_Associations) {
				if (type.getMimeType() != null) {
					out.println(type.getMimeType());
					out.println("\tdescription=" + m_Description);
					out.println("\ticon_filename=" + iconFile.getAbsolutePath());
					out.println("\tdefault_action_type=application");
					out.println("\tdefault_application_id=" + m_ApplicationID);
					out.println("\tshort_list_application_user_additions=" + m_ApplicationID);
					out.println();
				}
			}
		}
		out.close();

		// install the .keys file via sudo
		File file = new File(gnomeDir + "/mime-info/" + m_ApplicationID + ".keys");
		installTempFile(temp, file);
	}

	/**
	 * Creates the .applications file, placing it in
	 * gnomeDir/application-info
	 * 
	 * @param gnomeDir
	 * @throws Exception
	 */
	private void installDotApplicationsFile(String gnomeDir) throws Exception {
		String cmd = getLinuxLaunchCmd();

		// create .applications file
		File tempFile = getTempFile();
		PrintStream out = new PrintStream(new FileOutputStream(tempFile));
		{
			out.println(m_ApplicationID);
			out.println("\tcommand=" + cmd);
			out.println("\tname=" + m_ApplicationName);
			out.println("\tcan_open_multiple_files=false");
			out.println("\tmime_types=" + getMimeTypesString());
			out.println();
		}
		out.close();

		File file = new File(gnomeDir + "/application-info/" + m_ApplicationID + ".applications");
		installTempFile(tempFile, file);
	}

	/**
	 * All four legacy GNOME directories must exist; otherwise the first missing one is printed and
	 * false is returned.
	 */
	private boolean checkGnome(String gnomeDir) {
		// check for gnome.
		File f = new File(gnomeDir + "/application-registry");
		if (!f.exists()) {
			System.out.println("missing: " + f.getAbsolutePath());
			return false;
		}
		f = new File(gnomeDir + "/application-info");
		if (!f.exists()) {
			System.out.println("missing: " + f.getAbsolutePath());
			return false;
		}

		f = new File(gnomeDir + "/mime-info");
		if (!f.exists()) {
			System.out.println("missing: " + f.getAbsolutePath());
			return false;
		}

		f = new File(gnomeDir + "/pixmaps");
		if (!f.exists()) {
			System.out.println("missing: " + f.getAbsolutePath());
			return false;
		}
		return true;
	}

	void linuxInstall() throws Exception {
		try {
			System.out.println("linux install...");

			// choose install or uninstall flags for xdg utilities
			m_XDGModeStr = (m_SystemInstall ? "system " : "user ");
			// The "sudo -S " prefix is used only when a root password was supplied; without one
			// the xdg tools run as the current user.
			m_SudoStr = (m_RootPassword != null ? "sudo -S " : "");
			// The .desktop file is installed before the MIME XML and the icons; all three use the
			// mode and sudo settings chosen above.
			installDotDesktop();
			installDotXML();
			installMimeIcons();
			// old style gnome files, only if the gnome directories exist
			String gnomeDir = getGnomeDir();
			// The legacy GNOME files are written only on install.
			if (m_Install && checkGnome(gnomeDir)) {
				installDotMimeFile(gnomeDir);
				installDotKeysFile(gnomeDir);
				installDotApplicationsFile(gnomeDir);
			} else {
				System.out.println("gnome (old style) installation not performed");
			}
		} finally {
			// always insure sudo binary is cleared out after installation.
			if (m_RootPassword != null)
				sudo("-K", true);
		}
	}

	/**
	 * Registers this java application with the Windows OS with explorer.
	 */
	private void windowsInstall() throws Exception {
		String codeBase = getCodeBase();
		String appDir = m_ApplicationDir;
		String appRegKey = m_ApplicationID;

		for (Association type : m_Associations) {
			// Expects the extension to start with a dot, as with ".foo", which gives the key
			// "<id>-doc-foo" and the icon "<id>-doc-foo.ico".
			String fileRegKey = appRegKey + "-doc-" + type.getExtension().substring(1); // {applicgation-name}-doc-{doctype}
			String iconName = fileRegKey + ".ico";
			String iconPath = appDir + File.separator + iconName;

			if (m_Install) {
				// Create the .ico file
				copyResourceToFile(m_ResourceClass, iconName, new File(iconPath));

				// extension -> file type key
				m_Shell.execute("REG ADD HKCR\\" + type.getExtension() + " /f /v \"\" /t REG_SZ /d " + fileRegKey, null);
				// file type description
				m_Shell.execute("REG ADD HKCR\\" + fileRegKey + " /f /v \"\" /t REG_SZ /d " + quote(type.getDescription()), null);

				// Default Icon - how to render the file
				m_Shell.execute("REG ADD HKCR\\" + fileRegKey + "\\DefaultIcon" + " /f /v \"\" /t REG_SZ /d " + quote(iconPath), null);

				//
				// Now we do the launch command.
				String cmd = "";

				// Windows Quoted .exe launch.
				if (codeBase.endsWith(".exe")) {
					// A native .exe code base is launched directly, without java.
					cmd = quotedQuote(codeBase);

				}
				// Windows .jar launch
				else if (codeBase.endsWith(".jar")) {
					cmd = "java " + m_JVMOptions + " -jar " + quotedQuote(codeBase);

				} // no codebase = run directly from directory.
				else {
					cmd = "java " + m_JVMOptions + " -cp " + quotedQuote(System.getProperty("java.class.path")) + " " + m_MainClass.getCanonicalName();
				}
				// open command.
				cmd += " -open";

				//
				// Next, given we have a supportable command line, we install.
				m_Shell.execute("REG ADD HKCR\\" + fileRegKey + "\\shell\\open\\command" + " /f /v \"\" /t REG_SZ /d \"" + cmd + " " + quotedQuote("%1"), null);
			} else {
				// Uninstall removes the type key before the extension key. REG results are not
				// checked.
				m_Shell.execute("REG DELETE HKCR\\" + fileRegKey + " /f", null);
				m_Shell.execute("REG DELETE HKCR\\" + type.getExtension() + " /f", null);
			}
		}
	}

	/**
	 * Ensures that the associated argument is Non-NULL.
	 * 
	 * @param argName
	 *            - Name of argument for error message.
	 * @param arg
	 *            - Associated argument we're checking.
	 */
	private void assertNotNull(String argName, Object arg) {
		if (arg == null)
			throw new IllegalArgumentException("Argument '" + argName + "' must not be null.");
	}

	/**
	 * registers this application with the operating system.
	 * 
	 * @param install
	 *            - if true, installs, otherwise uninstalls.
	 * @param systemInstall
	 *            - if true, installs into a system-accessible location.
	 * @param password
	 *            - if present, uses sudo to install into system-accessible locations.
	 * @param mainClass
	 *            - Class with the main(...) method.
	 * @param jvmoptions
	 *            - options passed to the JVM in the launch command.
	 * @param resourceClass
	 *            - Class used to load associated resources (Icons). typically this class.
	 * @param applicationID
	 *            - used to generate & refer to registration keys.
	 * @param applicationName
	 *            - name of application as displayed to user.
	 * @param description
	 *            - text description of application.
	 * @param applicationDir
	 *            - local directory into which to place application elements associated with installation ( .desktop file, application icons )
	 * @param associations
	 *            - file associations (description, extension, mimetype, icon);
	 * @throws Exception
	 */
	public void register(boolean install, boolean systemInstall, String password, Class mainClass, String jvmoptions, Class resourceClass, String applicationID, String applicationName, String description, String applicationDir,
			Iterable<Association> associations) throws Exception {
		// Ensure various properties are not null.
		assertNotNull("mainClass", mainClass);
		assertNotNull("jvmoptions", jvmoptions);
		assertNotNull("resourceClass", resourceClass);
		assertNotNull("applicationID", applicationID);
		assertNotNull("applicationName", applicationName);
		assertNotNull("description", description);
		assertNotNull("associations", associations);
		assertNotNull("applicationDir", applicationDir);

		// Fail if application directory does not exist.
		if (!new File(applicationDir).exists())
			throw new IllegalArgumentException("Argument applicationDir='" + applicationDir + "' which doens not exist.");

		// Ensure associations are non-empty.
		if (!associations.iterator().hasNext())
			throw new IllegalArgumentException("Argument 'associations' cannot be empty.");

		m_Install = install;
		m_SystemInstall = systemInstall;
		m_RootPassword = password;
		m_MainClass = mainClass;
		m_JVMOptions = jvmoptions;
		m_ResourceClass = resourceClass;
		m_ApplicationID = applicationID;
		m_ApplicationName = applicationName;
		m_Description = description;
		m_Associations = associations;
		m_ApplicationDir = applicationDir;

		// Matching by substring means an OS name containing neither "window" nor "linux" does
		// nothing.
		String osname = System.getProperty("os.name").toLowerCase();
		// windows install...
		if (osname.indexOf("window") >= 0)
			windowsInstall();
		// install for linux?
		if (osname.indexOf("linux") >= 0)
			linuxInstall();
	}
}
