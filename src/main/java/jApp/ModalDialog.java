package jApp;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Base of the application's modal dialogs. showDialog blocks until the dialog is closed and
 * returns its return value: OK_OPTION (0) for OK, CANCEL_OPTION (2) for Cancel or when the
 * window is closed, or a code a subclass set with setReturnValue.
 */
public class ModalDialog extends JDialog {
	private Document m_Document;
	private int m_ReturnValue = JOptionPane.CANCEL_OPTION;

	/** @param document the document the dialog belongs to, or null for application dialogs */
	public ModalDialog(Document document, String title) {
		super((Frame) null, title, true);
		m_Document = document;
	}

	public void setContent(JPanel content) {
		setContentPane(content);
		pack();
	}

	/** Shows the dialog over the document's active window. */
	public int showDialog() {
		return showDialog(m_Document != null ? m_Document.getActiveWindow() : null);
	}

	public int showDialog(Component parent) {
		m_ReturnValue = JOptionPane.CANCEL_OPTION;
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
		return m_ReturnValue;
	}

	public int getReturnValue() {
		return m_ReturnValue;
	}

	public void setReturnValue(int value) {
		m_ReturnValue = value;
	}

	public void closeDialog() {
		setVisible(false);
	}

	/** @return a row with OK and Cancel buttons; Enter means OK and Escape Cancel */
	public static JPanel createOkCancelPanel(ModalDialog dialog) {
		JPanel panel = createOkPanel(dialog);
		Action cancel = dialog.createCloseAction("Cancel", JOptionPane.CANCEL_OPTION);
		panel.add(Box.createHorizontalStrut(8));
		panel.add(new JButton(cancel));
		dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancel);
		dialog.getRootPane().getActionMap().put(cancel, cancel);
		return panel;
	}

	/** @return a row with an OK button, the dialog's default button */
	public static JPanel createOkPanel(ModalDialog dialog) {
		JPanel panel = PartFactory.createHorizontalBox();
		panel.add(Box.createHorizontalGlue());
		JButton ok = new JButton(dialog.createCloseAction("OK", JOptionPane.OK_OPTION));
		panel.add(ok);
		dialog.getRootPane().setDefaultButton(ok);
		return panel;
	}

	private Action createCloseAction(String name, final int returnValue) {
		return new AbstractAction(name) {
			public void actionPerformed(ActionEvent e) {
				setReturnValue(returnValue);
				closeDialog();
			}
		};
	}
}
