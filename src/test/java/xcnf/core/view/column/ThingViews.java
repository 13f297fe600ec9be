/*
 * Selects a database by name, logs in, and creates and fills T_COLOUR and T_THING. It then writes
 * the view, column, rights, layout and keylist definition rows for COLOURS and THING. Tests add
 * their own definitions afterwards through sql and check results through count.
 */
package xcnf.core.view.column;

import java.sql.SQLException;
import java.sql.Types;

import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

/**
 * A logged-in context on a new H2 database with the view THING over T_THING, whose columns are of
 * several types: ID Long, NAME String, COLOUR_ID a keylist column over the keylist SL_COLOUR
 * (XCNF_KEYLIST over the view COLOURS), PRICE Double NUMBER(5,2), DUE Date.
 */
public final class ThingViews {

    public static final String THING_VIEW_KEYS = "1 0 1 - - T_THING 1 0 5 0 1 2 3 4";

    private ThingViews() {
    }

    public static ViewContext open(String databaseName) throws Exception {
        // The database is chosen before the login, so each name passed in gets its own tables and
        // definitions.
        LoginDatabase.use(databaseName);
        ViewContext ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        // Tables are created before the definition rows whose queries read them.
        sql(ctx, "create table T_COLOUR(ID number primary key, TEXT varchar2(40) not null)");
        sql(ctx, "create table T_THING(ID number primary key, NAME varchar2(40), COLOUR_ID number,"
                + " PRICE number(5,2), DUE date)");
        sql(ctx, "insert into T_COLOUR values(1,'Red')");
        sql(ctx, "insert into T_COLOUR values(2,'Green')");
        sql(ctx, "insert into T_COLOUR values(3,'Grey')");
        sql(ctx, "insert into T_COLOUR values(4,'Blue')");
        // bolt has colour 1, PRICE 12.5 and DUE 2024-03-01; anchor has colour 4, PRICE 250 and DUE
        // 2025-07-15, the values the search tests select on.
        sql(ctx, "insert into T_THING values(1,'bolt',1,12.5,date '2024-03-01')");
        sql(ctx, "insert into T_THING values(2,'anchor',4,250,date '2025-07-15')");

        // COLOURS and its keylist SL_COLOUR are defined before THING, whose COLOUR_ID column names
        // SL_COLOUR as type and editor parameter.
        view(ctx, "COLOURS", "select ID,TEXT from T_COLOUR", "TEXT", "1 0 1 - - T_COLOUR 1 0 2 0 1");
        column(ctx, "COLOURS", "ID", "Integer", 0, null, null, null);
        column(ctx, "COLOURS", "TEXT", "String", 1, null, null, null);
        sql(ctx, "insert into XCNF_KEYLIST(SL_NAME,VIEW_NAME,KEY_COLUMN,VALUE_COLUMN,ON_DEMAND) values(?,?,?,?,?)",
                "SL_COLOUR", "COLOURS", "ID", "TEXT", "0");

        view(ctx, "THING", "select ID,NAME,COLOUR_ID,PRICE,DUE from T_THING", "ID", THING_VIEW_KEYS);
        column(ctx, "THING", "ID", "Long", 0, null, null, null);
        column(ctx, "THING", "NAME", "String", 1, null, null, null);
        column(ctx, "THING", "COLOUR_ID", "Keylist", 2, "SL_COLOUR", "xcnf.core.keylist.KeylistEditor", "SL_COLOUR");
        column(ctx, "THING", "PRICE", "Double", 3, null, null, null);
        // The column helper takes no precision or scale, so PRICE gets them by a separate update
        // matching NUMBER(5,2).
        sql(ctx, "update XCNF_COLUMN set DATA_PRECISION=5, DATA_SCALE=2 where VIEW_NAME='THING' and COLUMN_NAME='PRICE'");
        column(ctx, "THING", "DUE", "Date", 4, null, null, null);
        return ctx;
    }

    private static void view(ViewContext ctx, String name, String query, String order, String keys) throws SQLException {
        // Every view gets its insert, delete, save and refresh buttons switched on.
        sql(ctx, "insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS,"
                + "INSERT_BUTTON,DELETE_BUTTON,SAVE_BUTTON,REFRESH_BUTTON) values(?,?,?,?,?,'x','x','x','x')",
                name, name, query, order, keys);
        // Profile 0 gets every right on the view, and a layout row for context *.
        sql(ctx, "insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,"
                + "UPDATE_RIGHT,DELETE_RIGHT) values(?,0,'x','x','x','x','x','x')", name);
        sql(ctx, "insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT) values(?,0,'*')", name);
    }

    private static void column(ViewContext ctx, String view, String name, String type, int index, String typeParams,
            String editorType, String editorParams) throws SQLException {
        // String maps to VARCHAR, Date to TIMESTAMP and every other type, Keylist included, to
        // NUMERIC; index serves both as result set index and mask position.
        int sqlType = "String".equals(type) ? Types.VARCHAR : "Date".equals(type) ? Types.TIMESTAMP : Types.NUMERIC;
        sql(ctx, "insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DATA_TYPE,TYPE_PARAMS,EDITOR_TYPE,"
                + "EDITOR_PARAMS,SQL_TYPE,RS_INDEX,MASK_POSITION) values(?,?,?,?,?,?,?,?,?,?)",
                view, name, name, type, typeParams, editorType, editorParams, sqlType, index, index);
        // Profile 0 may read and view the column; EDITABLE and WRITEABLE both get 2.
        sql(ctx, "insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " values(?,?,0,'x','x',2,2)", view, name);
    }

    public static void sql(ViewContext ctx, String sql, Object... args) throws SQLException {
        // Runs one command through executeCmdInTransaction; args fill the ? markers in order.
        SqlExecutor.executeCmdInTransaction(ctx, sql, args);
    }

    public static int count(ViewContext ctx, String sql, Object... args) throws SQLException {
        // The query must yield a single value, read as Integer.
        return SqlExecutor.selectSingleValue(ctx, sql, Integer.class, args);
    }
}
