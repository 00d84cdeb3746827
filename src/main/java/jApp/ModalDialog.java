package jApp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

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
 * window is closed, or a code a subclass set with setReturnValue. Cancel leaves the values the
 * dialog edits as they were when it opened; OK keeps them.
 */
public class ModalDialog extends JDialog {
	private Document m_Document;
	private int m_ReturnValue = JOptionPane.CANCEL_OPTION;

	/** @param document the document the dialog belongs to, or null for application dialogs */
	public ModalDialog(Document document, String title) {
		// No owner frame; showDialog places the dialog relative to its parent.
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

	/**
	 * Cancel (or closing the window) puts back the values that the document's variables and the
	 * values bound to the dialog's controls had when it opened; the controls write into them as
	 * the user edits.
	 */
	public int showDialog(Component parent) {
		// Reset on every show, so an earlier OK never carries over; without a code set, the result
		// is Cancel.
		m_ReturnValue = JOptionPane.CANCEL_OPTION;
		// Snapshot taken before showing, keyed by value object; a value bound to several controls
		// is saved once.
		HashMap<ValueInterface, Object> values = new HashMap<ValueInterface, Object>();
		if (m_Document != null) {
			for (Variable variable : m_Document.getVariables().values()) {
				values.put(variable, variable.getValue());
			}
		}
		addBoundValues(getContentPane(), values);
		pack();
		setLocationRelativeTo(parent);
		// Blocks until closeDialog runs or the window is closed, because the dialog is modal.
		setVisible(true);
		// Only a CANCEL_OPTION result rolls back; OK and other codes keep the edits.
		if (m_ReturnValue == JOptionPane.CANCEL_OPTION) {
			for (Map.Entry<ValueInterface, Object> entry : values.entrySet()) {
				// Only values that differ from the snapshot are set back.
				if (!Variable.sameValue(entry.getKey().getValue(), entry.getValue())) {
					entry.getKey().setValue(entry.getValue());
				}
			}
		}
		return m_ReturnValue;
	}

	/** Adds the values that the controls in container are bound to by their connectors. */
	private static void addBoundValues(Container container, Map<ValueInterface, Object> values) {
		// Connectors are found among each component's component listeners, recursively through the
		// whole content tree.
		for (ComponentListener listener : container.getComponentListeners()) {
			ValueInterface value = listener instanceof Connector ? ((Connector) listener).m_Variable : null;
			if (value != null) {
				values.put(value, value.getValue());
			}
		}
		for (Component child : container.getComponents()) {
			if (child instanceof Container) {
				addBoundValues((Container) child, values);
			}
		}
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
		// Registered for the focused window, so Escape cancels whatever control has focus.
		dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancel);
		// The action is its own key in the action map, matching the input map entry above.
		dialog.getRootPane().getActionMap().put(cancel, cancel);
		return panel;
	}

	/** @return a row with an OK button, the dialog's default button */
	public static JPanel createOkPanel(ModalDialog dialog) {
		JPanel panel = PartFactory.createHorizontalBox();
		panel.add(Box.createHorizontalGlue());
		JButton ok = new JButton(dialog.createCloseAction("OK", JOptionPane.OK_OPTION));
		panel.add(ok);
		// As the default button, OK is triggered by Enter.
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
