package jApp;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.swing.JPopupMenu;

/**
 * The default selection of a Document: a set of Selectables in the order they were added, shown by
 * hatching their outlines.
 */
public class SimpleSelection extends AbstractSelection<Selectable> {

	/**
	 * A second add of the same object keeps a single entry at its first position. Iteration
	 * follows the order of insertion.
	 */
	private LinkedHashSet<Selectable> m_Objects = new LinkedHashSet<Selectable>();

	public void add(Selectable object) {
		m_Objects.add(object);
	}

	public void remove(Object object) {
		m_Objects.remove(object);
	}

	public boolean contains(Object object) {
		return m_Objects.contains(object);
	}

	public void clear() {
		m_Objects.clear();
	}

	public boolean isEmpty() {
		return m_Objects.isEmpty();
	}

	public Iterator<Selectable> iterator() {
		return m_Objects.iterator();
	}

	public void paint(Graphics2D g) {
		AffineTransform tf = g.getTransform();
		// Drawn in device space, so the hatch is not scaled by the world transform; the outlines
		// are mapped with tf instead.
		g.setTransform(new AffineTransform());
		g.setPaint(GraphicUtils.BLACK_HATCH_PAINT);
		for (Selectable object : m_Objects) {
			paint(g, tf, object, true);
		}
		// Only the transform is restored; the hatch paint stays set on g.
		g.setTransform(tf);
	}

	/** Fills the outline with the current paint when highlighted, else only draws its edge. */
	public void paint(Graphics2D g, AffineTransform tf, Selectable object, boolean highlight) {
		Shape outline = object.getOutline();
		// An object that covers no area is not drawn.
		if (outline != null) {
			Shape s = tf.createTransformedShape(outline);
			if (highlight) {
				g.fill(s);
			} else {
				g.draw(s);
			}
		}
	}

	/** A plain selection has no entries of its own; the objects add theirs. */
	public void addItemsToRightClick(JPopupMenu menu) {
	}
}
