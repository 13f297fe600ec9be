package xcnf.core.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.StringJoiner;

/**
 * Building SQL text: literals, value sets and conditions, and reading the framework's encoded
 * booleans.
 */
public final class SqlTools {

    /**
     * Estimated average length of one value in a value set, for sizing string builders.
     */
    public static final int AVG_SET_VALUE_SIZE = 12;

    /**
     * Oracle accepts at most 1000 expressions in an IN list.
     */
    private static final int MAX_IN_LIST_SIZE = 1000;

    private static final String ALWAYS_TRUE = "1=1";

    private SqlTools() {
    }

    // literals ===============================================================

    /**
     * A string literal: "O'Neil" gives "'O''Neil'", null gives "NULL".
     */
    public static String toSQLString(String text) {
        return text == null ? "NULL" : "'" + text.replace("'", "''") + "'";
    }

    /**
     * A date literal with the time of day: "to_date('2024-01-31 13:45:00','yyyy-mm-dd hh24:mi:ss')";
     * null gives "NULL".
     */
    public static String toSQLDate(Date date) {
        if (date == null) {
            return "NULL";
        }
        return "to_date('" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date) + "','yyyy-mm-dd hh24:mi:ss')";
    }

    /**
     * The value a boolean column holds: 1 for true, 0 for false.
     */
    public static Integer toUniversalBooleanValue(Boolean value) {
        return Boolean.TRUE.equals(value) ? 1 : 0;
    }

    /**
     * Reads a boolean column: 'x' (the old encoding) and every number other than 0 are true; null, 0
     * and other texts are false.
     */
    public static boolean getXcnfEncodedBooleanFrom(ResultSet resultSet, int columnIndex) throws SQLException {
        final String value = resultSet.getString(columnIndex);
        if (value == null) {
            return false;
        }
        final String trimmed = value.trim();
        if ("x".equalsIgnoreCase(trimmed)) {
            return true;
        }
        try {
            return Double.parseDouble(trimmed) != 0.0;
        } catch (NumberFormatException notANumber) {
            return false;
        }
    }

    // sets and conditions ====================================================

    /**
     * "(a,b,c)" from the elements a, b, c.
     */
    public static String toSqlSet(Iterator<?> elements) {
        final StringJoiner set = new StringJoiner(",", "(", ")");
        while (elements.hasNext()) {
            set.add(String.valueOf(elements.next()));
        }
        return set.toString();
    }

    /**
     * "(a,b,c)" from the elements a, b, c.
     */
    public static String toSqlSet(Iterable<?> elements) {
        return toSqlSet(elements.iterator());
    }

    public static StringBuilder appendAlwaysTrueCondition(StringBuilder appendable) {
        return appendable.append(ALWAYS_TRUE);
    }

    /**
     * Appends "expression=value".
     */
    public static StringBuilder appendEqualsCondition(StringBuilder appendable, String expression, String value) {
        return appendable.append(expression).append('=').append(value);
    }

    /**
     * "expression=value".
     */
    public static String toEqualsCondition(String expression, String value) {
        return appendEqualsCondition(new StringBuilder(), expression, value).toString();
    }

    /**
     * Appends "expression in \n(v1,v2,...)". More than 1000 values are split into several IN lists
     * joined with or: "(expression in \n(...) or expression in \n(...))".
     */
    public static StringBuilder appendInCondition(StringBuilder appendable, String expression, Iterable<?> values) {
        final Iterator<?> iterator = values.iterator();
        final int start = appendable.length();
        int lists = 0;
        while (iterator.hasNext()) {
            if (lists > 0) {
                appendable.append(" or ");
            }
            appendable.append(expression).append(" in \n(");
            for (int i = 0; i < MAX_IN_LIST_SIZE && iterator.hasNext(); i++) {
                if (i > 0) {
                    appendable.append(',');
                }
                appendable.append(iterator.next());
            }
            appendable.append(')');
            lists++;
        }
        if (lists > 1) {
            appendable.insert(start, '(').append(')');
        }
        return appendable;
    }

    /**
     * The IN condition of {@link #appendInCondition(StringBuilder, String, Iterable)} in a new
     * builder.
     */
    public static StringBuilder toAppendableInCondition(String expression, Iterable<?> values) {
        return appendInCondition(new StringBuilder(), expression, values);
    }
}
