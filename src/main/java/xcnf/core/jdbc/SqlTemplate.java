package xcnf.core.jdbc;

import xcnf.basicPackage.IViewModelX;

/**
 * An SQL statement of a view (its *_STATEMENTS) with column references between '%' characters:
 * "update T set A=%A% where ID=%ID%" gives, for a row with A 'x' and ID 5, "update T set A='x' where
 * ID=5". The values are the SQL values of the columns in the row ({@link IViewModelX#storeValue(int, int)}).
 */
public final class SqlTemplate {

    private static final char SEPARATOR = '%';

    private final String statement;

    public SqlTemplate(String statement) {
        this.statement = statement.trim();
    }

    /**
     * The statement with the references replaced by the row's values. A '%' that does not start a
     * reference to a column of the model stays as it is (e.g. in a like pattern).
     */
    public String getSQL(IViewModelX viewModel, int row) {
        final StringBuilder sql = new StringBuilder(statement.length() + 64);
        int pos = 0;
        while (pos < statement.length()) {
            final int start = statement.indexOf(SEPARATOR, pos);
            if (start == -1) {
                break;
            }
            final int end = statement.indexOf(SEPARATOR, start + 1);
            if (end == -1) {
                break;
            }
            final int column = viewModel.findColumn(statement.substring(start + 1, end));
            if (column == -1) {
                sql.append(statement, pos, start + 1);
                pos = start + 1;
                continue;
            }
            sql.append(statement, pos, start).append(viewModel.storeValue(row, column));
            pos = end + 1;
        }
        return sql.append(statement.substring(pos)).toString();
    }

    @Override
    public String toString() {
        return statement;
    }
}
