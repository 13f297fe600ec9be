/*
 * Rewrites the statement's %NAME% placeholders into JDBC parameters once, in the constructor, then
 * begins a transaction on the data source. Each written record becomes one executeUpdate on a
 * statement prepared at the first write and reused by later writes. Commit and rollback first
 * close that statement, then end the transaction; close does nothing while no statement is open.
 */
package xcnf.core.view.importer.wizard;

import iowizard.io.DataFormatException;
import iowizard.io.DataObject;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.TransactionException;

import xcnf.core.context.XCNFDataSource;
import xcnf.core.util.Loggers;

/**
 * Runs the statement of the context property "SQLStatement1" once per record, in one transaction
 * of the data source. Each %COLUMN% placeholder of the statement is bound to the record's value of
 * that attribute.
 */
public class DataSourceBackedSQLPreparedOutputDataFormat extends AbstractViewOutputDataFormat<ViewDataFormatContext> {

    private static final Logger logger = LoggerFactory.getLogger(DataSourceBackedSQLPreparedOutputDataFormat.class);

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%\\s]+)%");

    private final XCNFDataSource dataSource;

    private final String sql;

    /** the attribute names of the placeholders, in statement order */
    private final List<String> attributeNames = new ArrayList<>();

    private PreparedStatement statement;

    public DataSourceBackedSQLPreparedOutputDataFormat(final ViewDataFormatContext ctx, final XCNFDataSource dataSource)
            throws IOException {
        super(ctx);
        this.dataSource = dataSource;
        // For example "UPDATE T SET A=%NAME% WHERE K=%ID%" becomes "UPDATE T SET A=? WHERE K=?"
        // with the attribute names NAME then ID; a name used twice is listed twice.
        final Matcher matcher = PLACEHOLDER.matcher(String.valueOf(ctx.getDataFormatProperty("SQLStatement1")));
        final StringBuilder buf = new StringBuilder();
        while (matcher.find()) {
            attributeNames.add(matcher.group(1));
            matcher.appendReplacement(buf, "?");
        }
        matcher.appendTail(buf);
        this.sql = buf.toString();

        // If beginning the transaction or the subclass hook fails, the transaction is rolled back
        // and the failure reaches the caller as an IOException, so no format object is handed out.
        try {
            dataSource.beginTransaction();
            initInTransaction();
        } catch (final SQLException | DataAccessException failure) {
            dataSource.rollback();
            throw new IOException(failure);
        }
    }

    /**
     * Runs once the transaction has begun, before the first record is written.
     */
    protected void initInTransaction() throws SQLException {
        // nothing to do
    }

    /**
     * The connection of the transaction.
     */
    public final Connection getConnection() {
        // Spring's DataSourceUtils gives the connection bound to the current thread's transaction
        // when one is active, so every write runs in the transaction begun in the constructor.
        return DataSourceUtils.getConnection(dataSource);
    }

    @Override
    public void write(final DataObject dob) throws DataFormatException {
        try {
            // Null both before the first write and after close, so a write after commit or
            // rollback prepares the statement again.
            if (statement == null) {
                statement = getConnection().prepareStatement(sql);
            }
            for (int k = 0; k < attributeNames.size(); k++) {
                Object value = dob.getObject(attributeNames.get(k));
                // A plain java.util.Date is converted to a Timestamp before binding; java.sql.Date
                // and Timestamp are passed unchanged.
                if (value instanceof Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp)) {
                    value = new Timestamp(((Date) value).getTime());
                }
                // JDBC parameters are 1-based, so the k-th placeholder name is bound at index k +
                // 1.
                statement.setObject(k + 1, value);
            }
            statement.executeUpdate();
        } catch (final SQLException | RuntimeException failure) {
            // Runtime failures are wrapped as well, so each failing record is reported together
            // with its data object.
            throw new DataFormatException(dob, failure);
        }
    }

    @Override
    public void commit() throws DataFormatException {
        try {
            // The statement is closed before the transaction ends; a failure while closing it is
            // only logged.
            close();
            dataSource.commit();
        } catch (final TransactionException failure) {
            throw new DataFormatException(null, failure);
        }
    }

    @Override
    public void rollback() throws DataFormatException {
        try {
            close();
            dataSource.rollback();
        } catch (final TransactionException failure) {
            throw new DataFormatException(null, failure);
        }
    }

    @Override
    public void close() {
        if (statement != null) {
            try {
                statement.close();
            } catch (final SQLException ignored) {
                Loggers.logIgnoredThrowable(logger, ignored);
            }
            statement = null;
        }
    }

}
