package xcnf.core.parser;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses an SQL statement and builds a list of {@link SqlColumnDesc}s containing the selected output columns.
 *
 */
public final class SqlParser {
    /**
     * The logger is resolved per runtime class, which is always SqlParser because the class is
     * final.
     */
    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Columns in select order. The list size at the time a column is added becomes its 0-based
     * index, which maps to result-set metadata column index + 1.
     */
    private final List<SqlColumnDesc> sqlColumnDescs = new ArrayList<>();

    /**
     * Keyed by the upper-cased column alias. A duplicate alias replaces the earlier entry in this
     * map, while the list keeps both.
     */
    private final Map<String, SqlColumnDesc> columnNameToColumnDescMap = new HashMap<>();

    /**
     * Keyed by the upper-cased table alias, or by the table name when no alias follows it. A later
     * table with the same key replaces the earlier one.
     */
    private final Map<String, SqlTableDesc> tableAliasToTableDescMap = new HashMap<>();

    private final String query;

    private final ResultSetMetaData resultSetMetaData;

    /**
     * Created by parse(); every other parsing method requires it to be set.
     */
    private Stream stream;

    private String firstTable;

    /**
     * Both are taken from the first named table in the FROM clause that has them, and never
     * overwritten. Subqueries in FROM never set them.
     */
    private String firstTableAlias;

    /**
     * Constructs parser for specified SQL query.
     *
     * @param query             SQL to parse
     * @param resultSetMetaData result-set meta data of result-set to parse query
     */
    public SqlParser(final String query, final ResultSetMetaData resultSetMetaData) {
        // Both arguments are mandatory; null fails here with a NullPointerException instead of
        // later during parse().
        this.query = Objects.requireNonNull(query);
        this.resultSetMetaData = Objects.requireNonNull(resultSetMetaData);
    }

    /**
     * Parses specified SQL query.
     *
     * @throws LexException if parsing SQL fails
     * @throws SQLException if error occurs retrieving result-set meta data
     */
    public void parse() throws LexException, SQLException {
        stream = new Stream("");
        stream.parse(query, 1, 1, Symbol.EOF_SYM); // 38: end of input symbol

        // The WITH clause is skipped first so the SELECT check applies to the main statement.
        Symbol symbol = skipOptionalWithClause(stream);
        if (symbol.getType() != Symbol.SELECT_KEYW) { // SELECT
            throw selectExpectedLexExceptionOf(symbol);
        }

        // Only "SELECT *" and "SELECT DISTINCT *" take the star path; column lists go through
        // parseSQLuntilWHERE.
        symbol = stream.nextSymbol();
        if (symbol.getType() == Symbol.DISTINCT_KEYW) { // DISTINCT
            symbol = stream.nextSymbol();
        }
        if (symbol.getType() == Symbol.STAR_SYM) { // '*'
            parseStar();
        } else {
            // parseSQLuntilWHERE reads the WITH clause and SELECT again itself, so the stream must
            // be back at the start here.
            stream.reset();
            parseSQLuntilWHERE();
        }
    }

    /**
     * Returns the first symbol after the WITH clause, or the first symbol of the input when there
     * is no WITH. Each entry must have the form <identifier> AS ( ... ), and entries are separated
     * by commas.
     */
    private static Symbol skipOptionalWithClause(final Stream stream) throws LexException {
        Symbol symbol = stream.nextSymbol();
        if (symbol.getType() != Symbol.WITH_KEYW) { // WITH
            return symbol;
        }
        do {
            symbol = stream.nextSymbol();
            if (symbol.getType() != Symbol.NAME_SYM) { // identifier
                throw new LexException(errMsg("WITH clause: <subquery_alias_name> expected", symbol));
            }

            symbol = stream.nextSymbol();
            if (symbol.getType() != Symbol.AS_KEYW) { // AS
                throw new LexException(errMsg("WITH clause: AS keyword expected", symbol));
            }

            // Returns the closing ')' of the subquery, or the end-of-input symbol if the
            // parentheses never balance. The check below rejects the latter.
            symbol = skipParenthesisedExpression(stream);
            if (symbol.getType() != Symbol.RPARENTH_SYM) { // ')'
                throw new LexException(errMsg("WITH clause: ( <subquery_sql_statement> ) expected", symbol));
            }
            symbol = stream.nextSymbol();
        } while (symbol.getType() == Symbol.COMMA_SYM); // ','
        return symbol;
    }

    /**
     * Expects the first symbol read to be '('. Otherwise the count never rises above zero and only
     * that single symbol is consumed.
     */
    private static Symbol skipParenthesisedExpression(final Stream stream) {
        int unmatchedLeftParenthesisCount = 0;
        Symbol symbol;
        do {
            symbol = stream.nextSymbol();
            switch (symbol.getType()) {
                case Symbol.LPARENTH_SYM: // '('
                    ++unmatchedLeftParenthesisCount;
                    break;
                case Symbol.RPARENTH_SYM: // ')'
                    --unmatchedLeftParenthesisCount;
                    break;
                default:
            }
        } while (symbol.getType() != Symbol.EOF_SYM && unmatchedLeftParenthesisCount > 0);
        return symbol;
    }

    /**
     * Checks the statement only up to the end of the FROM clause. WHERE and ORDER clauses are not
     * examined.
     */
    private void parseSQLuntilWHERE() throws LexException, SQLException {
        Symbol symbol = skipOptionalWithClause(stream);
        if (symbol.getType() != Symbol.SELECT_KEYW) { // SELECT
            throw selectExpectedLexExceptionOf(symbol);
        }
        parseSelect();

        symbol = stream.nextSymbol();
        if (symbol.getType() != Symbol.FROM_KEYW) { // FROM
            // Without AS, a token after a column is treated as part of a complex expression, and
            // parseColumn skips to the next AS or end of input. FROM is then never seen here.
            throw new LexException(
                    errMsg("FROM expected (Note that XCNF requires keyword AS on use of column aliases!)", symbol));
        }
        symbol = parseFrom();
        // WHERE, ORDER or end of input
        if ((symbol.getType() != Symbol.WHERE_KEYW) && (symbol.getType() != Symbol.ORDER_KEYW) && (symbol.getType() != Symbol.EOF_SYM)) {
            throw new LexException(errMsg("WHERE or ORDER expected", symbol));
        }
    }

    /**
     * For "SELECT *", all columns come from the result-set metadata. They are added only after
     * FROM has been parsed successfully.
     */
    private void parseStar() throws LexException, SQLException {
        Symbol symbol = stream.nextSymbol();
        if (symbol.getType() != Symbol.FROM_KEYW) { // FROM
            throw new LexException(errMsg("FROM expected", symbol));
        }
        symbol = parseFrom();
        // WHERE, ORDER or end of input
        if ((symbol.getType() != Symbol.WHERE_KEYW) && (symbol.getType() != Symbol.ORDER_KEYW) && (symbol.getType() != Symbol.EOF_SYM)) {
            throw new LexException(errMsg("WHERE or ORDER expected", symbol));
        }
        addAllSelectClauseColumns();
    }

    private void addAllSelectClauseColumns() throws SQLException {
        // JDBC columns are 1-based and the list index is 0-based, so index 0 corresponds to column
        // 1.
        final int size = resultSetMetaData.getColumnCount();
        for (int columnIndex = 0; columnIndex < size; ++columnIndex) {
            final int column = columnIndex + 1;
            final SqlColumnDesc.SqlColumnDescBuilder columnDescBuilder = SqlColumnDesc.builder(
                    resultSetMetaData.getColumnLabel(column).toUpperCase(), columnIndex);
            // These columns get a schema name from the driver, so resolve() changes them only if
            // it is null.
            columnDescBuilder.schemaName(resultSetMetaData.getSchemaName(column).toUpperCase());
            columnDescBuilder.tableName(resultSetMetaData.getTableName(column).toUpperCase());
            columnDescBuilder.columnName(resultSetMetaData.getColumnLabel(column).toUpperCase());
            columnDescBuilder.columnType(resultSetMetaData.getColumnType(column));
            // Only columnNullable counts as nullable; columnNullableUnknown is treated as not
            // nullable.
            columnDescBuilder.nullable(resultSetMetaData.isNullable(column) == ResultSetMetaData.columnNullable);
            columnDescBuilder.precision(resultSetMetaData.getPrecision(column));
            columnDescBuilder.scale(resultSetMetaData.getScale(column));
            final SqlColumnDesc columnDesc = columnDescBuilder.build();
            sqlColumnDescs.add(columnDesc);
            columnNameToColumnDescMap.put(columnDesc.getColumnAlias(), columnDesc);
        }
    }

    /**
     * Resolves parsed info with that obtained from handling the SQL query to get result-set meta data of original
     * SQL query.
     * <p>Ought to be called post {@link #parse()} success.</p>
     */
    public void resolve() {
        // Only columns without a schema name are resolved, which in practice means those built by
        // parseColumn. Iteration follows HashMap order, not select order.
        for (final SqlColumnDesc columnDesc : columnNameToColumnDescMap.values()) {
            String dbTable = null;
            if (columnDesc.getSchemaName() == null) {
                //The schema name is not defined - setup the schema name, is present
                if (columnDesc.getTableName() != null) {
                    //The getTableName name is present - get for getTableName name(s) getTableName description
                    dbTable = columnDesc.getTableName();
                } else if (columnDesc.getColumnName() != null) {
                    //The getTableName name is not present - get for getTableName name(s) getTableName description
                    dbTable = firstTableAlias;
                    logger.warn("Unprefixed column '{}' encountered. This may lead to failures!",
                            columnDesc.getColumnName());
                }
                if (dbTable != null) {
                    // The qualifier written in the query is looked up as a table alias.
                    // Unqualified table names are also found, because parseTable uses the name as
                    // the alias.
                    final SqlTableDesc tableDesc = tableAliasToTableDescMap.get(dbTable);
                    if (tableDesc != null) {
						/* The getTableName anme is found */
                        columnDesc.setSchemaName(tableDesc.getSchemaName());
                        // From here on, tableName holds the real table name instead of the
                        // qualifier as written.
                        columnDesc.setTableName(tableDesc.getTableName());
                        // A subquery or table function in FROM has no table name, so the column
                        // cannot belong to a real table column.
                        if (columnDesc.getTableName() == null) {
                            columnDesc.setColumnName(null);
                        }
                        if (tableDesc.getTableAlias() != null) {
                            columnDesc.setTableAlias(tableDesc.getTableAlias());
                        }
                    }
                }
            }
        }
    }

    /**
     * @return map of the SQL query's selected output columns and their descriptions
     */
    public Map<String, SqlColumnDesc> getColumns() {
        // Returns the live internal map, so changes made by the caller affect this parser. It is
        // not ordered by select position.
        return columnNameToColumnDescMap;
    }

    /**
     * @return map of the SQL query's selected tables and their aliases
     */
    public Map<String, SqlTableDesc> getTables() {
        // Returns the live internal map; see tableAliasToTableDescMap for its keys.
        return tableAliasToTableDescMap;
    }

    private void parseSelect() throws LexException, SQLException {
        Symbol symbol = stream.nextSymbol();
        // DISTINCT is consumed and ignored; any other symbol is pushed back as the start of the
        // first column.
        if (symbol.getType() != Symbol.DISTINCT_KEYW) { // DISTINCT
            stream.pushbSym();
        }
        // put the columns into a list for later processing
        do {
            symbol = parseColumn();
        } while (symbol.getType() == Symbol.COMMA_SYM); // ','
        // The symbol that ended the list, normally FROM, is pushed back for parseSQLuntilWHERE to
        // read.
        stream.pushbSym();
    }

    /**
     * Parses one select item and returns the symbol after it: ',' for another item, FROM, or the
     * symbol that ended it. The item's index is the number of columns collected so far.
     */
    private Symbol parseColumn() throws LexException, SQLException {
        // when a * is selected, I'll have to go on with the
        // tables :/
        String schema = null;
        String table = null;
        String dbColumn = null;
        Symbol symbol = stream.nextSymbol();
        // A leading parenthesised expression is skipped. The closing ')' then leads to the
        // complex-column branch below.
        if (symbol.getType() == Symbol.LPARENTH_SYM) { // '('
            int unmatchedLeftParenthesisCount = 1;
            do {
                symbol = stream.nextSymbol();
                switch (symbol.getType()) {
                    case Symbol.LPARENTH_SYM: // '('
                        ++unmatchedLeftParenthesisCount;
                        break;
                    case Symbol.RPARENTH_SYM: // ')'
                        --unmatchedLeftParenthesisCount;
                        break;
                    default:
                }
            } while (unmatchedLeftParenthesisCount > 0);
        }

        if (symbol.getType() == Symbol.NAME_SYM) { // identifier
            dbColumn = symbol.getValue().toUpperCase();
            symbol = stream.nextSymbol();
            if (symbol.getType() == Symbol.PERIOD_SYM) { // '.'
                final Symbol lookaheadSym = stream.nextSymbol();
                // A "t.*" item discards everything collected so far and takes every column from
                // the metadata instead. Any other select items therefore come from the metadata
                // too.
                if (lookaheadSym.getType() == Symbol.STAR_SYM) { // '*'
                    // get all selected columns for the referenced table
                    sqlColumnDescs.clear();
                    columnNameToColumnDescMap.clear();
                    addAllSelectClauseColumns();
                    // Parentheses are counted so that a FROM inside a nested subquery is not taken
                    // as the main FROM. The returned FROM ends parseSelect's loop.
                    int unmatchedLeftParenthesisCount = 0;
                    do {
                        symbol = stream.nextSymbol();
                        switch (symbol.getType()) {
                            case Symbol.LPARENTH_SYM: // '('
                                ++unmatchedLeftParenthesisCount;
                                break;
                            case Symbol.RPARENTH_SYM: // ')'
                                --unmatchedLeftParenthesisCount;
                                break;
                            default:
                        }
                    } while ((symbol.getType() != Symbol.FROM_KEYW) || (unmatchedLeftParenthesisCount > 0)); // FROM
                    return symbol;
                }
                // The lookahead identifier is pushed back, and the '.' case below reads it again.
                stream.pushbSym();
            }
            // An identifier followed by '(' is a function call. Its argument list is skipped, and
            // the call yields no column name.
            if (symbol.getType() == Symbol.LPARENTH_SYM) { // '('
                // This is wrong! We interpreted something like SELECT Function(X,Y)
                // or SELECT SchemaOrPackage.Function(X,Y) and have to skip the
                // signature of this function.
                dbColumn = null;
                int level = 1;
                while (level > 0) { // bracket nesting level
                    symbol = stream.nextSymbol();
                    switch (symbol.getType()) {
                        case Symbol.LPARENTH_SYM: // '('
                            level++;
                            break;
                        case Symbol.RPARENTH_SYM: // ')'
                            level--;
                            break;
                        default:
                    }
                }
                symbol = stream.nextSymbol();
            }

            switch (symbol.getType()) {
                case Symbol.AS_KEYW: // AS
                case Symbol.FROM_KEYW: // FROM
                case Symbol.COMMA_SYM: // ','
                    // This must be a simple column.
                    break;
                // One dot gives table.column and two dots give schema.table.column. Each step
                // shifts the earlier names one place left.
                case Symbol.PERIOD_SYM: // '.'
                    // This must be a composite column schema.table.column
                    symbol = stream.nextSymbol();
                    if (symbol.getType() != Symbol.NAME_SYM) { // identifier
                        // this can not happen (table aliases
                        // don't start with numbers).
                        throw nameExpectedLexExceptionOf(symbol);
                    }
                    // tableName: shift column name to the table name.
                    table = dbColumn;
                    dbColumn = symbol.getValue().toUpperCase();
                    symbol = stream.nextSymbol();
                    if (symbol.getType() == Symbol.PERIOD_SYM) { // '.'
                        // schema.describedTable.dbColumn
                        symbol = stream.nextSymbol();
                        if (symbol.getType() != Symbol.NAME_SYM) { // identifier
                            // this can not happen (table aliases
                            // don't start with numbers).
                            throw nameExpectedLexExceptionOf(symbol);
                        }
                        // schema, describedTable: shift column name to the table name
                        // but also the tablename to the schema name.
                        schema = table;
                        table = dbColumn;
                        dbColumn = symbol.getValue().toUpperCase();
                        symbol = stream.nextSymbol();
                    }
                    if (symbol.getType() == Symbol.LPARENTH_SYM) { // '('
                        // SchemaOrPackage.Function(X,Y): skip the signature of this function.
                        stream.pushbSym();
                        skipParenthesisedExpression(stream);
                        schema = null;
                        table = null;
                        dbColumn = null;
                        symbol = stream.nextSymbol();
                    }
                    break;
                // Anything else after an identifier, such as an operator, makes the item an
                // expression. Everything up to the next AS is skipped; without AS, this runs to
                // end of input.
                default:
                    // This must be a complex column.
                    // Read until next AS or end of input.
                    symbol = stream.nextSymbol();
                    while ((symbol.getType() != Symbol.AS_KEYW) && (symbol.getType() != Symbol.EOF_SYM)) {
                        symbol = stream.nextSymbol();
                    }
            }
        } else {
            // This must be a complex column.
            // Read until next AS or end of input.
            symbol = stream.nextSymbol();
            while ((symbol.getType() != Symbol.AS_KEYW) && (symbol.getType() != Symbol.EOF_SYM)) {
                symbol = stream.nextSymbol();
            }
        }
        final String columnAlias;
        // Aliases given with AS are upper-cased. Otherwise the column name is used, which is null
        // for expressions and function calls.
        if (symbol.getType() == Symbol.AS_KEYW) { // AS
            // read alias
            symbol = stream.nextSymbol();
            if (symbol.getType() != Symbol.NAME_SYM) { // identifier
                throw nameExpectedLexExceptionOf(symbol);
            }
            columnAlias = symbol.getValue().toUpperCase();
            symbol = stream.nextSymbol();
        } else {
            // A null alias becomes a null map key. HashMap keeps only one, so several unaliased
            // expressions leave a single map entry.
            columnAlias = dbColumn;
        }
        final int columnIndex = sqlColumnDescs.size();
        final SqlColumnDesc.SqlColumnDescBuilder columnDescBuilder = SqlColumnDesc.builder(columnAlias, columnIndex)
                .columnName(dbColumn).tableName(table).schemaName(schema);
        // A failure to read the type is only logged; the column is still added without a type.
        try {
            columnDescBuilder.columnType(resultSetMetaData.getColumnType(columnIndex + 1));
        } catch (final SQLException failure) {
            logger.error("Failed to retrieve the designated column's SQL type.", failure);
        }
        final SqlColumnDesc columnDesc = columnDescBuilder.build();
        sqlColumnDescs.add(columnDesc);
        columnNameToColumnDescMap.put(columnDesc.getColumnAlias(), columnDesc);
        return symbol;
    }

    /**
     * Parses comma-separated tables and returns WHERE, ORDER or end of input. Any other symbol,
     * such as JOIN, is pushed back for parseJoins.
     */
    private Symbol parseFrom() throws LexException {
        // Table alias after a "," in the FROM clause.
        Symbol symbol;
        do {
            symbol = parseTable();
        } while (symbol.getType() == Symbol.COMMA_SYM); // ','

        // Terminated by WHERE or ORDER BY clause or end of input:
        if (symbol.getType() == Symbol.WHERE_KEYW) {
            return symbol;
        }
        if (symbol.getType() == Symbol.ORDER_KEYW) {
            return symbol;
        }
        if (symbol.getType() == Symbol.EOF_SYM) {
            return symbol;
        }
        stream.pushbSym();
        return parseJoins();
    }

    /**
     * Skips symbols until WHERE, ORDER or end of input. Only the table directly after each JOIN is
     * registered; ON conditions and join qualifiers are passed over.
     */
    private Symbol parseJoins() throws LexException {
        Symbol symbol;
        do {
            symbol = stream.nextSymbol();
            // Table alias after a joins in the FROM clause.
            if (symbol.getType() == Symbol.JOIN_KEYW) { // JOIN
                parseTable();
                symbol = stream.pushbSym();
            }
        } while ((symbol.getType() != Symbol.WHERE_KEYW) && (symbol.getType() != Symbol.ORDER_KEYW)
                && (symbol.getType() != Symbol.EOF_SYM));
        return symbol;
    }

    /**
     * Accepts "(subquery) [alias]", "[schema.]name [alias]" or "name(args) [alias]", and returns
     * the symbol after the table.
     */
    private Symbol parseTable() throws LexException {
        String schema = null;
        String tableName = null;
        String tableAlias = null;
        Symbol symbol = stream.nextSymbol();
        // check if we have a sub-query:
        if (symbol.getType() == Symbol.LPARENTH_SYM) { // '('
            // This is wrong! We interpreted something like "SELECT * FROM (aTable)"
            // or "SELECT * FROM schemaOrPackage.aTable" and have to skip the
            // signature of this function.
            int level = 1;
            while (level > 0) { // bracket nesting level
                symbol = stream.nextSymbol();
                switch (symbol.getType()) {
                    case Symbol.LPARENTH_SYM: // '('
                        level++;
                        break;
                    case Symbol.RPARENTH_SYM: // ')'
                        level--;
                        break;
                    default:
                }
            }
            symbol = stream.nextSymbol();
            // check if we have a table alias after the sub-query
            if (symbol.getType() == Symbol.AS_KEYW) { // AS
                symbol = stream.nextSymbol();
            }
            if (symbol.getType() == Symbol.NAME_SYM) { // identifier
                tableAlias = symbol.getValue().toUpperCase();
                symbol = stream.nextSymbol();
            }

        } else {
            // A string symbol is also accepted as a table name.
            if ((symbol.getType() != Symbol.NAME_SYM) && (symbol.getType() != Symbol.TABLE_KEYW)) { // identifier or string
                throw nameExpectedLexExceptionOf(symbol);
            }
            tableName = symbol.getValue().toUpperCase();
            symbol = stream.nextSymbol();
            if (symbol.getType() == Symbol.PERIOD_SYM) { // '.'
                symbol = stream.nextSymbol();
                if (symbol.getType() != Symbol.NAME_SYM) { // identifier
                    throw nameExpectedLexExceptionOf(symbol);
                }
                schema = tableName;
                tableName = symbol.getValue().toUpperCase();
                symbol = stream.nextSymbol();
            } else if (symbol.getType() == Symbol.LPARENTH_SYM) { // '('
                // This is wrong! We interpreted something like "SELECT * FROM aTable("
                // and have to skip the signature of this function.
                tableName = null;
                int level = 1;
                while (level > 0) { // bracket nesting level
                    symbol = stream.nextSymbol();
                    switch (symbol.getType()) {
                        case Symbol.LPARENTH_SYM: // '('
                            level++;
                            break;
                        case Symbol.RPARENTH_SYM: // ')'
                            level--;
                            break;
                        default:
                    }
                }
                symbol = stream.nextSymbol();
            }

            // An identifier after the name, optionally preceded by the AS keyword, counts as an
            // alias.
            if (symbol.getType() == Symbol.AS_KEYW) { // AS
                symbol = stream.nextSymbol();
            }
            if (symbol.getType() == Symbol.NAME_SYM) { // identifier
                tableAlias = symbol.getValue().toUpperCase();
                symbol = stream.nextSymbol();
            } else {
                // Unaliased tables are keyed by their name. A table function has a null name, so
                // it is not registered at all.
                tableAlias = tableName;
            }
            if (firstTableAlias == null) {
                firstTableAlias = tableAlias;
            }
            if (firstTable == null) {
                firstTable = tableName;
            }
        }
        if (null != tableAlias) {
            // A null alias means no entry, so such tables cannot be found by resolve().
            tableAliasToTableDescMap.put(tableAlias, new SqlTableDesc(schema, tableName, tableAlias));
        }
        return symbol;
    }

    private static LexException selectExpectedLexExceptionOf(final Symbol symbol) {
        return lexExceptionOf("SELECT expected", symbol);
    }

    private static LexException nameExpectedLexExceptionOf(final Symbol symbol) {
        return lexExceptionOf("<name> expected", symbol);
    }

    private static LexException lexExceptionOf(final String message, final Symbol symbol) {
        return new LexException(errMsg(message, symbol));
    }

    /**
     * Reports the line and column of the offending symbol.
     */
    private static String errMsg(final String message, final Symbol parsedSymbol) {
        return "***error parsing SQL: " + message + "\n   line:   " + parsedSymbol.getLine() + "\n   column: "
                + parsedSymbol.getColumn();
    }

    /**
     * Logs only at debug level and has no effect otherwise.
     */
    void printColumns() {
        if (logger.isDebugEnabled()) {
            for (final Map.Entry<String, SqlColumnDesc> entry : columnNameToColumnDescMap.entrySet()) {
                final String key = entry.getKey();
                final SqlColumnDesc columnDesc = entry.getValue();
                logger.debug("key: {}", key);
                logger.debug("columnAlias: {}", columnDesc.getColumnAlias());
                logger.debug("columnName: {}", columnDesc.getColumnName());
                logger.debug("schemaName: {}", columnDesc.getSchemaName());
                logger.debug("tableAlias: {}", columnDesc.getTableAlias());
                logger.debug("tableName: {}", columnDesc.getTableName());
            }
        }
    }

    void printTables() {
        if (logger.isDebugEnabled()) {
            for (final Map.Entry<String, SqlTableDesc> entry : tableAliasToTableDescMap.entrySet()) {
                final String key = entry.getKey();
                final SqlTableDesc tableDesc = entry.getValue();
                logger.debug("key: {}", key);
                logger.debug("tableSyn: {}", tableDesc.getTableAlias());
                logger.debug("schema: {}", tableDesc.getSchemaName());
                logger.debug("dbTable: {}", tableDesc.getTableName());
            }
        }
    }
}
