/*
 * Exercises a Document subclass through a test Application. The tests cover saving and reopening,
 * refusing a file another document holds, undo and redo of executed tasks and of changes recorded
 * in place, Save As releasing the old file, and printing ending on either job outcome.
 * TestApplication records dialog titles instead of showing them and answers every question with
 * No, so the tests run without a user and can assert which dialogs appeared.
 */
package jApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.LinkedList;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;
import javax.swing.Action;
import javax.swing.JOptionPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Saving and opening documents, and undo and redo of their edits.
 */
public class DocumentTest {
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	/** A document type with one saved variable; it saves to m_SaveTo instead of asking. */
	public static class TestDocument extends Document {
		/**
		 * addVariable registers TITLE with the document and returns it. The reopen test checks
		 * that its value survives a save and an open.
		 */
		final StringVariable m_Title = addVariable("TITLE", new StringVariable("untitled"));
		File m_SaveTo;

		/**
		 * Supplies the target of every save in place of a file prompt. Each test sets m_SaveTo
		 * before it calls save.
		 */
		protected File getSaveToFile() {
			return m_SaveTo;
		}

		/**
		 * Each document gets exactly one window, which the reopen test counts.
		 */
		protected void createWindows() {
			addWindow(new DocumentWindow(this));
		}
	}

	/** An application of TestDocuments that records its dialogs instead of showing them and answers No. */
	public static class TestApplication extends Application {
		final LinkedList<String> m_Dialogs = new LinkedList<String>();
		final Variable m_Setting = addVariable("TEST_SETTING", new StringVariable("default"));

		public TestApplication() {
			// The empty argument list gives no -open paths. The ".tst" type registered next is
			// what openNewDocument(".tst") resolves to.
			super(new String[0]);
			getFileTypeRegistry().registerFileType(TestDocument.class, ".tst", "application/x-test", "Test document");
		}

		public void showMessageDialog(Component component, Object message, String title, int type) {
			m_Dialogs.add(title);
		}

		/**
		 * The title is recorded first, so a test can assert the question was asked. NO_OPTION is
		 * then returned for every confirmation.
		 */
		public int showConfirmDialog(Component component, Object message, String title, int optionType) {
			m_Dialogs.add(title);
			return JOptionPane.NO_OPTION;
		}
	}

	private TestApplication m_App = new TestApplication();

	/**
	 * markDirty gives the save something to write. The document is left holding plan.tst in the
	 * test folder, which the busy and Save As tests rely on.
	 */
	private TestDocument savedDocument(String title) throws Exception {
		TestDocument document = (TestDocument) m_App.openNewDocument(".tst");
		document.m_Title.setValue(title);
		document.markDirty("Title");
		document.m_SaveTo = new File(m_Folder.getRoot(), "plan.tst");
		assertTrue(document.save(Document.SaveOptions.SAVE));
		return document;
	}

	@Test
	public void savedDocumentOpensWithItsVariablesAndWindow() throws Exception {
		TestDocument document = savedDocument("plan A");
		assertFalse(document.isDirty());
		document.detachFile();
		// detachFile runs first because a file still held by a document is refused as busy, as the
		// next test shows.
		TestDocument opened = (TestDocument) m_App.openOldDocument(document.m_SaveTo.getPath(), false);
		assertEquals("plan A", opened.m_Title.getValue());
		assertEquals(1, opened.getWindows().size());
		assertFalse(opened.isDirty());
	}

	@Test
	public void fileOpenInAnotherDocumentIsBusy() throws Exception {
		TestDocument document = savedDocument("plan B");
		LinkedList<Document> before = new LinkedList<Document>();
		m_App.getDocuments().forEach(before::add);
		// The document from savedDocument still holds plan.tst, so the second open returns null
		// and shows "File Busy...". Comparing the document lists from before and after checks that
		// nothing was added or closed.
		assertNull(m_App.tryOpenOldDocument(document.m_SaveTo.getPath(), false));
		assertEquals("File Busy...", m_App.m_Dialogs.getLast());
		LinkedList<Document> after = new LinkedList<Document>();
		m_App.getDocuments().forEach(after::add);
		assertEquals(before, after);
	}

	@Test
	public void executedEditIsUndoneAndRedone() {
		Document document = m_App.openNewDocument(".tst");
		final StringBuilder text = new StringBuilder("a");
		document.execute(new UndoableTask() {
			public String getName() {
				return "Append";
			}

			public void execute() {
				text.append("b");
			}

			public void undo() {
				text.setLength(1);
			}
		});
		assertEquals("ab", text.toString());
		assertTrue(document.isDirty());
		// The undo action's name is "Undo " followed by the task's getName.
		assertEquals("Undo Append", document.getUndoAction().getValue(Action.NAME));
		// undo cuts the text back to one character, giving "a". Undoing the only edit also makes
		// the document clean again, and redo makes it dirty again.
		document.getUndoAction().actionPerformed(null);
		assertEquals("a", text.toString());
		assertFalse(document.isDirty());
		document.getRedoAction().actionPerformed(null);
		assertEquals("ab", text.toString());
		assertTrue(document.isDirty());
	}

	/** Neither Cloneable nor with a public clone, like the program's view positions. */
	static class Position implements UndoableInterface {
		double m_X;
		/**
		 * A one-slot array counts stateRestored calls while the field itself stays final.
		 */
		final int[] m_Restored = new int[1];

		/**
		 * clone throws here, so a passing test means the undoer wrote m_X back into this same
		 * object without copying it.
		 */
		protected Object clone() {
			throw new UnsupportedOperationException();
		}

		public void stateRestored() {
			m_Restored[0]++;
		}
	}

	@Test
	public void recordedChangeIsRestoredInPlace() {
		Document document = m_App.openNewDocument(".tst");
		Position position = new Position();
		// aboutToChange before the edit and hasChanged after it bracket the change. markDirty then
		// turns it into the undo step named Move.
		document.getUndoer().aboutToChange(position);
		position.m_X = 5;
		document.getUndoer().hasChanged(position);
		document.markDirty("Move");
		document.getUndoAction().actionPerformed(null);
		// Undo takes m_X from 5 back to 0 and calls stateRestored exactly once. Redo then sets 5
		// again.
		assertEquals(0, position.m_X, 0);
		assertEquals(1, position.m_Restored[0]);
		document.getRedoAction().actionPerformed(null);
		assertEquals(5, position.m_X, 0);
	}

	@Test
	public void nothingToUndo() {
		Document document = m_App.openNewDocument(".tst");
		// With an empty history the action is disabled, and invoking it anyway leaves the document
		// clean.
		assertFalse(document.getUndoAction().isEnabled());
		document.getUndoAction().actionPerformed(null);
		assertFalse(document.isDirty());
	}

	@Test
	public void saveAsToANewNameLetsTheOldFileOpen() throws Exception {
		TestDocument document = savedDocument("plan C");
		File old = document.m_SaveTo;
		document.m_SaveTo = new File(m_Folder.getRoot(), "plan D.tst");
		assertTrue(document.save(Document.SaveOptions.SAVE_AS));
		// After Save As moves the document to "plan D.tst", the old plan.tst is no longer held, so
		// it opens without a busy dialog.
		assertNotNull(m_App.tryOpenOldDocument(old.getPath(), false));
		assertFalse(m_App.m_Dialogs.contains("File Busy..."));
	}

	/** A printer whose jobs end with the given event and never report their data transferred. */
	private static PrintService printer(final int ending) {
		// Holds the listener that the printing code adds to the job, so that print() can report to
		// it.
		final PrintJobListener[] listener = new PrintJobListener[1];
		final DocPrintJob job = (DocPrintJob) Proxy.newProxyInstance(DocumentTest.class.getClassLoader(),
				new Class[] {DocPrintJob.class}, (proxy, method, args) -> {
			if (method.getName().equals("addPrintJobListener")) {
				listener[0] = (PrintJobListener) args[0];
			} else if (method.getName().equals("print")) {
				PrintJobEvent event = new PrintJobEvent((DocPrintJob) proxy, ending);
				if (ending == PrintJobEvent.JOB_FAILED) {
					listener[0].printJobFailed(event);
				} else {
					listener[0].printJobNoMoreEvents(event);
				}
			}
			// Every job method returns null, which suits addPrintJobListener and print because
			// both return nothing.
			return null;
		});
		// The service's name, hashCode and equality are tied to this proxy, so the two printers
		// stay distinct. Other boolean queries answer false and the rest answer null.
		return (PrintService) Proxy.newProxyInstance(DocumentTest.class.getClassLoader(),
				new Class[] {PrintService.class}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "getName": case "toString": return "Test printer " + ending;
				case "createPrintJob": return job;
				case "equals": return proxy == args[0];
				case "hashCode": return ending;
				default: return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
			}
		});
	}

	@Test
	public void printingEndsWhenTheJobFailsOrHasNoMoreEvents() throws Exception {
		final PrintService[] printers = {printer(PrintJobEvent.JOB_FAILED), printer(PrintJobEvent.NO_MORE_EVENTS)};
		// The registered lookup offers both fake printers, with the failing one as the default.
		PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
			public PrintService getDefaultPrintService() {
				return printers[0];
			}

			public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
				return printers;
			}

			public PrintService[] getPrintServices() {
				return printers;
			}

			public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
				return new MultiDocPrintService[0];
			}
		});
		final Document document = m_App.openNewDocument(".tst");
		for (PrintService printer : printers) {
			// The printer is chosen by name through the document's print service variable before
			// each job.
			document.m_SelectedPrintService.setValue(printer.getName());
			// tryPrint runs on a daemon thread that is joined for at most five seconds. A thread
			// still alive then means printing kept waiting after the job ended. The daemon flag
			// keeps such a thread from holding the JVM open.
			Thread print = new Thread(() -> document.tryPrint(document.getDocumentPrinter(), false, false));
			print.setDaemon(true);
			print.start();
			print.join(5000);
			assertFalse(printer.getName(), print.isAlive());
		}
	}
}
