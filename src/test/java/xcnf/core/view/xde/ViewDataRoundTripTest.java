/*
 * Exports rows 0 and 1 of view ITEM to an XML file for COPY in a temporary directory, reads that
 * file into view COPY, and checks T_COPY afterwards. Both tables have the same columns, and T_COPY
 * starts with row 2 as old nut. The import therefore has to update that row and insert row 1. Row
 * 3 of T_ITEM is not exported and must not appear in T_COPY.
 */
package xcnf.core.view.xde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.xde.export.ExportConfig;
import xcnf.core.view.xde.export.ViewDataExport;
import xcnf.core.view.xde.imports.ViewDataImport;
import xcnf.core.view.xde.imports.ViewModelFiller;

/**
 * Rows of view ITEM (T_ITEM) exported as XML view data under the name COPY, then read into view
 * COPY (T_COPY) by key: an existing row is updated, the others inserted.
 */
class ViewDataRoundTripTest {

    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        LoginDatabase.use("viewdata");
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        // Both tables get identical columns, so one view definition fits either of them.
        for (String table : List.of("T_ITEM", "T_COPY")) {
            sql("create table " + table + "(ID number primary key, NAME varchar2(40) not null, QTY number)");
        }
        sql("insert into T_ITEM values(1,'bolt',10)");
        sql("insert into T_ITEM values(2,'nut',5)");
        sql("insert into T_ITEM values(3,'pin',7)");
        // This existing row 2 is the one the import must update rather than insert.
        sql("insert into T_COPY values(2,'old nut',1)");
        view("ITEM", "T_ITEM");
        view("COPY", "T_COPY");
    }

    private static void view(String name, String table) throws SQLException {
        // Each view selects ID, NAME and QTY through table alias T, ordered by ID.
        sql("insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS) values(?,?,?,?,?)", name, name,
                "select T.ID,T.NAME,T.QTY from " + table + " T", "ID", "1 0 1 - - " + table + " 1 0 2 1 2");
        sql("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,UPDATE_RIGHT)"
                + " values(?,0,'x','x','x','x','x')", name);
        sql("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT) values(?,0,'*')", name);
        String[] columns = { "ID", "NAME", "QTY" };
        for (int k = 0; k < columns.length; k++) {
            // Column k sits at result set index k; only NAME (k = 1) is a String with VARCHAR,
            // while ID and QTY are Long with NUMERIC.
            sql("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,TABLE_SYN,DATA_TYPE,SQL_TYPE,"
                    + "RS_INDEX) values(?,?,?,?,'T',?,?,?)", name, columns[k], columns[k], columns[k], k == 1 ? "String" : "Long",
                    k == 1 ? Types.VARCHAR : Types.NUMERIC, k);
            sql("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                    + " values(?,?,0,'x','x',2,2)", name, columns[k]);
        }
    }

    /**
     * Runs through ctx, so database() must set ctx before its first call.
     */
    private static void sql(String sql, Object... args) throws SQLException {
        SqlExecutor.executeCmdInTransaction(ctx, sql, args);
    }

    @Test
    void exportedRowsAreUpsertedIntoAnotherView(@TempDir Path dir) throws Exception {
        ViewModel items = ViewModelGenerator.generator(ctx).viewName("ITEM").generateViewModel();

        // Rows 0 and 1 are bolt and nut in ID order; the map renames ITEM to COPY, so the file is
        // written as COPY.xml for view COPY.
        ViewDataExport.export(items, new int[] { 0, 1 }, new ExportConfig("ITEM"), dir, Map.of("ITEM", "COPY"),
                "COPY");
        assertTrue(Files.exists(dir.resolve("COPY.xml")));
        new ViewDataImport(new ViewModelFiller(ctx)).read(dir, "COPY");
        // The imported changes are committed before T_COPY is read back.
        ctx.getDataSource().commit();

        // 1:bolt was inserted, 2:nut replaced old nut, and pin is absent because its row was not
        // exported.
        assertEquals(List.of("1:bolt", "2:nut"),
                SqlExecutor.selectList(ctx, "select ID||':'||NAME from T_COPY order by ID", String.class));
    }
}
