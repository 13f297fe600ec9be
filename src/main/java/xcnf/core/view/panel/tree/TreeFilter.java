package xcnf.core.view.panel.tree;

import java.awt.BorderLayout;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Filter of a {@link KeylistTree}: a check box switches it on, the text is looked for in the
 * entries. It filters the children of the selected entry; the tree dialog keeps its state per
 * entry.
 */
public final class TreeFilter {
    private final KeylistTree tree;
    private final JPanel panel = new JPanel(new BorderLayout(4, 0));
    private final JCheckBox checkBox;
    private final JTextField textField = new JTextField();

    public TreeFilter(KeylistTree tree, String label) {
        this.tree = tree;
        this.checkBox = new JCheckBox(label);
    }

    /**
     * Builds the filter. The tree filter takes no parameters yet.
     */
    public void parseParams(List<Object> params) {
        checkBox.addActionListener(event -> apply());
        textField.addActionListener(event -> {
            checkBox.setSelected(true);
            apply();
        });
        panel.add(checkBox, BorderLayout.WEST);
        panel.add(textField, BorderLayout.CENTER);
    }

    private void apply() {
        tree.filter(textField.getText(), checkBox.isSelected());
    }

    public JComponent getComp() {
        return panel;
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public boolean isSelected() {
        return checkBox.isSelected();
    }

    public void setSelected(boolean selected) {
        checkBox.setSelected(selected);
    }
}
