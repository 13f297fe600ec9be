package xcnf.core.jdbc;

import java.sql.Types;

/**
 * Groups of {@link Types} codes.
 */
public final class JDBCTypes {

    private JDBCTypes() {
    }

    /**
     * NUMERIC and DECIMAL: numbers held exactly with a scale.
     */
    public static boolean isExactNumeric(int sqlType) {
        return sqlType == Types.NUMERIC || sqlType == Types.DECIMAL;
    }

    /**
     * Any number type, exact, integral or floating point.
     */
    public static boolean isNumeric(int sqlType) {
        switch (sqlType) {
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
            return true;
        default:
            return false;
        }
    }
}
