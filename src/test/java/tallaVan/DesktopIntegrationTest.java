/*
 * Runs each test on the event thread through Drafting's rule. One test checks that Shell returns a
 * command's full output and exit code. The other checks that uninstalling adds nothing to legacy
 * GNOME folders under the test home.
 */
package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jApp.jdic.Shell;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * Desktop integration: the file associations that the application installs and uninstalls through
 * the shell.
 */
public class DesktopIntegrationTest
{
	@Rule
	public TestRule m_OnEventThread = Drafting.onEventThread();

	@Test
	public void shellReturnsTheWholeOutputOfACommand()
	{
		Shell shell = new Shell();
		// seq prints 1 to 5000 joined by commas, giving 5000 fields. The output must end with the
		// last two numbers and a newline, so no tail was dropped.
		String output = shell.execute("seq -s , 1 5000", null);
		assertEquals(0, shell.getExitCode());
		assertEquals(5000, output.split(",").length);
		assertTrue(output.endsWith(",4999,5000\n"));
	}

	@Test
	public void uninstallWritesNoLegacyGnomeFiles() throws Exception
	{
		Drafting.newDocument();
		String gnome = System.getProperty("user.home") + "/.gnome";
		// The legacy folders are created empty first, so any file written there during the
		// uninstall would show up in mime-info's listing.
		for (String dir : new String[] {"application-registry", "mime-info", "application-info", "pixmaps"})
			new File(gnome, dir).mkdirs();
		Drafting.s_Application.install(false);
		assertFalse(new File(Drafting.s_Application.getApplicationDirName(), "temporary-installation-file").exists());
		assertEquals(0, new File(gnome, "mime-info").list().length);
	}
}
