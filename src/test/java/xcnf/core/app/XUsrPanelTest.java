/*
 * Defines a user-administration view XUSR in the configuration tables, generates its XUsrPanel,
 * inserts a new user row and saves it through the SAVE action. The test then queries XCNF_PROFILE
 * to check that the user's TYPE 2 row now points to a profile of its own named after the user. The
 * view helper writes every table row that view generation reads, all for profile 0.
 */
package xcnf.core.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.StdFunc;

/**
 * User administration: a user view XUSR over XCNF_APP_USR with XUsrPanel and XUsrPanelUpdater; saving
 * a new user row gives the user a layout profile of its own, made through the shipped view XCNF_PROFILE.
 */
class XUsrPanelTest {

    /** A failed save shows a modal error dialog: the time limit turns that into a failure. */
    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void savingANewUserCreatesItsLayoutProfile() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // A database of its own, so the rows added here stay apart from other tests.
        LoginDatabase.use("usradmin");
        ViewContext ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        // User 2 must exist in XCNF_USR, because the view joins XCNF_APP_USR to it by USR_ID.
        sql(ctx, "insert into XCNF_USR(USR_ID,USR_NAME,DST_NR) values(2,'neu',1)");
        // The columns are listed in the order of the select, and the helper gives each its
        // position as RS_INDEX.
        view(ctx, "XUSR", "select AU.USR_ID,U.USR_NAME,AU.APP_ID,AU.TYPE,AU.PROFILE_NR from XCNF_APP_USR AU,"
                + "XCNF_USR U where AU.USR_ID=U.USR_ID and AU.TYPE=2", "4 0 2 3 4 1 AU - XCNF_APP_USR 4 0 2 3 4 0",
                XUsrPanel.class.getName(), XUsrPanelUpdater.class.getName(),
                "USR_ID", "USR_NAME", "APP_ID", "TYPE", "PROFILE_NR");

        XUsrPanel panel = (XUsrPanel) ViewPanelGenerator.generator(ctx).viewName("XUSR").generateViewPanel();
        panel.init();
        panel.start();
        // doInsert returns the index of the new row, which the setValueAt calls below address.
        int row = panel.doInsert();
        ViewModel vm = panel.getViewModel();
        // USR_ID 2 matches the XCNF_USR row, and TYPE 2 matches the view's filter; APP_ID and
        // PROFILE_NR are left to the panel and updater.
        ViewModels.setValueAt(vm, 2, row, "USR_ID");
        ViewModels.setValueAt(vm, "neu", row, "USR_NAME");
        ViewModels.setValueAt(vm, 2, row, "TYPE");
        // Saving runs through the panel's own action, as a button click would.
        panel.getAction(StdFunc.ActionType.SAVE)
                .actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, StdFunc.ActionType.SAVE.name()));

        // The expected name is the user name followed by "-Layout", and PROFILE_NR<>0 rules out
        // the shared profile 0.
        assertEquals("neu-Layout", SqlExecutor.selectSingleValue(ctx,
                "select P.P_NAME from XCNF_APP_USR AU, XCNF_PROFILE P where AU.USR_ID=2 and AU.APP_ID=1"
                        + " and AU.TYPE=2 and P.TYPE=2 and P.PROFILE_NR=AU.PROFILE_NR and P.PROFILE_NR<>0", String.class));
    }

    private static void view(ViewContext ctx, String name, String query, String keys, String panelType, String updater,
            String... columns) throws SQLException {
        sql(ctx, "insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,CONTAINS_WHERE,VIEW_KEYS,PANEL_TYPE,UPDATER,"
                + "INSERT_BUTTON,SAVE_BUTTON,SAVE_ACTION) values(?,?,?,?,?,?,?,'x','x','x')", name, name, query,
                query.contains(" where ") ? "x" : null, keys, panelType, updater);
        sql(ctx, "insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,"
                + "UPDATE_RIGHT,DELETE_RIGHT) values(?,0,'x','x','x','x','x','x')", name);
        sql(ctx, "insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT) values(?,0,'*')", name);
        for (int i = 0; i < columns.length; i++) {
            String column = columns[i];
            // Columns ending in NAME become String and VARCHAR, and the others Integer and
            // NUMERIC, so here USR_NAME is the only text column.
            boolean text = column.endsWith("NAME");
            sql(ctx, "insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                    + " values(?,?,?,?,?,?,?)", name, column, column, column, text ? "String" : "Integer",
                    text ? Types.VARCHAR : Types.NUMERIC, i);
            sql(ctx, "insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                    + " values(?,?,0,'x','x',2,2)", name, column);
        }
    }

    /**
     * Each statement runs in a transaction of its own through SqlExecutor.
     */
    private static void sql(ViewContext ctx, String sql, Object... args) throws SQLException {
        SqlExecutor.executeCmdInTransaction(ctx, sql, args);
    }
}
