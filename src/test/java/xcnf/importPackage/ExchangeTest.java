/*
 * Exports the exchange ITEMS through the exchange window's Export button into a temporary
 * directory, changes T_ITEM, and imports the file back through the Import button. The @BeforeAll
 * method registers the view ITEM with an export right, stores the export profile std for profile
 * 0, and adds the exchange rows that name it. The final assertion compares T_ITEM, read as strings
 * by items(), with the rows as they were exported.
 */
package xcnf.importPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator;
import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.exportPackage.DialogAnswers;
import xcnf.exportPackage.ExportParameter;

/**
 * An exchange (XCNF_EXCHANGE with one XCNF_EXCHANGE_VIEW row) exported from the exchange window
 * to a directory as XML with a saved export profile, then imported: the rows are merged back.
 */
class ExchangeTest {

    /**
     * Shared login context, set in database() and used by sql() and items().
     */
    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        LoginDatabase.use("exchange");
        // the configured button bar of the export dialog's panels (settings are configured once per JVM)
        if (!XCNFSettings.isConfigured()) {
            XCNFSettingsConfigurator.configurator().configure();
        }
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        sql("create table T_ITEM(ID number primary key, NAME varchar2(40) not null)");
        sql("insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS) values(?,?,?,?,?)", "ITEM", "ITEM",
                "select ID,NAME from T_ITEM", "ID", "1 0 1 - - T_ITEM 1 0 1 1");
        // EXPORT_RIGHT is granted here besides the edit rights, because the exchange exports this
        // view.
        sql("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,UPDATE_RIGHT,"
                + "DELETE_RIGHT,EXPORT_RIGHT) values('ITEM',0,'x','x','x','x','x','x','x')");
        sql("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT,COLUMN_LAYOUT) values('ITEM',0,'*','ID 0 60 NAME 1 200')");
        sql("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                + " values('ITEM','ID','Nr','ID','Long',?,0)", Types.NUMERIC);
        sql("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                + " values('ITEM','NAME','Name','NAME','String',?,1)", Types.VARCHAR);
        for (String column : List.of("ID", "NAME")) {
            sql("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                    + " values('ITEM',?,0,'x','x',2,2)", column);
        }
        // the export profile 'std' of layout profile 0, saved as the export dialog saves it
        ExportParameter parameter = new ExportParameter("ITEM", ctx);
        parameter.setProfileNr(0);
        ViewModel values = parameter.loadParameter("std", null, null, true);
        // the chosen columns (name, index, width) of the export
        ViewModels.setValueAt(values, "ID 0 60 NAME 1 200", 0, "COLUMN_LAYOUT");
        parameter.storeToDB(true, false);
        // The exchange names profile 0 and profile std. INSERTS and UPDATES are set and DELETES is
        // null. The expected rows at the end need the import to insert row 2 again and to
        // overwrite the name of row 3.
        sql("insert into XCNF_EXCHANGE(EXCHANGE_NAME,PROFILE_NR,PROFILE_NAME,EXPORT_FORMAT,INSERTS,UPDATES,DELETES)"
                + " values('ITEMS',0,'std',3,'x','x',null)");
        // FILE_NAME items shows up as items.xml in the chosen directory, which the test checks
        // after the export.
        sql("insert into XCNF_EXCHANGE_VIEW(EXCHANGE_NAME,VIEW_NAME,FILE_NAME,DISPLAY) values('ITEMS','ITEM','items',null)");
    }

    private static void sql(String sql, Object... args) throws SQLException {
        SqlExecutor.executeCmdInTransaction(ctx, sql, args);
    }

    /**
     * Reads T_ITEM as ID:NAME strings in ID order, e.g. 1:bolt, so the whole table is compared in
     * one assertion.
     */
    private static List<String> items() throws SQLException {
        return SqlExecutor.selectList(ctx, "select ID||':'||NAME from T_ITEM order by ID", String.class);
    }

    @Test
    void exportsTheViewsAndMergesThemBackIn(@TempDir File dir) throws Exception {
        sql("insert into T_ITEM values(1,'bolt')");
        sql("insert into T_ITEM values(2,'nut')");
        sql("insert into T_ITEM values(3,'washer')");
        // the exchange window (view XCNF_EXCHANGE with CmdPanelExchange): row ITEMS, button Export
        ViewPanel exchanges = ViewPanelGenerator.generator(ctx).viewName("XCNF_EXCHANGE").generateViewPanel();
        exchanges.init();
        // Selects row 0, which the test expects to be ITEMS; Export and Import then act on it.
        exchanges.getJTable().setRowSelectionInterval(0, 0);
        // The prepared choice of dir covers only the Export click inside this block.
        try (DialogAnswers answers = DialogAnswers.choose(dir)) {
            DialogAnswers.button(exchanges.getComponent(), "Export").doClick();
        }
        File file = new File(dir, "items.xml");
        assertTrue(file.isFile());

        // Between export and import, row 2 is deleted and row 3 is renamed. The file now differs
        // from the table by one missing row and one changed row.
        sql("delete from T_ITEM where ID=2");
        sql("update T_ITEM set NAME='screw' where ID=3");
        try (DialogAnswers answers = DialogAnswers.choose(dir)) {
            DialogAnswers.button(exchanges.getComponent(), "Import").doClick();
        }

        // The table is back as exported: row 2 is inserted again, row 3 has its name back, and row
        // 1 is as it was.
        assertEquals(List.of("1:bolt", "2:nut", "3:washer"), items());
    }
}
