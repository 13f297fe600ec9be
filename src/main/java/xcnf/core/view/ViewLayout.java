/*
 * Reads and deletes a view's saved layout in the XCNF_VIEW_LAYOUT table. Loading fills the given
 * ViewDesc in place from one row, chosen by view name, layout profile and layout context. It tries
 * the view's own context first and then, unless suppressed, the "*" context. Database and
 * missing-row failures during loading are rethrown as IllegalStateException naming the view.
 * Deletion removes only the "*" context row of the view's current layout profile and is skipped
 * for the default layout.
 */
package xcnf.core.view;

import java.sql.SQLException;
import java.util.NoSuchElementException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;

import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.jdbc.ExtendedJdbcTemplate;
import xcnf.core.jdbc.SqlExecutor;

/**
 * Loads and deletes view layout data
 *
 */
final class ViewLayout {
    private static final Logger LOGGER = LoggerFactory.getLogger(ViewLayout.class);
    static final String TABLE_NAME = "XCNF_VIEW_LAYOUT";
    /**
     * The layout query selects these columns in this order, and the resulting row is passed to
     * ViewDesc.loadLayout.
     */
    static final String COLUMNS[] = new String[] { "USR_ORDER", "HORIZONTAL_SPLIT", "X_WIDTH", "Y_TOP",
            "Y_BOTTOM", "X_POS", "Y_POS", "COLUMN_LAYOUT", "EXPORT_LAYOUT", "SORT_LAYOUT", "FILTER_LAYOUT",
            "SCROLLABLE", "BUTTONS", "EXPERT_LEVEL", "PROFILE_NR" };
    private static final String LAYOUT_QUERY;

    static {
        StringBuilder sb = new StringBuilder();
        // Candidates are the rows for profile 0 and for the requested profile. Sorting by
        // PROFILE_NR descending and keeping ROWNUM=1 picks the requested profile's row when it
        // exists and the profile 0 row otherwise. Example: with rows for profiles 0 and 5, a
        // request for 5 loads the profile 5 row, while a request for 7 loads the profile 0 row.
        sb.append("select /*+ FIRST_ROWS(n) */ q.* from (select ").append(String.join(",", COLUMNS));
        sb.append(" from ").append(TABLE_NAME);
        sb.append(" where VIEW_NAME=? and PROFILE_NR in (0,?) and CONTEXT=?");
        sb.append(" order by PROFILE_NR desc,CONTEXT desc)q where ROWNUM=1");
        LAYOUT_QUERY = sb.toString();
    }

    private ViewLayout() {
        super();
    }

    static void deleteViewLayout(ViewContext ctx, ViewDesc viewDesc) throws SQLException {
        // Default layouts are never deleted.
        if (viewDesc.isDefaultViewLayout()) {
            return;
        }
        // Removes only the "*" context row of the current profile; context-specific rows for the
        // same view and profile are kept.
        SqlExecutor.executeCmd(ctx,
                new StringBuilder().append("delete from ").append(ViewLayout.TABLE_NAME)
                        .append(" where VIEW_NAME=? and PROFILE_NR=? and CONTEXT=?").toString(),
                viewDesc.getViewName(), viewDesc.getLayoutProfileNr(), "*");
    }

    /**
     * loads the layout data
     */
    static void loadViewLayout(ViewContext ctx, ViewDesc viewDesc, String viewName,
            String layoutProfile, boolean profileOnly) {
        // Both a database failure and a missing fallback row become IllegalStateException, so
        // callers see one unchecked type for any load problem.
        try {
            loadContextViewLayout(ctx, viewDesc, viewName, layoutProfile, profileOnly);
        } catch (DataAccessException | NoSuchElementException failure) {
            throw new IllegalStateException(
                    new StringBuilder().append("problem loading layout for view '").append(viewName).toString(),
                    failure);
        }
    }

    private static void loadContextViewLayout(ViewContext ctx, ViewDesc viewDesc, String viewName,
            String layoutProfile, boolean profileOnly) {
        Optional<ViewDesc> resultViewDesc = loadContextViewLayout(ctx, viewDesc, viewName, layoutProfile,
                viewDesc.layoutContext);
        // A row for the view's own context is kept as loaded. With no data source, the current
        // layout values stay as they are.
        if (resultViewDesc.isPresent()) {
            return;
        }
        // profileOnly suppresses the fallback. So does a view whose own context is already "*",
        // because that exact lookup was just made.
        if (profileOnly || "*".equals(viewDesc.layoutContext) || ctx.getDataSource() == null) {
            return;
        }
        // Without a context-specific row, the "*" row is loaded into the same viewDesc instead. It
        // must exist, otherwise NoSuchElementException is thrown.
        resultViewDesc = loadContextViewLayout(ctx, viewDesc, viewName, layoutProfile, "*");
        if (!resultViewDesc.isPresent()) {
            throw new NoSuchElementException(layoutProfile);
        }
    }

    private static Optional<ViewDesc> loadContextViewLayout(ViewContext ctx, ViewDesc viewDesc, String viewName,
            String layoutProfile, String layoutContext) {
        XCNFDataSource datasource = ctx.getDataSource();
        if (datasource == null) {
            LOGGER.warn(
                    "Can't load view layout profile {} of view {} with layout context {} since ViewContext {} has no datasource",
                    layoutProfile, viewName, layoutContext, ctx);
            return Optional.empty();
        }

        // The three bind values match the three placeholders in order. The row mapper writes the
        // row straight into the caller's viewDesc and returns that same instance, so a present
        // result means viewDesc was overwritten, not that a new object was created.
        return new ExtendedJdbcTemplate(datasource).queryForOptionalObject(LAYOUT_QUERY,
                new Object[] { viewName, layoutProfile, layoutContext }, (resultSet, rowNum) -> {
                    viewDesc.loadLayout(1, resultSet);
                    return viewDesc;
                });
    }

}
