/*
 * Presents the edit descriptors of a ViewModel's columns and selectors as a one-row Swing table
 * model, with the column descriptors first and the selector descriptors after them. Rows 0 to 3
 * read and write each descriptor's select value, enabled flag, negated flag and modifier, while
 * rows 10 to 13 address snapshot arrays held in this object. saveLastValues copies the live rows
 * into the snapshot, setValueAt flags each changed cell per column, restore writes the snapshot
 * back for flagged cells, and confirm clears the flags. Table events pass only while the
 * enableEvents counter is zero.
 */
package xcnf.xselectPackage;

import com.google.common.base.MoreObjects;

import java.awt.Color;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.table.AbstractTableModel;

import xcnf.basicPackage.ISelectModel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.model.ViewModel;

public final class SelectModel extends AbstractTableModel implements ISelectModel {

    private static final long serialVersionUID = 1L;
    
    /**
     * Pseudo-row indices past the single visible row. getValueAt and setValueAt map them to the
     * snapshot arrays instead of the descriptors, so row 0 is the live select value and row 10 is
     * its saved copy.
     */
    private static final int VALUE_SAVE   = 10;
    private static final int ENABLED_SAVE = 11;
    private static final int NEGATED_SAVE = 12;
    private static final int MODIFIER_SAVE = 13;
    
    private final ViewModel        myViewModel;
    /**
     * Order defines the column index space: indices below cds.length address cds, and the rest
     * address sds.
     */
    private final AbstractColumnDesc[] cds;
    private final SelectorDesc[]       sds;
    /**
     * Set by every real change in setValueAt and by setModified, and cleared by confirm.
     * isModified() reports it ORed with isEditing.
     */
    private boolean             isModified;
    private boolean             isEditing;
    /**
     * Snapshot slots, one per total column, filled by saveLastValues and read back by restore.
     */
    private final Object[]             myValue;
    private final Boolean[]            myEnabled;
    private final Object[]             myNegated;
    private final Object[]             myModifier;
    /**
     * Per-column flags for rows 0 to 3, set when setValueAt changes a live value and cleared by
     * confirm or per cell by restore.
     */
    private final boolean[]            myValueModified;
    private final boolean[]            myEnabledModified;
    private final boolean[]            myNegatedModified;
    private final boolean[]            myModifierModified;
    private boolean             myEditable;
    /**
     * Counts outstanding enableEvents(false) calls. The fire overrides stay silent while it is
     * above zero.
     */
    private long               eventsEnabled;
    
    SelectModel(ViewModel model) {

        myViewModel = model;
        cds          = model.getAllColumnDescs();
        sds          = model.getAllSelectorDescs();
        
        myValue       = new Object[cds.length + sds.length];
        myEnabled     = new Boolean[cds.length + sds.length];
        myNegated     = new Object[cds.length + sds.length];
        myModifier    = new Object[cds.length + sds.length];

        myValueModified   = new boolean[cds.length + sds.length];
        myEnabledModified = new boolean[cds.length + sds.length];
        myNegatedModified = new boolean[cds.length + sds.length];
        myModifierModified = new boolean[cds.length + sds.length];
    }
    
    @Override
    public ViewContext getViewContext() {
        return myViewModel.getViewContext();
    }

    @Override
    public int getRowCount() {
        // Only row 0 is reported to the table. Rows 1 to 3 and 10 to 13 are reachable only through
        // getValueAt and setValueAt.
        return 1;
    }

    @Override
    public int getColumnCount() {
        return cds.length + sds.length;
    }
    
    @Override
    public Class<?> getColumnClass(int column) {
        return getEditDesc(column).getColumnClass();
    }
            
    @Override
    public String getColumnName(int column) {
        return getEditDesc(column).getColumnName();
    }
    
    @Override
    public int findColumn(String name) {
           final int count = getColumnCount();
           for (int k = 0; k < count; k++) {
            if (name.equals(getColumnName(k))) {
                   return k;
               }
           }
           return -1;
       }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Needs both setEditable(true) and a selectable descriptor. The row index is ignored.
        return myEditable && getEditDesc(column).selectable;
    }    
        
    /**
     * Copies the four live rows of every column into the snapshot rows. setValueAt sets isModified
     * before it checks the row, so a snapshot that differs from the previous one also sets
     * isModified.
     */
    void saveLastValues() {
        final int columns = getColumnCount();
        for (int k = 0; k < columns; k++) {
            setValueAt(getValueAt(0, k), VALUE_SAVE, k);
              setValueAt(getValueAt(1, k), ENABLED_SAVE, k);
              setValueAt(getValueAt(2, k), NEGATED_SAVE, k);
              setValueAt(getValueAt(3, k), MODIFIER_SAVE, k);
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        
        // Comparing with the current value means an unchanged write neither marks anything
        // modified nor fires an event.
        final Object oldValue = getValueAt(row, column);
        
        // if nothing to change - do nothing
        if (Objects.equals(oldValue, value)) {
            return;
        }
         
        isModified = true;
        
        switch (row) {
            case 0:
                myValueModified[column]   = true;
                getEditDesc(column).setSelectValue(value);
                fireTableCellUpdated(row, column);
                break;
            case 1:
                // Rows 1 and 2 accept only Boolean, so null or any other type throws
                // IllegalArgumentException. Row 3 casts to String, which lets null pass.
                if (!(value instanceof Boolean)) {
                    throw new IllegalArgumentException();
                }
                myEnabledModified[column] = true;
                getEditDesc(column).setEnabled((Boolean) value);
                fireTableCellUpdated(row, column);
                break;
            case 2:
                if (!(value instanceof Boolean)) {
                    throw new IllegalArgumentException();
                }
                myNegatedModified[column] = true;
                getEditDesc(column).setNegated((Boolean) value);
                fireTableCellUpdated(row, column);
                break;
            case 3:
                myModifierModified[column] = true;
                getEditDesc(column).setModifier((String) value);
                fireTableCellUpdated(row, column);
                break;
            // Snapshot rows only store the value. They set no per-column flag and fire no event.
            case VALUE_SAVE:
                myValue[column]   = value;
                break;
            case ENABLED_SAVE:
                myEnabled[column] = (Boolean) value;
                break;
            case NEGATED_SAVE:
                myNegated[column] = value;
                break;
            case MODIFIER_SAVE:
                myModifier[column] = value;
                break;
        }
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        switch (row) {
            case 0:
                return getEditDesc(column).getSelectValue();
            case 1:
                return getEditDesc(column).isEnabled();
            case 2:
                return getEditDesc(column).isNegated();
            case 3:
                return getEditDesc(column).getModifier();
            case VALUE_SAVE:
                return myValue[column];
            case ENABLED_SAVE:
                return myEnabled[column];
            case NEGATED_SAVE:
                return myNegated[column];
            case MODIFIER_SAVE:
                return myModifier[column];
            default:
                break;
        }
        return null;
    }
    
    /**
     * Gets EditDesc for column in total array.
     * 
     * @param column column index (view model)
     * @return EditDesc
     */
    @Override
    public EditDesc getEditDesc(int column) {
        // Maps the combined index to a descriptor. For example, with 3 column descs and 2
        // selectors, column 4 resolves to sds[4 - 3] = sds[1].
        return column < cds.length ? cds[column] : sds[column - cds.length];
    }
    
    
    @Override
    public void setEditing(boolean editing, boolean fire) {
        
        // An event fires only when the combined modified-or-editing state flips and fire is true.
        // If isModified is already true, toggling editing changes nothing visible and fires
        // nothing.
        final boolean oldState = isModified || isEditing;
        
        isEditing = editing;
        
        if (oldState != (isModified || isEditing) && fire) {
            fireTableDataChanged();
        }
    }
    
    @Override
    public boolean isModified() {
        return isModified || isEditing;
    }
    
    @Override
    public void confirm(Consumer<Void> onConfirmBeforeFireConsumer) {
        // Clears every per-cell flag, so a later restore has nothing to revert. The snapshot
        // arrays are kept. The consumer must be non-null and runs before the data-changed event.
        isModified = false;
        final int columns = getColumnCount();
        for (int k = 0; k < columns; k++) {
            myValueModified[k]    = false;
            myEnabledModified[k]  = false;
            myNegatedModified[k]  = false;
            myModifierModified[k] = false;
        }
        onConfirmBeforeFireConsumer.accept(null);
        fireTableDataChanged();
    }

    /**
     * For each flagged cell, writes the saved value back through setValueAt, which updates the
     * descriptor, fires a cell update and sets isModified again if the value differs, and then
     * clears the flag.
     */
    void restore() {
        final int columns = getColumnCount();
        for (int column = 0; column < columns; column++) {
            if (myValueModified[column]) {
                final Object value = getValueAt(VALUE_SAVE, column);
                setValueAt(value, 0, column);
                myValueModified[column] = false;
            }
            if (myEnabledModified[column]) {
                // A null snapshot becomes FALSE because row 1 rejects anything that is not
                // Boolean. The same holds for row 2 below.
                final Object value = MoreObjects.firstNonNull(getValueAt(ENABLED_SAVE, column), Boolean.FALSE);
                setValueAt(value, 1, column);
                myEnabledModified[column] = false;
            }
            if (myNegatedModified[column]) {
                final Object value = MoreObjects.firstNonNull(getValueAt(NEGATED_SAVE, column), Boolean.FALSE);
                setValueAt(value, 2, column);
                myNegatedModified[column] = false;
            }
            if (myModifierModified[column]) {
                final Object value = getValueAt(MODIFIER_SAVE, column);
                setValueAt(value, 3, column);
                myModifierModified[column] = false;
            }
        }
        fireTableDataChanged();
    }
    
    @Override
    public void setModified(boolean modified) {
        isModified = modified;
        fireTableDataChanged();
    }
    
    @Override
    public ViewModel getViewModel() {
        return myViewModel;
    }
    
    @Override
    public String checkValueAt(Object value, int rowIndex, int columnIndex) {
        return null;
    }
    
    /**
     * Sets editable.
     * 
     * @param editable true, if model is editable
     */
    @Override
    public void setEditable(boolean editable) {
        myEditable = editable;
    }

    @Override
    public void fireTableCellUpdated(int row, int column) {
        // Both fire overrides forward to AbstractTableModel only while no disable is outstanding.
        if (0 == eventsEnabled) {
            super.fireTableCellUpdated(row, column);
        }
    }

    @Override
    public void fireTableDataChanged() {
        if (0 == eventsEnabled) {
            super.fireTableDataChanged();
        }
    }

    @Override
    public void enableEvents(boolean enabled) {
        // Calls nest: two disables need two enables, and an enable at zero is ignored, so the
        // counter never goes negative.
        if (!enabled) {
            ++eventsEnabled;
        } else if (eventsEnabled > 0) {
            --eventsEnabled;
        }
    }
   
    @Override
    public boolean isNotNull(int rowIndex, int columnIndex) {
        return false;
    }
    
    @Override
    public Object checkValue(Object value, int rowIndex, int columnIndex) {
        return value;
    }

    @Override
    public Color getTableColor(int rowIndex, int columnIndex) {
        return XcnfRenderer.NONE_COLOR;
    }

    @Override
    public Color getMaskColor(int rowIndex, int columnIndex) {
        return XCNFSettings.getInstance().getEnabledColor();
    }

    @Override
    public int getAlignment(int columnIndex) {
        return 0;
    }

    @Override
    public void setSwitchColumn(int column, Color color) {
    }

    @Override
    public int getSwitchColumn() {
        // setSwitchColumn ignores its input, so this always reports -1.
        return -1;
    }

}
