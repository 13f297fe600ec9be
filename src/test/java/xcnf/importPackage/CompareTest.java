/*
 * Tests the comparison of a snapshot of a view's rows with the view's current rows, and the import
 * diff. Both run against a one-table schema that is registered once for the class. The @BeforeAll
 * method logs in, creates T_ITEM and registers the view ITEM over it. Each test empties and
 * refills T_ITEM itself, so no test depends on another's data. A snapshot is taken with items()
 * and a copy over every row index, the table is then changed with SQL, and a second copy is
 * compared with it. rows() and flag() turn each result row into one string, so a whole result is
 * checked with one assertion.
 */
package xcnf.importPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator;
import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.core.view.panel.filter.TextFilter;
import xcnf.core.view.updater.DefaultCmpViewUpdater;
import xcnf.exportPackage.DialogAnswers;

/**
 * The comparison of a view's rows with the rows of the copy buffer (CmpView, as doCompare builds
 * it) and the take-over of a changed row (CmpCmdPanel); the import diff (DiffPanel, DiffViewPanel).
 */
class CompareTest {

    /**
     * Login context shared by the tests and the helpers sql() and items(). It is set once by
     * database() before any test runs.
     */
    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        LoginDatabase.use("compare");
        // The guard skips configuration when an earlier test class in the same JVM already did it.
        if (!XCNFSettings.isConfigured()) {
            XCNFSettingsConfigurator.configurator().configure();
        }
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        // T_ITEM and the metadata below are created once per class. The tests only delete and
        // insert rows, so the view definition stays fixed.
        sql("create table T_ITEM(ID number primary key, NAME varchar2(40) not null)");
        // ITEM is registered through the metadata tables. XCNF_VIEW holds its query and its order
        // by ID, XCNF_VIEW_CAP its rights for profile 0, XCNF_VIEW_LAYOUT its column layout, and
        // XCNF_COLUMN and XCNF_COLUMN_CAP one row per column.
        sql("insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS) values(?,?,?,?,?)", "ITEM", "ITEM",
                "select ID,NAME from T_ITEM", "ID", "1 0 1 - - T_ITEM 1 0 1 1");
        sql("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,UPDATE_RIGHT,"
                + "DELETE_RIGHT) values('ITEM',0,'x','x','x','x','x','x')");
        sql("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT,COLUMN_LAYOUT) values('ITEM',0,'*','ID 0 60 NAME 1 200')");
        // SQL_TYPE is bound as a java.sql.Types code: NUMERIC for the Long column ID and VARCHAR
        // for the String column NAME. RS_INDEX 0 and 1 follow the order of ID and NAME in the view
        // query.
        sql("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                + " values('ITEM','ID','Nr','ID','Long',?,0)", Types.NUMERIC);
        sql("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                + " values('ITEM','NAME','Name','NAME','String',?,1)", Types.VARCHAR);
        // Each of the two columns gets the same capability row for profile 0.
        for (String column : List.of("ID", "NAME")) {
            sql("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                    + " values('ITEM',?,0,'x','x',2,2)", column);
        }
    }

    /**
     * Runs one SQL command with positional arguments in a transaction on ctx, so each setup step
     * or data change is in place before the next line reads the table.
     */
    private static void sql(String sql, Object... args) throws SQLException {
        SqlExecutor.executeCmdInTransaction(ctx, sql, args);
    }

    /**
     * Builds a new ViewModel of ITEM on each call, so a later call sees the SQL changes made in
     * between.
     */
    private static ViewModel items() {
        return ViewModelGenerator.generator(ctx).viewName("ITEM").generateViewModel();
    }

    @Test
    void pairsChangedRowsAndMarksNewAndMissingOnes() throws Exception {
        sql("delete from T_ITEM");
        sql("insert into T_ITEM values(1,'bolt')");
        sql("insert into T_ITEM values(2,'nut')");
        sql("insert into T_ITEM values(3,'washer')");
        // the copy buffer holds the rows as they were
        ViewModel buffer = items();
        // With the three rows inserted above, all is {0, 1, 2}. Copying over every index keeps
        // these rows as the source side of the comparison.
        int[] all = IntStream.range(0, buffer.getRowCount()).toArray();
        buffer = buffer.copy(all, true, true);
        // After these three changes the view holds 1 bolt, 2 screw and 4 pin, and the buffer holds
        // 1 bolt, 2 nut and 3 washer. Row 1 is unchanged, row 2 is changed, 3 exists only in the
        // buffer and 4 only in the view.
        sql("update T_ITEM set NAME='screw' where ID=2");
        sql("delete from T_ITEM where ID=3");
        sql("insert into T_ITEM values(4,'pin')");
        ViewModel view = items();
        ViewModel selected = view.copy(IntStream.range(0, view.getRowCount()).toArray(), true, true);

        // The buffer is passed as the source and the copy of the current rows as the destination.
        // setUpdater takes the updater by class name, and compare() returns the panel holding the
        // result.
        CmpView compare = new CmpView(ctx, buffer, selected);
        compare.setUpdater(DefaultCmpViewUpdater.class.getName());
        compare.setForDialog();
        ViewPanel result = compare.compare();

        // destination row, separator, changed pair (destination above source), separator, source row
        ViewModel rows = result.getViewModel();
        List<String> found = new ArrayList<>();
        for (int row = 0; row < rows.getRowCount(); row++) {
            found.add(ViewModels.getValueAt(rows, row, "ID") + ":" + ViewModels.getValueAt(rows, row, "NAME") + ":"
                    + ViewModels.getValueAt(rows, row, "$XTYP") + ":" + flag(rows, row, "$XDEL") + flag(rows, row, "$XMOD")
                    + flag(rows, row, "$XINS"));
        }
        // Row 1, equal on both sides, does not appear. $XTYP is 1 for the view's rows and 2 for
        // the buffer's. Row 4, only in the view, is flagged D; row 3, only in the buffer, is
        // flagged I; both rows of the changed pair 2 are flagged M. Separator rows have null in
        // every column.
        assertEquals(List.of("4:pin:1:D", "null:null:null:", "2:screw:1:M", "2:nut:2:M", "null:null:null:",
                "3:washer:2:I"), found);

        // take the buffer's NAME over into the changed row and save
        int source = found.indexOf("2:nut:2:M");
        result.getJTable().setRowSelectionInterval(source, source);
        DialogAnswers.button(result.getComponent(), "Übernehmen").doClick();
        DialogAnswers.button(result.getComponent(), Labels.saveLabel()).doClick();

        assertEquals("nut", SqlExecutor.selectSingleValue(ctx, "select NAME from T_ITEM where ID=2", String.class));
    }

    @Test
    void savingComparesEachChangedPairOnlyWithItself() throws Exception {
        sql("delete from T_ITEM");
        sql("insert into T_ITEM values(1,'bolt')");
        sql("insert into T_ITEM values(2,'nut')");
        ViewModel buffer = items();
        buffer = buffer.copy(IntStream.range(0, buffer.getRowCount()).toArray(), true, true);
        sql("update T_ITEM set NAME='screw' where ID=1");
        sql("update T_ITEM set NAME='pin' where ID=2");
        ViewModel view = items();
        CmpView compare = new CmpView(ctx, buffer, view.copy(IntStream.range(0, view.getRowCount()).toArray(), true, true));
        compare.setUpdater(DefaultCmpViewUpdater.class.getName());
        compare.setForDialog();
        ViewPanel result = compare.compare();
        ViewModel rows = result.getViewModel();
        assertEquals(List.of("null:null:null:", "1:screw:1:M", "1:bolt:2:M", "2:pin:1:M", "2:nut:2:M", "null:null:null:"),
                rows(rows));

        // the second pair's destination row typed to what the first pair's source row holds, then saved
        ViewModels.setValueAt(rows, ViewModels.getValueAt(rows, 2, "ID"), 3, "ID");
        ViewModels.setValueAt(rows, "bolt", 3, "NAME");
        DialogAnswers.button(result.getComponent(), Labels.saveLabel()).doClick();

        // After saving, the rows match the list before, except row 3, which keeps the typed
        // values. The first pair's source row 1:bolt:2:M and the second pair's source row
        // 2:nut:2:M are left as they were.
        assertEquals(List.of("null:null:null:", "1:screw:1:M", "1:bolt:2:M", "1:bolt:1:M", "2:nut:2:M", "null:null:null:"),
                rows(rows));
    }

    @Test
    void buttonsFollowTheSelectedRowWhileTheQuickFilterHidesRows() throws Exception {
        sql("delete from T_ITEM");
        sql("insert into T_ITEM values(1,'bolt')");
        sql("insert into T_ITEM values(2,'nut')");
        ViewModel buffer = items();
        buffer = buffer.copy(IntStream.range(0, buffer.getRowCount()).toArray(), true, true);
        // After these changes ID 1 is unchanged on both sides, 2 is only in the buffer and 3 only
        // in the view.
        sql("delete from T_ITEM where ID=2");
        sql("insert into T_ITEM values(3,'pin')");
        ViewModel view = items();
        CmpView compare = new CmpView(ctx, buffer, view.copy(IntStream.range(0, view.getRowCount()).toArray(), true, true));
        compare.setForDialog();
        ViewPanel result = compare.compare();

        // only the buffer's row 2 (missing in the view: insert only) stays visible and is selected
        TextFilter filter = (TextFilter) ((SimpleFilterPanel) result.getFilterPanel()).getAllFilter().get(0);
        filter.initValue("2");
        filter.setFocus();
        // Row 0 is an index of the JTable's view, so with the filter active it is the one visible
        // row, not model row 0. The assertion then checks that the buttons follow this row: only
        // the insert button is enabled.
        result.getJTable().setRowSelectionInterval(0, 0);

        assertEquals(List.of(false, false, true), List.of(DialogAnswers.button(result.getComponent(), "Löschen").isEnabled(),
                DialogAnswers.button(result.getComponent(), "Übernehmen").isEnabled(),
                DialogAnswers.button(result.getComponent(), "Einfügen").isEnabled()));
    }

    @Test
    void marksTheImportedRowsAsEqualOrUnmatched() throws Exception {
        sql("delete from T_ITEM");
        sql("insert into T_ITEM values(1,'bolt')");
        sql("insert into T_ITEM values(2,'screw')");
        sql("insert into T_ITEM values(3,'washer')");
        ViewPanel master = ViewPanelGenerator.generator(ctx).viewName("ITEM").generateViewPanel();
        master.init();
        // The DiffPanel is built around the initialised master panel of ITEM, whose rows are the
        // three rows in T_ITEM.
        DiffPanel diff = DiffPanel.newDiffPanel(master);
        ViewModel imported = diff.getImport().getViewModel();
        // Against the master rows 1 bolt, 2 screw and 3 washer: 1 matches with an equal name, 2
        // matches by ID with a different name, and 5 has no match.
        Object[][] rows = { { 1L, "bolt" }, { 2L, "nut" }, { 5L, "pin" } };
        for (Object[] values : rows) {
            int row = imported.insertRow();
            ViewModels.setValueAt(imported, values[0], row, "ID");
            ViewModels.setValueAt(imported, values[1], row, "NAME");
        }

        // The match key is an array of column indexes of the import model, here only ID. Rows pair
        // by ID, and NAME only decides whether a pair is equal.
        diff.setMatchKey(new int[] { imported.findColumn("ID") });
        diff.compare();

        // Each side is flagged on its own. Row 1 is '=' on both sides, row 2 has no flag on either
        // side, row 5 is '+' on the import side and row 3 is '-' on the master side.
        assertEquals(List.of("1:=", "2:", "5:+"), flags(imported));
        assertEquals(List.of("1:=", "2:", "3:-"), flags(diff.getMaster().getViewModel()));
    }

    /** Per row: ID, then '=' for $EQUAL and the label of $NO_MATCH ('-' master, '+' import) when set. */
    private static List<String> flags(ViewModel model) {
        ViewModel rows = model.getBaseModel();
        // The label is looked up per model, so one helper prints '-' for the master and '+' for
        // the import.
        String label = rows.getColumnDesc(rows.findColumn("$NO_MATCH")).columnLabel;
        List<String> found = new ArrayList<>();
        for (int row = 0; row < rows.getRowCount(); row++) {
            found.add(ViewModels.getValueAt(rows, row, "ID") + ":"
                    + (Boolean.TRUE.equals(ViewModels.getValueAt(rows, row, "$EQUAL")) ? "=" : "")
                    + (Boolean.TRUE.equals(ViewModels.getValueAt(rows, row, "$NO_MATCH")) ? label : ""));
        }
        return found;
    }

    /**
     * Each row becomes ID:NAME:$XTYP: followed by the flags that are set, e.g. 2:nut:2:M. A
     * separator row gives null:null:null: with no flags.
     */
    private static List<String> rows(ViewModel rows) {
        List<String> found = new ArrayList<>();
        for (int row = 0; row < rows.getRowCount(); row++) {
            found.add(ViewModels.getValueAt(rows, row, "ID") + ":" + ViewModels.getValueAt(rows, row, "NAME") + ":"
                    + ViewModels.getValueAt(rows, row, "$XTYP") + ":" + flag(rows, row, "$XDEL") + flag(rows, row, "$XMOD")
                    + flag(rows, row, "$XINS"));
        }
        return found;
    }

    private static String flag(ViewModel rows, int row, String column) {
        return Boolean.TRUE.equals(ViewModels.getValueAt(rows, row, column)) ? column.substring(2, 3) : "";
    }
}
