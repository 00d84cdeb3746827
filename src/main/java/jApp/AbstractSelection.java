/*
 * Keeps a selection's change listeners and sends each a ChangeEvent from this selection when
 * fireSelectionChangedEvent is called.
 */
package jApp;

import java.util.LinkedList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractSelection<T> implements Selection<T> {

	private LinkedList<ChangeListener> m_Listeners = new LinkedList<ChangeListener>();

	public void fireSelectionChangedEvent() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : m_Listeners) {
			listener.stateChanged(event);
		}
	}

	public void addChangeListener(ChangeListener x) {
		m_Listeners.add(x);
		// A new listener is notified at once so it can match the current state.
		x.stateChanged(new ChangeEvent(this));
	}

	public void removeChangeListener(ChangeListener x) {
		m_Listeners.remove(x);
	}
}
