/*
 * Data-access contract for a view. Callers first set the query, the user where condition, a where
 * modifier and the ordering. They then execute the query into a ViewModel and read back the last
 * query and an optional operation state. Row-level methods insert, check, save, delete and refresh
 * rows addressed by view row index.
 */
package xcnf.core.jdbc;

import java.sql.SQLException;
import java.util.Optional;

import xcnf.basicPackage.IViewModelDbi;
import xcnf.basicPackage.IViewModelX;
import xcnf.core.view.WhereModifier;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.ViewQuery;

public interface Dbi {

    /**
     * Enumerating different states of operations.
     *
     */
    enum State {
        /** The operation has been canceled. */
        CANCELLED,

        /** The operation is incomplete. */
        INCOMPLETE,

        /** The operation has been limited in upper range. */
        LIMITED,

        /** The operation has constrained operations. */
        CONSTRAINED,

        /** The operation has been executed successfully. */
        COMPLETE
    }

    /**
     * The force flag is marked deprecated on the parameter itself.
     */
    void setQuery(ViewQuery query, @Deprecated boolean force);

    void setWhereUsr(final Condition condition);

    Condition getWhereUsr();

    void setWhereModifier(WhereModifier modifier);

    void setOrderBy(final String orderBy);

    public void setOrderByUsr(final String clauseName);

    /**
     * Declares SQLException, so callers must handle database failures from running the query.
     */
    public void executeQuery(final ViewModel viewModel) throws SQLException;

    /**
     * Variant that also takes a filter key and a first and last row, all passed as strings.
     */
    void executeQuery(ViewModel viewModel, String filterKey, String firstRow, String lastRow) throws SQLException;

    /**
     * The two flags choose whether the user where condition and the ordering go into the built
     * query.
     */
    ViewQuery buildQuery(ViewModel viewModel, boolean includeWhereUsr, boolean includeOrder);

    ViewQuery getLastQuery();

    /**
     * Optional, so an implementation may report no state at all.
     */
    Optional<State> getState();

    IViewModelDbi loadViewModel(IViewModelDbi viewModel);

    public void save(
            IViewModelX viewModel,
            boolean check,
            boolean hasPM,
            final boolean dontTrim,
            final boolean isMirror) throws Exception;

    public void store(IViewModelX viewModel, boolean hasPM, final boolean dontTrim, boolean isMirror) throws Exception;

    public void setUpdated(int affectedRowCount, int[] types);

    public void confirm(IViewModelDbi viewModel);

    void reset();

    public void insertRow(IViewModelX viewModel, int viewRow) throws Exception;

    public boolean checkAndSaveRow(final IViewModelX viewModel, final int viewRow) throws Exception;

    /**
     * Row deletion and its check declare DbiException rather than the broader Exception used by
     * save and insert.
     */
    public void deleteRow(final IViewModelX viewModel, final int viewRow) throws DbiException;

    public void checkDelete(IViewModelX viewModel, int viewRow) throws DbiException;

    public void setLink(String link);

    public String getLink();

    void setModifier(DbiModifier dbiModifier);

    /**
     * Takes and returns a StringBuilder, so the result can be chained.
     */
    public StringBuilder getKeys(final StringBuilder buf, final int viewRow, final IViewModelX viewModel,
                                 final int keyColumns, final boolean nullSearch);

    Object[] refreshRow(final ViewModel viewModel, final String currentRowNumber) throws SQLException;

    /**
     * Kinds of row change: insert, update, delete.
     */
    enum OperationType {
        INSERT, UPDATE, DELETE;
    }
}
