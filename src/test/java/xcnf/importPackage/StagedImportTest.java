/*
 * Runs the staged import of T_SRC into T_ITEM through the buttons of the IMP_GUI view's command
 * panel. The @BeforeAll method creates the target, source and work tables and registers two views
 * over the same eleven COLUMNS. IMP_GUI reads the work table T_GUI and uses ItemImportPanel as its
 * command panel; IMP_LOAD is named as that panel's load view. The test clicks read, check and
 * take-over in that order on the event dispatch thread, and checks T_GUI, XCNF_IMPORT_CHANGE and
 * T_ITEM after these steps.
 */
package xcnf.importPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator;
import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.panel.ViewPanel;
import xcnf.exportPackage.DialogAnswers;

/**
 * The staged import (CmdPanelImport): the records of T_SRC are read into the work table T_GUI
 * beside the rows of T_ITEM they meet, checked (the changes land in XCNF_IMPORT_CHANGE) and taken
 * over into T_ITEM.
 */
class StagedImportTest {

    /**
     * Shared login context, set in database() and used by sql() and the test's queries.
     */
    private static ViewContext ctx;

    /** The command panel of the work view IMP_GUI. */
    public static final class ItemImportPanel extends CmdPanelImport {
        private static final long serialVersionUID = 1L;

        /**
         * These fields tie the panel to this schema: IMP_LOAD as the load view, T_GUI as the work
         * table, I_ID as the source key and ID as the key of the target table T_ITEM.
         */
        public ItemImportPanel() {
            myLoadView = "IMP_LOAD";
            myGuiTable = "T_GUI";
            mySrcKey = "I_ID";
            myDstKey = "ID";
            myDstTable = "T_ITEM";
        }
    }

    /**
     * Column order of T_GUI and of both views. I_ID and I_NAME hold the source record, ID and NAME
     * the matching T_ITEM row, and the last six one-character columns are mapped as Boolean flags
     * in view().
     */
    private static final String COLUMNS = "RECORD_NR,I_ID,I_NAME,ID,NAME,PRB,UEN,RCN,RCM,RCD,UNN";

    @BeforeAll
    static void database() throws Exception {
        LoginDatabase.use("stagedimport");
        if (!XCNFSettings.isConfigured()) {
            XCNFSettingsConfigurator.configurator().configure();
        }
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        sql("create table T_ITEM(ID number primary key, NAME varchar2(40) not null)");
        sql("create table T_SRC(ID number primary key, NAME varchar2(40) not null)");
        sql("create table T_GUI(RECORD_NR number primary key, I_ID number, I_NAME varchar2(40), ID number,"
                + " NAME varchar2(40), PRB varchar2(1), UEN varchar2(1), RCN varchar2(1), RCM varchar2(1),"
                + " RCD varchar2(1), UNN varchar2(1))");
        view("IMP_GUI", "select " + COLUMNS + " from T_GUI", "1 0 1 - - T_GUI 1 0 10 1 2 3 4 5 6 7 8 9 10",
                ItemImportPanel.class.getName());
        // The left join keeps every T_SRC record and gives null ID and NAME where T_ITEM has no
        // row with that ID. RECORD_NR and the six flags are selected as null.
        view("IMP_LOAD", "select null RECORD_NR,S.ID I_ID,S.NAME I_NAME,D.ID,D.NAME,null PRB,null UEN,null RCN,"
                + "null RCM,null RCD,null UNN from T_SRC S left join T_ITEM D on D.ID=S.ID", null, null);
    }

    /**
     * Registers one view over COLUMNS, ordered by I_ID. keys and cmdPanel may be null, as they are
     * for IMP_LOAD.
     */
    private static void view(String name, String query, String keys, String cmdPanel) throws SQLException {
        sql("insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS,CMD_PANEL_TYPE) values(?,?,?,?,?,?)",
                name, name, query, "I_ID", keys, cmdPanel);
        sql("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,UPDATE_RIGHT,"
                + "DELETE_RIGHT) values(?,0,'x','x','x','x','x','x')", name);
        sql("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT) values(?,0,'*')", name);
        String[] columns = COLUMNS.split(",");
        for (int k = 0; k < columns.length; k++) {
            // k is the position in COLUMNS. k >= 5 are the six flags PRB to UNN, typed Boolean but
            // bound as VARCHAR. k 0, 1 and 3 (RECORD_NR, I_ID, ID) are Long with NUMERIC, and k 2
            // and 4 (I_NAME, NAME) are String with VARCHAR. For example, k = 6 gives UEN: Boolean,
            // VARCHAR, RS_INDEX 6.
            boolean flag = k >= 5;
            boolean number = k == 0 || k == 1 || k == 3;
            sql("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                    + " values(?,?,?,?,?,?,?)", name, columns[k], columns[k], columns[k],
                    flag ? "Boolean" : number ? "Long" : "String", number ? Types.NUMERIC : Types.VARCHAR, k);
            sql("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                    + " values(?,?,0,'x','x',2,2)", name, columns[k]);
        }
    }

    private static void sql(String sql, Object... args) throws SQLException {
        SqlExecutor.executeCmdInTransaction(ctx, sql, args);
    }

    /**
     * Clicks on the event dispatch thread and waits until the click returns, so the assertion
     * after each click sees its effect.
     */
    private static void click(ViewPanel panel, String button) throws Exception {
        SwingUtilities.invokeAndWait(() -> DialogAnswers.button(panel.getComponent(), button).doClick());
    }

    @Test
    void readsChecksAndTakesOverTheRecords() throws Exception {
        // T_ITEM holds 1 bolt and 2 screw, and T_SRC holds 1 bolt, 2 nut and 4 pin. This gives one
        // equal record, one changed name and one new ID.
        sql("insert into T_ITEM values(1,'bolt')");
        sql("insert into T_ITEM values(2,'screw')");
        sql("insert into T_SRC values(1,'bolt')");
        sql("insert into T_SRC values(2,'nut')");
        sql("insert into T_SRC values(4,'pin')");
        ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("IMP_GUI").generateViewPanel();
        panel.init();

        // The prepared OK_OPTION reply covers the whole block, which spans all three clicks.
        try (DialogAnswers answers = DialogAnswers.reply(JOptionPane.OK_OPTION)) {
            click(panel, "Einlesen");
            // One T_GUI row per T_SRC record, 3 in all.
            assertEquals(3, SqlExecutor.selectSingleValue(ctx, "select count(*) from T_GUI", Integer.class));

            click(panel, "Pr\u00fcfen");
            // Only record 2 yields a change row, NAME from screw to nut. Record 1 is equal and
            // record 4 has no T_ITEM row, and neither of them appears.
            assertEquals(List.of("NAME:screw:nut"), SqlExecutor.selectList(ctx,
                    "select COLUMN_NAME||':'||OLD_VALUE||':'||NEW_VALUE from XCNF_IMPORT_CHANGE where VIEW_NAME='T_GUI'",
                    String.class));

            // the unchanged record 1 is taken over too
            click(panel, "\u00dcbernehmen");
        }

        // After the take-over T_ITEM holds all three source records: 2 is renamed and 4 is added.
        assertEquals(List.of("1:bolt", "2:nut", "4:pin"),
                SqlExecutor.selectList(ctx, "select ID||':'||NAME from T_ITEM order by ID", String.class));
    }
}
