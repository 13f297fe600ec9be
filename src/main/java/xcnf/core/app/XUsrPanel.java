package xcnf.core.app;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.annotation.Internal;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;

@Internal
public class XUsrPanel extends SimpleViewPanel {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(XUsrPanel.class);

    /**
     * Inserts a new row and initializes its application id.
     */
    @Override
    public int doInsert() {
        logger.debug("Insert new user.");

        // APP_ID is set only after the superclass has inserted the row. This makes a new user
        // belong to the application of the current view context.
        int newRow = super.doInsert();

        initUsr(newRow);

        return newRow;
    }

    /**
     * Inserts a copy of the selected row and selects it.
     *
     * @return the model row of the copy or "-1" if no row was inserted.
     */
    @Override
    protected int doInsertCopy() {
        // Pending cell edits must be committed before the row is copied; if that fails, nothing is
        // inserted.
        if (!stopEditing()) {
            return -1;
        }

        if (!getJTable().getSelectionModel().isSelectionEmpty()) {
            final int dstModelRow = copyParamsSupplier.get().insertCopy(JTables.selectedModelRowOf(getJTable()));

            if (dstModelRow == -1) {
                return -1;
            }

            // Yields -1 when the copied row is not visible in the current view. Nothing is
            // selected then, but the model row is still returned.
            int dstViewRow = getJTable().convertRowIndexToView(dstModelRow);
            if (dstViewRow != -1) {
                JTables.selectModelRowOf(getJTable(), dstModelRow, true);
            }

            return dstModelRow;
        }

        return -1;
    }

    /**
     * Initialization of a new added row.
     *
     * @param row
     *            Row to be initialized
     */
    private void initUsr(int row) {
        final Integer appId = Integer.valueOf(ViewContexts.getAppIdFor(getViewContext()));
        logger.debug("Initialize user application id to {}.", appId);
        ViewModels.setValueAt(getViewModel(), appId, row, "APP_ID");
    }

    @Override
    public boolean doRefresh(boolean restoreView) {
        // Read before the refresh, which may reset the modified flag.
        boolean isModified = getViewModel().isModified();
        boolean isAborted = super.doRefresh(restoreView);
        if (isAborted) {
            // refresh was aborted
            return true;
        }
        if (isModified) {
            // discard the changes still pending in the data source
            getViewContext().getDataSource().rollback();
        }
        return false;
    }

}
