/*
 * Shared fixture for the panel tests. open logs into a named database, configures settings if they
 * are not yet configured, installs a desktop and writes XS_ITEM with its metadata. panel builds a
 * started panel of that view, run fires one of its actions, and onDialog and close deal with the
 * windows those actions leave. The static url set by open is the state that sql and query share,
 * so open must run before either; close removes the desktop that open installs.
 */
package xcnf.core.view.panel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.Timer;

import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator;
import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewPanelGenerator;

/**
 * A logged-in context on a new H2 database with a view XS_ITEM (ID, NAME; rows 1 bolt, 2 anchor,
 * 3 clamp) that offers search, quick filter (NAME), sort, the configuration dialogs and layout
 * profiles, on a desktop as the program has one; and the means to answer the dialogs its jobs open.
 */
final class PanelJobs {

    private PanelJobs() {
    }

    /**
     * Set by open and read by sql and query; it is null until open runs.
     */
    static String url;

    static ViewContext open(String databaseName) throws Exception {
        url = LoginDatabase.use(databaseName);
        // Skipped when the settings are already configured, as when another test class has called
        // open first in the same JVM.
        if (!XCNFSettings.isConfigured()) {
            XCNFSettingsConfigurator.configurator().configure();
        }
        ViewContext ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        // Panels of the view are shown on this desktop; close clears it again.
        XcnfInternalFrame.setDesktop(new JDesktopPane());
        // The CREATE TABLE expects XS_ITEM to be absent from the named database. The view rows
        // grant every right and button to profile 0. The layout row holds context "*" with X_WIDTH
        // 500 and column layout "ID 0 60 NAME 1 120", which the layout tests compare against.
        sql("CREATE TABLE XS_ITEM (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(100))",
            "INSERT INTO XS_ITEM VALUES (1,'bolt')", "INSERT INTO XS_ITEM VALUES (2,'anchor')",
            "INSERT INTO XS_ITEM VALUES (3,'clamp')",
            "INSERT INTO XCNF_VIEW (VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS,VIEW_TABLE,DETAIL_TYPE,STD_BUTTONS,"
                + "REFRESH_BUTTON,SELECT_BUTTON,SORT_BUTTON,CONFIG_TABLE,CONFIG_FILTER,CONFIG_MASK,CONFIG_SELECT,SAVE_LAYOUT,"
                + "SEL_PANEL_TYPE,SEL_PANEL_PARAMS,MODEL_TYPE)"
                + " VALUES ('XS_ITEM','Items','select ID,NAME from XS_ITEM','ID','1 0 1 - - XS_ITEM 1 0 1 1','x',0,'x',"
                + "'x','x','x','x','x','x','x','x','xcnf.core.view.panel.filter.SimpleFilterPanel','NAME 1',"
                + "'xcnf.core.view.model.filter.SimpleFilterModel')",
            "INSERT INTO XCNF_VIEW_CAP (VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,UPDATE_RIGHT,"
                + "DELETE_RIGHT,EXPORT_RIGHT,C_TABLE_RIGHT,C_MASK_RIGHT,C_SELECT_RIGHT,C_FILTER_RIGHT,LAYOUT_RIGHT)"
                + " VALUES ('XS_ITEM',0,'x','x','x','x','x','x','x','x','x','x','x','x')",
            "INSERT INTO XCNF_VIEW_LAYOUT (VIEW_NAME,PROFILE_NR,CONTEXT,X_WIDTH,Y_TOP,Y_BOTTOM,X_POS,Y_POS,BUTTONS,EXPERT_LEVEL,"
                + "COLUMN_LAYOUT) VALUES ('XS_ITEM',0,'*',500,300,0,40,40,0,4,'ID 0 60 NAME 1 120')",
            "INSERT INTO XCNF_COLUMN (VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX,MASK_POSITION)"
                + " VALUES ('XS_ITEM','ID','Nr','ID','Integer',2,0,0)",
            "INSERT INTO XCNF_COLUMN (VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX,MASK_POSITION)"
                + " VALUES ('XS_ITEM','NAME','Name','NAME','String',12,1,1)",
            "INSERT INTO XCNF_COLUMN_CAP (VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " SELECT 'XS_ITEM',COLUMN_NAME,0,'x','x',2,2 FROM XCNF_COLUMN WHERE VIEW_NAME='XS_ITEM'");
        return ctx;
    }

    static SimpleViewPanel panel(ViewContext ctx) {
        // init before start, the same order HistoryValidateTest uses.
        SimpleViewPanel panel = (SimpleViewPanel) ViewPanelGenerator.generator(ctx).viewName("XS_ITEM").generateViewPanel();
        panel.init();
        panel.start();
        return panel;
    }

    static void run(SimpleViewPanel panel, StdFunc.ActionType type) {
        // No null check: an action the panel lacks gives a NullPointerException.
        panel.getAction(type).actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, type.name()));
    }

    /** Answers the first shown window that {@code which} accepts with {@code answer}, once. */
    static AutoCloseable onDialog(Predicate<Window> which, Consumer<Window> answer) {
        // Created without a listener, so the lambda added below can refer to the timer and stop
        // it.
        Timer timer = new Timer(200, null);
        timer.addActionListener(e -> {
            for (Window window : Window.getWindows()) {
                // Fires every 200 ms on the event thread; the first showing window that the
                // predicate accepts is answered.
                if (window.isShowing() && which.test(window)) {
                    // Stopped before answering, so the answer cannot run a second time while a
                    // slow or modal answer is still in progress.
                    timer.stop();
                    try {
                        answer.accept(window);
                    } catch (RuntimeException failure) {
                        // Hides the window when the answer fails, so a modal dialog does not keep
                        // its caller blocked; the exception is rethrown on the event thread, not
                        // in the test.
                        window.setVisible(false);
                        throw failure;
                    }
                    return;
                }
            }
        });
        timer.start();
        // Closing stops the timer, including when no window was ever matched.
        return timer::stop;
    }

    /** Disposes the dialogs left and the desktop. */
    static void close() {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog) {
                window.dispose();
            }
        }
        XcnfInternalFrame.setDesktop(null);
    }

    static void sql(String... statements) throws SQLException {
        try (Connection con = DriverManager.getConnection(url, "sa", ""); Statement st = con.createStatement()) {
            for (String statement : statements) {
                st.execute(statement);
            }
        }
    }

    /**
     * Returns the first column of the first row as a string, or null when there is no row; count
     * queries come back as "0" or "1".
     */
    static String query(String select) throws SQLException {
        try (Connection con = DriverManager.getConnection(url, "sa", "");
                Statement st = con.createStatement();
                ResultSet rs = st.executeQuery(select)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
