package tallaVan;

import jApp.Point2d;

import java.awt.Component;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.concurrent.locks.LockSupport;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

import tallaVan.elements.ArcShape;
import tallaVan.elements.CircleShape;
import tallaVan.elements.DraftShape;
import tallaVan.elements.LineShape;

/**
 * Test support: a DraftDocument made as the application makes it, and arguments fed to its
 * solver as the snap commands, the pick command and the numeric entry panel feed them.
 */
public class Drafting
{
	static TallaVanApplication s_Application;

	/** Runs each test on the event thread, where the program runs what a user does: a dialog it
	 * shows then waits in a nested event loop, where the helpers answer it. */
	public static TestRule onEventThread()
	{
		return (base, description) -> new Statement()
		{
			public void evaluate() throws Throwable
			{
				final Throwable[] thrown = new Throwable[1];
				// The test body runs on the event thread. Its Throwable is captured and rethrown
				// here rather than left to invokeAndWait.
				SwingUtilities.invokeAndWait(() -> {
					try
					{
						base.evaluate();
					}
					catch (Throwable t)
					{
						thrown[0] = t;
					}
				});
				// Rethrows the test's own failure, so JUnit reports the original assertion.
				if (thrown[0] != null) throw thrown[0];
			}
		};
	}

	/** Lets the event thread handle the events queued so far, as it does between a user's actions. */
	public static void settle()
	{
		SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
		// The exit is queued behind every event already waiting, so all of them are handled before
		// enter returns.
		SwingUtilities.invokeLater(loop::exit);
		loop.enter();
	}

	/** A new drawing of the application's default type, with its window. */
	public static DraftDocument newDocument() throws Exception
	{
		if (s_Application == null)
		{
			// The home is redirected once per JVM, before the first application reads its
			// settings.
			System.setProperty("user.home", Files.createTempDirectory("home").toString());
			s_Application = new TallaVanApplication(new String[] {"-nofileassociations"});
			// Every 50 ms (50,000,000 ns) the thread queues closeMessages on the event thread. As
			// a daemon it does not keep the JVM alive.
			Thread closer = new Thread(() -> {
				while (true)
				{
					LockSupport.parkNanos(50000000);
					SwingUtilities.invokeLater(Drafting::closeMessages);
				}
			});
			closer.setDaemon(true);
			closer.start();
		}
		DraftDocument d = (DraftDocument) s_Application.openNewDocument(s_Application.getFileTypeRegistry().getDefaultType());
		// The earlier tests' drawings are closed unsaved, so each test's edits update one window.
		LinkedList<jApp.Document> others = new LinkedList<jApp.Document>();
		for (jApp.Document other : s_Application.getDocuments())
			if (other != d) others.add(other);
		for (jApp.Document other : others)
		{
			// Marking the document clean first means closing it asks no save question.
			other.markNotDirty();
			other.tryCloseDocument();
		}
		return d;
	}

	/** Chooses a tool as its toolbar button does. */
	public static void use(DraftDocument d, Action tool)
	{
		tool.actionPerformed(new ActionEvent(d, 0, ""));
	}

	/** A clicked point, as the end-point snap sends it. */
	public static void click(DraftDocument d, double x, double y)
	{
		// The final flag false marks a released button; hover passes true.
		d.m_RuleSolver.addArg(new DraftArgument("", (DraftCommand) d.m_RuleSolver.m_SnapEndCommand, 1, new Point2d(x, y), 0, false));
	}

	/** The mouse moved over a point, as the snap commands send it while no button is released. */
	public static void hover(DraftDocument d, double x, double y)
	{
		d.m_RuleSolver.addArg(new DraftArgument("", (DraftCommand) d.m_RuleSolver.m_SnapEndCommand, 1, new Point2d(x, y), 0, true));
	}

	/** A value typed into the numeric entry field of kind, in the UCS, in internal units or radians. */
	public static void type(DraftDocument d, int kind, double value)
	{
		d.m_RuleSolver.addArg(new DraftArgument("", null, kind, new Double(value), false));
	}

	/** A shape picked at (x, y) by the command of type (pick shape 13, tangent-to 12...), with the
	 * selector bit of its class as PickOneShapeCommand adds it. */
	public static void pick(DraftDocument d, int type, DraftShape shape, double x, double y)
	{
		Point2d p = new Point2d(x, y);
		// Shapes of other classes get selector 0x100 and segment 0. Lines also record the segment
		// under the pick.
		int segment = 0, selector = 0x100;
		if (shape instanceof LineShape)
		{
			segment = ((LineShape) shape).pickSegment(p);
			selector = 0x200;
		}
		else if (shape instanceof ArcShape) selector = 0x400;
		else if (shape instanceof CircleShape) selector = 0x800;
		d.m_RuleSolver.addArg(new DraftArgument("", null, type + selector, new PickRecord(null, shape, segment, p), false));
	}

	/** The shapes of the drawing, in order. */
	public static LinkedList<DraftShape> shapes(DraftDocument d)
	{
		LinkedList<DraftShape> list = new LinkedList<DraftShape>();
		for (java.util.Iterator i = d.getShapeSpace().listIterator(); i.hasNext();)
			list.add((DraftShape) i.next());
		return list;
	}

	/** Answers the next file dialog with file, as a user picks it and approves. */
	public static void chooseFile(final File file)
	{
		final JFileChooser chooser = s_Application.getFileChooser();
		new Thread(() -> {
			while (!chooser.isShowing()) LockSupport.parkNanos(20000000);
			SwingUtilities.invokeLater(() -> {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			});
		}).start();
	}

	/** Closes the message dialogs that show (not those asking a question) with OK. */
	private static void closeMessages()
	{
		for (Window w : Window.getWindows())
		{
			if (!w.isShowing() || !(w instanceof JDialog)) continue;
			for (Component c : ((JDialog) w).getContentPane().getComponents())
			{
				// Only DEFAULT_OPTION panes are answered, so dialogs that ask a question stay open
				// for the test.
				if (c instanceof JOptionPane && ((JOptionPane) c).getOptionType() == JOptionPane.DEFAULT_OPTION)
					((JOptionPane) c).setValue(JOptionPane.OK_OPTION);
			}
		}
	}

	/** A file name in a fresh temporary folder. */
	public static File tempFile(String name) throws Exception
	{
		// A fresh folder on each call means the name never collides with an earlier test's file.
		return new File(Files.createTempDirectory("drawings").toFile(), name);
	}
}
