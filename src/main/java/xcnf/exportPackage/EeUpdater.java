/*
 * Before a view model is stored, renames profiles in the xcnf_zt_ee table for each stored row
 * whose PROFILE_NAME was edited. New rows are skipped, and an SQL failure is rethrown as an
 * UpdaterException.
 */
package xcnf.exportPackage;

import java.sql.SQLException;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.updater.ConfigurableUpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

public final class EeUpdater extends ConfigurableUpdaterAdapter {

    @Override
    public void updateBeforeStore(final ViewModel model) throws UpdaterException {
        try {
            final int rows = model.getRowCount();
            final int profileNameIndex = model.findColumn("PROFILE_NAME");
            for (int i = 0; i < rows; i++) {
                if (model.isNew(i)) {
                    continue;
                }
                if (model.isModified(i, profileNameIndex)) {
                    updateDetail(model, i);
                }
            }
        } catch (final SQLException exc) {
            throw new UpdaterException(exc, true);
        }
    }
    
    /**
     * PROFILE_KEY is bound to profile_name in the where clause, together with the view name and
     * creating user, so it must hold the name as currently stored. The row's current PROFILE_NAME
     * becomes the new value. Arguments bind in placeholder order.
     */
    private static void updateDetail(final ViewModel model, final int row) throws SQLException{
        final Object viewName = ViewModels.getValueAt(model, row, "VIEW_NAME");
    	final Object profileName = ViewModels.getValueAt(model, row, "PROFILE_NAME");
    	final Object profileKey = ViewModels.getValueAt(model, row, "PROFILE_KEY");
        final Object erzBenutzerNr = ViewModels.getValueAt(model, row, "ERZ_BENUTZER_NR");
    	final String sql = "update xcnf_zt_ee set profile_name=? where view_name=? and profile_name=? and erz_benutzer_nr=?";
    	SqlExecutor.executeCmd(model.getViewContext(), sql, profileName, viewName, profileKey, erzBenutzerNr);
    }
}
