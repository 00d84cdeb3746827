/*
 * Tests that settings saved by one application run are read by the next, that an unreadable config
 * file leaves the defaults in place, that every path after -open is opened, and that asking for a
 * locked output stream on a locked file leaves its bytes intact. Before each test, user.home is
 * pointed at a TemporaryFolder, which JUnit creates fresh for each test. The real value is
 * restored afterwards.
 */
package jApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import javax.swing.SwingUtilities;

import jApp.DocumentTest.TestApplication;
import jApp.DocumentTest.TestDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The application's settings, kept in its config file under the user's home.
 */
public class ApplicationTest {
	/**
	 * This is the dialog title that TestApplication records. Its presence shows whether a run
	 * asked the desktop integration question.
	 */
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
		// The empty task returns only after the events that run() queued ahead of it have been
		// handled. That way, any dialog they show is already recorded when the caller checks
		// m_Dialogs.
		SwingUtilities.invokeAndWait(() -> { });
		return application;
	}

	/** Writes the config file the way exitApplication does before it ends the process. */
	private static void saveSettings(Application application) throws Exception {
		// saveApplicationVariables is not public, so it is reached by reflection with
		// setAccessible.
		Method save = Application.class.getDeclaredMethod("saveApplicationVariables");
		save.setAccessible(true);
		save.invoke(application);
	}

	@Test
	public void settingsSurviveRestart() throws Exception {
		TestApplication first = started();
		// A run with no config file asks the question. Once settings are saved, the next run both
		// reads "changed" and no longer asks.
		assertTrue(first.m_Dialogs.contains(INTEGRATION_QUESTION));
		first.m_Setting.setValue("changed");
		saveSettings(first);

		TestApplication second = started();
		assertEquals("changed", second.m_Setting.getValue());
		assertFalse(second.m_Dialogs.contains(INTEGRATION_QUESTION));
	}

	@Test
	public void unreadableConfigKeepsDefaults() throws Exception {
		// This throwaway instance only supplies the config path. The junk written there must
		// neither stop start-up nor replace the default value.
		try (FileOutputStream out = new FileOutputStream(new TestApplication().getApplicationConfigFileName())) {
			out.write("not a config".getBytes());
		}
		TestApplication application = started();
		assertEquals("default", application.m_Setting.getValue());
		assertTrue(application.m_Dialogs.contains(INTEGRATION_QUESTION));
	}

	@Test
	public void everyFileAfterOpenStaysOpen() throws Exception {
		String[] args = {"-open", new File(m_Home.getRoot(), "a.tst").getPath(), new File(m_Home.getRoot(), "b.tst").getPath()};
		TestApplication first = new TestApplication();
		// The loop starts at 1 to skip the "-open" flag and creates both files. detachFile
		// releases each file, so the second application can open it.
		for (int i = 1; i < args.length; i++) {
			TestDocument document = (TestDocument) first.openNewDocument(".tst");
			document.m_SaveTo = new File(args[i]);
			assertTrue(document.save(Document.SaveOptions.SAVE_AS));
			document.detachFile();
		}

		TestApplication application = new TestApplication();
		Application.m_MainArgs = args;
		application.openDocuments();
		int open = 0;
		// Counting by iteration: a count of two means every path after -open was opened.
		for (Document document : application.getDocuments()) {
			open++;
		}
		assertEquals(2, open);
	}

	@Test
	public void busyFileKeepsItsContents() throws Exception {
		File file = m_Home.newFile("busy.tst");
		Files.write(file.toPath(), "kept".getBytes());
		// lock() on a channel opened for writing takes an exclusive lock, so the file is held
		// while getLockedOutputStream is asked for it.
		try (FileChannel other = FileChannel.open(file.toPath(), StandardOpenOption.WRITE);
				FileLock lock = other.lock()) {
			try {
				assertNull(Application.getLockedOutputStream(file, false));
			} catch (OverlappingFileLockException e) {
				// the lock is held in this process, which refuses the second one this way
			}
		}
		// Reading "kept" afterwards checks that the refused request did not truncate or rewrite
		// the file, however it was refused.
		assertEquals("kept", new String(Files.readAllBytes(file.toPath())));
	}
}
