/*
 * Before a store, copies the current database state of each deleted row and each existing row with
 * a modified column into a history table, using plain SQL insert ... select statements.
 * updateBeforeStore puts the source table name into the srcTable field first, because histDelete,
 * getSelect and histUpdate all read it. Deletions are written before updates. The time generator
 * is created lazily and reused.
 */
package xcnf.core.view.updater;

import java.sql.SQLException;

import xcnf.basicPackage.AccessDesc;
import xcnf.basicPackage.IViewModelX;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.value.generator.CurrentTimeGenerator;
import xcnf.core.view.model.ViewModel;

/**
 * Protocol records are written to a history table: For updated and deleted data records, the stored records are copied to a table HIST.
 * Table name = {View table} + "_HIST"
 * Table columns = Time, user id and type ("UPD" or "DEL"), followed by the columns of the View table.
 */
public final class HistoryDbUpdater extends UpdaterAdapter {

    private String srcTable;
    private CurrentTimeGenerator tg;
    private ColumnDescDate dateCd;

    @Override
    public void updateBeforeStore(ViewModel model) throws UpdaterException {

        srcTable = getSrcTable(model);

        try {
            histDelete((IViewModelX) model);

            int columns = model.getColumnCount();
            int rows = model.getRowCount();
            for (int r = 0; r < rows; r++) {
                if (!model.isNew(r)) {
                    for (int c = 0; c < columns; c++) {
                        // Only columns whose writeable level exceeds 1 count. The break makes a
                        // row with several modified columns yield one history record, not one per
                        // column.
                        if (model.getColumnDesc(c).writeable > 1 && model.isModified(r, c)) {
                            histUpdate((IViewModelX) model, r);
                            break;
                        }
                    }
                }
            }
        } catch (SQLException exc) {
            // Wrapped so callers only deal with UpdaterException; the SQLException stays as the
            // cause.
            throw new UpdaterException(exc.getMessage(), exc);
        }

    }

    private static String getSrcTable(ViewModel model) {
        AccessDesc[] acessDescs = model.getAccessDescs();
        // Only the first access descriptor is used. With schema APP and table ORDERS the result is
        // APP.ORDERS, and the history table becomes APP.ORDERS_HIST.
        return acessDescs[0].getDbSchema() != null
               ? acessDescs[0].getDbSchema() + "." + acessDescs[0].getDbTable()
               : acessDescs[0].getDbTable();
    }

    private void histDelete(IViewModelX model) throws SQLException {
        boolean[] deleted = model.getDeleted();
        ViewContext ctx = model.getViewContext();
        for (int r = 0; r < deleted.length; r++) {
            if (deleted[r]) {
                String dstTable = srcTable + "_HIST";
                StringBuilder buf = new StringBuilder();
                buf.append("insert into ").append(dstTable).append('\n');
                // The insert names no target columns, so the history table must hold time, user id
                // and type followed by exactly the source table's columns in order. A deleted row
                // yields roughly insert into T_HIST select <time>,<user>,'DEL',T.* from T where
                // <key condition>.
                buf.append(getSelect(model, true));
                buf.append("from ").append(srcTable).append(" where ");
                // Here the index into the deleted array is passed directly, while histUpdate first
                // maps the row through getValueIndex.
                addKeyWhere(model, r, buf);
                SqlExecutor.executeCmd(ctx, buf.toString());
            }
        }
    }

    private String getSelect(ViewModel model, boolean del) {
        StringBuilder buf = new StringBuilder();
        buf.append("select ").append(getTime()).append(',');
        buf.append(ViewContexts.getUserIdFor(model.getViewContext())).append(",'");
        buf.append(del ? "DEL" : "UPD").append("',");
        buf.append(srcTable).append(".* \n");
        return buf.toString();
    }

    private String getTime() {
        if (tg == null) {
            tg = new CurrentTimeGenerator();
            dateCd = new ColumnDescDate();
        }
        // The generator yields the current time and the date column's storeValue turns it into the
        // text appended to the statement, so each statement gets a fresh timestamp.
        return dateCd.storeValue(tg.makeValue(null, -1, -1, null));
    }

    private void histUpdate(IViewModelX model, int row) throws SQLException {
        String dstTable = srcTable + "_HIST";

        StringBuilder buf = new StringBuilder();
        buf.append("insert into ").append(dstTable).append('\n');
        buf.append(getSelect(model, false));
        buf.append("from ").append(srcTable).append(" where ");

        int valInd = model.getValueIndex(row);
        addKeyWhere(model, valInd, buf);

        SqlExecutor.executeCmd(model.getViewContext(), buf.toString());

    }

    private static void addKeyWhere(IViewModelX model, int valInd, StringBuilder buf) {
        model.getDbi().getKeys(buf, 0, model, valInd, false);
    }
}
