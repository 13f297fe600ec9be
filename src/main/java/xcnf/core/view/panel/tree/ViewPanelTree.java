package xcnf.core.view.panel.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * The rows of a view as a tree. A row is the child of the row whose second link columns hold the
 * values of its own first link columns (e.g. PARENT_ID -&gt; ID). The label of a node is made of the
 * name columns, followed by the info columns in braces. Each node is also put into the node
 * column of its row.
 */
public final class ViewPanelTree extends JTree {
    private static final long serialVersionUID = 1L;

    private final ViewModel model;
    private final int[][] linkColumnIndices;
    private final ViewPanelTreeNode[] nodes;

    private ViewPanelTree(DefaultMutableTreeNode root, ViewModel model, int[][] linkColumnIndices,
            ViewPanelTreeNode[] nodes) {
        super(new DefaultTreeModel(root));
        this.model = model;
        this.linkColumnIndices = linkColumnIndices;
        this.nodes = nodes;
        setRootVisible(false);
        setShowsRootHandles(true);
    }

    /**
     * Builds the tree of the rows of the panel's view model.
     *
     * @param collapsedKeys string keys of the nodes to show collapsed
     */
    public static ViewPanelTree create(ViewPanel viewPanel, int[][] linkColumnIndices, int nodeColumnIndex,
            int[] nameColumnIndices, char nameSeparator, int[] infoColumnIndices, char infoBrace,
            char infoSeparator, Set<String> collapsedKeys) {
        ViewModel model = viewPanel.getViewModel();
        int rows = model.getRowCount();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(viewPanel.getViewDesc().getViewName());
        ViewPanelTreeNode[] nodes = new ViewPanelTreeNode[rows];
        Map<List<Object>, Integer> rowByKey = new HashMap<>();
        for (int row = 0; row < rows; row++) {
            List<Object> key = values(model, row, linkColumnIndices, 1);
            nodes[row] = new ViewPanelTreeNode(row, key.toString(),
                    label(model, row, nameColumnIndices, nameSeparator, infoColumnIndices, infoBrace, infoSeparator));
            rowByKey.putIfAbsent(key, row);
        }
        int[] parentRows = new int[rows];
        for (int row = 0; row < rows; row++) {
            List<Object> parentKey = values(model, row, linkColumnIndices, 0);
            Integer parentRow = parentKey.stream().allMatch(v -> v == null) ? null : rowByKey.get(parentKey);
            parentRows[row] = parentRow == null || isAncestor(parentRows, row, parentRow) ? -1 : parentRow;
        }
        for (int row = 0; row < rows; row++) {
            (parentRows[row] == -1 ? root : nodes[parentRows[row]]).add(nodes[row]);
            model.silentSetValue(nodes[row], row, nodeColumnIndex);
        }
        ViewPanelTree tree = new ViewPanelTree(root, model, linkColumnIndices, nodes);
        expandAll(tree, 0);
        List<ViewPanelTreeNode> collapsed = new ArrayList<>();
        for (ViewPanelTreeNode node : nodes) {
            if (collapsedKeys.contains(node.getStringKey())) {
                collapsed.add(node);
            }
        }
        // deepest first, so collapsing a parent does not hide a child still to collapse
        collapsed.sort((a, b) -> b.getLevel() - a.getLevel());
        for (ViewPanelTreeNode node : collapsed) {
            tree.collapsePath(node.getTreePath());
        }
        return tree;
    }

    /**
     * @return the node of the model row
     */
    public ViewPanelTreeNode getTreeNodeAt(int row) {
        return nodes[row];
    }

    /**
     * Makes the new row a child of the parent row by setting its first link columns to the parent's
     * second link columns. The tree itself is built again by the caller.
     */
    public void addNode(int parentRow, int newRow) {
        for (int[] linkColumns : linkColumnIndices) {
            model.setValueAt(model.getValueAt(parentRow, linkColumns[1]), newRow, linkColumns[0]);
        }
    }

    /**
     * Expands every node above the given tree level (the root is level 0); a level of 0 or less
     * expands all.
     */
    public static void expandAll(JTree tree, int level) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        for (DefaultMutableTreeNode node : nodesOf(root)) {
            if (!node.isLeaf() && (level <= 0 || node.getLevel() < level)) {
                tree.expandPath(new TreePath(node.getPath()));
            }
        }
    }

    /**
     * Collapses every node at or below the given tree level; a level of 0 or less collapses all.
     * A root that is not shown stays expanded.
     */
    public static void collapseAll(JTree tree, int level) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        List<DefaultMutableTreeNode> nodes = nodesOf(root);
        // deepest first
        Collections.reverse(nodes);
        for (DefaultMutableTreeNode node : nodes) {
            if (node == root && !tree.isRootVisible()) {
                continue;
            }
            if (!node.isLeaf() && node.getLevel() >= level) {
                tree.collapsePath(new TreePath(node.getPath()));
            }
        }
    }

    private static List<DefaultMutableTreeNode> nodesOf(DefaultMutableTreeNode root) {
        List<DefaultMutableTreeNode> nodes = new ArrayList<>();
        Enumeration<TreeNode> enumeration = root.preorderEnumeration();
        while (enumeration.hasMoreElements()) {
            nodes.add((DefaultMutableTreeNode) enumeration.nextElement());
        }
        return nodes;
    }

    private static boolean isAncestor(int[] parentRows, int row, int parentRow) {
        // parentRows is filled for the rows before row only; a chain through a later row ends there
        int current = parentRow;
        for (int steps = 0; current != -1 && current < row && steps <= parentRows.length; steps++) {
            if (current == row) {
                return true;
            }
            current = parentRows[current];
        }
        return current == row;
    }

    private static List<Object> values(ViewModel model, int row, int[][] linkColumnIndices, int side) {
        Object[] values = new Object[linkColumnIndices.length];
        for (int i = 0; i < linkColumnIndices.length; i++) {
            values[i] = model.getValueAt(row, linkColumnIndices[i][side]);
        }
        return Arrays.asList(values);
    }

    private static String label(ViewModel model, int row, int[] nameColumnIndices, char nameSeparator,
            int[] infoColumnIndices, char infoBrace, char infoSeparator) {
        StringBuilder label = new StringBuilder();
        for (int i = 0; nameColumnIndices != null && i < nameColumnIndices.length; i++) {
            if (i > 0) {
                label.append(nameSeparator);
            }
            label.append(text(model.getValueAt(row, nameColumnIndices[i])));
        }
        if (infoColumnIndices != null && infoColumnIndices.length > 0) {
            label.append(' ').append(infoBrace);
            for (int i = 0; i < infoColumnIndices.length; i++) {
                if (i > 0) {
                    label.append(infoSeparator);
                }
                label.append(text(model.getValueAt(row, infoColumnIndices[i])));
            }
            label.append(closingBrace(infoBrace));
        }
        return label.toString();
    }

    private static char closingBrace(char brace) {
        switch (brace) {
        case '[':
            return ']';
        case '(':
            return ')';
        case '{':
            return '}';
        case '<':
            return '>';
        default:
            return brace;
        }
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }
}
