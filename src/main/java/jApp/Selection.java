package jApp;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.JPopupMenu;
import javax.swing.event.ChangeListener;

/**
 * The objects selected in a document. Changes are announced to the listeners only by
 * fireSelectionChangedEvent, so several changes make one event.
 */
public interface Selection<T> extends Iterable<T> {

	/**
	 * Listeners hear of this change only when fireSelectionChangedEvent is called.
	 */
	void add(T object);

	void remove(Object object);

	boolean contains(Object object);

	void clear();

	boolean isEmpty();

	/**
	 * Call once after a batch of add, remove or clear calls to send one event for all of them.
	 */
	void fireSelectionChangedEvent();

	void addChangeListener(ChangeListener listener);

	void removeChangeListener(ChangeListener listener);

	/** Draws the selection over the design; g is in world coordinates. */
	void paint(Graphics2D g);

	/**
	 * Draws one object as a candidate; g is in device space and tf maps the world onto it.
	 * @param highlight false draws it as it will look once unselected
	 */
	void paint(Graphics2D g, AffineTransform tf, Selectable object, boolean highlight);

	/** Adds the entries that act on the whole selection to the right-click menu. */
	void addItemsToRightClick(JPopupMenu menu);
}
