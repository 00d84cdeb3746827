package tallaVan;

import jApp.Point2d;

import tallaVan.elements.DraftShape;
import tallaVan.elements.Layer;

/**
	Details for an argument.
	Used for example storing the accuracy in Draftconstraint
*/

public class RuleArgDetails
{
	/**
		Point for DraftConstraint argument.
	*/

	public Point2d point;

	/**
		Integer for DraftConstraint argument.
	*/

	public int orderNo;

	/**
		Layer.
	*/

	public Layer layer;

	/**
		Shape where details aply to.
	*/

	public DraftShape shape;

	/**
		Shape segment where details aply to
	*/

	public int segment;

}
