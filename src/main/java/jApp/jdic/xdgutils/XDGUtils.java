package jApp.jdic.xdgutils;

import jApp.jdic.Shell;

/**
 * Runs the freedesktop.org xdg-utils commands (xdg-mime, xdg-desktop-menu, xdg-icon-resource...)
 * that integrate the application with a Linux desktop.
 */
public class XDGUtils {

	/**
	 * Runs one xdg-utils command line, through sudo when a prefix is given; the root password is
	 * then fed to sudo's standard input. A failure, such as xdg-utils not being installed, is
	 * reported on the error stream and does not stop the installation.
	 * @param sudoPrefix "sudo -S " or ""
	 */
	public static void execute(Shell shell, String sudoPrefix, String cmdline, String rootPassword) {
		// A null or an empty prefix both mean no sudo, and the password is then not passed to the
		// command.
		boolean sudo = sudoPrefix != null && sudoPrefix.length() > 0;
		shell.execute(sudo ? sudoPrefix + cmdline : cmdline, sudo ? rootPassword : null);
		// An exception or a nonzero exit is only logged, so later installation steps still run.
		if (shell.getException() != null || shell.getExitCode() != 0) {
			System.err.println("xdg-utils command failed (exit code " + shell.getExitCode() + "): " + cmdline);
		}
	}
}
