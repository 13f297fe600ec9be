/*
 * Shows one column of an IDataModel for the current row as a text field and hands the actual
 * editing to an Editor. setModel binds the column, setEditor turns the field on, and
 * loadValue(row) renders the value and picks its colors. A mouse press or a focus gain then starts
 * doEdit, which asks the editor for its component and registers this field as the editor's
 * CellEditorListener. When the editor stops, the field writes the value back if it changed; on
 * stop or cancel it reloads and forwards the event to its own listeners. isEditing, isOpen and
 * focusReleased carry the edit state between these handlers, and model rows 0 to 3 of the column
 * serve as value, enabled, negated and modifier slots.
 */
package xcnf.core.view.column;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;
import java.util.Objects;
import java.util.Optional;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.JTextComponents;
import xcnf.core.swing.XJTextField;
import xcnf.core.view.column.editor.AbstractEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.select.Selector;

public class EditField extends XJTextField implements IMaskField, CellEditorListener {
    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(EditField.class);

    /**
     * A single label shared by all instances and reused by getToolTipText to measure the rendered
     * text's preferred width in this field's font.
     */
    private static final JLabel SIZE_LABEL = new JLabel();

    private final EventListenerList cellEditorListenerList = new EventListenerList();

    /**
     * Created on the first fire and then reused for every later stopped or canceled event; its
     * source is always this field.
     */
    private transient ChangeEvent changeEvent;

    /**
     * Multiple-edit flag: in setMode it gates, together with myButton, whether the enabled flag is
     * written to model row 1.
     */
    protected boolean myMEdit;
    protected AbstractButton myButton;
    protected boolean mySelectMode;
    private IDataModel myModel;
    /**
     * Stays -1 until setModel, and onMousePressed and onFocusGained start no edit while it is -1.
     */
    private int myColumn = -1;
    /**
     * Set by loadValue and reset to -1 by clearValue; -1 blocks edits from both clicks and focus.
     */
    protected int myRow;
    protected Editor myEditor;

    protected Component myComponent;
    /**
     * isEditing is true from the start of doEdit until editingStopped or editingCanceled; isOpen
     * is set only on the mouse path.
     */
    protected boolean isEditing;
    protected boolean isOpen;

    private Color myEditColor = XCNFSettings.getInstance().getEditColor();

    /**
     * One-shot flag set after an Alt+Shift click or a canceled edit, so that the next focus gain
     * is ignored and the flag is cleared again.
     */
    protected boolean focusReleased;

    /**
     * Starts disabled with the disabled color; super.setEnabled is used so that an overriding
     * setEnabled, such as the no-op in EmptyMaskField, cannot undo it. The non-null tooltip ""
     * registers the field with Swing's ToolTipManager, so getToolTipText(MouseEvent) gets asked.
     * The listeners only forward to protected hooks, which lets subclasses replace the behavior.
     */
    public EditField() {
        super();
        setToolTipText("");
        setBackground(XCNFSettings.getInstance().getDisabledColor());
        super.setEnabled(false);

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                onMousePressed(event);
            }
        });

        addFocusListener(new FocusListener() {
            public void focusLost(FocusEvent event) {
                onFocusLost(event);
            }

            public void focusGained(FocusEvent event) {
                onFocusGained(event);
            }
        });
    }

    public void addCellEditorListener(CellEditorListener cellEditorListener) {
        cellEditorListenerList.add(CellEditorListener.class, cellEditorListener);
    }

    public void removeCellEditorListener(CellEditorListener cellEditorListener) {
        cellEditorListenerList.remove(CellEditorListener.class, cellEditorListener);
    }

    /**
     * Walks the (class, listener) pairs from the end, so the listener added last is notified
     * first.
     */
    protected void fireEditingStopped() {
        Object[] listeners = cellEditorListenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CellEditorListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((CellEditorListener) listeners[i + 1]).editingStopped(changeEvent);
            }
        }
    }

    protected void fireEditingCanceled() {
        Object[] listeners = cellEditorListenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CellEditorListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((CellEditorListener) listeners[i + 1]).editingCanceled(changeEvent);
            }
        }
    }

    /**
     * These four are final because the constructor calls them, and a final method cannot reach
     * subclass code before that subclass's fields are initialized.
     */
    @Override
    public final void setBackground(Color background) {
        super.setBackground(background);
    }

    @Override
    public final void setToolTipText(String text) {
        super.setToolTipText(text);
    }

    @Override
    public final synchronized void addFocusListener(FocusListener focusListener) {
        super.addFocusListener(focusListener);
    }

    @Override
    public final synchronized void addMouseListener(MouseListener mouseListener) {
        super.addMouseListener(mouseListener);
    }

    /**
     * Returns the full rendered value only when it would be clipped, allowing a 6-pixel margin.
     * Example: if the text needs 120 px, a 110 px field gives 110 < 126, so the tip is shown; a
     * 130 px field shows none. In every other case the base tooltip appears only while Ctrl is
     * held. A disabled field, a missing model or an out-of-range row or column skips the
     * measuring.
     */
    @Override
    public String getToolTipText(MouseEvent event) {
        if (!isEnabled() || myModel == null || myRow >= myModel.getRowCount()
                || myColumn >= myModel.getColumnCount()) {
            return event.isControlDown() ? super.getToolTipText(event) : null;
        }

        EditDesc editDesc = myModel.getEditDesc(myColumn);
        Object value = myModel.getValueAt(myRow, myColumn);
        String tip = editDesc.getRenderedValue(myModel, myRow, value);

        // show the full value only if it does not fit into the field
        SIZE_LABEL.setText(tip);
        SIZE_LABEL.setFont(getFont());
        Dimension dim = SIZE_LABEL.getPreferredSize();
        Dimension myDim = getSize();
        if (myDim.width < dim.width + 6) {
            return tip;
        }
        return event.isControlDown() ? super.getToolTipText(event) : null;
    }

    @Override
    public void setModel(IDataModel model, int columnIndex) {
        myModel = model;
        myColumn = columnIndex;
        setHorizontalAlignment(myModel.getEditDesc(myColumn).maskAlignToSwing());
    }

    @Override
    public void setSelectMode(boolean selectMode) {
        mySelectMode = selectMode;
    }

    @Override
    public void setColor(Color color) {
        setBackground(color);
    }

    @Override
    public void setEditColor(Color color) {
        myEditColor = color;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * The field is enabled only once an editor is assigned. Foreground is changed only when
     * editability flips. The model's mask color is applied only while not editing, so the edit
     * color survives an ongoing edit. Last, the not-null color overrides both when
     * requireNotNullColor(value, mySelectMode) asks for it.
     */
    @Override
    public void loadValue(int row) {
        if (!isEnabled() && myEditor != null) {
            setEnabled(true);
        }

        boolean editable = myModel.isCellEditable(row, myColumn);
        // myRow must be set before loadVal, which reads it.
        myRow = row;
        Object value = loadVal();

        XCNFSettings settings = XCNFSettings.getInstance();

        if (isEditable() != editable) {
            setEditable(editable);
            Color foreground = editable
                    ? settings.getEditableColor()
                    : settings.getReadonlyColor();
            setForeground(foreground);
        }

        if (!isEditing) {
            setBackground(myModel.getMaskColor(row, myColumn));
            Optional<Color> optionalForegroundColor = myModel.getForegroundColor(row, myColumn);
            if (optionalForegroundColor.isPresent()) {
                setForeground(optionalForegroundColor.get());
            }
        }

        if (requireNotNullColor(value, mySelectMode)) {
            setBackground(settings.getNotNullColor());
        }
    }

    /**
     * Saves the caret before setText replaces the text and puts it back afterwards through the
     * JTextComponents helper.
     */
    protected Object loadVal() {
        int pos = getCaretPosition();
        Object value = myModel.getValueAt(myRow, myColumn);
        String text = myModel.getEditDesc(myColumn).getRenderedValue(myModel, myRow, value);
        setText(text);
        setCaretPositionWithFallback(pos);
        return value;
    }

    @Override
    public boolean isEmpty(int row) {
        boolean editable = myModel.isCellEditable(row, myColumn);

        if (!editable) {
            return false;
        }
        Object value = myModel.getValueAt(row, myColumn);

        if (value != null) {
            return false;
        }
        return myModel.isNotNull(row, myColumn);
    }

    @Override
    public void clearValue() {
        setText(null);
        setBackground(XCNFSettings.getInstance().getDisabledColor());
        setEnabled(false);
        // With the row at -1, clicks and focus start no edit until the next loadValue.
        myRow = -1;
    }

    @Override
    public void addMListener(MouseListener mListener) {
        addMouseListener(mListener);
    }

    @Override
    public void setEditor(Editor editor) {
        myEditor = editor;
        super.setEnabled(true);
        if (myEditor.editOnClick(mySelectMode)) {
            setEditable(false);
            setForeground(XCNFSettings.getInstance().getReadonlyColor());
        }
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
        return (Boolean) myModel.getValueAt(1, myColumn);
    }

    @Override
    public boolean isXNegated() {
        return mySelectMode && (Boolean) myModel.getValueAt(2, myColumn);
    }

    @Override
    public String getXModifier() {
        return mySelectMode ? (String) myModel.getValueAt(3, myColumn) : null;
    }

    @Override
    public void setMode(boolean enabled, boolean negated, String modifier) {

        if (enabled) {
            setColor(XCNFSettings.getInstance().getEnabledColor());
            if (myButton != null && myMEdit) {
                myModel.setValueAt(Boolean.TRUE, 1, myColumn);
                Object value = myModel.getValueAt(0, myColumn);
                myModel.setValueAt(value, 0, myColumn);
            }
        } else {
            setColor(XCNFSettings.getInstance().getDisabledColor());
            if (myButton != null && myMEdit) {
                myModel.setValueAt(Boolean.FALSE, 1, myColumn);
            }
        }
        if (mySelectMode) {
            myModel.setValueAt(negated, 2, myColumn);
            myModel.setValueAt(modifier, 3, myColumn);
        }
    }

    @Override
    public void setMultipleEdit(boolean mEdit) {
        myMEdit = mEdit;
    }

    protected void onMousePressed(MouseEvent event) {
        // While the global editor lock is set, clicks are ignored entirely.
        if (AbstractEditor.locked) {
            return;
        }

        // Alt+Shift+click shows the internal column name and copies it to the clipboard
        if (event.isAltDown() && event.isShiftDown()) {
            showColumn(myModel, myColumn);
            EditorControl.stopEditing();
            transferFocusUpCycle();
            focusReleased = true;
            return;
        }

        // If no edit is running here and another editor refuses to stop, the click does nothing.
        if (!isEditing && !EditorControl.stopEditing()) {
            return;
        }

        if (isEditable()) {
            logger.trace("requestFocus: {}", this);
            transferFocusUpCycle();
            requestFocusInWindow();
        }

        // Apart from the row, column and editability checks, this amounts to an editor that edits
        // on click and no edit already in progress.
        if (isEnabled() && myEditor != null
                && !(!myEditor.editOnClick(mySelectMode) || isEditing)
                && myRow != -1 && myColumn != -1 && isEditable()) {
            isEditing = true;
            isOpen = true;
            setBackground(myEditColor);
            doEdit();
        }
    }

    /**
     * The clipboard receives the bare column name, while the dialog shows it prefixed with the
     * view name when the model is a ViewModel.
     */
    protected static void showColumn(IDataModel model, int column) {
        EditDesc editDesc = model.getEditDesc(column);

        String columnName = model instanceof ViewModel
                ? ((ViewModel) model).getViewDesc().getViewName() + ": " + editDesc.columnName
                : editDesc.columnName;

        Frame mainFrame = Global.getMainFrame();
        Clipboard clipboard = mainFrame.getToolkit().getSystemClipboard();
        StringSelection str = new StringSelection(editDesc.columnName);
        clipboard.setContents(str, str);
        JOptionPane.showMessageDialog(mainFrame, columnName, "interner Spalten-Name", JOptionPane.INFORMATION_MESSAGE);
    }

    protected void onFocusGained(FocusEvent event) {
        if (logger.isTraceEnabled()) {
            logger.trace("focus gained: {}", this);
            logger.trace("isEditing: {}", isEditing);
        }

        // The checks run in order: global lock or no row, then the one-shot focusReleased skip,
        // then no editor.
        if (AbstractEditor.locked || myRow == -1) {
            return;
        }

        if (focusReleased) {
            focusReleased = false;
            return;
        }

        if (myEditor == null) {
            return;
        }

        // A field with a button whose cell is not editable passes the focus on instead of taking
        // it.
        if (myButton != null && !myModel.isCellEditable(myRow, myColumn)) {
            transferFocusUpCycle();
            return;
        }

        setBackground(myEditColor);

        if (isEditing) {
            return;
        }

        if (myColumn != -1) {
            // Focus starts an edit only for editors that do not edit on click, and only after any
            // other running edit has stopped.
            if (myEditor.editOnClick(mySelectMode) || !EditorControl.stopEditing()) {
                return;
            }
            isEditing = true;
            doEdit();
        }
    }

    protected void onFocusLost(FocusEvent event) {
        logger.trace("focus lost: {}", this);

        // Reloads only when no edit is open or running and the field is not a button field on a
        // non-editable cell; the reload replaces any typed text with the model's rendered value.
        // The row bound check covers rows that were removed meanwhile.
        if (!(!isOpen && !isEditing)
                || myButton != null && !myModel.isCellEditable(myRow, myColumn)) {
            return;
        }

        if (myRow >= 0 && myModel.getRowCount() > myRow) {
            loadValue(myRow);
        }
    }

    protected void doEdit() {
        // Selects the associated button first, if it isn't selected yet, and takes the focus back
        // after that click.
        if (myButton != null && !myButton.isSelected()) {
            myButton.doClick();
            requestFocusInWindow();
        }

        myEditor.setMultipleEdit(myMEdit);
        myComponent = myEditor.getMaskCellEditorComponent(myModel, myModel.getValueAt(myRow, myColumn), mySelectMode, myRow, myColumn, this);
        // Registers before shouldSelectCell, so this field receives the editor's later stop or
        // cancel.
        myEditor.addCellEditorListener(this);
        myEditor.shouldSelectCell((EventObject) null);
    }

    @Override
    public void editingCanceled(ChangeEvent changeEvent) {
        myEditor.removeCellEditorListener(this);

        // focusReleased is set so that the focus returning after a cancel does not start a new
        // edit right away.
        if (hasFocus()) {
            setBackground(myEditColor);
        }
        focusReleased = true;
        isEditing = false;
        isOpen = false;
        loadValue(myRow);
        fireEditingCanceled();
    }

    @Override
    public void editingStopped(ChangeEvent changeEvent) {
        // The value is read before unregistering, and it is written back only if the cell is
        // editable and the value differs; Objects.equals also treats null values correctly.
        Object value = myEditor.getCellEditorValue();
        myEditor.removeCellEditorListener(this);

        if (myModel.isCellEditable(myRow, myColumn) && !Objects.equals(value, myModel.getValueAt(myRow, myColumn))) {
            myModel.setValueAt(value, myRow, myColumn);
        }

        if (hasFocus()) {
            setBackground(myEditColor);
        }
        isEditing = false;
        isOpen = false;
        loadValue(myRow);
        fireEditingStopped();
    }

    @Override
    public void setFocus() {
        IMaskField.requestEditFocusFor(this);
    }

    @Override
    public boolean isEditing() {
        return isEditing;
    }

    protected final void setCaretPositionWithFallback(int pos) {
        JTextComponents.setCaretPosition(this, pos);
    }

    protected final Color getEditColor() {
        return myEditColor;
    }

}
