package xcnf.core.view.updater;

import java.util.ArrayList;
import java.util.List;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

/**
 * Updater that refreshes the rows of the base model that were inserted or updated, after commit.
 */
public final class InitUpdater extends UpdaterAdapter {
    
    /**
     * Row indices of the base model, collected after store and used and discarded after commit.
     */
    private final List<Integer> insertedAndUpdatedRows = new ArrayList<>(); 

    /**
     * Collects the rows of the base model that are new or have modified writeable columns.
     */
    @Override
    public void updateAfterStore(ViewModel model) throws UpdaterException {

        // Cleared first so rows from a store that was never committed are not refreshed.
        insertedAndUpdatedRows.clear();

        ViewModel baseModel = model.getBaseModel();

        int rows = baseModel.getRowCount();
        for (int r = 0; r < rows; r++) {
            if (!baseModel.isNew(r)) {
                int cols = baseModel.getColumnCount();
                for (int c = 0; c < cols; c++) {
                    AbstractColumnDesc cd = baseModel.getColumnDesc(c);
                    // Here only writeable == 2 counts as a modified row.
                    if (cd.writeable == 2 && baseModel.isModified(r, c)) {
                        insertedAndUpdatedRows.add(r);
                        break;
                    }
                }
            } else {
                // New rows are always refreshed.
                insertedAndUpdatedRows.add(r);
            }
        }
    }

    /**
     * Refresh all previously inserted and updated rows.
     * 
     * @param model the {@link ViewModel} to update
     */
    @Override
    public void updateAfterCommit(ViewModel model) {
        try {
            if (insertedAndUpdatedRows.isEmpty())
                return;

            ViewModel baseModel = model.getBaseModel();

            for (Integer r : insertedAndUpdatedRows) {
                baseModel.refreshRow(r);
            }
            
        } finally {
            // Cleared even if a refresh fails, so old indices never reach the next commit.
            insertedAndUpdatedRows.clear();
        }
    }
}
