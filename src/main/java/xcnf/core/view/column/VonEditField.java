/*
 * Shows and edits the start part of a date-range cell. The displayed text comes from the
 * DateValue's von part, and editing goes through the column's editor. When editing stops, both
 * this field and its linked BisEditField reload from the model, so the two halves of the range
 * stay in step.
 */
package xcnf.core.view.column;

import com.google.common.base.Strings;

import java.util.EventObject;

import javax.swing.event.ChangeEvent;

import xcnf.xselectPackage.DateSelect;

public class VonEditField extends EditField {
    private static final long serialVersionUID = 1L;
    protected BisEditField myBisEditField;

    public VonEditField(final BisEditField beb) {
        myBisEditField = beb;
    }

    @Override
    protected Object loadVal() {
        // The caret position is saved before setText and restored afterwards, because replacing
        // the text would otherwise move the caret.
        final int pos = getCaretPosition();
        final Object v = getDataModel().getValueAt(myRow, getColumn());
        if (v instanceof DateValue) {
            final DateValue dv = (DateValue) v;
            // A null von part is shown as an empty field rather than causing an error.
            this.setText(Strings.nullToEmpty(dv.getVon()));
        }
        setCaretPositionWithFallback(pos);
        return v;
    }

    @Override
    public void doEdit() {
        // An unselected toggle button is clicked first, so the field is switched on before the
        // editor is opened.
        if (myButton != null && !myButton.isSelected()) {
            myButton.doClick();
            requestFocus();
        }
        myEditor.setMultipleEdit(myMEdit);
        myComponent = myEditor.getMaskCellEditorComponent(
                getDataModel(),
                getDataModel().getValueAt(myRow, getColumn()),
                mySelectMode,
                myRow,
                getColumn(),
                this);
        myEditor.addCellEditorListener(this);
        myEditor.shouldSelectCell((EventObject) null);
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        super.editingStopped(e);
        final Object v = getDataModel().getValueAt(myRow, getColumn());
        if (v instanceof DateValue) {
            DateSelect.convert4Dialog((DateValue) v, true);
        }
        loadValue(myRow);
        // The end field reloads using its own row.
        if (myBisEditField != null) {
            myBisEditField.loadValue(myBisEditField.getRow());
        }
    }
}
