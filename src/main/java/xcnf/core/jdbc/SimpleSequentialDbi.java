/*
 * Dbi that reads query results in batches once a retrieval size is set. With the default size of
 * -1, both executeQuery and loadViewModel defer to SimpleDbi. Otherwise executeQuery opens a
 * connection, a scroll-insensitive read-only statement and a result set, and keeps them open in
 * fields. Each loadViewModel then fills up to size rows from that result set. closeQuietly
 * releases all three when the rows run out, when a read fails, on reset or before the next query.
 */
package xcnf.core.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IViewModelDbi;
import xcnf.core.util.Loggers;
import xcnf.core.view.model.ViewModel;

/**
 * SimpleSequentialDbi retrieves an {@link xcnf.basicPackage.IViewModelDbi} bulkwise.
 *
 */
public final class SimpleSequentialDbi extends SimpleDbi implements SequentialDbi {

    private final transient Logger logger = LoggerFactory.getLogger(this.getClass());
    private Connection conn;
    private @Deprecated(forRemoval = true) Statement statement;
    private ResultSet resultSet;
    /**
     * The value -1 turns batching off.
     */
    private int size = -1;
    /**
     * Set after a successful executeQuery and cleared by closeQuietly. With 20 rows and size 10,
     * it stays true after two full batches, and only the third load finds no row, resizes to 0 and
     * clears it.
     */
    private boolean hasMore;

    /**
     * Constructor.
     *
     * @param uninterruptible set whether a request is {@code interruptible} or not.
     */
    public SimpleSequentialDbi(final boolean uninterruptible) {
        super(uninterruptible);
    }

    @Override
    protected void setFetchSize(final ResultSet resultSet, final int fetchSize) {/**/}

    @Override
    public void setRetrievalSize(final int any) {
        this.size = any;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public void executeQuery(final ViewModel viewModel) throws SQLException {
        if (size == -1) {
            super.executeQuery(viewModel);
            return;
        }

        // Nothing is opened when the query is empty.
        if (this.isQueryEmpty()) {
            return;
        }

        try {
            // Includes the user where condition but no ordering, then decorates the query with the
            // view description.
            final var query = decorateQuery(viewModel.getViewDesc(), buildQuery(viewModel, true, false));
            final var sql = query.getSQL();
            final var args = query.getBindings();
            // Connection, statement and result set stay open after this returns, so loadViewModel
            // can read later batches. closeQuietly releases them; here it releases the previous
            // query's.
            closeQuietly();
            conn = viewModel.getViewContext().getDataSource().getConnection();
            // Without bindings a plain statement is enough. Otherwise bindings are set on a
            // prepared statement with 1-based indices.
            if (args.isEmpty()) {
                statement = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                resultSet = statement.executeQuery(sql);
            } else {
                statement = conn.prepareStatement(query.getSQL(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                final var bindingValues = args.toArray();
                for (int i = 0; i < bindingValues.length; i++) {
                    ((PreparedStatement) statement).setObject(i + 1, bindingValues[i]);
                }
                resultSet = ((PreparedStatement) statement).executeQuery();
            }
            // Set only after the result set opens, so a failed query leaves the previous
            // lastQuery.
            lastQuery = query;
        } catch (final SQLException sqle) {
            // Releases whatever was opened before the failure, then rethrows it.
            closeQuietly();
            throw sqle;
        }

        // Outside the try, so it is reached only when the query succeeded.
        hasMore = true;
    }

    @Override
    public IViewModelDbi loadViewModel(final IViewModelDbi viewModel) {
        if (size == -1) {
            return super.loadViewModel(viewModel);
        }

        // The Dbi is bound to the model before the early return, so it is set even without an open
        // result set.
        viewModel.setDbi(this);
        if (resultSet == null) {
            return viewModel; // No open result set to read from ...
        }
        try {
            // Allocates size rows up front. Result set columns are 1-based, while model columns
            // start at 0.
            viewModel.init(size);
            final var cds = viewModel.getAllColumnDescs();
            for (int i = 0; i < size; ++i) {
                if (resultSet.next()) {
                    for (int j = 0; j < cds.length; ++j) {
                        viewModel.loadValue(resultSet.getObject(j + 1), i, j);
                    }
                } else {
                    // Result set exhausted: shrink to the rows read and release resources
                    viewModel.resize(i);
                    closeQuietly();
                    if (size == -1) {
                        size = i;
                    }
                    return viewModel;
                }
            }
        } catch (final SQLException exc) {
            // Read errors are logged at debug level and not rethrown. The model keeps the rows
            // loaded so far, and hasMore becomes false.
            logger.debug("", exc);
            closeQuietly();
        }
        return viewModel;
    }

    /**
     * Release all resources.
     */
    public void closeQuietly() {
        // Each close has its own try, so a failure still lets the statement and connection close.
        // The order is result set, statement, connection.
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (final SQLException exc) {
            Loggers.logIgnoredThrowable(logger, exc);
        }
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (final SQLException exc) {
            Loggers.logIgnoredThrowable(logger, exc);
        }
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (final SQLException exc) {
            Loggers.logIgnoredThrowable(logger, exc);
        }
        // Clearing the fields makes a second call do nothing and shows loadViewModel that no
        // result set is open.
        resultSet = null;
        statement = null;
        conn = null;
        hasMore = false;
    }

    @Override
    public final void reset() {
        // All resources are released before the superclass reset.
        closeQuietly();
        // Open JDBC resources are released before the superclass reset runs.
        super.reset();
    }

    public static String getRowNumConstraint(final ViewModel viewModel) {
        // Delegates to SimpleDbi, using the view description and the estimated maximum row number
        // for this view model.
        return SimpleDbi.getRowNumConstraint(viewModel.getViewDesc(), SimpleDbi.estimateMaxRowNum(viewModel));
    }
}
