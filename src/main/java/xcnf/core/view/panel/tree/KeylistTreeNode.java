package xcnf.core.view.panel.tree;

import java.util.ArrayList;
import java.util.List;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a {@link KeylistTree}: one entry of the keylist. It keeps the filter set on it (text
 * and on/off), which filters its children.
 */
public final class KeylistTreeNode extends DefaultMutableTreeNode {
    private static final long serialVersionUID = 1L;

    private final Object key;
    private final boolean valid;
    /**
     * All children, also those the filter hides.
     */
    private final List<KeylistTreeNode> allChildren = new ArrayList<>();
    private String template = "";
    private boolean selected;

    KeylistTreeNode(Object key, Object value, boolean valid) {
        super(value);
        this.key = key;
        this.valid = valid;
    }

    Object getKey() {
        return key;
    }

    List<KeylistTreeNode> getAllChildren() {
        return allChildren;
    }

    /**
     * @return whether the entry may be chosen
     */
    public boolean isValid() {
        return valid;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * @return whether the filter of this node is on
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
