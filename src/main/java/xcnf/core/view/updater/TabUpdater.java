/*
 * After store, writes pane parameters to the xcnf_tab table over JDBC for each new row and each
 * row whose PANE_PARAMS changed, matching view_name and mask_pane. pane_params gets a fixed marker
 * and pane_spec the text, or both are set to null.
 */
package xcnf.core.view.updater;

import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

@Deprecated(since = "11.1", forRemoval = true)
public final class TabUpdater extends ConfigurableUpdaterAdapter {

    @Override
    public void updateAfterStore(final ViewModel model) throws UpdaterException {
        int rows = model.getRowCount();
        int paneParamsIndex = model.findColumn("PANE_PARAMS");

        for (int i = 0; i < rows; ++i) {
            // The column description is the same on every pass, so writeable code 2 on PANE_PARAMS
            // skips every row.
            AbstractColumnDesc paneParamsColumnDesc = model.getColumnDesc(paneParamsIndex);
            if (paneParamsColumnDesc.writeable == 2)
                continue;
            else if (model.isNew(i))
                update(model, i);
            else if (model.isModified(i, paneParamsIndex))
                update(model, i);
        }
    }

    private static void update(final ViewModel model, final int row) {
        final String sql = "update xcnf_tab set pane_params=?,pane_spec=? where view_name=? and mask_pane=?";

        String paneParams = ViewModels.getValueAt(model, row, "PANE_PARAMS", String.class);
        String viewName = ViewModels.getValueAt(model, row, "VIEW_NAME", String.class);
        String maskPane = ViewModels.getValueAt(model, row, "MASK_PANE", String.class);

        String param, spec;
        // Both a real null and the text "null" count as no parameters and clear both columns.
        if (paneParams == null || "null".equals(paneParams)) {
            param = null;
            spec = null;
        } else {
            param = "@@@";
            spec = paneParams;
        }

        // Each row gets its own update on the view context's data source, with parameters bound in
        // the order of the placeholders.
        JdbcTemplate jdbcTemplate = new JdbcTemplate(model.getViewContext().getDataSource());
        jdbcTemplate.update(sql, new Object[]{param, spec, viewName, maskPane});
    }


}
