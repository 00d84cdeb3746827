package jApp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A named setting of the application or a document that controls can be bound to. Every
 * setValue tells the listeners, with the variable as the event source. Named variables are saved
 * and read back with writeVariables and readVariables.
 */
public class Variable implements ValueInterface, Serializable {
	static final long serialVersionUID = 1;

	private Object m_Value;
	/**
	 * Transient, so listeners are never serialized with the value. The list is made on the first
	 * add, so it is null both before any listener and after deserialization.
	 */
	private transient LinkedList<ChangeListener> m_Listeners;

	public Variable() {
	}

	public Variable(Object value) {
		m_Value = value;
	}

	public Object getValue() {
		return m_Value;
	}

	/**
	 * Listeners are told even when the new value equals the old one.
	 */
	public void setValue(Object value) {
		m_Value = value;
		fireChangeEvent();
	}

	/** No variable is ever disabled. */
	public boolean isEnabled() {
		return true;
	}

	public String stringValue() {
		// The value must be a String or null, or this throws ClassCastException.
		return (String) m_Value;
	}

	public int intValue() {
		// The value must be a Number. A null value throws NullPointerException.
		return ((Number) m_Value).intValue();
	}

	public double doubleValue() {
		return ((Number) m_Value).doubleValue();
	}

	public boolean booleanValue() {
		// The value must be a Boolean. A null value throws NullPointerException.
		return ((Boolean) m_Value).booleanValue();
	}

	public void addChangeListener(ChangeListener listener) {
		if (m_Listeners == null) {
			m_Listeners = new LinkedList<ChangeListener>();
		}
		m_Listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		if (m_Listeners != null) {
			m_Listeners.remove(listener);
		}
	}

	/** Tells the listeners that the value changed, e.g. after the held object was modified. */
	public void fireChangeEvent() {
		if (m_Listeners != null) {
			ChangeEvent event = new ChangeEvent(this);
			// A copy, since listeners may add or remove listeners while being told.
			for (ChangeListener listener : new LinkedList<ChangeListener>(m_Listeners)) {
				listener.stateChanged(event);
			}
		}
	}

	/** Whether two values are the same; numbers of different classes compare by value. */
	static boolean sameValue(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			// For example, Integer 2 and Double 2.0 are the same here, though
			// Integer.equals(Double) is false.
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		}
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Writes the values of the variables, keyed by their names.
	 * @param variables name to Variable
	 */
	public static void writeVariables(ObjectOutputStream stream, Map variables) throws IOException {
		HashMap<Object, Object> values = new HashMap<Object, Object>();
		for (Iterator i = variables.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			// Only the held values are written, so listeners never go to the stream. Every map
			// value must be a Variable.
			values.put(entry.getKey(), ((Variable) entry.getValue()).getValue());
		}
		stream.writeObject(values);
	}

	/**
	 * Reads values written by writeVariables into the variables of the same names. Variables with
	 * no stored value keep theirs, and stored names with no variable are skipped.
	 * @param variables name to Variable
	 */
	public static void readVariables(ObjectInputStream stream, Map variables) throws IOException, ClassNotFoundException {
		// The variables are iterated, not the stored map. A key stored with a null value passes
		// containsKey and is set to null.
		Map values = (Map) stream.readObject();
		for (Iterator i = variables.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			if (values.containsKey(entry.getKey())) {
				((Variable) entry.getValue()).setValue(values.get(entry.getKey()));
			}
		}
	}
}
