/*
 * Combines a text edit field and a date field behind one mask field, and sends each call to the
 * field picked by the current modifier: "*" picks the text field and ":" picks the date field.
 * Setup calls such as the model, colors, editor, button and listeners go to both inner fields, so
 * either is ready when the modifier switches. Value and state calls go only to the active field.
 * Switching the modifier through setModifier swaps the row 0 value of the shared model and keeps
 * the inactive field's value aside, so switching back restores it. Editing events from either
 * inner field are fired again to this object's own listeners.
 */
package xcnf.xselectPackage;

import java.awt.Color;
import java.awt.event.MouseListener;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.view.column.DateField;
import xcnf.core.view.column.DateValue;
import xcnf.core.view.column.EditField;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.select.Selector;

public final class SelectDateField implements IMaskField {

    /**
     * Modifier that makes the text edit field active; setMode and setModifier compare against it.
     */
    private static final String MODIFIER_NORMAL = "*";
    /**
     * Modifier that makes the date field active.
     */
    private static final String MODIFIER_DATE = ":";
    private static final String MODIFIERS[] = new String[]
            {
                    MODIFIER_NORMAL,
                    MODIFIER_DATE
            };

    private final EventListenerList cellEditorListenerList = new EventListenerList();
    /**
     * Created on the first fire and reused afterwards, always with this object as its source.
     */
    private transient ChangeEvent changeEvent;
    /**
     * Both inner fields register this listener, so outside listeners receive events with this
     * object as the source, whichever field raised them.
     */
    private final CellEditorListener cellEditorListener = new CellEditorListener() {

        @Override
        public void editingStopped(ChangeEvent ev) {
            fireEditingStopped();
        }

        @Override
        public void editingCanceled(ChangeEvent ev) {
            fireEditingCanceled();
        }
    };

    private IMaskField myNormalField;
    private IMaskField myDateField;
    /**
     * Always one of the two inner fields, because every assignment in this class picks one of
     * them.
     */
    private IMaskField myCurrent;
    /**
     * Holds the date field's row 0 value while the text field is active, and normalValue holds the
     * text value while the date field is active.
     */
    private DateValue dateValue = new DateValue();
    private Object normalValue;

    /**
     * init must run first, because myNormalField is still null until it does; the text field is
     * the default.
     */
    public SelectDateField() {
        init();
        myCurrent = myNormalField;
    }

    public void addCellEditorListener(CellEditorListener l) {
        cellEditorListenerList.add(CellEditorListener.class, l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
        cellEditorListenerList.remove(CellEditorListener.class, l);
    }

    /**
     * getListenerList stores pairs of class and listener, so the loop steps by two; with two
     * listeners the array length is 4, and i visits 2 and then 0.
     */
    private void fireEditingStopped() { // Guaranteed to return a non-null array
        Object[] listeners = cellEditorListenerList.getListenerList();
        // Process the listeners last to first, notifying those
        // that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CellEditorListener.class) {
                // Lazily create the event:
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((CellEditorListener) listeners[i + 1]).editingStopped(changeEvent);
            }
        }
    }

    /**
     * Works like fireEditingStopped but calls editingCanceled.
     */
    private void fireEditingCanceled() { // Guaranteed to return a non-null array
        Object[] listeners = cellEditorListenerList.getListenerList();
        // Process the listeners last to first, notifying those
        // that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CellEditorListener.class) {
                // Lazily create the event:
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((CellEditorListener) listeners[i + 1]).editingCanceled(changeEvent);
            }
        }
    }

    /**
     * Both fields are set up the same way, with multiple edit and select mode turned on, so a
     * modifier switch needs no further setup.
     */
    private void init() {
        EditField edit = new EditField();
        edit.addCellEditorListener(cellEditorListener);
        edit.setMultipleEdit(true);
        edit.setSelectMode(true);
        myNormalField = edit;
        DateField dateField = new DateField();
        dateField.addCellEditorListener(cellEditorListener);
        dateField.setMultipleEdit(true);
        dateField.setSelectMode(true);
        myDateField = dateField;
    }

    /**
     * Both fields get the same model and column. Only the active field loads row 0, and that value
     * is cached. When the date field is active, row 0 must hold a DateValue or null, or the cast
     * fails. The active model is confirmed last.
     */
    @Override
    public void setModel(IDataModel dataModel, int column) {
        myNormalField.setModel(dataModel, column);
        myDateField.setModel(dataModel, column);
        if (myCurrent == myDateField) {
            myDateField.loadValue(0);
            dateValue = (DateValue) dataModel.getValueAt(0, column);
        } else {
            myNormalField.loadValue(0);
            normalValue = dataModel.getValueAt(0, column);
        }
        myCurrent.getDataModel().confirm();
    }

    @Override
    public void setSelectDialogPanel(ISelectDialogPanel selectDialogPanel) {
        myNormalField.setSelectDialogPanel(selectDialogPanel);
        myDateField.setSelectDialogPanel(selectDialogPanel);
    }

    /**
     * Both inner fields already have select mode set by init.
     */
    @Override
    public void setSelectMode(boolean selectMode) {
        // ignore
    }

    @Override
    public void setColor(Color color) {
        myNormalField.setColor(color);
        myDateField.setColor(color);
    }

    @Override
    public void setEditColor(Color editColor) {
        myNormalField.setEditColor(editColor);
        myDateField.setEditColor(editColor);
    }

    /**
     * The result changes after a modifier switch, so callers must fetch the component again.
     */
    @Override
    public JComponent getComponent() {
        return myCurrent.getComponent();
    }

    @Override
    public int getLines() {
        return myCurrent.getLines();
    }

    @Override
    public void loadValue(int row) {
        myCurrent.loadValue(row);
    }

    @Override
    public boolean isEditable() {
        return myCurrent.isEditable();
    }

    @Override
    public boolean isEmpty(int row) {
        return myCurrent.isEmpty(row);
    }

    @Override
    public void clearValue() {
        myCurrent.clearValue();
    }

    /**
     * The listener goes to both fields so it still works after a switch.
     */
    @Override
    public void addMListener(MouseListener mlistener) {
        myNormalField.addMListener(mlistener);
        myDateField.addMListener(mlistener);
    }

    @Override
    public void setEditor(Editor editor) {
        myNormalField.setEditor(editor);
        myDateField.setEditor(editor);
    }

    @Override
    public int getColumn() {
        return myCurrent.getColumn();
    }

    @Override
    public int getRow() {
        return myCurrent.getRow();
    }

    @Override
    public IDataModel getDataModel() {
        return myCurrent.getDataModel();
    }

    @Override
    public Selector getSelector() {
        return myCurrent.getSelector();
    }

    @Override
    public void setButton(AbstractButton button) {
        myNormalField.setButton(button);
        myDateField.setButton(button);
    }

    @Override
    public Object getXValue() {
        return myCurrent.getXValue();
    }

    @Override
    public void setXValue(Object xvalue) {
        myCurrent.setXValue(xvalue);
    }

    @Override
    public boolean isXEnabled() {
        return myCurrent.isXEnabled();
    }

    @Override
    public boolean isXNegated() {
        return myCurrent.isXNegated();
    }

    @Override
    public String getXModifier() {
        return myCurrent.getXModifier();
    }

    /**
     * The null check comes first because a switch on a null String throws NullPointerException. A
     * null modifier sets up the date field and leaves the active field unchanged. An unknown
     * modifier also keeps the active field but is still passed to it.
     */
    @Override
    public void setMode(boolean enabled, boolean negated, String modifier) {
        if (modifier == null) {
            myDateField.setMode(enabled, negated, null);
            return;
        }
        String mod = modifier;
        switch (mod) {
            case MODIFIER_NORMAL:
                myCurrent = myNormalField;
                break;
            case MODIFIER_DATE:
                myCurrent = myDateField;
                break;
        }
        myCurrent.setMode(enabled, negated, modifier);
    }

    @Override
    public void setMultipleEdit(boolean multipleEdit) {
        myNormalField.setMultipleEdit(multipleEdit);
        myDateField.setMultipleEdit(multipleEdit);
    }

    @Override
    public String[] getModifiers() {
        // A copy is returned so callers cannot change the shared static array.
        return MODIFIERS.clone();
    }

    /**
     * Null selects the date field. An unknown modifier keeps the current field, and row 3 is still
     * written.
     */
    @Override
    public void setModifier(String modifier) {
        IMaskField previous = myCurrent;
        if (modifier == null) {
            myCurrent = myDateField;
        } else if (MODIFIER_NORMAL.equals(modifier)) {
            myCurrent = myNormalField;
        } else if (MODIFIER_DATE.equals(modifier)) {
            myCurrent = myDateField;
        }
        // row 3 holds the modifier, row 0 the value
        Object oldModifier = myCurrent.getDataModel().getValueAt(3, myCurrent.getColumn());
        // The swap below runs only when the active field switches and the stored modifier actually
        // changes, so repeating the same modifier leaves row 0 untouched. Both inner fields share the model given to
        // setModel, so the swap works on a single row 0.
        myCurrent.getDataModel().setValueAt(modifier, 3, myCurrent.getColumn());
        // Example: the text field is active, row 3 holds "*", and ":" arrives; the field changes
        // and "*" differs from ":", so row 0 goes into normalValue and dateValue goes into row 0.
        // A later "*" reverses this.
        if ( previous != myCurrent && ! Objects.equals(oldModifier,modifier) ) {
            if (myCurrent==myDateField) {
                normalValue = myCurrent.getDataModel().getValueAt(0, myCurrent.getColumn());
                myCurrent.getDataModel().setValueAt(dateValue, 0, myCurrent.getColumn());
            } else {
                // Row 0 must hold a DateValue or null here, because the date field was active
                // until this call.
                dateValue = (DateValue) myCurrent.getDataModel().getValueAt(0, myCurrent.getColumn());
                myCurrent.getDataModel().setValueAt(normalValue, 0, myCurrent.getColumn());
            }
        }
    }

    @Override
    public void setFocus() {
        myCurrent.setFocus();
    }

    /**
     * Reports the editing state of whichever inner field is active; the final false is reached
     * only if neither field is active.
     */
    @Override
    public boolean isEditing() {
        if (myCurrent == myDateField) {
            return myDateField.isEditing();
        } else if (myCurrent == myNormalField) {
            return myNormalField.isEditing();
        }
        return false;
    }

}
