package jApp;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * Runs a long task on its own thread while a modal dialog shows its note and progress. The
 * constructor returns when the task is done; the dialog appears only if the task takes longer
 * than the given delay. Called on the event dispatch thread, it keeps the user interface
 * painting while it waits.
 */
public class ProgressDialog {
	/** The work to run; it reports through the ProgressDialog it is given. */
	public interface LongTask {
		void run(ProgressDialog progress);
	}

	private JDialog m_Dialog;
	private JLabel m_Note;
	private JProgressBar m_Bar;
	private volatile boolean m_Closed;
	private SecondaryLoop m_Loop;

	/**
	 * @param millisToPopup delay before the dialog is shown
	 * @param showBar whether the dialog has a progress bar
	 * @param showNote whether the dialog has a note line
	 */
	public ProgressDialog(Frame owner, int millisToPopup, boolean showBar, boolean showNote,
			String title, String note, final LongTask task) {
		// Document-modal: a dialog the task shows (the print dialog) is not blocked by it.
		m_Dialog = new JDialog(owner, title, Dialog.ModalityType.DOCUMENT_MODAL);
		// The user cannot close the dialog from its title bar; only close() disposes of it.
		m_Dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JPanel panel = new JPanel(new BorderLayout(8, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		// A blank note becomes a single space so the label keeps the height of a text line, and
		// the size set below leaves room for later notes.
		m_Note = new JLabel(note == null || note.length() == 0 ? " " : note);
		m_Bar = new JProgressBar();
		if (showNote) {
			panel.add(m_Note, BorderLayout.NORTH);
		}
		if (showBar) {
			panel.add(m_Bar, BorderLayout.CENTER);
		}
		m_Dialog.setContentPane(panel);
		// The width is fixed at 360; the height fits whichever of the note and bar were added.
		m_Dialog.setSize(360, m_Dialog.getPreferredSize().height);
		m_Dialog.setLocationRelativeTo(owner);

		Timer popup = new Timer(millisToPopup, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// m_Closed stops the dialog from appearing when the task has already finished by
				// the time the delay runs out.
				if (!m_Closed) {
					m_Dialog.setVisible(true);
				}
			}
		});
		popup.setRepeats(false);
		popup.start();
		Runnable work = new Runnable() {
			public void run() {
				try {
					task.run(ProgressDialog.this);
				} finally {
					close();
				}
			}
		};
		// On the event dispatch thread the task gets its own thread and a secondary loop keeps
		// events running. Elsewhere the task runs on the calling thread, and m_Loop stays null.
		if (EventQueue.isDispatchThread()) {
			m_Loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
			new Thread(work, title).start();
			// close() ends the loop from an event, which cannot run before enter() pumps events
			m_Loop.enter();
		} else {
			work.run();
		}
		// Keeps a timer that has not fired yet from firing after the constructor returns.
		popup.stop();
	}

	public void setNote(final String note) {
		// Can be called from the task's thread; the change is queued on the event dispatch thread,
		// so changes take effect in the order they were made.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				m_Note.setText(note);
			}
		});
	}

	public void setIndeterminate(final boolean indeterminate) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				m_Bar.setIndeterminate(indeterminate);
			}
		});
	}

	public void setMaxProgres(final int max) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				m_Bar.setMaximum(max);
			}
		});
	}

	public void setProgress(final int value) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				m_Bar.setValue(value);
			}
		});
	}

	/** Closes the dialog; the task may call it early, e.g. on an error. */
	public void close() {
		// Set before queueing, so a popup timer that fires in between finds the dialog closed.
		m_Closed = true;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				m_Dialog.dispose();
				if (m_Loop != null) {
					m_Loop.exit();
				}
			}
		});
	}

	public JDialog getDialog() {
		return m_Dialog;
	}
}
