package xcnf.core.jdbc;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.SingleColumnRowMapper;

import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.util.Throwables;

/**
 * Runs single SQL statements with bind parameters ({@code ?}) through Spring's {@link JdbcTemplate},
 * so that they take part in the transaction the data source has open on the current thread. Spring's
 * {@link DataAccessException}s are passed on as {@link SQLException}s.
 */
public final class SqlExecutor {

    private SqlExecutor() {
    }

    // commands ===============================================================

    /**
     * Executes an insert, update, delete or DDL statement.
     *
     * @return the number of rows changed
     */
    public static int executeCmd(ViewContext ctx, String sql, Object... args) throws SQLException {
        return executeCmd(ctx.getDataSource(), sql, args);
    }

    /**
     * Executes an insert, update, delete or DDL statement.
     *
     * @return the number of rows changed
     */
    public static int executeCmd(DataSource dataSource, String sql, Object... args) throws SQLException {
        try {
            return new JdbcTemplate(dataSource).update(sql, args);
        } catch (final DataAccessException failure) {
            throw translateToSQLException(failure);
        }
    }

    /**
     * Executes the statement in a transaction of its own that is committed at once, or rolled back on
     * failure. If the context's data source has a transaction open on this thread, the statement
     * joins it and the caller commits.
     *
     * @return the number of rows changed
     */
    public static int executeCmdInTransaction(ViewContext ctx, String sql, Object... args) throws SQLException {
        final XCNFDataSource dataSource = ctx.getDataSource();
        if (dataSource.hasTransaction()) {
            return executeCmd(dataSource, sql, args);
        }
        dataSource.beginTransaction();
        try {
            final int count = executeCmd(dataSource, sql, args);
            dataSource.commit();
            return count;
        } catch (final SQLException | RuntimeException failure) {
            dataSource.rollback();
            throw failure;
        }
    }

    // selects ================================================================

    /**
     * The value of the single column of the single row the query gives.
     *
     * @throws SQLException
     *             also if the query gives no row or more than one
     */
    public static <T> T selectSingleValue(ViewContext ctx, String sql, Class<T> type, Object... args)
            throws SQLException {
        return selectSingleValue(ctx.getDataSource(), sql, type, args);
    }

    /**
     * The value of the single column of the single row the query gives.
     *
     * @throws SQLException
     *             also if the query gives no row or more than one
     */
    public static <T> T selectSingleValue(DataSource dataSource, String sql, Class<T> type, Object... args)
            throws SQLException {
        try {
            return new JdbcTemplate(dataSource).queryForObject(sql, new SingleColumnRowMapper<>(type), args);
        } catch (final DataAccessException failure) {
            throw translateToSQLException(failure);
        }
    }

    /**
     * The value of the single column of the first row the query gives; empty if there is no row or
     * the value is null.
     */
    public static <T> Optional<T> selectOptionalValue(ViewContext ctx, String sql, Class<T> type, Object... args)
            throws SQLException {
        return selectOptionalValue(ctx.getDataSource(), sql, type, args);
    }

    /**
     * The value of the single column of the first row the query gives; empty if there is no row or
     * the value is null.
     */
    public static <T> Optional<T> selectOptionalValue(DataSource dataSource, String sql, Class<T> type,
            Object... args) throws SQLException {
        final SingleColumnRowMapper<T> mapper = new SingleColumnRowMapper<>(type);
        try {
            return new JdbcTemplate(dataSource).query(sql,
                    (ResultSetExtractor<Optional<T>>) resultSet -> resultSet.next()
                            ? Optional.ofNullable(mapper.mapRow(resultSet, 0))
                            : Optional.empty(),
                    args);
        } catch (final DataAccessException failure) {
            throw translateToSQLException(failure);
        }
    }

    /**
     * The values of the single column of all rows the query gives.
     */
    public static <T> List<T> selectList(ViewContext ctx, String sql, Class<T> type, Object... args)
            throws SQLException {
        return selectList(ctx.getDataSource(), sql, type, args);
    }

    /**
     * The values of the single column of all rows the query gives.
     */
    public static <T> List<T> selectList(DataSource dataSource, String sql, Class<T> type, Object... args)
            throws SQLException {
        try {
            return new JdbcTemplate(dataSource).query(sql, new SingleColumnRowMapper<>(type), args);
        } catch (final DataAccessException failure) {
            throw translateToSQLException(failure);
        }
    }

    /**
     * The first {@code count} column values of the single row the query gives.
     *
     * @throws SQLException
     *             also if the query gives no row or more than one
     */
    public static Object[] selectMultipleValues(ViewContext ctx, String sql, int count, Object... args)
            throws SQLException {
        try {
            return new JdbcTemplate(ctx.getDataSource()).queryForObject(sql, (resultSet, rowNum) -> {
                final Object[] values = new Object[count];
                for (int i = 0; i < count; i++) {
                    values[i] = org.springframework.jdbc.support.JdbcUtils.getResultSetValue(resultSet, i + 1);
                }
                return values;
            }, args);
        } catch (final DataAccessException failure) {
            throw translateToSQLException(failure);
        }
    }

    // failures ===============================================================

    /**
     * The {@link SQLException} behind a Spring data access failure, or a new one that wraps it.
     */
    public static SQLException translateToSQLException(DataAccessException failure) {
        return Throwables.getCausalCause(failure, SQLException.class)
                .orElseGet(() -> new SQLException(failure.getMessage(), failure));
    }
}
