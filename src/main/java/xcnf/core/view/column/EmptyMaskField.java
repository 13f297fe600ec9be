/*
 * Fills a mask slot with nothing: getComponent returns an empty JPanel instead of the field, and
 * every edit, focus, mouse and value hook does nothing. The field stays disabled as the base
 * constructor leaves it. Because isEditable is false, FocusPolicy's tab traversal skips it.
 */
package xcnf.core.view.column;

import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

import xcnf.core.view.column.editor.Editor;

public final class EmptyMaskField extends EditField {
    private static final long serialVersionUID = 1L;

    /**
     * This blank panel is what layouts place in place of the text field.
     */
    private final JPanel maskFieldComponent = new JPanel();

    @Override
    public String getToolTipText() {
        return null;
    }

    @Override
    public void setEnabled(boolean b) {}

    @Override
    public JComponent getComponent() {
        return maskFieldComponent;
    }

    @Override
    public void loadValue(int row) {}

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isEmpty(int row) {
        return false;
    }

    @Override
    public void clearValue() {}

    @Override
    public void addMListener(MouseListener mListener) {}

    @Override
    public void setEditor(Editor editor) {}

    @Override
    protected void onMousePressed(MouseEvent event) {}

    @Override
    protected void onFocusGained(FocusEvent event) {}

    @Override
    protected void onFocusLost(FocusEvent event) {}

    @Override
    public void doEdit() {}

    @Override
    public void editingCanceled(ChangeEvent changeEvent) {}

    @Override
    public void editingStopped(ChangeEvent changeEvent) {}

    /**
     * Returns null without touching the model, which may never have been set.
     */
    @Override
    public Object getXValue() {
        return null;
    }

    @Override
    public void setXValue(Object value) {}

}
