package tallaVan.elements;

/**
 * Kind of a Spline vertex: the start of a Catmull-Rom run, a quadratic or cubic curve or a straight
 * segment, or a control point belonging to the curve before it.
 */
public enum SegmentType {
	SPLINE_SEGMENT,
	QUADRATIC_SEGMENT,
	CUBIC_SEGMENT,
	LINEAR_SEGMENT,
	CONTROL_POINT
}
