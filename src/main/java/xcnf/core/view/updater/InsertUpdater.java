/*
 * Before a store, runs each column's autoUpdate for every new row, limited to the columns that
 * declare an update type.
 */
package xcnf.core.view.updater;

import java.util.stream.IntStream;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

/**
 * Updater that applies the auto update of columns with an update type to new rows before storing.
 */
public final class InsertUpdater extends UpdaterAdapter {

    private int[] columns; // columns with updateType != null

    @Override
    public void updateBeforeStore(ViewModel model) throws UpdaterException {

        // The column list is computed once per updater instance from getAllColumnDescs, e.g.
        // update types at positions 2 and 5 give {2, 5}.
        if (columns == null)
            this.getColumns(model);

        int rows = model.getRowCount();
        try {
            for (int r = 0; r < rows; r++) {
                if (model.isNew(r)) {
                    for (int c : columns) {
                        model.getColumnDesc(c).autoUpdate(model, r);
                    }
                }
            }
        } catch (Exception exc) {
            // Any failure, checked or not, is wrapped here.
            throw new UpdaterException(exc.getMessage(), exc, true);
        }
    }

    private void getColumns(ViewModel model) {
        AbstractColumnDesc[] cds = model.getAllColumnDescs();
        this.columns = IntStream.range(0, cds.length)
                .filter(c -> cds[c].updateType != null)
                .toArray();
    }

}
