/*
 * Sets up a test context: selects an H2 login database by name, logs in, creates and fills T_ITEM
 * and T_PART, then writes the rows that define the ITEM and PART views, their columns and the
 * PARTS link into the XCNF tables. Every statement goes through sql, which hands it to
 * SqlExecutor.executeCmdInTransaction on the logged-in context. The link rows are written last,
 * after both views exist.
 */
package xcnf.core.view;

import java.sql.SQLException;
import java.sql.Types;

import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

/**
 * A logged-in context on a new H2 database holding two views defined the way an application
 * defines them: ITEM over T_ITEM and its detail PART over T_PART, linked by PARTS (ITEM.ID =
 * PART.ITEM_ID).
 */
final class ItemViews {

    private ItemViews() {
    }

    /**
     * databaseName picks the database for LoginDatabase before the login; itemUpdater goes into
     * the UPDATER column of ITEM only, while PART gets null.
     */
    static ViewContext open(String databaseName, String itemUpdater) throws Exception {
        LoginDatabase.use(databaseName);
        ViewContext ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        sql(ctx, "create table T_ITEM(ID number primary key, NAME varchar2(40) not null, QTY number)");
        sql(ctx, "create table T_PART(ID number primary key, ITEM_ID number not null references T_ITEM(ID),"
                + " LABEL varchar2(40))");
        sql(ctx, "insert into T_ITEM values(1,'bolt',10)");
        sql(ctx, "insert into T_ITEM values(2,'anchor',5)");
        sql(ctx, "insert into T_ITEM values(3,'clamp',7)");
        // nut has QTY -1, so the view query's QTY>=0 leaves it out; ITEM's USR_WHERE ID<>3 targets
        // clamp, leaving bolt and anchor.
        sql(ctx, "insert into T_ITEM values(4,'nut',-1)");
        sql(ctx, "insert into T_PART values(11,1,'head')");
        sql(ctx, "insert into T_PART values(12,1,'thread')");
        // Parts 11 and 12 belong to bolt and 21 to clamp, so anchor has no parts.
        sql(ctx, "insert into T_PART values(21,3,'ring')");

        view(ctx, "ITEM", "select ID,NAME,QTY from T_ITEM where QTY>=0", "NAME",
                "1 0 1 - - T_ITEM 1 0 2 1 2", itemUpdater, "ID<>3");
        // The last argument becomes WRITEABLE: the ID columns get 1, the others 2.
        column(ctx, "ITEM", "ID", "Long", 0, 1);
        column(ctx, "ITEM", "NAME", "String", 1, 2);
        column(ctx, "ITEM", "QTY", "Long", 2, 2);

        view(ctx, "PART", "select ID,ITEM_ID,LABEL from T_PART", "ID",
                "1 0 1 - - T_PART 1 0 2 1 2", null, null);
        column(ctx, "PART", "ID", "Long", 0, 1);
        column(ctx, "PART", "ITEM_ID", "Long", 1, 1);
        column(ctx, "PART", "LABEL", "String", 2, 2);

        // PARTS ties ITEM to its detail PART; the column row below maps ITEM.ID to PART.ITEM_ID.
        sql(ctx, "insert into XCNF_LINK(MASTER_VIEW,LINK_NAME,DETAIL_VIEW,PANE_POS,LINK_TYPE) values(?,?,?,?,?)",
                "ITEM", "PARTS", "PART", 1, 2);
        sql(ctx, "insert into XCNF_LINK_COLUMN(MASTER_VIEW,LINK_NAME,MASTER_COLUMN,DETAIL_COLUMN,KEY_LINK)"
                + " values(?,?,?,?,?)", "ITEM", "PARTS", "ID", "ITEM_ID", "x");
        return ctx;
    }

    private static void view(ViewContext ctx, String name, String query, String order, String keys,
            String updater, String usrWhere) throws SQLException {
        // CONTAINS_WHERE is 'x' only when the query contains " where " with blanks around it, so
        // ITEM gets it and PART gets null.
        sql(ctx, "insert into XCNF_VIEW(VIEW_NAME,RELEVANT_NR,VIEW_TITLE,VQ1,CONTAINS_WHERE,VIEW_ORDER,VIEW_KEYS,UPDATER,"
                + "INSERT_BUTTON,DELETE_BUTTON,SAVE_BUTTON,REFRESH_BUTTON) values(?,1,?,?,?,?,?,?,'x','x','x','x')",
                name, name, query, query.contains(" where ") ? "x" : null, order, keys, updater);
        // One capability row for profile 0 with every right granted and the optional user where
        // clause.
        sql(ctx, "insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,"
                + "UPDATE_RIGHT,DELETE_RIGHT,USR_WHERE) values(?,0,'x','x','x','x','x','x',?)", name, usrWhere);
        sql(ctx, "insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT) values(?,0,'*')", name);
    }

    private static void column(ViewContext ctx, String view, String name, String type, int index, int writeable)
            throws SQLException {
        sql(ctx, "insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX,"
                + "MASK_POSITION) values(?,?,?,?,?,?,?,?)", view, name, name, name, type,
                "String".equals(type) ? Types.VARCHAR : Types.NUMERIC, index, index);
        // EDITABLE is fixed at 2 for every column; only WRITEABLE varies.
        sql(ctx, "insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " values(?,?,0,'x','x',2,?)", view, name, writeable);
    }

    static void sql(ViewContext ctx, String sql, Object... args) throws SQLException {
        SqlExecutor.executeCmdInTransaction(ctx, sql, args);
    }

    static int count(ViewContext ctx, String sql, Object... args) throws SQLException {
        // Reads the single value of a query, such as a count, as an Integer.
        return SqlExecutor.selectSingleValue(ctx, sql, Integer.class, args);
    }
}
