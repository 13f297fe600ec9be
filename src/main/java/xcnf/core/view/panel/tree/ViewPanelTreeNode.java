package xcnf.core.view.panel.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A node of a {@link ViewPanelTree}: one row of the view model.
 */
public final class ViewPanelTreeNode extends DefaultMutableTreeNode {
    private static final long serialVersionUID = 1L;

    private final int row;
    private final String stringKey;

    ViewPanelTreeNode(int row, String stringKey, String label) {
        super(label);
        this.row = row;
        this.stringKey = stringKey;
    }

    /**
     * @return the model row of the node
     */
    public int getRow() {
        return row;
    }

    /**
     * @return the key of the row (its own link column values); it stays the same when the tree is
     *         built again
     */
    public String getStringKey() {
        return stringKey;
    }

    public TreePath getTreePath() {
        return new TreePath(getPath());
    }

    /**
     * @return the model row of the parent node, or -1 for a top node
     */
    public int findParentRow() {
        return getParent() instanceof ViewPanelTreeNode ? ((ViewPanelTreeNode) getParent()).getRow() : -1;
    }
}
