package jApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;
import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

import jApp.DocumentTest.TestApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The application's settings, kept in its config file under the user's home.
 */
public class ApplicationTest {
	private static final String INTEGRATION_QUESTION = "Confirm Desktop Integration";

	@Rule
	public TemporaryFolder m_Home = new TemporaryFolder();
	private String m_RealHome;

	@Before
	public void setHome() {
		m_RealHome = System.getProperty("user.home");
		System.setProperty("user.home", m_Home.getRoot().getPath());
	}

	@After
	public void restoreHome() {
		System.setProperty("user.home", m_RealHome);
	}

	private static TestApplication started() throws Exception {
		TestApplication application = new TestApplication();
		application.run();
		SwingUtilities.invokeAndWait(() -> { });
		return application;
	}

	/** Writes the config file the way exitApplication does before it ends the process. */
	private static void saveSettings(Application application) throws Exception {
		Method save = Application.class.getDeclaredMethod("saveApplicationVariables");
		save.setAccessible(true);
		save.invoke(application);
	}

	@Test
	public void settingsSurviveRestart() throws Exception {
		TestApplication first = started();
		assertTrue(first.m_Dialogs.contains(INTEGRATION_QUESTION));
		first.m_Setting.setValue("changed");
		saveSettings(first);

		TestApplication second = started();
		assertEquals("changed", second.m_Setting.getValue());
		assertFalse(second.m_Dialogs.contains(INTEGRATION_QUESTION));
	}

	@Test
	public void unreadableConfigKeepsDefaults() throws Exception {
		try (FileOutputStream out = new FileOutputStream(new TestApplication().getApplicationConfigFileName())) {
			out.write("not a config".getBytes());
		}
		TestApplication application = started();
		assertEquals("default", application.m_Setting.getValue());
		assertTrue(application.m_Dialogs.contains(INTEGRATION_QUESTION));
	}
}
