/*
 * Static ResultSet readers that return a caller-chosen default for SQL NULL.
 */
package xcnf.core.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Class containing different utility methods.
 */
public final class JdbcUtils {

    private JdbcUtils() {/**/}

    public static int getInt(final ResultSet rs, final int defaultValue, final int columnIndex) throws SQLException {
        final var e = rs.getObject(columnIndex);
        // getObject is checked first because getInt and getLong return 0 for NULL, which cannot be
        // told apart from a stored zero.
        return e == null ? defaultValue : rs.getInt(columnIndex);
    }

    public static long getLong(final ResultSet rs, final long defaultValue, final int columnIndex) throws SQLException {
        final var e = rs.getObject(columnIndex);
        return e == null ? defaultValue : rs.getLong(columnIndex);
    }
}
