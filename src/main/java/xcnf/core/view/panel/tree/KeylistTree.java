package xcnf.core.view.panel.tree;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import xcnf.core.keylist.Keylist;
import xcnf.core.view.model.ViewModel;

/**
 * The entries of a keylist as a tree: an entry is the child of the entry whose key its parent
 * column holds. The value of the tree is the key of the selected entry.
 */
public final class KeylistTree extends JTree {
    private static final long serialVersionUID = 1L;

    private final DefaultMutableTreeNode root;

    private KeylistTree(DefaultMutableTreeNode root) {
        super(new DefaultTreeModel(root));
        this.root = root;
        setRootVisible(false);
        setShowsRootHandles(true);
    }

    /**
     * @param keylist      the keylist
     * @param parentColumn column of the keylist's model holding the key of the parent entry
     * @param levels       number of levels shown; -1 (or 0) for all
     */
    public static KeylistTree make(Keylist keylist, String parentColumn, int levels) {
        ViewModel model = keylist.getModel();
        int parentIndex = model.findColumn(parentColumn);
        if (parentIndex == -1) {
            throw new IllegalArgumentException("unknown parent column " + parentColumn);
        }
        int rows = model.getRowCount();
        KeylistTreeNode[] nodes = new KeylistTreeNode[rows];
        Map<Object, Integer> rowByKey = new HashMap<>();
        for (int row = 0; row < rows; row++) {
            Object key = model.getValueAt(row, keylist.getKeyIndex());
            nodes[row] = new KeylistTreeNode(key, model.getValueAt(row, keylist.getValueIndex()), isValid(model, row, keylist.getValidIndex()));
            rowByKey.putIfAbsent(key, row);
        }
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(keylist.getKeylistName());
        List<KeylistTreeNode> topNodes = new ArrayList<>();
        for (int row = 0; row < rows; row++) {
            Object parentKey = model.getValueAt(row, parentIndex);
            Integer parentRow = parentKey == null ? null : rowByKey.get(parentKey);
            if (parentRow == null || parentRow == row) {
                topNodes.add(nodes[row]);
            } else {
                nodes[parentRow].getAllChildren().add(nodes[row]);
            }
        }
        // Entries are added from the top down, so entries in a cycle of parent keys are left out.
        for (KeylistTreeNode node : topNodes) {
            root.add(node);
            addChildren(node, 2, levels);
        }
        KeylistTree tree = new KeylistTree(root);
        for (int i = 0; i < root.getChildCount(); i++) {
            tree.expandPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(i)).getPath()));
        }
        return tree;
    }

    private static void addChildren(KeylistTreeNode node, int level, int levels) {
        if (levels > 0 && level > levels) {
            node.getAllChildren().clear();
            return;
        }
        for (KeylistTreeNode child : node.getAllChildren()) {
            node.add(child);
            addChildren(child, level + 1, levels);
        }
    }

    private static boolean isValid(ViewModel model, int row, int validIndex) {
        if (validIndex == -1) {
            return true;
        }
        Object value = model.getValueAt(row, validIndex);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null;
    }

    /**
     * Selects the entry with the given key; null or an unknown key clears the selection.
     */
    public void setValue(Object key) {
        clearSelection();
        if (key == null) {
            return;
        }
        Enumeration<TreeNode> enumeration = root.preorderEnumeration();
        while (enumeration.hasMoreElements()) {
            TreeNode node = enumeration.nextElement();
            if (node instanceof KeylistTreeNode && key.equals(((KeylistTreeNode) node).getKey())) {
                TreePath path = new TreePath(((KeylistTreeNode) node).getPath());
                setSelectionPath(path);
                scrollPathToVisible(path);
                return;
            }
        }
    }

    /**
     * @return the key of the selected entry, or null
     */
    public Object getValue() {
        Object node = getLastSelectedPathComponent();
        return node instanceof KeylistTreeNode ? ((KeylistTreeNode) node).getKey() : null;
    }

    /**
     * Shows of the children of the selected entry only those whose text contains the template,
     * ignoring case; with the filter off all of them. Without a selected entry nothing changes.
     */
    void filter(String template, boolean on) {
        Object selected = getLastSelectedPathComponent();
        if (!(selected instanceof KeylistTreeNode)) {
            return;
        }
        KeylistTreeNode node = (KeylistTreeNode) selected;
        String lowerTemplate = template == null ? "" : template.toLowerCase(Locale.ROOT);
        node.removeAllChildren();
        for (KeylistTreeNode child : node.getAllChildren()) {
            if (!on || String.valueOf(child.getUserObject()).toLowerCase(Locale.ROOT).contains(lowerTemplate)) {
                node.add(child);
            }
        }
        ((DefaultTreeModel) getModel()).nodeStructureChanged(node);
        expandPath(new TreePath(node.getPath()));
    }
}
