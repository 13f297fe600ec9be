package xcnf.core.view.panel.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewCache;
import xcnf.core.view.link.LinkDesc;

/**
 * The links of a view and, below each, the links of its detail view, as a tree of check boxes.
 * The checked links make the detail spec of an export: <code>[ A [ B ] C ]</code> takes the
 * details of link A with their details of link B, and those of link C. A click or the space key
 * checks or unchecks the selected link.
 */
public final class LinkTree extends JTree {
    private static final long serialVersionUID = 1L;

    /**
     * A link; its children (the links of its detail view) are read when it is first expanded.
     */
    private static final class LinkNode extends DefaultMutableTreeNode {
        private static final long serialVersionUID = 1L;

        private final LinkDesc linkDesc;
        private boolean checked;
        private boolean loaded;

        private LinkNode(LinkDesc linkDesc) {
            super(linkDesc.buttonLabel != null ? linkDesc.buttonLabel : linkDesc.linkName);
            this.linkDesc = linkDesc;
        }

        @Override
        public boolean isLeaf() {
            return loaded && getChildCount() == 0;
        }
    }

    private final transient ViewContext viewContext;
    private final DefaultMutableTreeNode root;

    private LinkTree(ViewContext viewContext, DefaultMutableTreeNode root) {
        super(new DefaultTreeModel(root));
        this.viewContext = viewContext;
        this.root = root;
        setRootVisible(true);
        setShowsRootHandles(true);
        setCellRenderer(new CheckBoxRenderer(getCellRenderer()));
        addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) {
                Object node = event.getPath().getLastPathComponent();
                if (node instanceof LinkNode) {
                    loadChildren((LinkNode) node);
                }
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) {
                // nothing to do
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                TreePath path = getPathForLocation(event.getX(), event.getY());
                if (path != null && event.getClickCount() == 1) {
                    toggle(path.getLastPathComponent());
                }
            }
        });
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_SPACE) {
                    toggle(getLastSelectedPathComponent());
                    event.consume();
                }
            }
        });
    }

    /**
     * @param viewContext context to read the links of the detail views with
     * @param viewName    name of the view, shown as root
     * @param linkDescs   links of the view
     */
    public static LinkTree make(ViewContext viewContext, String viewName, LinkDesc[] linkDescs) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(viewName);
        for (LinkDesc linkDesc : linkDescs) {
            root.add(new LinkNode(linkDesc));
        }
        LinkTree tree = new LinkTree(viewContext, root);
        tree.expandPath(new TreePath(root.getPath()));
        return tree;
    }

    /**
     * Checks the links named in the spec (format see class comment); unknown names are skipped.
     */
    public void load(String spec) {
        if (spec == null || spec.isBlank()) {
            return;
        }
        StringTokenizer tokenizer = new StringTokenizer(spec);
        if ("[".equals(tokenizer.nextToken())) {
            load(root, tokenizer);
        }
        ((DefaultTreeModel) getModel()).reload();
        expandChecked(root);
    }

    private void load(DefaultMutableTreeNode parent, StringTokenizer tokenizer) {
        LinkNode last = null;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if ("]".equals(token)) {
                return;
            }
            if ("[".equals(token)) {
                // details of the link before; they are skipped if that link is unknown
                DefaultMutableTreeNode nested = last != null ? last : new DefaultMutableTreeNode();
                if (last != null) {
                    loadChildren(last);
                }
                load(nested, tokenizer);
                continue;
            }
            last = findChild(parent, token);
            if (last != null) {
                last.checked = true;
            }
        }
    }

    private static LinkNode findChild(DefaultMutableTreeNode parent, String linkName) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            LinkNode child = (LinkNode) parent.getChildAt(i);
            if (linkName.equals(child.linkDesc.linkName)) {
                return child;
            }
        }
        return null;
    }

    private void expandChecked(DefaultMutableTreeNode node) {
        for (int i = 0; i < node.getChildCount(); i++) {
            LinkNode child = (LinkNode) node.getChildAt(i);
            if (child.checked && child.loaded && child.getChildCount() > 0) {
                expandPath(new TreePath(child.getPath()));
                expandChecked(child);
            }
        }
    }

    /**
     * @return the spec of the checked links, e.g. "[ A [ B ] C ]"; "[ ]" if none is checked
     */
    public String save() {
        StringBuilder spec = new StringBuilder();
        save(root, spec);
        return spec.toString().trim();
    }

    private static void save(DefaultMutableTreeNode node, StringBuilder spec) {
        spec.append("[ ");
        for (int i = 0; i < node.getChildCount(); i++) {
            LinkNode child = (LinkNode) node.getChildAt(i);
            if (child.checked) {
                spec.append(child.linkDesc.linkName).append(' ');
                if (hasChecked(child)) {
                    save(child, spec);
                }
            }
        }
        spec.append("] ");
    }

    private static boolean hasChecked(DefaultMutableTreeNode node) {
        for (int i = 0; i < node.getChildCount(); i++) {
            if (((LinkNode) node.getChildAt(i)).checked) {
                return true;
            }
        }
        return false;
    }

    private void loadChildren(LinkNode node) {
        if (node.loaded) {
            return;
        }
        node.loaded = true;
        LinkDesc[] detailLinks = viewContext.getInstance(ViewCache.class).makeLinkDescsClone(node.linkDesc.detailView, -1);
        for (LinkDesc detailLink : detailLinks) {
            node.add(new LinkNode(detailLink));
        }
        ((DefaultTreeModel) getModel()).nodeStructureChanged(node);
    }

    private void toggle(Object node) {
        if (node instanceof LinkNode) {
            LinkNode linkNode = (LinkNode) node;
            linkNode.checked = !linkNode.checked;
            ((DefaultTreeModel) getModel()).nodeChanged(linkNode);
        }
    }

    /**
     * Shows links as check boxes and the root as usual.
     */
    private static final class CheckBoxRenderer implements TreeCellRenderer {
        private final TreeCellRenderer defaultRenderer;
        private final JCheckBox checkBox = new JCheckBox();

        private CheckBoxRenderer(TreeCellRenderer defaultRenderer) {
            this.defaultRenderer = defaultRenderer;
            checkBox.setOpaque(false);
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            if (!(value instanceof LinkNode)) {
                return defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            }
            LinkNode node = (LinkNode) value;
            checkBox.setText(String.valueOf(node.getUserObject()));
            checkBox.setSelected(node.checked);
            checkBox.setForeground(selected ? Color.BLUE : tree.getForeground());
            return checkBox;
        }
    }
}
