package xcnf.core.view.model;

import java.util.StringTokenizer;

import xcnf.core.Global;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.generator.ViewModelGenerator;

/**
 * ViewModel, which adds a ViewModel (table) to a ViewModel (not necessarily
 * from a table)
 *
 */
public final class AddAttModel extends SimpleViewModel {

    private static final long serialVersionUID = 1L;

    private String myParams;
    private String myAddTableSyn;
    private int myKeyInd = -1;

    @Override
    public void parseParams(String params) {
        // Only the first whitespace-separated token is kept as the id column name. Blank params
        // make nextToken throw NoSuchElementException.
        myParams = new StringTokenizer(params).nextToken();
    }

    /**
     * configure model
     */
    @Override
    public void configure() {
        // determine index of foreign key
        myKeyInd = getKeyIndizes()[0];
        // The first key column is the foreign key; its table synonym marks the columns of the
        // added table.
        myAddTableSyn = getColumnDesc(myKeyInd).tableSyn;
        // no rows, nothing more to do
        if (getRowCount() <= 0) {
            // With no rows, nothing is inserted or saved.
            return;
        }
        try {
            complete();
        } catch (Exception exc) {
            // complete throws checked exceptions, so they are wrapped to fit configure.
            throw new IllegalStateException(exc);
        }
    }

    /**
     * determine which cells are editable, i.e. enabled for mouse input
     *
     * @param rowIndex row
     * @param columnIndex column
     * @return editable or not
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        AbstractColumnDesc colDesc = getColumnDesc(columnIndex);
        // Columns of other tables stay locked while the row has no key. Columns without a synonym,
        // or of the added table, follow the superclass.
        if (colDesc.tableSyn != null && !colDesc.tableSyn.equals(myAddTableSyn)) {
            Object ptr = getValueAt(rowIndex, myKeyInd);
            // null = no data
            if (ptr == null) {
                return false;
            }
        }
        return super.isCellEditable(rowIndex, columnIndex);
    }

    /**
     * complete model with table data
     *
     * @throws Exception
     */
    private void complete() throws Exception {
        // The added model starts without data, so the save below writes only the rows inserted
        // here.
        final ViewModel addModel = ViewModelGenerator.generator(getViewContext()).viewName(myViewDesc.getViewName()).noData().generateViewModel();
        int idIndex = findColumn(myParams);
        if (idIndex == -1) {
            Global.err(getViewContext(), "can't find column " + myParams);
            return;
        }
        // search for existing data
        int rows = getRowCount();
        for (int i = 0; i < rows; i++) {
            Object key = getValueAt(i, myKeyInd);
            // Only rows without a key get a new row; the id column value becomes the key in both
            // models.
            if (key == null) {
                int row = addModel.insertRow();
                key = getValueAt(i, idIndex);
                addModel.setValueAt(key, row, myKeyInd);
                setValueAt(key, i, myKeyInd);
            }
        }
        // The new rows are saved before this model confirms its own key changes.
        addModel.save(true);
        confirm();
    }
}
