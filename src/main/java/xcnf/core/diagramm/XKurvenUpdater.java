/*
 * Keeps the xcnf_select_criteria table in step with a curve view model around each store. Before
 * storing, it deletes the criteria of rows flagged deleted. After storing, it inserts a $CASE_DIFF
 * criterion for each new row whose KURVE_NR and VIEW_NAME pair has none yet. Both steps do nothing
 * for an unmodified model or when no row qualifies, and SQL failures are rethrown as
 * UpdaterException.
 */
package xcnf.core.diagramm;

import java.sql.SQLException;

import xcnf.basicPackage.IViewModelDbi;
import xcnf.core.annotation.Internal;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.updater.ConfigurableUpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

@Internal
public final class XKurvenUpdater extends ConfigurableUpdaterAdapter {

  @Override
  public void updateBeforeStore(ViewModel viewModel) throws UpdaterException {

    try {
      if (!viewModel.isModified()) {
        return;
      }
      if (!(viewModel instanceof IViewModelDbi)) {
        return;
      }

      //delete gelöschte rows aus der Tabelle xcnf_select_criteria
      int insertBase = ((IViewModelDbi) viewModel).getInsertBase();
      boolean[] invalid = ((IViewModelDbi) viewModel).getInvalid();
      boolean[] deleted = ((IViewModelDbi) viewModel).getDeleted();
      // Only indexes below getInsertBase are examined. Invalid rows and rows not flagged deleted
      // are skipped, so their criteria stay.
      for (int i = 0; i < insertBase; i++) {
        if (invalid[i] || !deleted[i]) {
          continue;
        }
        Object kurveNr = ViewModels.getValueAt(viewModel, i, "KURVE_NR");
        // The delete matches on context_nr alone, so it removes that curve's criteria for every
        // view name.
        String sql = "delete from xcnf_select_criteria where context_nr=?";
        SqlExecutor.executeCmd(viewModel.getViewContext(), sql, kurveNr);
      }

    } catch (SQLException exc) {
      throw new UpdaterException(exc);
    }
  }

  @Override
  public void updateAfterStore(ViewModel viewModel) throws UpdaterException {

    try {
      if (!viewModel.isModified()) {
        return;
      }

      //put neue rows in die Tabelle xcnf_select_criteria
      int rows = viewModel.getRowCount();
      for (int i = 0; i < rows; i++) {
        if (!viewModel.isNew(i)) {
          continue;
        }
        Object kurveNr = viewModel.getValueAt(i, viewModel.findColumn("KURVE_NR"));
        Object viewName = viewModel.getValueAt(i, viewModel.findColumn("VIEW_NAME"));
        String query = "select count(*) from xcnf_select_criteria where context_nr=? and VIEW_NAME=?";

        // The count check prevents duplicates: a pair that already has a criterion row is skipped,
        // so repeated stores insert nothing new.
        int count = SqlExecutor.selectSingleValue(viewModel.getViewContext().getDataSource(), query, Integer.class, kurveNr, viewName);
        if (count != 0) {
          continue;
        }
        // The criterion value is fixed at 1, and criteria_name is the literal $CASE_DIFF.
        String sql = "insert into xcnf_select_criteria(context_nr,criteria_name,view_name,CRITERIA_VALUE)values(?,'$CASE_DIFF',?,1)";
        SqlExecutor.executeCmd(viewModel.getViewContext(), sql, kurveNr, viewName);
      }
    } catch (SQLException exc) {
      throw new UpdaterException(exc);
    }
  }
}
