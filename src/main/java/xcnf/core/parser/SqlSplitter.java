package xcnf.core.parser;

import java.util.Optional;

/**
 * Splits an SQL query into its with clause, select list, from clause and where clause. Only the
 * keywords outside of parentheses count, so subqueries stay inside their clause. An ORDER BY at
 * the end belongs to none of the parts.
 */
public final class SqlSplitter {

    private String myWith;

    private String mySelect = "";

    /** The select list without its first item. */
    private String mySelectTail = "";

    private String myFrom = "";

    private String myWhere = "";

    /**
     * Splits the query; the getters then give its parts.
     *
     * @param sql the query
     */
    public void parseSql(String sql) {
        final Stream stream = new Stream(SqlSplitter.class.getSimpleName());
        stream.parse(sql);

        int withPos = -1;
        int selectPos = -1;
        int selectEnd = -1;
        int firstComma = -1;
        int fromPos = -1;
        int fromEnd = -1;
        int wherePos = -1;
        int whereEnd = -1;
        int endPos = -1;
        int depth = 0;
        for (Symbol sym = stream.nextSymbol(); endPos == -1; sym = stream.nextSymbol()) {
            switch (sym.getType()) {
                case Symbol.LPARENTH_SYM: // '('
                    depth++;
                    break;
                case Symbol.RPARENTH_SYM: // ')'
                    depth--;
                    break;
                case Symbol.COMMA_SYM: // ','
                    if (depth == 0 && selectPos != -1 && fromPos == -1 && firstComma == -1) {
                        firstComma = sym.getPos() + sym.getSize();
                    }
                    break;
                case Symbol.WITH_KEYW: // WITH
                    if (depth == 0 && withPos == -1 && selectPos == -1) {
                        withPos = sym.getPos();
                    }
                    break;
                case Symbol.SELECT_KEYW: // SELECT
                    if (depth == 0 && selectPos == -1) {
                        selectPos = sym.getPos();
                        selectEnd = sym.getPos() + sym.getSize();
                    }
                    break;
                case Symbol.FROM_KEYW: // FROM
                    if (depth == 0 && selectPos != -1 && fromPos == -1) {
                        fromPos = sym.getPos();
                        fromEnd = sym.getPos() + sym.getSize();
                    }
                    break;
                case Symbol.WHERE_KEYW: // WHERE
                    if (depth == 0 && fromPos != -1 && wherePos == -1) {
                        wherePos = sym.getPos();
                        whereEnd = sym.getPos() + sym.getSize();
                    }
                    break;
                case Symbol.ORDER_KEYW: // ORDER
                    if (depth == 0 && fromPos != -1) {
                        endPos = sym.getPos();
                    }
                    break;
                case Symbol.EOF_SYM: // end of input
                    endPos = sym.getPos();
                    break;
                default:
                    break;
            }
        }

        myWith = withPos != -1 && selectPos != -1 ? stream.getString(withPos, selectPos).trim() : null;
        mySelect = "";
        mySelectTail = "";
        myFrom = "";
        myWhere = "";
        if (selectPos == -1) {
            return;
        }
        final int selectListEnd = fromPos != -1 ? fromPos : endPos;
        mySelect = stream.getString(selectEnd, selectListEnd).trim();
        if (firstComma != -1) {
            mySelectTail = stream.getString(firstComma, selectListEnd).trim();
        }
        if (fromPos != -1) {
            myFrom = stream.getString(fromEnd, wherePos != -1 ? wherePos : endPos).trim();
        }
        if (wherePos != -1) {
            myWhere = stream.getString(whereEnd, endPos).trim();
        }
    }

    /**
     * @return the with clause including its keyword, empty if the query has none
     */
    public Optional<String> getWith() {
        return Optional.ofNullable(myWith);
    }

    /**
     * @param whole true to get the whole list with "select " in front of it, false to get the list
     *            without its first item (a subtype's columns after its key)
     * @return the select list
     */
    public String getSelect(boolean whole) {
        return whole ? "select " + mySelect : mySelectTail;
    }

    /**
     * @param skip true if the from clause is not wanted
     * @return the from clause without its keyword; empty if skipped
     */
    public String getFrom(boolean skip) {
        return skip ? "" : myFrom;
    }

    /**
     * @param unused the clause is given without its keyword either way
     * @return the where clause without its keyword and without ORDER BY; empty if the query has none
     */
    public String getWhere(boolean unused) {
        return myWhere;
    }
}
