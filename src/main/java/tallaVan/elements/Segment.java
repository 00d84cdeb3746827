package tallaVan.elements;

import jApp.Point2d;

import java.io.Serializable;

/**
 * A Spline vertex: its position and the kind of segment that starts at it.
 */
public class Segment implements Serializable {
	static final long serialVersionUID = 1L;

	public double x;
	public double y;
	public SegmentType type;

	public Segment(Point2d p, SegmentType type) {
		x = p.x;
		y = p.y;
		this.type = type;
	}

	public Segment(Segment s) {
		x = s.x;
		y = s.y;
		type = s.type;
	}

	public Point2d asPoint2d() {
		return new Point2d(x, y);
	}
}
