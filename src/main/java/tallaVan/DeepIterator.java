/*
 * Flattens a tree of shape groups into one depth-first sequence, returning each group before its
 * children. A linked stack saves the parent iterator and flag while a group's children are walked.
 * The constructor fetches the first shape ahead, so getDepth and isActive describe the position
 * after that look-ahead.
 */
package tallaVan;

import tallaVan.elements.DraftShape;
import tallaVan.elements.ShapeGroup;

import java.util.Iterator;

public class DeepIterator {
	private ShapeGroup rootGroup, activeGroup, currentGroup;
	private DraftShape nextShape;

	private Iterator iterator;
	private boolean active;
	private Stacked stack;
	private int depth;

	public DeepIterator(ShapeGroup _rootGroup, ShapeGroup _activeGroup) {
		rootGroup = _rootGroup;
		activeGroup = _activeGroup;
		currentGroup = _rootGroup;
		iterator = rootGroup.iterator();
		active = currentGroup == activeGroup;
		findNext();
	}

	public final int getDepth() {
		return depth;
	}

	public final boolean hasNext() {
		if (nextShape != null)
			return true;
		return false;
	}

	public final boolean isActive() {
		return active;
	}

	public DraftShape next() {
		DraftShape t = nextShape;
		nextShape = findNext();
		return t;
	}

	private final DraftShape findNext() {
		// Loops because a parent left by pop may also be exhausted; a null iterator means the root
		// is exhausted.
		while (iterator != null) {
			if (iterator.hasNext()) {
				nextShape = (DraftShape)iterator.next();
				if (nextShape instanceof ShapeGroup) {
					push();
					// Set after push, so the saved copy keeps the parent's value and pop restores
					// it when the group ends.
					active = active || nextShape == activeGroup;
					iterator = ((ShapeGroup)nextShape).iterator();
				}
				return nextShape;
			}
			pop();
		}
		return null;
	}

	/**
	 * Each node holds the iterator and active flag of one enclosing level.
	 */
	private static class Stacked {
		public Stacked(Stacked _next, Iterator _iterator, boolean _active) {
			next = _next;
			iterator = _iterator;
			active = _active;
		}
		Stacked next;
		Iterator iterator;
		boolean active;
	}

	private void push() {
		stack = new Stacked(stack, iterator, active);
		depth++;
	}

	private void pop() {
		if (stack != null) {
			depth--;
			active = stack.active;
			iterator = stack.iterator;
			stack = stack.next;
		} else {
			iterator = null;
		}
	}
}
