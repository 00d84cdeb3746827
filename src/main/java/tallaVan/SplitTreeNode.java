package tallaVan;

/**
 * A node of a window's tree of split views. A leaf holds one DraftView; a split node holds the
 * two halves of a split, left (or top) and right (or bottom). The window's root node holds no
 * view and has the top of the tree as its only child.
 */
public class SplitTreeNode
{
	private SplitTreeNode m_Parent;
	private SplitTreeNode m_Left;
	private SplitTreeNode m_Right;
	private DraftView m_View;
	private boolean m_Horizontal;

	public SplitTreeNode(DraftView leaf)
	{
		m_View = leaf;
	}

	/**
	 * Creates a split node that takes the place of replaced in the tree; the caller then adds
	 * replaced and the new view as its children.
	 */
	public SplitTreeNode(boolean horizontal, SplitTreeNode replaced)
	{
		m_Horizontal = horizontal;
		// A node with no parent has nothing to relink; the caller must hook the new split in
		// itself.
		if (replaced.m_Parent != null)
			replaced.m_Parent.replace(replaced, this);
		// Cleared so that the following add makes the new split its parent.
		replaced.m_Parent = null;
	}

	/**
	 * The first child added becomes the left one, the second the right one.
	 */
	public void add(SplitTreeNode child)
	{
		child.m_Parent = this;
		// A third add overwrites the right child.
		if (m_Left == null)
			m_Left = child;
		else
			m_Right = child;
	}

	private void replace(SplitTreeNode child, SplitTreeNode node)
	{
		// Compared by identity; any child other than the left one is taken to be the right.
		if (m_Left == child)
			m_Left = node;
		else
			m_Right = node;
		node.m_Parent = this;
	}

	/**
	 * Removes this leaf when its view is closed: the sibling takes the place of their split node.
	 */
	public void delete()
	{
		SplitTreeNode split = m_Parent;
		// The root's only child, or a node with no parent, is not removed, so the window keeps at
		// least one view.
		if (split == null || split.m_Parent == null)
			return;
		// The sibling moves up into the split's place and the split node is dropped. Closing the
		// left view of a split under the root puts the right view directly under the root.
		split.m_Parent.replace(split, split.m_Left == this ? split.m_Right : split.m_Left);
		m_Parent = null;
	}

	public SplitTreeNode getLeft()
	{
		return m_Left;
	}

	public SplitTreeNode getRight()
	{
		return m_Right;
	}

	/**
	 * The view of a leaf, null for a split node.
	 */
	public DraftView getView()
	{
		return m_View;
	}

	public boolean isHorizontal()
	{
		return m_Horizontal;
	}
}
