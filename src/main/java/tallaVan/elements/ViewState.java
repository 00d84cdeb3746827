package tallaVan.elements;

import jApp.Point2d;

import tallaVan.DraftView;
import tallaVan.SplitTreeNode;

import java.awt.Component;
import java.io.Serializable;

import javax.swing.JSplitPane;

/**
 * The views of a window as saved with the document: for a single view its centre, zoom and
 * rotation, for a split the orientation, divider position and the states of both halves.
 */
public class ViewState implements Serializable
{
	static final long serialVersionUID = 1;
	private Point2d m_Center;
	private double m_Zoom;
	private double m_Rotation;
	private boolean m_Horizontal;
	private int m_Divider;
	private ViewState m_Left;
	private ViewState m_Right;

	/**
	 * A leaf saves its view's centre, zoom and rotation; a split saves its orientation, divider
	 * and both halves, recursively. Only one of these groups is ever set.
	 */
	public ViewState(SplitTreeNode node)
	{
		DraftView view = node.getView();
		if (view != null)
		{
			m_Center = view.getCenter();
			m_Zoom = view.getZoom();
			m_Rotation = view.getRotation();
		}
		else
		{
			m_Horizontal = node.isHorizontal();
			// The divider position comes from the Swing split pane, found as the parent of the
			// left half's component.
			m_Divider = ((JSplitPane)getComponent(node)).getDividerLocation();
			m_Left = new ViewState(node.getLeft());
			m_Right = new ViewState(node.getRight());
		}
	}

	/**
	 * The component that shows a node: a view's panel, or the split pane that holds the
	 * component of its left half.
	 */
	private static Component getComponent(SplitTreeNode node)
	{
		if (node.getView() != null)
			return node.getView().getPanel();
		return getComponent(node.getLeft()).getParent();
	}

	/**
	 * Applies this state to the view of the leaf node, splitting it as saved.
	 */
	public void restore(SplitTreeNode node)
	{
		DraftView view = node.getView();
		// A null left half marks a saved single view. The node must be a leaf, because a saved
		// split is rebuilt by splitting its view.
		if (m_Left == null)
		{
			view.setView(m_Center, m_Zoom, m_Rotation);
			return;
		}
		SplitTreeNode split = view.split(m_Horizontal, m_Divider);
		m_Left.restore(split.getLeft());
		m_Right.restore(split.getRight());
	}
}
