/*
 * After store, collects each row that is new or has a modified column with writeable code 2; after
 * commit, it selects those rows in the table and refreshes them. myRows is shared between the two
 * steps, so updateAfterCommit relies on a preceding updateAfterStore on the same instance. Filter
 * status and the user's selection are saved before the refresh and restored afterwards.
 */
package xcnf.core.view.updater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.filter.AbstractFilter;
import xcnf.core.view.panel.filter.SimpleFilterPanel;

public class RefreshUpdater extends ConfigurableUpdaterAdapter {

    /**
     * Rows collected after store that are refreshed after commit.
     */
    protected final List<Integer> myRows = new ArrayList<>();

    @Override
    public void updateAfterStore(final ViewModel model) throws UpdaterException {
        // Cleared on each store so that rows from an earlier store are not refreshed again.
        myRows.clear();
        int rows = model.getRowCount();
        for (int row = 0; row < rows; ++row) {
            if (model.isNew(row)) {
                myRows.add(Integer.valueOf(row));
                continue;
            }
            handleExistingRow(model, row);
        }
    }

    private void handleExistingRow(final ViewModel model, final int row) {
        int cols = model.getColumnCount();
        for (int column = 0; column < cols; ++column) {
            AbstractColumnDesc columnDesc = model.getColumnDesc(column);
            // Only columns with writeable code 2 count; the break adds the row once, even if
            // several such columns changed.
            if ((columnDesc.writeable == 2) && model.isModified(row, column)) {
                myRows.add(Integer.valueOf(row));
                break;
            }
        }
    }


    @Override
    public void updateAfterCommit(final ViewModel viewModel) throws UpdaterException {
        ViewPanel viewPanel = viewModel.getViewPanel();
        viewPanel.saveSelection();

        // The filter panel must be a SimpleFilterPanel or null; with null an empty filter list is
        // used.
        SimpleFilterPanel filterPanel = (SimpleFilterPanel) viewPanel.getFilterPanel();
        List<AbstractFilter> filters = filterPanel == null ? Collections.emptyList() : filterPanel.saveStatus();
        SimpleFilterPanel.clearStatus(filters);

        try {
            JTable table = viewPanel.getJTable();
            ListSelectionModel selectionModel = table.getSelectionModel();
            // Marks the selection changes as one adjusting sequence, ended at the
            // setValueIsAdjusting(false) call below.
            selectionModel.setValueIsAdjusting(true);
            selectionModel.clearSelection();

            for (Integer row : myRows) {
                // Rows are stored as model indices; a row hidden by the table's sorter or filter
                // converts to -1 and is not selected.
                int viewRowIndex = table.convertRowIndexToView(row.intValue());
                if (viewRowIndex != -1) {
                    selectionModel.addSelectionInterval(viewRowIndex, viewRowIndex);
                }
            }

            selectionModel.setValueIsAdjusting(false);
            viewPanel.refreshSelected();
        } finally {
            // Runs even if the refresh fails, so filter status and the saved selection are always
            // restored.
            SimpleFilterPanel.restoreStatus(filters);
            viewPanel.restoreSelection();
        }
    }

}
