package tallaVan;

import jApp.Point2d;

import java.awt.geom.GeneralPath;

/**
 * A shape that can bound a hatched area: AreaEngine joins such shapes end to end into one path.
 */
public interface AreaBoundaryInterface {
	/** True if the shape is a closed outline by itself. */
	boolean isClosedPath();

	/** The first point of the path for end == 1, otherwise the last one. */
	Point2d getPathEnd(int end);

	/** Appends the shape's path to gp, which for an open shape already has a current point. */
	void addPath(GeneralPath gp, int end);

	/** The centre of the shape, or of its part nearest the hint. */
	Point2d getCenter(Point2d hint);
}
