package tallaVan;

import java.awt.Shape;

/** implemented by interfaces for slaving individual shapes */
public interface ShapeInterface
{
	/** get slave shape */
	Shape getShape();
}
