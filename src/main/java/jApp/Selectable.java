package jApp;

import java.awt.Graphics2D;
import java.awt.Shape;

import javax.swing.JPopupMenu;

/**
 * An object of a document that the user can pick and select.
 */
public interface Selectable {

	/** Draws the object in world coordinates. */
	void paint(Graphics2D g);

	/** @return the area the object covers, in world coordinates, or null */
	Shape getOutline();

	/** Adds the object's own entries to the right-click menu. */
	void addItemsToRightClick(Document document, JPopupMenu menu);
}
