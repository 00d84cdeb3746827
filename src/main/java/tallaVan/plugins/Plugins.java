package tallaVan.plugins;

import tallaVan.DraftDocument;
import tallaVan.DraftWindow;
import tallaVan.dialogs.ConfigParameters;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedList;
import java.util.ServiceLoader;
import java.util.regex.Matcher;

/**
 * Loads the plug-in modules of a window: every jar in the directories of the plug-in path
 * (ConfigParameters "PLUGIN_PATH", separated by the path separator, "~" meaning the home
 * directory) is searched for PlugIn services, and each one found is started on the window.
 */
public class Plugins
{
	/**
	 * A plug-in module, listed in its jar under META-INF/services/tallaVan.plugins.Plugins$PlugIn.
	 */
	public interface PlugIn
	{
		void start(DraftDocument document, DraftWindow window);
	}

	public Plugins(DraftDocument document, DraftWindow window) throws Exception
	{
		LinkedList<URL> jars = new LinkedList<URL>();
		// quoteReplacement is needed because replaceFirst treats "$" and "\" in the replacement
		// specially, and a home path can contain backslashes.
		String home = Matcher.quoteReplacement(System.getProperty("user.home"));
		for (String dir : ConfigParameters.m_PlugInDir.stringValue().split(File.pathSeparator))
		{
			File[] files = new File(dir.replaceFirst("^~", home)).listFiles();
			// listFiles gives null for a missing entry or one that is not a directory; such
			// entries are skipped.
			if (files == null)
				continue;
			for (File file : files)
				if (file.getName().endsWith(".jar"))
					jars.add(file.toURI().toURL());
		}
		// The parent is this class's loader, so plug-ins see PlugIn and the program's classes. An
		// exception from start stops the remaining plug-ins.
		ClassLoader loader = new URLClassLoader(jars.toArray(new URL[jars.size()]), Plugins.class.getClassLoader());
		for (PlugIn plugIn : ServiceLoader.load(PlugIn.class, loader))
			plugIn.start(document, window);
	}
}
