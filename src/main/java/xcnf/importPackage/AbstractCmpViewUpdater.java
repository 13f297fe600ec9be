/*
 * Collects, while a view model is being stored, the base-model rows whose $XTYP column holds 1 and
 * hands them to subclass hooks. Before the store, each such new row goes through processInsert,
 * and its value index is recorded; existing rows are recorded only if some column is modified.
 * After the store, processUpdate runs once per recorded index, new rows included. updateList
 * carries state from updateBeforeStore to updateAfterStore, so the calls must come in that order.
 * Any exception from the hooks is wrapped in UpdaterException.
 */
package xcnf.importPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

public abstract class AbstractCmpViewUpdater extends UpdaterAdapter {

    /**
     * Column index of $XTYP in the base model, looked up on the first updateBeforeStore call while
     * it is still -1 and kept after that.
     */
    private int xtypIndex = -1;
    /**
     * Value indices (row positions in getData()) recorded before the store and read after it.
     */
    private final List<Integer> updateList = new ArrayList<>();

    @Override
    public final void updateBeforeStore(ViewModel viewModel) throws UpdaterException {

        final ViewModel baseViewModel = viewModel.getBaseModel();
        if (xtypIndex == -1) {
            getIndizes(baseViewModel);
        }
        
        try {
            fillUpdateList(baseViewModel);
        } catch (Exception exc) {
            throw new UpdaterException("Exception: " + exc.getMessage(), exc);
        }
    }
    
    private void fillUpdateList(final ViewModel baseViewModel) throws Exception {
        
        // Cleared on each call, so only rows of the current store reach processUpdate.
        updateList.clear();
        final int columns = baseViewModel.getColumnCount();
        Integer xtyp;
        final int rows = baseViewModel.getRowCount();
        
        for (int row = 0; row < rows; row++) {
            // The cast requires the $XTYP column to hold Integer values; null or any value other
            // than 1 skips the row.
            xtyp =  (Integer) baseViewModel.getValueAt(row, xtypIndex);
            if (xtyp != null && xtyp.intValue() == 1) {
                if (baseViewModel.isNew(row)) {
                    // Datensatz ist neu
                    processInsert(baseViewModel.getData(), baseViewModel.getValueIndex(row));
                    // New rows are recorded too, so after the store they get processUpdate as well
                    // as processInsert.
                    updateList.add(baseViewModel.getValueIndex(row));
                } else {
                    // feststellen, ob eine Spalte veraendert wurde
                    final int curRow = row;
                    // An existing row counts as changed as soon as any one of its columns reports
                    // a modification.
                    final boolean modify = IntStream.range(0, columns).anyMatch((e) -> baseViewModel.isModified(curRow, e));
                    if (modify) {
                        updateList.add(baseViewModel.getValueIndex(row));
                    }
                }
            }
        }
    }

    protected abstract void processUpdate(final Object[][] value, final int valueRow) throws Exception;

    protected abstract void processInsert(final Object[][] value, final int valueRow) throws Exception;

    /**
     * Protected and not final, so a subclass can override it to look up further columns, keeping
     * xtypIndex set by calling this version.
     */
    protected void getIndizes(ViewModel model) {
        xtypIndex = model.findColumn("$XTYP");
    }
    
    @Override
    public final void updateAfterStore(ViewModel viewModel) throws UpdaterException {        
        if (updateList.isEmpty()) {
            return;
        }
        try {
            final ViewModel baseViewModel = viewModel.getBaseModel();
            final Object[][] value = baseViewModel.getData();
            for (Integer valueIndex : updateList) {
                processUpdate(value, valueIndex);
            }
        } catch (Exception exc) {
            throw new UpdaterException("Exception: " + exc.getMessage(), exc);
        }
    }
}
