package jApp;

import java.awt.event.ActionEvent;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Undo and redo by snapshots of the changed objects' fields (or array elements), written back into
 * the same objects; markDirty closes the pending changes into one named step.
 */
public class Undoer {
	private Selection m_Selection;
	/**
	 * The most steps kept; past it the oldest step is dropped.
	 */
	private int m_Levels;
	/** Done steps first, then the undone ones that can be redone; m_Position steps are done. */
	private LinkedList<Step> m_Steps = new LinkedList<Step>();
	private int m_Position;
	/** Position of the saved state; -1 once that step was dropped from the history. */
	private int m_CleanPosition;
	/** Set by a change made outside the history; only clear() resets it. */
	private boolean m_Dirty;
	private Step m_Pending = new Step();
	private LinkedList<ChangeListener> m_Listeners = new LinkedList<ChangeListener>();

	/** @param selection cleared when a step is undone or redone, as its objects may be gone; may be null */
	public Undoer(Selection selection, int levels) {
		m_Selection = selection;
		m_Levels = levels;
	}

	public void aboutToChange(Object object) {
		// Only the first call for an object in a step takes its before snapshot. Objects are
		// matched by identity, not equals.
		if (!m_Pending.m_Before.containsKey(object)) {
			m_Pending.m_Order.add(object);
			m_Pending.m_Before.put(object, snapshot(object));
		}
	}

	public void hasChanged(Object object) {
		// Ignored for an object that was not passed to aboutToChange first. A later call replaces
		// the earlier after snapshot.
		if (m_Pending.m_Before.containsKey(object)) {
			m_Pending.m_After.put(object, snapshot(object));
		}
	}

	/** Ends the pending changes as a step with this name; the document is dirty in any case. */
	public void markDirty(String name) {
		if (m_Pending.isEmpty()) {
			// A change with nothing recorded leaves the document dirty until clear().
			m_Dirty = true;
		} else {
			Step step = m_Pending;
			m_Pending = new Step();
			step.m_Name = name;
			// Objects that were never reported through hasChanged get their after snapshot now.
			for (Object object : step.m_Order) {
				if (!step.m_After.containsKey(object)) {
					step.m_After.put(object, snapshot(object));
				}
			}
			// A new step discards the steps that could have been redone.
			while (m_Steps.size() > m_Position) {
				m_Steps.removeLast();
			}
			// The saved state was among the discarded steps, so it can no longer be reached.
			if (m_CleanPosition > m_Position) {
				m_CleanPosition = -1;
			}
			m_Steps.add(step);
			m_Position++;
			// Example: with 3 levels, position 3 and clean 1, a fourth step drops the oldest,
			// which leaves position 3 and clean 0. A clean position below 0 never matches
			// m_Position again.
			if (m_Steps.size() > m_Levels) {
				m_Steps.removeFirst();
				m_Position--;
				m_CleanPosition--;
			}
		}
		fireChangeEvent();
	}

	/** Runs the task and makes it a step of its own. */
	public void execute(UndoableTask task) {
		// If execute throws, nothing is recorded. Snapshots already pending from aboutToChange
		// join this task's step.
		task.execute();
		m_Pending.m_Tasks.add(task);
		markDirty(task.getName());
	}

	public boolean isDirty() {
		return m_Dirty || m_Position != m_CleanPosition;
	}

	public boolean canUndo() {
		return m_Position > 0;
	}

	public boolean canRedo() {
		return m_Position < m_Steps.size();
	}

	public void undo() {
		if (canUndo()) {
			// The step to undo is the one just before m_Position.
			m_Steps.get(--m_Position).undo();
			stepChanged();
		}
	}

	public void redo() {
		if (canRedo()) {
			m_Steps.get(m_Position++).redo();
			stepChanged();
		}
	}

	/** Forgets the history and makes the current state the clean one. */
	public void clear() {
		m_Steps.clear();
		m_Pending = new Step();
		m_Position = 0;
		m_CleanPosition = 0;
		m_Dirty = false;
		fireChangeEvent();
	}

	public void addChangeListener(ChangeListener listener) {
		m_Listeners.add(listener);
	}

	public Action createUndoAction(String name, Icon icon, KeyStroke accelerator) {
		return new StepAction(name, icon, accelerator, true);
	}

	public Action createRedoAction(String name, Icon icon, KeyStroke accelerator) {
		return new StepAction(name, icon, accelerator, false);
	}

	private void stepChanged() {
		if (m_Selection != null) {
			m_Selection.clear();
			m_Selection.fireSelectionChangedEvent();
		}
		fireChangeEvent();
	}

	private void fireChangeEvent() {
		ChangeEvent event = new ChangeEvent(this);
		// A copy, so listeners can be added during an event.
		for (ChangeListener listener : new ArrayList<ChangeListener>(m_Listeners)) {
			listener.stateChanged(event);
		}
	}

	/** @return the field values of the object and its superclasses, or the array's elements */
	private static Object[] snapshot(Object object) {
		if (object.getClass().isArray()) {
			// References are copied, not the objects they point to.
			Object[] values = new Object[Array.getLength(object)];
			for (int i = 0; i < values.length; i++) {
				values[i] = Array.get(object, i);
			}
			return values;
		}
		List<Field> fields = fields(object.getClass());
		Object[] values = new Object[fields.size()];
		try {
			for (int i = 0; i < values.length; i++) {
				values[i] = fields.get(i).get(object);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	/** Writes a snapshot back into the object it was taken from. */
	private static void restore(Object object, Object[] values) {
		if (object.getClass().isArray()) {
			for (int i = 0; i < values.length; i++) {
				Array.set(object, i, values[i]);
			}
			return;
		}
		List<Field> fields = fields(object.getClass());
		try {
			for (int i = 0; i < values.length; i++) {
				fields.get(i).set(object, values[i]);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<Field> fields(Class c) {
		List<Field> fields = new ArrayList<Field>();
		// Walks up from the class to Object, so inherited private fields are included.
		for (; c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					// Needed to read and write private fields.
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	/** One undoable step: the snapshots of the objects it changed and the tasks it ran. */
	private static class Step {
		String m_Name;
		List<Object> m_Order = new ArrayList<Object>();
		IdentityHashMap<Object, Object[]> m_Before = new IdentityHashMap<Object, Object[]>();
		IdentityHashMap<Object, Object[]> m_After = new IdentityHashMap<Object, Object[]>();
		List<UndoableTask> m_Tasks = new ArrayList<UndoableTask>();

		boolean isEmpty() {
			return m_Order.isEmpty() && m_Tasks.isEmpty();
		}

		void undo() {
			// Undo runs in reverse: tasks last to first, then objects are restored to their before
			// state in reverse order. Redo runs the same steps forward.
			for (int i = m_Tasks.size() - 1; i >= 0; i--) {
				m_Tasks.get(i).undo();
			}
			for (int i = m_Order.size() - 1; i >= 0; i--) {
				restore(m_Order.get(i), m_Before.get(m_Order.get(i)));
			}
			restored();
		}

		void redo() {
			for (Object object : m_Order) {
				restore(object, m_After.get(object));
			}
			for (UndoableTask task : m_Tasks) {
				task.execute();
			}
			restored();
		}

		private void restored() {
			// Called only after every object of the step has been written, so each one sees the
			// others already restored.
			for (Object object : m_Order) {
				if (object instanceof UndoableInterface) {
					((UndoableInterface) object).stateRestored();
				}
			}
		}
	}

	/** The Undo or Redo action: named after the step it would undo or redo, enabled when there is one. */
	private class StepAction extends AbstractAction implements ChangeListener {
		private String m_BaseName;
		private boolean m_Undo;

		StepAction(String name, Icon icon, KeyStroke accelerator, boolean undo) {
			super(name, icon);
			m_BaseName = name;
			m_Undo = undo;
			putValue(ACCELERATOR_KEY, accelerator);
			// This is Undoer's addChangeListener, so the action follows every change of the
			// history. The call below sets its first state.
			addChangeListener(this);
			stateChanged(null);
		}

		public void actionPerformed(ActionEvent e) {
			if (m_Undo) {
				undo();
			} else {
				redo();
			}
		}

		public void stateChanged(ChangeEvent e) {
			boolean enabled = m_Undo ? canUndo() : canRedo();
			setEnabled(enabled);
			// Example: with base name "Undo" and a step named "Move", the item reads "Undo Move".
			// A step with no name shows the base name alone.
			String step = enabled ? m_Steps.get(m_Undo ? m_Position - 1 : m_Position).m_Name : "";
			putValue(NAME, step == null || step.length() == 0 ? m_BaseName : m_BaseName + " " + step);
		}
	}
}
