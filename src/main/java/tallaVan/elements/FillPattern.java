package tallaVan.elements;

import tallaVan.RenderContext;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.io.Serializable;

/**
 * How a hatched area is filled: a solid colour, hatch lines or a tiled image.
 */
public abstract class FillPattern implements Serializable, Cloneable {
	static final long serialVersionUID = 1L;

	public abstract String getName();

	/** Makes the pattern use the styles of the given space. */
	public abstract void beInSpace(ShapeSpace space);

	/** Fills shape with the pattern. */
	public abstract void paint(Graphics2D g2, Shape shape, RenderContext context);

	/** Drops cached drawing data; the base class keeps none. */
	public void clearAllCaches() {
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return getName();
	}
}
