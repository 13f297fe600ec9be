/*
 * Implements the shared life cycle of a cell editor used both in a JTable and on a mask.
 * getTableCellEditorComponent or getMaskCellEditorComponent record model, value, row and column,
 * mark the model as editing and let the subclass build its component. shouldSelectCell registers
 * the editor with EditorControl and calls startCellEditing. stopCellEditing runs checkValue, which
 * passes the subclass's getNewValue through model and EditDesc checks. On success updateValue
 * stores the result and all references are cleared; on failure an error dialog decides between
 * cancelling and staying in the field. editNext moves editing to a neighbouring editable cell
 * after a navigation key.
 */
package xcnf.core.view.column.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Objects;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.UserErrorException;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * Basic Editor
 *
 */
public abstract class AbstractEditor<T extends IMaskField> extends AbstractCellEditor implements Editor<T> {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(AbstractEditor.class);

    /**
     * soll der Editor verriegelt sein?
     */
    public static volatile boolean locked;

    private ViewContext context;

    /**
     * Maskenfeld, das das Feld realisiert d.h. in der Tabellenbearbeitung ist es
     * <code>null</code>, in der Maskenbearbeitung ist
     * es nicht <code>null</code>
     */
    private T maskField;

    /**
     * JTable
     */
    protected JTable myTable;

    /**
     * Modell der View
     */
    protected ViewModel myViewModel;

    /**
     * Modell der JTable
     */
    protected IDataModel myModel;

    /**
     * Zellenwert
     */
    protected Object myValue;

    /**
     * Reihe
     */
    protected int myRow;

    /**
     * Spalte
     */
    protected int myColumn;

    /**
     * Komponente, die für den Editor benötigt wird
     */
    protected Component myComponent;

    /**
     * Klick-Anzahl, bis das Editieren beginnt
     */
    protected int myClickCount = 2;

    /**
     * edit mode: table or mask
     */
    protected boolean isTableModus;

    /**
     * Auswahlmodus aktiv?
     */
    protected boolean isSelectMode;

    /**
     * When set, choosing option 1 in the error dialog makes stopCellEditing return false even
     * though the edit was cancelled.
     */
    private boolean isMultipleEditMode;

    /**
     * Feld ist von Ignorierenüberwacht
     */
    protected boolean ignoreEnter;

    /**
     * Text ist relativ groß
     */
    protected boolean largeText;

    public final void setViewContext(ViewContext ctx) {
        this.context = ctx;
    }

    @Override
    public final ViewContext getViewContext() {
        return context;
    }

    /**
     * liefert das Maskenfeld, das das Feld realisiert
     */
    public final T getMaskField() {
        return maskField;
    }

    @Override
    public final void setViewModel(ViewModel viewModel) {
        myViewModel = viewModel;
    }

    @Override
    public final void setClickCount(int clickCount) {
        myClickCount = clickCount;
    }

    @Override
    public final int getClickCount() {
        return myClickCount;
    }

    @Override
    public boolean editOnClick(boolean selectMode) {
        return false;
    }

    /**
     * liefert die Beschreibung des editierten DataType
     */
    protected EditDesc getEditDesc() {
        return myModel.getEditDesc(myColumn);
    }

    @Override
    public boolean isCellEditable(EventObject event) {
        // No new edit starts while EditorControl cannot stop the current one.
        if (!EditorControl.stopEditing()) {
            return false;
        }
        if (event == null) {
            return editOnNull();
        } else {
            if (event instanceof MouseEvent) {
                // Mouse edits need exactly myClickCount clicks. With the default 2, a single click
                // and a triple click both return false.
                return ((MouseEvent) event).getClickCount() == myClickCount;
            } else if (event instanceof ActionEvent) {
                // Action events always start editing. Key and other events return false.
                return true;
            }
            return false;
        }
    }

    /**
     * editieren bei null-Event erlaubt?
     */
    protected boolean editOnNull() {
        return false;
    }

    /**
     * startet das Editieren des nächsten Feldes
     */
    protected final void editNext(KeyEvent event) {
        // This cast assumes a ViewModel. KeyPressHandler calls editNext only in that case.
        ViewPanel parent = ((ViewModel) myModel).getViewPanel();
        JTable parentTable = parent.getJTable();
        // The component is captured before stopping, because a successful stop runs reset(), which
        // nulls myComponent.
        Component component = myComponent;
        stopCellEditing();

        // myRow and myColumn are model indices. Movement follows the visible order, so they are
        // converted to view indices here.
        int viewRowIndex = parentTable.convertRowIndexToView(myRow);
        int viewColumnIndex = parentTable.convertColumnIndexToView(myColumn);

        // The same key step is repeated, skipping cells that are not editable or whose editor is
        // unsupported. For example, in a 3x4 table, Tab at view cell (1,3) goes to (2,0), and
        // Shift+Tab at (1,0) goes to (0,3).
        do {
            int code = event.getKeyCode();
            switch (code) {
            case KeyEvent.VK_TAB:
                if (event.isShiftDown()) {
                    if (viewColumnIndex <= 0) {
                        if (viewRowIndex <= 0) {
                            return; // first cell, done
                        } else {
                            viewRowIndex--;
                            viewColumnIndex = parentTable.getColumnCount() - 1;
                        }
                    } else {
                        viewColumnIndex--;
                    }
                } else {
                    // At the last column Tab returns to column 0. On the last row the row index
                    // stays unless the view has AUTOINSERT and the current row is complete, in
                    // which case a new row is inserted.
                    if (viewColumnIndex >= parentTable.getColumnCount() - 1) {
                        if (viewRowIndex >= parentTable.getRowCount() - 1) {
                            // last row: optionally insert a new row
                            if (parentTable.getModel() instanceof ViewModel) {

                                ViewModel parentModel = (ViewModel) parentTable.getModel();
                                ViewDesc viewDesc = parentModel.getViewDesc();
                                if (viewDesc.hasProperty(ViewProperties.ViewPropertyKey.AUTOINSERT)) {
                                    if (ViewModels.isRowComplete(parentModel,
                                            parentTable.convertRowIndexToModel(viewRowIndex))) {
                                        // insertRow's result is treated as a model row index and
                                        // converted to its view position.
                                        viewRowIndex = parentTable.convertRowIndexToView(parentModel.insertRow());
                                    }
                                }
                            }
                        } else {
                            viewRowIndex++;
                        }
                        viewColumnIndex = 0;
                    } else {
                        viewColumnIndex++;
                    }
                }
                break;
            // Left wraps like Shift+Tab, and Up and Down stop at the first and last row. Right
            // wraps like Tab but stops at the last cell without inserting rows.
            case KeyEvent.VK_LEFT:
                if (viewColumnIndex <= 0) {
                    if (viewRowIndex <= 0) {
                        return; // first cell, done
                    } else {
                        viewRowIndex--;
                        viewColumnIndex = parentTable.getColumnCount() - 1;
                    }
                } else {
                    viewColumnIndex--;
                }
                break;
            case KeyEvent.VK_UP:
                if (viewRowIndex <= 0) {
                    return; // first row, done
                } else {
                    viewRowIndex--;
                }
                break;
            case KeyEvent.VK_RIGHT:
                if (viewColumnIndex >= parentTable.getColumnCount() - 1) {
                    if (viewRowIndex >= parentTable.getRowCount() - 1) {
                        return; // last cell, done
                    } else {
                        viewRowIndex++;
                        viewColumnIndex = 0;
                    }
                } else {
                    viewColumnIndex++;
                }
                break;
            case KeyEvent.VK_DOWN:
                if (viewRowIndex >= parentTable.getRowCount() - 1) {
                    return; // last row, done
                } else {
                    viewRowIndex++;
                }
                break;
            default:
                break;
            }
        } while (!parentTable.isCellEditable(viewRowIndex, viewColumnIndex)
                || Editors.unsupportedEditor(parentTable, viewRowIndex, viewColumnIndex));
        // The synthetic event carries click count 2, matching the default myClickCount, so the
        // target editor's isCellEditable accepts it.
        MouseEvent mouseEvent = new EditorMouseEvent(component);
        parentTable.setRowSelectionInterval(viewRowIndex, viewRowIndex);
        parentTable.editCellAt(viewRowIndex, viewColumnIndex, mouseEvent);

        TableCellEditor cellEditor = parentTable.getCellEditor();
        // A LovEditor is prepared with adjustField. Any other editor starts through
        // shouldSelectCell.
        if (cellEditor instanceof LovEditor) {
            ((LovEditor) cellEditor).adjustField();
        } else if (cellEditor != null) {
            cellEditor.shouldSelectCell(mouseEvent);
        }
    }

    /**
     * liefert die zu editierende Komponente
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The cell is scrolled into view before editing begins.
        table.scrollRectToVisible(table.getCellRect(row, column, true));

        refresh();
        myTable = table;
        IDataModel dataModel = (IDataModel) table.getModel();
        // Clearing the mask field makes table editing ignore a field left from an earlier mask
        // edit. A null mask field marks table use for subclasses.
        maskField = null;
        // The JTable passes view indices, and they are converted so that the stored row and column
        // are model indices.
        Component component = getMaskCellEditorComponent(dataModel, value, false, table.convertRowIndexToModel(row),
                table.convertColumnIndexToModel(column));
        if (component instanceof JTextField) {
            ((JTextField) component).selectAll();
        }
        // This is set after the call because getMaskCellEditorComponent resets isTableModus to
        // false.
        isTableModus = true;
        EditorControl.setCurrent(this);
        return component;
    }

    /**
     * liefert die zu editierende Komponente
     *
     * @param field zu einem Wert gehöriges Maskenfeld
     */
    @Override
    public final Component getMaskCellEditorComponent(IDataModel model, Object value, boolean selectMode, int row,
                                                      int column, T field) {
        // The mask field must be stored before delegating, since initEditorComponent in subclasses
        // reads getMaskField().
        maskField = field;
        return getMaskCellEditorComponent(model, value, selectMode, row, column);
    }

    /**
     * liefert die zu editierte Komponente
     */
    @Override
    public Component getMaskCellEditorComponent(IDataModel model, Object value, boolean selectModus, int row,
                                                int column) {
        myModel = model;
        myValue = value;
        isSelectMode = selectModus;
        myRow = row;
        myColumn = column;

        // Only editable cells put the model into editing state, but the component is still built.
        if (model.isCellEditable(row, column)) {
            setEditing(true);
        }

        initEditorComponent();
        myComponent = getEditorComponent();

        isTableModus = false;
        // The configured border is applied only to self-built components. A mask field keeps its
        // own look.
        if (maskField == null && myComponent instanceof JComponent) {
            ((JComponent) myComponent).setBorder(XCNFSettings.getInstance().getFieldBorder());
        }
        return myComponent;
    }

    /**
     * initialisiert die editiere Komponente
     */
    protected abstract void initEditorComponent();

    /**
     * liefert Editor-Komponente
     */
    protected abstract Component getEditorComponent();

    /**
     * wird jedes mal aufgerufen wenn die Zelle ausgewählt wird und startet das
     * Editieren
     */
    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        EditorControl.setCurrent(this);
        startCellEditing();
        return true;
    }

    /**
     * überprüft den aktuellen Editor Wert und updated das Modell
     */
    protected String checkValue() {
        try {
            EditDesc editDesc = getEditDesc();
            // The editor's text replaces myValue before any check. In select mode only
            // checkSelectValue is applied, and only to non-null values.
            myValue = getNewValue();
            if (isSelectMode) {
                if (myValue != null) {
                    myValue = editDesc.checkSelectValue(myValue);
                }
            } else {
                // oldValue is the raw editor value. If the model or EditDesc checks return
                // something different, such as a reformatted value, setNewValue shows the
                // normalised value in the component.
                Object oldValue = myValue;
                myValue = myModel.checkValue(myValue, myRow, myColumn);

                if (myValue != null) {
                    myValue = editDesc.checkValue(myValue, myModel, myRow, myColumn);
                    // ignoreEnter is recomputed during validation so the Enter handler sees the
                    // current EditDesc setting.
                    ignoreEnter = ignoreEnter();
                    myValue = editDesc.checkValue(myValue);
                }
                // check if value is changed (and update view)
                if (!Objects.equals(oldValue, myValue)) {
                    setNewValue(myValue);
                }
            }
        } catch (UserErrorException exc) {
            logger.debug("", exc);
            // UserErrorException messages are returned with the "?@*" prefix. Other exceptions
            // yield their message, or toString when the message is null.
            return "?@*" + exc.getMessage();
        } catch (Exception exc) {
            logger.debug("", exc);
            return exc.getMessage() != null ? exc.getMessage() : exc.toString();
        }
        // A null result means the value is valid. Any string is error text that stopCellEditing
        // shows.
        return myModel.checkValueAt(myValue, myRow, myColumn);
    }

    /**
     * liefert den modifizierten Editortext
     */
    protected abstract Object getNewValue();

    /**
     * bestimmt den Wert der Komponente neu (using Masken Konventionen)
     */
    protected abstract void setNewValue(Object value);

    /**
     * liefert, ob ENTER für das editierte Feld ignoriert werden soll
     */
    protected boolean ignoreEnter() {
        return getEditDesc() != null && getEditDesc().ignoreEnter();
    }

    /**
     * aktualisiert den Wert
     */
    protected abstract void updateValue();

    /**
     * startet die Editieranforderung
     */
    protected abstract void startCellEditing();

    /**
     * Bricht Editierung ab, ohne Aktualisierung
     */
    @Override
    public void cancelCellEditing() {
        // Cancelling discards the editor text by reloading the model value, and unregisters the
        // current editor.
        myValue = myModel.getValueAt(myRow, myColumn);
        setEditing(false);
        fireEditingCanceled();
        removeListeners();
        EditorControl.setCurrent(null);
    }

    @Override
    public boolean transferCellEditing() {
        // By default, transfer performs a full validating stop.
        return stopCellEditing();
    }

    /**
     * Stoppt das Editieren, da Feld verlassen wird, mit Aktualisierung wenn ok
     */
    @Override
    public boolean stopCellEditing() {
        // current becomes null whenever the edit ends, and otherwise stays. It is written back to
        // EditorControl at the end.
        Editor<?> current = EditorControl.getCurrent();
        logger.trace("stop cell editing: {}", current);
        String text = checkValue();
        boolean result;
        if (text != null) {
            // locked is raised only while the error dialog is shown and is cleared in finally,
            // even if the dialog throws.
            locked = true;
            try {
                myComponent.transferFocusUpCycle();
                int option = showErr(text, myComponent);
                // Option 1 cancels and reverts to the model value. The result is true unless
                // multiple-edit mode is on. Any other option returns false: table mode cancels as
                // well, while mask mode refocuses the field and selects its text for correction.
                if (option == 1) {
                    cancelCellEditing();
                    current = null;
                    result = !isMultipleEditMode;
                } else {
                    if (isTableModus) {
                        cancelCellEditing();
                        current = null;
                    } else {
                        logger.trace("requestFocus: {}", myComponent);
                        myComponent.requestFocusInWindow();
                        if (myComponent instanceof JTextField) {
                            ((JTextField) myComponent).selectAll();
                        }
                    }
                    result = false;
                }
            } finally {
                locked = false;
            }
        } else {
            // After a successful check, updateValue stores the final value and the table is told
            // editing stopped.
            updateValue();
            setEditing(false);
            fireEditingStopped();
            current = null;
            result = true;
        }
        // After a successful edit, a mask text component shows its text from the beginning.
        if (result && maskField instanceof JTextComponent) {
            ((JTextComponent) maskField).setCaretPosition(0);
        }
        // After success, listeners are removed and the model, value and component references are
        // cleared. A new getTableCellEditorComponent or getMaskCellEditorComponent call is
        // therefore needed before the next edit.
        if (result) {
            removeListeners();
            reset();
        }
        EditorControl.setCurrent(current);
        return result;
    }

    /**
     * zeigt Fehlermeldung
     */
    protected int showErr(String errMsg, Component component) {
        // The dialog receives both the stored model value and the editor's current input, so the
        // user can compare them.
        Object oldValue = myModel.getValueAt(myRow, myColumn);
        return Editors.showErr(errMsg, component, isTableModus, myTable, myRow, myColumn, oldValue, getNewValue(),
                largeText);
    }

    /**
     * Entfernt alle Handler
     */
    protected abstract void removeListeners();

    @Override
    public void setEditing(boolean editing) {
        // myModel is null before the first initialisation and after reset, and then nothing is
        // flagged.
        if (myModel != null) {
            myModel.setEditing(editing, true);
        }
    }

    /**
     * liefert die editiere Zelle
     */
    @Override
    public Object getCellEditorValue() {
        return myValue;
    }

    @Override
    public int getEditingRow() {
        return myRow;
    }

    /**
     * setzt den Mehrfach-Editiermodus
     */
    @Override
    public void setMultipleEdit(boolean mode) {
        isMultipleEditMode = mode;
    }

    /**
     * ändert die ausgewählte (selektierte) View Zelle
     */
    protected void selectCell() {
        if (!isTableModus) {
            return;
        }

        myTable.requestFocusInWindow();
        int viewRowIndex = myTable.convertRowIndexToView(myRow);
        // A conversion yields -1 when the row or column is not shown, and then that selection is
        // left unchanged.
        if (viewRowIndex != -1) {
            myTable.setRowSelectionInterval(viewRowIndex, viewRowIndex);
        }

        int viewColumnIndex = myTable.convertColumnIndexToView(myColumn);
        if (viewColumnIndex != -1) {
            myTable.setColumnSelectionInterval(viewColumnIndex, viewColumnIndex);
        }
    }

    /**
     * überprüft, ob eine Änderung am Editor notifiziert werden soll
     */
    @Override
    public boolean skipNotification() {
        return false;
    }

    /**
     * Only model, value, component and mask field references are dropped. Row, column, mode flags
     * and the table stay as they were.
     */
    private void reset() {
        maskField = null;
        myViewModel = null;
        myModel = null;
        myValue = null;
        myComponent = null;
    }

    /**
     * Event, das einen Doppelklick nachbildet, um die Editierung zu starten
     */
    protected static final class EditorMouseEvent extends MouseEvent {
        private static final long serialVersionUID = 1L;

        protected EditorMouseEvent(Component source) {
            // Only the source and the click count of 2 matter here. The id, time, modifiers and
            // coordinates are 0, and popupTrigger is false.
            super(source, 0, 0, 0, 0, 0, 2, false);
        }
    }

    @Override
    public void setSelectMode() {
        this.isSelectMode = true;
    }

}
