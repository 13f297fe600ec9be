package xcnf.core.view.importer.wizard;

import com.google.common.base.Strings;

import iowizard.io.DataObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.ArrayUtils;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

/**
 * Builds the SQL statements the import wizard uses. Values appear as %COLUMN% placeholders.
 */
final class Utilities {

    private Utilities() {
    }

    /**
     * A view named ORDERS gives the buffer view ORDERS_IMP. The statements below also use the
     * sequences ORDERS_IMP_SS (session) and ORDERS_IMP_S (import number).
     */
    static String importBufferViewNameFor(ViewModel viewModel) {
        String baseTableName = viewModel.getViewDesc().getViewName();

        return baseTableName + "_IMP";
    }

    /**
     * SQL term matching the given import session, as obtained by
     * {@link #getBufferViewImportSessionFor(ViewModel, boolean)}.
     *
     * @param session The session value to append to the query.
     * @return The query string.
     */
    static String sessionSQLEqualTermFor(int session) {
        // Session 42 gives "X_SESSION_NR=42".
        return "X_SESSION_NR=" + session;
    }

    private static String bufferViewImportSessionSQLStatementFor(ViewModel viewModel, boolean next) {
        String baseTableName = viewModel.getViewDesc().getViewName();

        // For view ORDERS with next = true this gives "select ORDERS_IMP_SS.nextval from DUAL". An
        // Oracle sequence's currval is only defined after nextval has run in the same database
        // session.
        return "select " + baseTableName + "_IMP_SS." + (next ? "nextval" : "currval") + " from DUAL";
    }

    /**
     *
     * @param viewModel The view model
     * @param next True: get {@code nextval}, False: get {@code currval}.
     * @return The nextval or currval.
     * @throws SQLException On broken SQL connection.
     */
    static int getBufferViewImportSessionFor(ViewModel viewModel, boolean next) throws SQLException {
        String sql = bufferViewImportSessionSQLStatementFor(viewModel, next);

        return SqlExecutor.selectSingleValue(viewModel.getViewContext().getDataSource(), sql, Integer.class);
    }

    /**
     * {@code insert into <baseTable>(<importables>)values(%<importables>%,...)}
     *
     * @param viewModel The view model
     * @return The SQL statement for inserting data.
     */
    static String importSQLStatementFor(ViewModel viewModel) {
        String baseTableName = viewModel.getViewDesc().getViewName();

        StringBuilder stmt = new StringBuilder();

        stmt.append("insert into ").append(baseTableName).append('(');
        // Column names and placeholders are both written in model order, so the nth name matches
        // the nth placeholder.
        int columns = viewModel.getColumnCount();
        for (int i = 0; i < columns; ++i) {
            AbstractColumnDesc columnDesc = viewModel.getColumnDesc(i);
            if (columnDesc.importable)
                stmt.append(columnDesc.columnName).append(',');
        }
        int last = stmt.length() - 1;
        // When no column is importable the last character is '(', which must stay.
        if (',' == stmt.charAt(last))
            stmt.setLength(last); // remove trailing comma
        stmt.append(")values(");
        for (int i = 0; i < columns; ++i) {
            AbstractColumnDesc columnDesc = viewModel.getColumnDesc(i);
            if (columnDesc.importable)
                stmt.append('%').append(columnDesc.columnName).append("%,");
        }
        last = stmt.length() - 1;
        if (',' == stmt.charAt(last))
            stmt.setLength(last); // remove trailing comma
        stmt.append(')');

        return stmt.toString();
    }

    /**
     * Upsert directly on view table.
     *
     * @param viewModel The view model
     * @return The SQL statement for updating records.
     */
    static String upsertSQLStatementFor(ViewModel viewModel) {
        String baseTableName = viewModel.getViewDesc().getViewName();
        int columns = viewModel.getColumnCount();
        int[] keyIndizes = viewModel.getKeyIndizes();

        StringBuilder stmt = new StringBuilder();

        // Oracle MERGE: key values are selected from DUAL and rows are matched on all keys. With
        // key ID and one other importable column NAME on table T this gives "merge into T t USING
        // (select %ID% ID from dual)s\nON(t.ID=s.ID)\nWHEN MATCHED THEN UPDATE SET
        // t.NAME=%NAME%\nWHEN NOT MATCHED THEN insert(ID,NAME)values(%ID%,%NAME%)".
        stmt.append("merge into ").append(baseTableName).append(" t USING (select ");
        for (int keyIndize : keyIndizes) {
            AbstractColumnDesc keyColumnDesc = viewModel.getColumnDesc(keyIndize);
            stmt.append('%').append(keyColumnDesc.columnName).append('%')
                    .append(' ').append(keyColumnDesc.columnName).append(',');
        }
        // Expects at least one key column, so the last character is a comma. The space replacing
        // it separates the last alias from "from".
        stmt.setCharAt(stmt.length() - 1, ' '); // remove trailing comma
        stmt.append("from dual)s\nON(");
        for (int keyIndize : keyIndizes) {
            AbstractColumnDesc columnDesc = viewModel.getColumnDesc(keyIndize);
            stmt.append("t.").append(columnDesc.columnName).append('=').append("s.").append(columnDesc.columnName)
                    .append(" AND ");
        }
        // Drops the final " AND " so the ON clause ends with the last equality.
        stmt.setLength(stmt.length() - " AND ".length());
        stmt.append(")\nWHEN MATCHED THEN UPDATE SET ");
        // Key columns are left out of the SET list because Oracle rejects updating columns
        // referenced in the ON clause.
        for (int i = 0; i < columns; ++i) {
            int[] keys = keyIndizes;
            int length = keys.length;

            boolean skip = false;
            for (int k = 0; k < length; ++k) {
                int keyIndize = keys[k];

                if (i == keyIndize) {
                    skip = true;
                    break;
                }
            }
            if (skip)
                continue;

            AbstractColumnDesc columnDesc = viewModel.getColumnDesc(i);
            if (columnDesc.importable)
                stmt.append("t.").append(columnDesc.columnName).append("=%").append(columnDesc.columnName)
                        .append("%,");
        }
        // Unconditional: expects at least one importable non-key column, so the last character is
        // a comma.
        stmt.setLength(stmt.length() - 1); // remove trailing comma
        stmt.append("\nWHEN NOT MATCHED THEN insert(");
        for (int col = 0; col < columns; ++col) {
            AbstractColumnDesc columnDesc = viewModel.getColumnDesc(col);
            if (columnDesc.importable)
                stmt.append(columnDesc.columnName).append(',');
        }
        int last = stmt.length() - 1;
        if (',' == stmt.charAt(last))
            stmt.setLength(last); // remove trailing comma
        stmt.append(")values(");
        for (int col = 0; col < columns; ++col) {
            AbstractColumnDesc columnDesc = viewModel.getColumnDesc(col);
            if (columnDesc.importable)
                stmt.append('%').append(columnDesc.columnName).append("%,");
        }
        last = stmt.length() - 1;
        if (',' == stmt.charAt(last))
            stmt.setLength(last);
        stmt.append(')');

        return stmt.toString();
    }

    /**
     * {@code insert into <baseTable><IMP>(<importables>)values(%<importables>%,...)}
     *
     * @param viewModel The view model
     * @return The SQL statement for importing data.
     */
    static String importBufferSQLStatementFor(ViewModel viewModel) {
        String baseTableName = viewModel.getViewDesc().getViewName();
        StringBuilder stmt = new StringBuilder();

        stmt.append("insert into ").append(baseTableName).append("_IMP(");
        int columns = viewModel.getColumnCount();
        for (int i = 0; i < columns; ++i) {
            AbstractColumnDesc columnDesc = viewModel.getColumnDesc(i);
            if (columnDesc.importable)
                stmt.append(columnDesc.columnName).append(',');
        }
        // The session and import number columns follow the importable columns. Every row of an
        // import shares the session from ORDERS_IMP_SS.currval, while ORDERS_IMP_S.nextval numbers
        // each row. currval requires an earlier nextval in the same database session, for example
        // via getBufferViewImportSessionFor(viewModel, true).
        stmt.append("X_SESSION_NR,X_IMPORT_NR")
                .append(")values(");
        for (int i = 0; i < columns; ++i) {
            AbstractColumnDesc columnDesc = viewModel.getColumnDesc(i);
            if (columnDesc.importable)
                stmt.append('%').append(columnDesc.columnName).append("%,");
        }
        stmt.append(baseTableName).append("_IMP_SS.currval,").append(baseTableName).append("_IMP_S.nextval")
                .append(')');

        return stmt.toString();
    }

    /**
     * {@code insert into <baseTable>_IMP(X_SESSION_NR,X_IMPORT_NR,X_REPORTINFO)values(...)}
     *
     * @param viewModel The view model
     * @param patient The processed data object
     * @param ex The exception
     * @return The SQL statement for writing a data change report record.
     */
    static String patientImportBufferSQLStatementFor(ViewModel viewModel, DataObject patient, Throwable ex) {
        String baseTableName = viewModel.getViewDesc().getViewName();
        // The report holds the exception message, the cause's message (or "..." when there is no
        // cause) and the dumped data object.
        String report = String.format("Datensatz konnte nicht vollst\u00e4ndig verarbeitet werden:\n%s\nUrsache: %s\nDatensatz: %s",
                ex.getMessage(), (ex.getCause() == null ? "..." : ex.getCause().getMessage()), patient.dump());

        // The report is cut to its first 4000 characters and then quote-doubled for the SQL
        // literal.
        return "insert into " + baseTableName + "_IMP(X_SESSION_NR,X_IMPORT_NR,X_REPORTINFO)values(" + baseTableName
                + "_IMP_SS.currval," + baseTableName + "_IMP_S.nextval,'" + escapeSQL(report.length() > 4000 ? report.substring(0, 4000) : report) + "')";
    }

    /**
     * Todo: use prepared statement!
     *
     * @param s The input string.
     * @return The sanitized string.
     */
    private static String escapeSQL(String s) {
        // A string without a quote is returned unchanged. Otherwise "it's" becomes "it''s".
        int pos = s.indexOf('\'');
        if (-1 == pos)
            return s;

        // replace quote by two quotes
        StringBuilder buf = new StringBuilder(s.length() + 10);
        int offset = 0;
        do {
            buf.append(s.substring(offset, pos)).append("''");
            offset = pos + 1;
            pos = s.indexOf('\'', offset);
        } while (-1 != pos);
        buf.append(s.substring(offset));

        return buf.toString();
    }

    /**
     *
     * @param input The data to pack.
     * @return The gzipped, Base64 encoded data.
     */
    private static String pack(byte[] input) {
        if (input == null)
            return null;

        // The gzip stream is closed in the inner try before byteStream is read, so the gzip
        // trailer has been written. Reading byteStream earlier would give incomplete data.
        try (ByteArrayOutputStream byteStream = new ByteArrayOutputStream(input.length)) {
            try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteStream, true)) {
                gzipOutputStream.write(input);
            }

            Base64 base64 = new Base64();
            // Line length 0 produces one line without breaks, so only split decides where the
            // chunks end.
            base64.setLineLength(0); // no chunking

            return base64.encode(byteStream.toByteArray());
        } catch (IOException failure) {
            throw new IllegalStateException(failure);
        }
    }

    /**
     *
     * @param input The data to pack.
     * @param chunkSize the maximum chunk size.
     * @return The packed data, split into chunks.
     */
    static String[] pack(byte[] input, int chunkSize) {
        // A packed string of 10 characters with chunkSize 4 gives chunks of 4, 4 and 2 characters.
        // Null input gives an empty array.
        String packed = pack(input);
        return split(packed, chunkSize);
    }

    /**
     *
     * @param packed The packed data.
     * @return The unpacked data.
     */
    static byte[] unpack(String packed) {
        // Expects the whole packed string, that is, all chunks from pack(byte[], int) joined in
        // order.
        Base64 base64 = new Base64();
        byte[] decoded = base64.decode(packed);

        // The output buffer starts at twice the compressed size and grows as needed.
        try (ByteArrayInputStream inbuf = new ByteArrayInputStream(decoded); GZIPInputStream gzipInput = new GZIPInputStream(inbuf); ByteArrayOutputStream outbuf = new ByteArrayOutputStream(decoded.length * 2)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = gzipInput.read(buf)) != -1)
                outbuf.write(buf, 0, len);

            return outbuf.toByteArray();
        } catch (IOException unexpected) {
            throw new IllegalStateException("This should never happen.", unexpected);
        }
    }

    /**
     * chunks the given string by length.
     *
     * @param str the string.
     * @param chunkSize the maximum chunk size.
     * @return The chunks.
     */
    private static String[] split(String str, int chunkSize) {
        // A chunkSize of 0 would never advance i, and the loop below would not end.
        if (chunkSize < 1)
            throw new IllegalArgumentException();

        if (Strings.isNullOrEmpty(str))
            return ArrayUtils.EMPTY_STRING_ARRAY;

        int len = str.length();
        List<String> list = new ArrayList<>();

        int i = 0;
        int start = i;
        while (i < len) {
            i += chunkSize;
            // The last chunk may be shorter; min keeps the substring end within the string.
            i = Math.min(i, len);

            list.add(str.substring(start, i));

            start = i;
        }

        return list.toArray(String[]::new);
    }

}
