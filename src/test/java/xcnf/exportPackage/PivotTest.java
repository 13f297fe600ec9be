/*
 * Tests the cross table entries of the view SALE's context menu against a database set up once
 * with three sales in two regions and two years. The setup writes the view, its column rights and
 * layout, the PIVOT property that lists the profile, and the profile's rows for the row group, the
 * year column and the summed amount. Each test builds the panel on the event thread and reads the
 * entries of the Kreuztabelle menu. The first test also clicks P and finds the opened view among
 * the frames of the shared desktop pane.
 */
package xcnf.exportPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator;
import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * The pivot entries of a view's context menu (view property PIVOT): the cross table profile P of
 * the view SALE opens as a view, rows by REGION, columns by the year of SOLD, sums of AMOUNT.
 */
class PivotTest {

    private static ViewContext ctx;
    /**
     * The desktop on which views opened from the menu appear as internal frames; the first test
     * looks for the cross table there, and closeFrames disposes them.
     */
    private static JDesktopPane desktop;

    @BeforeAll
    static void database() throws Exception {
        LoginDatabase.use("pivot");
        // the configured context menu holds the cross table entry (settings are configured once per JVM)
        if (!XCNFSettings.isConfigured()) {
            XCNFSettingsConfigurator.configurator().configure();
        }
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        desktop = new JDesktopPane();
        // Set before any panel is made, so the frame that the menu click opens lands on this
        // desktop.
        XcnfInternalFrame.setDesktop(desktop);
        sql("create table T_SALE(ID number primary key, REGION varchar2(20), SOLD date, AMOUNT number(10,2))");
        // Nord has one sale in each year and Sued one in the later year only, which gives the sums
        // 10 and 7 for Nord and 2 for Sued.
        sql("insert into T_SALE values(1,'Nord',DATE '2023-03-01',10)");
        sql("insert into T_SALE values(2,'Nord',DATE '2024-01-15',7)");
        sql("insert into T_SALE values(3,'Sued',DATE '2024-02-01',2)");
        // CROSS_TABLE and the property PIVOT (64): profile P of user 1 and the configuration, for all
        sql("insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS,CROSS_TABLE,PROPERTIES)"
                + " values(?,?,?,?,?,'x',64)", "SALE", "SALE", "select ID,REGION,SOLD,AMOUNT from T_SALE", "ID",
                "1 0 1 - - T_SALE 1 0 2 1 2");
        sql("insert into XCNF_PROPERTY(VIEW_NAME,NAME,TYPE,V1) values('SALE','PIVOT',64,?)", "[ $all ] 1 [ P $config ]");
        sql("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,SELECT_RIGHT,EXPORT_RIGHT) values('SALE',0,'x','x','x')");
        sql("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT,COLUMN_LAYOUT) values('SALE',0,'*',?)",
                "ID 0 50 REGION 1 100 SOLD 2 100 AMOUNT 3 100");
        column("ID", "Long", Types.NUMERIC, 0);
        column("REGION", "String", Types.VARCHAR, 1);
        column("SOLD", "Date", Types.DATE, 2);
        column("AMOUNT", "Double", Types.NUMERIC, 3);
        // The profile P created by user 1, which the three XCNF_ZT_EE rows below describe.
        sql("insert into XCNF_EE(VIEW_NAME,PROFILE_NAME,ERZ_BENUTZER_NR,SORT_ALL) values('SALE','P',1,'x')");
        // REGION makes the rows, the added column built by the class YearColumn from SOLD makes
        // the column titles, one per year, and AMOUNT is summed into each cell.
        zt("REGION", 1, null, null, null);
        zt("$YearColumn", null, 1, null, "xcnf.exportPackage.YearColumn SOLD");
        zt("AMOUNT", null, null, CrossValue.SUM_FUNCTION, null);
    }

    @AfterAll
    static void closeFrames() {
        // Disposes every frame left on the desktop after all tests, including the cross table view
        // the click opened.
        for (JInternalFrame frame : desktop.getAllFrames()) {
            frame.dispose();
        }
    }

    /**
     * Writes one column of SALE with its label equal to its name, and grants it read and view
     * rights under profile 0.
     */
    private static void column(String name, String type, int sqlType, int index) throws SQLException {
        sql("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                + " values('SALE',?,?,?,?,?,?)", name, name, name, type, sqlType, index);
        sql("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE)"
                + " values('SALE',?,0,'x','x')", name);
    }

    /**
     * Writes one column row of profile P; rowPos, titlePos and func are bound as given, nulls
     * included, so each call sets just the one role its column plays.
     */
    private static void zt(String column, Integer rowPos, Integer titlePos, Integer func, String addType)
            throws SQLException {
        sql("insert into XCNF_ZT_EE(VIEW_NAME,PROFILE_NAME,ERZ_BENUTZER_NR,COLUMN_NAME,ROW_COLUMN,TITLE_COLUMN,"
                + "AGG_FUNC,ADD_COLUMN_TYPE) values('SALE','P',1,?,?,?,?,?)", column, rowPos, titlePos, func, addType);
    }

    private static void sql(String sql, Object... args) throws SQLException {
        SqlExecutor.executeCmdInTransaction(ctx, sql, args);
    }

    @Test
    void contextMenuOpensThePivotProfileAsAView() throws Exception {
        ViewPanel[] panel = new ViewPanel[1];
        List<String> items = new ArrayList<>();
        // All Swing work runs in one invokeAndWait, so the click and the frame it opens are done
        // before the assertions read the desktop.
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = ViewPanelGenerator.generator(ctx).viewName("SALE").generateViewPanel();
            panel[0].init();
            panel[0].start();
            // All rows are selected, and the expected sums below include every sale.
            panel[0].getJTable().selectAll();
            for (Component component : panel[0].getContextMenu().getComponents()) {
                if (component instanceof JMenu && "Kreuztabelle".equals(((JMenu) component).getText())) {
                    for (Component item : ((JMenu) component).getMenuComponents()) {
                        // Records every entry's text in order, then clicks only P.
                        items.add(((JMenuItem) item).getText());
                        if ("P".equals(((JMenuItem) item).getText())) {
                            ((JMenuItem) item).doClick();
                        }
                    }
                }
            }
        });

        // The menu holds exactly the profile P and the entry that configures profiles.
        assertEquals(List.of("P", "konfigurieren ..."), items);
        ViewModel cross = null;
        List<Object> shown = new ArrayList<>();
        // The cross table is the visible ViewFrame on the desktop; its model and header labels are
        // taken from it.
        for (JInternalFrame frame : desktop.getAllFrames()) {
            if (frame instanceof ViewFrame && frame.isVisible()) {
                cross = ((ViewFrame) frame).getViewPanel().getViewModel();
                JTable table = ((ViewFrame) frame).getViewPanel().getJTable();
                for (int column = 0; column < table.getColumnCount(); column++) {
                    shown.add(table.getColumnModel().getColumn(column).getHeaderValue());
                }
            }
        }
        assertEquals("SALE: P", cross.getViewDesc().getViewTitle());
        // the frame shows the row group and the sums per year, not the columns of SALE
        assertEquals(List.of("REGION", "2023", "2024"), shown);
        // The last column is the later year, so y2024 - 1 is the earlier one; row 0 is Nord and
        // row 1 Sued.
        int y2024 = cross.getColumnCount() - 1;
        assertEquals("2024", cross.getColumnDesc(y2024).columnLabel);
        assertEquals("Nord", cross.getValueAt(0, cross.findColumn("REGION")));
        // Cells hold CrossValue objects; getValue(true) gives the sum, 10.0 for Nord's one earlier
        // sale and 2.0 for Sued's later one.
        assertEquals(10.0, ((CrossValue) cross.getValueAt(0, y2024 - 1)).getValue(true));
        assertEquals(2.0, ((CrossValue) cross.getValueAt(1, y2024)).getValue(true));
    }

    @Test
    void aProfileNameInQuotesIsAnEntryToo() throws Exception {
        // Puts the profile name in double quotes; the entry text expected is still P, without
        // them.
        sql("update XCNF_PROPERTY set V1=? where VIEW_NAME='SALE' and NAME='PIVOT'", "[ $all ] 1 [ \"P\" $config ]");
        List<String> items = new ArrayList<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("SALE").generateViewPanel();
                panel.init();
                for (Component component : panel.getContextMenu().getComponents()) {
                    if (component instanceof JMenu && "Kreuztabelle".equals(((JMenu) component).getText())) {
                        for (Component item : ((JMenu) component).getMenuComponents()) {
                            items.add(((JMenuItem) item).getText());
                        }
                    }
                }
            });
        } finally {
            // Restores the unquoted property even when the panel fails, so the other test sees P
            // whichever order JUnit runs them in.
            sql("update XCNF_PROPERTY set V1=? where VIEW_NAME='SALE' and NAME='PIVOT'", "[ $all ] 1 [ P $config ]");
        }

        assertEquals(List.of("P", "konfigurieren ..."), items);
    }
}
