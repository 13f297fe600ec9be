/*
 * String column for CLOB and Oracle XMLType columns. It reads values as plain strings, and writes
 * them as SQL expressions built from the escaped text. For XMLType the expression is wrapped in
 * XMLType.createXML. Text longer than 4000 characters becomes a concatenation of to_clob pieces.
 */
package xcnf.core.view.column;

import com.google.common.base.Splitter;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class ColumnDescClob extends ColumnDescString {

    private static final long serialVersionUID = 1L;

    private static final int ORACLE_XML_TYPE = 2007;    //Oracle.jdbc.OracleTypes

    @Override
    public Object getResultSetValue(final ResultSet resultSet, final int columnIndex) throws SQLException {
        // Reads the column as a string and passes it through loadValue.
        final String valueToLoad = resultSet.getString(columnIndex);
        return loadValue(valueToLoad);
    }

    // TODO fix use of Oracle specific syntax
    @Override
    public String storeValue(final Object value) {
        // A null value becomes the SQL literal null and is not an empty expression.
        return value == null ? "null" : prefixValueToStore(value);
    }

    private String prefixValueToStore(final Object value) {
        final String valueToStore = value.toString();
        // Builds the expression as: an optional XMLType.createXML prefix, then an opening
        // parenthesis, the escaped text or chunk chain, and a closing parenthesis.
        StringBuilder buf = new StringBuilder(valueToStore.length());
        if (sqlType == ORACLE_XML_TYPE) {
            buf.append("XMLType.createXML");
        }
        buf.append('(');
            buildValueToStore(buf, valueToStore);
            buf.append(')');
        return buf.toString();
    }

    // Values longer than 4000 characters are split into concatenated to_clob chunks
    private StringBuilder buildValueToStore(final StringBuilder buf, final String valueToStore) {
        // Text of exactly 4000 characters or fewer is escaped once, with no to_clob wrapper.
        if (valueToStore.length() <= 4000) {
            return escapeValueToStore(buf, valueToStore);
        } else {
            // Example: 9000 characters split into pieces of 4000, 4000 and 1000, each escaped and
            // wrapped as to_clob(...) followed by ||.
            for (String valueChunk : Splitter.fixedLength(4000).split(valueToStore)) {
                buf.append("to_clob(");
                    escapeValueToStore(buf, valueChunk).toString();
                buf.append(")||");
            }
            // Removes the trailing || left after the last chunk, so the chain ends with a closing
            // parenthesis.
            buf.setLength(buf.length() - "||".length());
            return buf;
        }
    }

}
