package jApp;

import javax.swing.event.ChangeListener;

/**
 * A value that Swing controls can show and edit; listeners hear of every change.
 */
public interface ValueInterface {

	Object getValue();

	/**
	 * Implementations tell their change listeners after storing the value.
	 */
	void setValue(Object value);

	/** Whether controls bound to the value accept input. */
	boolean isEnabled();

	void addChangeListener(ChangeListener listener);

	void removeChangeListener(ChangeListener listener);
}
