/*
 * Table model over tab rows that, on configure and after every refresh, replaces each PANE_PARAMS
 * value equal to the escape marker with the pane spec read from xcnf_tab for that row's VIEW_NAME
 * and MASK_PANE. It also copies edits of MASK_PANE into MASK_KEY for inserted rows.
 */
package xcnf.core.view.model;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.sql.SQLException;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

public class TabViewModel extends SimpleViewModel {

    private static final long serialVersionUID = 1L;

    /**
     * marker value in PANE_PARAMS for a pane spec that has to be loaded separately
     *
     * @deprecated
     */
    @Deprecated(forRemoval = true, since = "11.1")
    public static final String PANE_PARAMS_ESCAPE_TAG = "@@@";

    /**
     * Parameters are bound in order: the row's VIEW_NAME, then its MASK_PANE.
     */
    private static final String SELECT_PANE_SPEC_SQL = "select pane_spec from xcnf_tab where view_name=? and mask_pane=?";

    @Deprecated(since = "11.1", forRemoval = true)
    public TabViewModel() {
        this(null);
    }

    @ConfigurableConstructor
    public TabViewModel(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
        super(viewContext);
    }

    @Override
    public void configure() {
        getClobs();
    }

    @Deprecated(forRemoval = true, since = "11.1")
    private void getClobs() {
        try {
            int rows = getRowCount();
            for (int i = 0; i < rows; i++) {
                String paneParams = ViewModels.getValueAt(this, i, "PANE_PARAMS", String.class);
                // Calling equals on the constant tolerates null, so rows with null or any other
                // PANE_PARAMS are left as they are.
                if (PANE_PARAMS_ESCAPE_TAG.equals(paneParams))
                    getClob(i);
            }
        } catch (SQLException exc) {
            // An SQL failure on any row stops the loop and is rethrown unchecked, so rows after it
            // keep the marker.
            throw new IllegalStateException("can't get clobs", exc);
        }
    }

    private void getClob(int row) throws SQLException {
        String viewName = ViewModels.getValueAt(this, row, "VIEW_NAME", String.class);
        String maskPane = ViewModels.getValueAt(this, row, "MASK_PANE", String.class);

        // With no matching xcnf_tab row the result is null, and that null replaces the marker.
        String paneSpec = SqlExecutor.selectOptionalValue(getViewContext(),
                SELECT_PANE_SPEC_SQL, String.class, viewName, maskPane).orElse(null);

        // Written through silentSetValue instead of this class's setValueAt, so the MASK_PANE
        // copying below is not triggered.
        ViewModels.silentSetValue(this, paneSpec, row, "PANE_PARAMS");
    }

    @Override
    protected void refreshHook(int... refreshedRows) {
        // Reloaded rows can carry the marker again, so all rows are rescanned here, not only
        // refreshedRows.
        getClobs();
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // The value is stored first. The MASK_KEY copy then calls super.setValueAt directly, so it
        // does not re-enter this override.
        super.setValueAt(value, rowIndex, columnIndex);

        // in inserted rows, a changed MASK_PANE is copied to MASK_KEY as well
        if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "MASK_PANE") && rowIndex >= myInsertBase)
            super.setValueAt(value, rowIndex, ViewModels.findColumn(this, "MASK_KEY"));
    }
}
