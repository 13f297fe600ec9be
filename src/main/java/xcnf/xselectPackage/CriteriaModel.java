/*
 * Presents an array of SelectorDesc objects as a table model with one row per selector and
 * fourteen fixed columns, indices 0 to 13. Each read maps its column to a field or getter of that
 * row's selector; columns 10 to 12 always read as false and column 13 always as true. Only
 * MASK_PANE and MASK_POSITION are editable. Writes go straight into the selector, set the modified
 * flag and fire a cell update. save writes every selector through SelectorDesc.save and clears the
 * flag. The selector array is fixed at construction, so the row count never changes.
 */
package xcnf.xselectPackage;

import java.sql.SQLException;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.Dbi;
import xcnf.core.jdbc.MassDbi;
import xcnf.core.view.ViewModelAdapter;
import xcnf.core.view.column.SelectorDesc;

/**
 * contains the information of selectors to edit CNFs
 *
 */
public final class CriteriaModel extends ViewModelAdapter {
    private static final long serialVersionUID = 1L;
    /** view name */
    private static final int VIEW_NAME = 0;
    /** the criteria label */
    private static final int CRITERIA_LABEL = 1;
    /** sql without the values */
    private static final int SQL_TEMPLATE = 2;
    /** criteria name */
    private static final int CRITERIA_NAME = 3;
    /**
     * DipExpression as String that determines which sqlEditor is used for given
     * selectcriteria
     */
    private static final int EDITOR_TYPE = 4;
    /** Parameter of sqlEditor-DipExpression */
    private static final int EDITOR_PARAMS = 5;
    /**
     * DipExpression as String that determines which SelectPane is used for
     * given selectcriteria
     */
    private static final int PANE_TYPE = 6;
    /** name of the mask in which the selector should appear */
    private static final int MASK_PANE = 7;
    /** position in the mask */
    private static final int MASK_POSITION = 8;
    /** Parameter of SelectPane-DipExpression */
    private static final int PANE_PARAMS = 9;

    /** marks virtual columns */
    private static final int IS_VIRTUAL_COLUMN = 10;
    /**
     * Like IS_VIRTUAL_COLUMN, this column and SLAVE are read-only and always read as
     * Boolean.FALSE.
     */
    private static final int IS_DEPENDENT_COLUMN = 11;
    private static final int SLAVE = 12;
    /** marks parameter columns */
    private static final int P = 13;

    /**
     * Shared empty array, so a null argument gives a model with zero rows instead of a null field.
     */
    private static final SelectorDesc[] NULL_SELECTOR_DESC = new SelectorDesc[0];

    /**
     * Created once per model; setDbi refuses any replacement, so getDbi always returns this
     * instance.
     */
    private final Dbi dbi;

    private final SelectorDesc[] selectorDescs;

    private boolean myMod;

    public CriteriaModel(SelectorDesc[] selectorDescs, ViewContext ctx) {
        // The array is cloned, so replacing entries in the caller's array afterwards does not
        // change the rows. The selector objects themselves are shared, so edits through setValueAt
        // change the caller's selectors.
        this.selectorDescs = selectorDescs == null ? NULL_SELECTOR_DESC
                : selectorDescs.clone();
        dbi = new MassDbi(false);
        setViewContext(ctx);
    }

    @Override
    public Dbi getDbi() {
        return dbi;
    }

    @Override
    @Deprecated(forRemoval = false)
    public void setDbi(Dbi dbi) {
        // Throws on every call because the Dbi is fixed at construction.
        throw new UnsupportedOperationException();
    }

    @Override
    public void save(boolean setModified) throws SQLException {
        // setModified is not used here: all selectors are written, not just edited ones, and myMod
        // is cleared only when save returns without an SQLException.
        SelectorDesc.save(this.getViewContext(), selectorDescs);
        myMod = false;
    }

    @Override
    public boolean isModified() {
        return myMod;
    }

    @Override
    public int getColumnCount() {
        // P is the highest index, so the count is 14; a new column needs a constant above P and
        // updates to every switch below.
        return P + 1;
    }

    @Override
    public int getRowCount() {
        return selectorDescs.length;
    }

    @Override
    public int findColumn(String columnName) {
        // Linear search over getColumnName, so names match exactly and case-sensitively, e.g.
        // "Att" yields 1 while "CRITERIA_LABEL" yields -1.
        int ccount = getColumnCount();
        for (int index = 0; index < ccount; index++) {
            String tmp = getColumnName(index);
            if (tmp != null && tmp.equals(columnName)) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public String getColumnName(int index) {
        switch (index) {
            case VIEW_NAME:
                return "VIEW_NAME";
            case CRITERIA_LABEL:
                return "Att";
            case SQL_TEMPLATE:
                return "SQL_TEMPLATE";
            case CRITERIA_NAME:
                return "CRITERIA_NAME";
            case EDITOR_TYPE:
                return "EDITOR_TYPE";
            case EDITOR_PARAMS:
                return "EDITOR_PARAMS";
            case PANE_TYPE:
                return "PANE_TYPE";
            case MASK_PANE:
                return "MASK_PANE";
            case MASK_POSITION:
                return "MASK_POSITION";
            case PANE_PARAMS:
                return "PANE_PARAMS";

            case IS_VIRTUAL_COLUMN:
                return "IS_VIRTUAL_COLUMN";
            case IS_DEPENDENT_COLUMN:
                return "IS_DEPENDENT_COLUMN";
            case SLAVE:
                return "SLAVE";
            case P:
                return "P";
            default:
                // Indices outside 0 to 13 give null rather than an exception.
                return null;
        }
    }

    @Override
    public Class<?> getColumnClass(int index) {
        switch (index) {
            case VIEW_NAME:
            case CRITERIA_LABEL:
            case SQL_TEMPLATE:
            case CRITERIA_NAME:
            case EDITOR_TYPE:
            case EDITOR_PARAMS:
            case PANE_TYPE:
            case MASK_PANE:
            case PANE_PARAMS:
                return String.class;
            // MASK_POSITION is the only Integer column, which matches the Integer cast in
            // setValueAt.
            case MASK_POSITION:
                return Integer.class;
            case IS_VIRTUAL_COLUMN:
            case IS_DEPENDENT_COLUMN:
            case SLAVE:
            case P:
                return Boolean.class;
            default:
                return null;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // rowIndex is not range-checked, so a row outside 0 to getRowCount()-1 raises
        // ArrayIndexOutOfBoundsException, while an unknown column gives null.
        switch (columnIndex) {
            case VIEW_NAME:
                return selectorDescs[rowIndex].viewName;
            case CRITERIA_LABEL:
                return selectorDescs[rowIndex].columnLabel;
            case SQL_TEMPLATE:
                return selectorDescs[rowIndex].getSqlTemplate();
            case CRITERIA_NAME:
                return selectorDescs[rowIndex].columnName;
            case EDITOR_TYPE:
                return selectorDescs[rowIndex].editorType;
            case EDITOR_PARAMS:
                return selectorDescs[rowIndex].editorParams;
            case PANE_TYPE:
                return selectorDescs[rowIndex].getPaneType();
            case MASK_PANE:
                return selectorDescs[rowIndex].getMaskPane();
            case MASK_POSITION:
                return Integer.valueOf(selectorDescs[rowIndex].getMaskPosition());
            case PANE_PARAMS:
                return selectorDescs[rowIndex].getPaneParams();
            case IS_VIRTUAL_COLUMN:
            case IS_DEPENDENT_COLUMN:
            case SLAVE:
                return Boolean.FALSE;
            case P:
                return Boolean.TRUE;
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case MASK_PANE:
                selectorDescs[rowIndex].setMaskPane((String) value);
                break;
            case MASK_POSITION:
                // A null or non-Integer value throws here, before myMod is set or any event fires.
                selectorDescs[rowIndex].setMaskPosition(((Integer) value).intValue());
                break;
            default:
                // Other columns are ignored with no flag change and no event, matching
                // isCellEditable.
                return;
        }

        // Reached only after a supported column was written, so isModified reports true until the
        // next successful save.
        myMod = true;
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case MASK_PANE:
            case MASK_POSITION:
                return true;
            default:
                return false;
        }
    }
}
