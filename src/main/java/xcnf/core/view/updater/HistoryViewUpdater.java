/*
 * Before a store, records deleted rows and existing rows with modified columns as new rows of a
 * separate history view model, which is saved once at the end of updateBeforeStore. On the first
 * call, initialize builds a second model of the same view, used to reread each affected record by
 * its key. It also builds the model of the view named with an _HIST suffix, plus a map from source
 * column indices to history column indices. Each copyInsert call adds one history row, and the
 * history model is cleared after every store attempt.
 */
package xcnf.core.view.updater;

import java.io.IOException;

import xcnf.basicPackage.IViewModelDbi;
import xcnf.basicPackage.IViewModelX;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

/**
 * Protocol records are written to a history view: For updated and deleted data records, the stored records are copied to a view HIST.
 *
 * View name = {View name} + "_HIST"
 * View columns = Same as View columns. In addition, columns "HIST_TYPE" and optionally "HIST_BEMERKUNG".
 */
public class HistoryViewUpdater extends UpdaterAdapter {

    public static final String TYPE_UPDATE = "UPD";
    public static final String TYPE_DELETE = "DEL";

    
    private ViewModel historyModel;
    private ViewModel srcModel;
    private int typeIndex;
    private int bemIndex;
    private int[] columnMap;


    @Override
    public void updateBeforeStore(ViewModel model) throws UpdaterException {

        try {
            // The helper models and column map are built once and reused, so they reflect the
            // column layout seen on the first call.
            if (historyModel == null)
                initialize(model);

            boolean[] deleted = ((IViewModelDbi) model).getDeleted();
            histDelete(model, deleted);
            histUpdateInsert(model);

            historyModel.save(false);
        } catch (Exception exc) {
            throw new UpdaterException(exc.getMessage(), exc, true);
        } finally {
            // Clearing in finally discards buffered history rows even when building or saving
            // failed, so they never carry into the next store.
            if (historyModel != null)
                historyModel.clear();
        }
    }

    protected final void initialize(ViewModel model) {
        ViewContext ctx = model.getViewContext();
        String srcViewName = model.getViewDesc().getViewName();
        srcModel = ViewModelGenerators.generateViewModel(ctx, srcViewName, true);

        String historyViewName = srcViewName + "_HIST";
        historyModel = ViewModelGenerators.generateViewModel(ctx, historyViewName, true);

        typeIndex = historyModel.findColumn("HIST_TYPE");
        bemIndex = historyModel.findColumn("HIST_BEMERKUNG");

        columnMap = new int[model.getColumnCount()];
        for (int i = 0; i < columnMap.length; i++) {
            // A -1 entry marks a source column absent from the history view; copyInsert skips it.
            this.columnMap[i] = historyModel.findColumn(model.getColumnName(i));
        }
    }

    private void histDelete(ViewModel model, boolean[] deleted) throws IOException {

        for (int i = 0; i < deleted.length; i++) {
            if (deleted[i])
                copyInsert(model, TYPE_DELETE, i);
        }
    }

    private void histUpdateInsert(ViewModel model) throws IOException {
        int columns = model.getColumnCount();
        int rows = model.getRowCount();

        for (int r = 0; r < rows; r++) {
            // The scan ends at the first new row, so an existing row placed after a new one is not
            // recorded.
            if (model.isNew(r))
                break; // nur alte Daten

            String type = null;
            for (int c = 0; c < columns; c++) {
                AbstractColumnDesc cd = model.getColumnDesc(c);
                if (cd.writeable > 1 && model.isModified(r, c)) {
                    type = TYPE_UPDATE;
                    break;
                }
            }
            if (type != null) {
                copyInsert(model, type, model.getValueIndex(r));
            }
        }
    }

    private void copyInsert(ViewModel model, String type, int valueIndex) throws IOException {
        int r2 = historyModel.insertRow();

        historyModel.setValueAt(type, r2, typeIndex);
        if (bemIndex != -1)
            historyModel.setValueAt("automatisch", r2, bemIndex);
        
        StringBuilder buf = new StringBuilder();
        addKeyWhere((IViewModelX) model, valueIndex, buf);
        // Rereads the record matching the key into srcModel. Only its first row is copied, and if
        // none comes back the history row keeps only type and remark.
        srcModel.refresh(buf.toString());

        if (srcModel.getRowCount() > 0) {
            int columns = srcModel.getColumnCount();
            for (int c1 = 0; c1 < columns; c1++) {
                if (columnMap[c1] != -1) {
                    Object value = srcModel.getValueAt(0, c1);
                    historyModel.setValueAt(value, r2, columnMap[c1]);
                }
            }
        }
    }

    private static void addKeyWhere(IViewModelX model, int valInd, StringBuilder buf) {
        model.getDbi().getKeys(buf, 0, model, valInd, true);
    }

}
