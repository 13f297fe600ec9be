/*
 * A one-line combo-box field bound to one column of an IDataModel. loadValue renders the value of
 * a row into the combo's editor component and colours it. Opening the popup ends any other edit
 * through EditorControl and hands the cell to the Editor set by setEditor, with this field as its
 * CellEditorListener. editingStopped writes the result back to the model at myRow, and
 * editingCanceled reloads the row. myRow, myColumn and isEditing are shared by all these paths,
 * and setModel must be called before loadValue.
 */
package xcnf.core.view.column;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.XJComboBox;
import xcnf.core.view.column.editor.AbstractComboBoxEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.select.Selector;

public final class EditCombo extends XJComboBox<String> implements IMaskField, CellEditorListener, PopupMenuListener,
        FocusListener {
    private static final long serialVersionUID = 1L;
    /**
     * Multiple-edit flag; only when it is true and a button is set does setMode write the enabled
     * flag into row 1 of the model.
     */
    private boolean myMEdit;
    private AbstractButton myButton;
    private boolean mySelectMode;
    private IDataModel myModel;
    private int myColumn;
    private int myRow;
    private MouseListener myMouseListener;
    private Editor myEditor;
    /**
     * True from the popup opening until editingStopped or editingCanceled; while set, loadValue
     * keeps the current background and further popups are ignored.
     */
    private boolean isEditing;
    /**
     * Taken from the settings at construction, replaceable by setEditColor; applied on focus gain
     * and after editing ends.
     */
    private Color myEditColor = XCNFSettings.getInstance().getEditColor();

    public EditCombo() {
        super();
        // Starts disabled; loadValue only changes the enabled state once an editor has been set.
        setEnabled(false);
        setEditable(true);
        addPopupMenuListener(this);
    }

    public void setModel(IDataModel model, int columnIndex) {
        myModel = model;
        myColumn = columnIndex;
    }

    @Override
    public void setSelectDialogPanel(ISelectDialogPanel dialogPanel) {
    }

    @Override
    public void setSelectMode(boolean selectMode) {
        mySelectMode = selectMode;
    }

    public void setColor(Color color) {
        getEditor().getEditorComponent().setBackground(color);
    }

    public void setEditColor(Color color) {
        myEditColor = color;
    }

    public JComponent getComponent() {
        return this;
    }

    public int getLines() {
        return 1;
    }

    /**
     * Stores the row, then shows its value; the background is the not-null colour when
     * requireNotNullColor accepts the value in the current mode, otherwise the model's mask
     * colour.
     */
    public void loadValue(int row) {
        boolean editable = myModel.isCellEditable(row, myColumn);
        Color bColor = null;
        myRow = row;
        Object value = loadVal();

        if (!isEditing) {
            if (requireNotNullColor(value, mySelectMode))
                bColor = XCNFSettings.getInstance().getNotNullColor();
            else
                bColor = myModel.getMaskColor(row, myColumn);

            getEditor().getEditorComponent().setBackground(bColor);
        }

        // Without an editor the field stays disabled even for editable cells.
        if (myEditor != null)
            setEnabled(editable);
    }


    public boolean isEditable() {
        return isEnabled();
    }

    /**
     * Renders through the column's EditDesc, so with no renderer a null value shows as ""; the raw
     * value is returned for the colour decision.
     */
    private Object loadVal() {
        Object value = myModel.getValueAt(myRow, myColumn);
        String text = myModel.getEditDesc(myColumn).getRenderedValue(myModel, myRow, value);

        configureEditor(getEditor(), text);
        setSelectedItem(text);

        return value;
    }

    /**
     * True only for a required value still missing: the cell is editable, its value is null and
     * the model marks it not-null; read-only cells never count as empty.
     */
    public boolean isEmpty(int row) {
        boolean editable = myModel.isCellEditable(row, myColumn);

        if (!editable)
            return false;

        Object value = myModel.getValueAt(row, myColumn);
        if (value != null)
            return false;

        if (myModel.isNotNull(row, myColumn))
            return true;

        return false;
    }

    public void clearValue() {
        String value = "";

        configureEditor(getEditor(), value);
        setSelectedItem(value);

        getEditor().getEditorComponent().setBackground(XCNFSettings.getInstance().getDisabledColor());
        setEnabled(false);
    }

    public void addMListener(MouseListener l) {
        myMouseListener = l;
    }

    /**
     * Combo-box editors are cloned so this field gets its own instance. The JComboBox editor and
     * model are then swapped, so the colour and listener lines below act on the new component. A
     * mouse listener is attached only if addMListener ran before this call.
     */
    public void setEditor(Editor editor) {
        if (editor instanceof AbstractComboBoxEditor) {
            AbstractComboBoxEditor aceP = (AbstractComboBoxEditor) editor;
            AbstractComboBoxEditor ace = aceP.makeClone();

            myEditor = ace;
            setEditor(ace.getComboBoxEditor(this));
            setModel(ace.getComboBoxModel(false));
        } else {
            myEditor = editor;
        }

        getEditor().getEditorComponent().setBackground(XCNFSettings.getInstance().getDisabledColor());
        getEditor().getEditorComponent().addFocusListener(this);

        if (myMouseListener != null)
            getEditor().getEditorComponent().addMouseListener(myMouseListener);
    }

    @Override
    public int getColumn() {
        return myColumn;
    }

    @Override
    public int getRow() {
        return myRow;
    }

    @Override
    public IDataModel getDataModel() {
        return myModel;
    }

    @Override
    public Selector getSelector() {
        return myModel.getEditDesc(myColumn);
    }

    @Override
    public void setButton(AbstractButton button) {
        myButton = button;
    }

    /**
     * In select or multiple-edit use, rows of the column have fixed meanings: 0 the value, 1 the
     * enabled Boolean, 2 the negated Boolean, 3 the modifier String. Outside select mode, negation
     * reads as false and the modifier as null.
     */
    @Override
    public Object getXValue() {
        return myModel.getValueAt(0, myColumn);
    }

    @Override
    public void setXValue(Object value) {
        myModel.setValueAt(value, 0, myColumn);
    }

    @Override
    public boolean isXEnabled() {
        return ((Boolean)myModel.getValueAt(1, myColumn)).booleanValue();
    }

    @Override
    public boolean isXNegated() {
        return mySelectMode && ((Boolean)myModel.getValueAt(2, myColumn)).booleanValue();
    }

    @Override
    public String getXModifier() {
        return mySelectMode? (String)myModel.getValueAt(3, myColumn) : null;
    }

    /**
     * Disabling always applies, but enabling only applies when the current cell is editable. With
     * a button in multiple-edit mode, row 1 records the flag and row 0's value is written back
     * unchanged. In select mode, n and m go to rows 2 and 3.
     */
    @Override
    public void setMode(boolean b, boolean n, String m) {
        boolean edit = myModel.isCellEditable(myRow, myColumn);

        if (b == false)
            setEnabled(b);
        else if (edit)
            setEnabled(b);

        if (b) {
            setColor(XCNFSettings.getInstance().getEnabledColor());

            if (myButton != null && myMEdit == true) {
                myModel.setValueAt(Boolean.TRUE, 1, myColumn);

                Object o = myModel.getValueAt(0, myColumn);

                myModel.setValueAt(o, 0, myColumn);
            }
        } else {
            setColor(XCNFSettings.getInstance().getDisabledColor());

            if (myButton != null && myMEdit == true)
                myModel.setValueAt(Boolean.FALSE, 1, myColumn);
        }

        if (mySelectMode) {
            if (n)
                myModel.setValueAt(Boolean.TRUE, 2, myColumn);
            else
                myModel.setValueAt(Boolean.FALSE, 2, myColumn);

            myModel.setValueAt(m, 3, myColumn);
        }
    }

    @Override
    public void setMultipleEdit(boolean me) {
        myMEdit = me;
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    /**
     * An edit starts only if EditorControl.stopEditing() succeeds and an editor, row and column
     * are set, where -1 means none.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        if (isEnabled() == false)
            return;

        if (isEditing == true)
            return;

        if (EditorControl.stopEditing()) {
            if (myEditor != null && myRow != -1 && myColumn != -1) {
                isEditing = true;

                doEdit();
            }
        }
    }

    /**
     * The focus listener is added in setEditor after myEditor is assigned, so myEditor is set
     * here.
     */
    public void focusGained(FocusEvent e) {
        myEditor.refresh();

        getEditor().getEditorComponent().setBackground(myEditColor);
    }

    /**
     * Reloading discards displayed text not yet written to the model.
     */
    public void focusLost(FocusEvent e) {
        loadValue(myRow);
    }

    private void doEdit() {
        // Selects the linked button by clicking it, so its own click handling runs.
        if (myButton != null)
            if (myButton.isSelected() == false)
                myButton.doClick();

        myEditor.setMultipleEdit(myMEdit);

        // The editor is prepared from the model's current value, and registering this as listener
        // routes its stop or cancel back to this field.
        myEditor.getMaskCellEditorComponent(myModel, myModel.getValueAt(myRow, myColumn), mySelectMode, myRow, myColumn, this);

        myEditor.addCellEditorListener(this);

        myEditor.shouldSelectCell((EventObject)null);
    }


    public void editingCanceled(ChangeEvent e) {

        myEditor.removeCellEditorListener(this);

        // Cleared before loadValue so the model colour is applied, then overridden with the edit
        // colour.
        isEditing = false;

        loadValue(myRow);

        getEditor().getEditorComponent().setBackground(myEditColor);
    }

    public void editingStopped(ChangeEvent e) {
        // Read before unregistering. The value is written while isEditing is still true, so any
        // loadValue reached during setValueAt leaves the colour alone.
        Object o = myEditor.getCellEditorValue();

        myEditor.removeCellEditorListener(this);

        myModel.setValueAt(o, myRow, myColumn);

        getEditor().getEditorComponent().setBackground(myEditColor);

        isEditing = false;
    }

    public String[] getModifiers() {
        return null;
    }

    public void setModifier(String m) {
    }

    @Override
    public void setFocus() {
        IMaskField.requestEditFocusFor(this);
    }

    @Override
    public boolean isEditing() {
        return isEditing;
    }
}
