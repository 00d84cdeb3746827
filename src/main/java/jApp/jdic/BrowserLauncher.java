package jApp.jdic;

import jApp.Application;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens a URL in the desktop's web browser.
 */
public class BrowserLauncher {

	/**
	 * Asks the desktop to browse the URL, or else runs the platform's opener (xdg-open, open,
	 * url.dll).
	 * @throws IOException if no browser could be started
	 */
	public static void displayURL(String url) throws Exception {
		// The Desktop API is tried first. The commands below only run when browsing is
		// unsupported, such as on desktops without it.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Desktop.getDesktop().browse(new URI(url));
			return;
		}
		String[] cmd;
		if (Application.inWindows()) {
			// The URL is a separate argument with no shell between, so it needs no quoting.
			cmd = new String[] {"rundll32", "url.dll,FileProtocolHandler", url};
		} else if (Application.inMacOS()) {
			cmd = new String[] {"open", url};
		} else {
			cmd = new String[] {"xdg-open", url};
		}
		try {
			// start() does not wait, so a browser that fails after starting is not reported.
			new ProcessBuilder(cmd).inheritIO().start();
		} catch (IOException e) {
			throw new IOException("No web browser found to show " + url, e);
		}
	}
}
