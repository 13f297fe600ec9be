/*
 * A keylist editor whose text field doubles as a search box. Opening the list puts the wildcard
 * into the field, each default key event while the list is open filters it with the field text,
 * and closing copies the selected entry back into the field. openList sets the status to OPEN,
 * closeList and setClicked set it back to FOCUSED, and several methods branch on it. The edited
 * value is the field text itself, because setNewValue ignores its argument.
 */
package xcnf.core.keylist;

import java.awt.event.KeyEvent;
import java.util.Objects;

import javax.swing.SwingUtilities;

import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.KeylistField;
import xcnf.core.view.column.editor.Editor;

public final class KeylistTextEditor extends KeylistEditor<KeylistField> {
    private static final long serialVersionUID = 1L;

    @Override
    public void startCellEditing() {
        super.startCellEditing();
        // While the list is open the field already holds the search text, so it is left as it is.
        if (editorStatus == Editor.Status.OPEN) return;

        editorComponent.setText(Objects.toString(myValue, ""));
        editorComponent.setEditable(true);
        editorComponent.transferFocusUpCycle();
        editorComponent.requestFocus();
        editorComponent.selectAll();
    }

    @Override
    public void setClicked(boolean clicked) {
        // The clicked flag is ignored; any call marks the editor FOCUSED.
        editorStatus = Editor.Status.FOCUSED;
    }

    @Override
    protected void processDefault(final KeyEvent e) {
        // Key events filter the list only while it is open.
        if (editorStatus != Editor.Status.OPEN) return;

        getKeylistList().select(editorComponent.getText());
    }

    @Override
    public void cancelEdt() {
        super.cancelEdt();
        editorComponent.setText(Objects.toString(myValue, ""));
        stopCellEditing();
    }

    @Override
    protected void processMouse() {
    }

    @Override
    protected void openList() {
        setFilter();
        getKeylistList().open(getEditorComponent());
        editorComponent.setText(Character.toString(XCNFSettings.getInstance().getWildcard()));
        editorComponent.select(0, 0);
        getKeylistList().addMouseListener(getMouseListener());

        editorStatus = Editor.Status.OPEN;
    }

    @Override
    public void closeList(boolean requestFocus) {
        getKeylistList().removeMouseListener(getMouseListener());

        // The selection is read before the list is closed and its filter removed.
        myValue = getKeylistList().getSelectedValue();
        // Strings are trimmed and a blank one becomes null, so choosing a blank entry clears the
        // value.
        if (myValue instanceof String) {
            myValue = ((String) myValue).trim();
            if ("".equals(myValue)) {
                myValue = null;
            }
        }
        editorComponent.setText(myValue == null ? null : myValue.toString());
        // Runs later, after the current event is handled.
        SwingUtilities.invokeLater(() -> editorComponent.selectAll());

        getKeylistList().close(requestFocus, true);
        getKeylistList().deselect();
        removeFilter();

        editorStatus = Editor.Status.FOCUSED;
    }

    @Override
    protected Object getNewValue() {
        return editorComponent.getText();
    }

    @Override
    protected void setNewValue(final Object newvalue) {
    }
}
