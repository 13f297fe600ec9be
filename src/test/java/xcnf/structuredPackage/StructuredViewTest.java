/*
 * Builds, once per class, a supertype table with two subtype tables, a type table read through the
 * keylist VTYPES, and the view rows for VEHICLE, CAR, TRUCK and the joined VEHICLES, then checks
 * how VEHICLES loads, filters, inserts and saves. Before each test the vehicle tables are reset to
 * one car (ID 1) and one truck (ID 2), and a fresh desktop is set for the frames; after each test
 * the frames are disposed on the event thread. Every test opens VEHICLES through open() inside
 * SwingUtilities.invokeAndWait and checks results with plain queries through the sql, count and
 * rows helpers.
 */
package xcnf.structuredPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.DbiException;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewCache;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;

/**
 * A structured view: VEHICLES joins the supertype table T_VEHICLE with the subtype tables T_CAR
 * (type 2) and T_TRUCK (type 4); the types come from the keylist VTYPES.
 */
class StructuredViewTest {

    /**
     * Data type names written to XCNF_COLUMN.DATA_TYPE; view() also maps STRING to Types.VARCHAR.
     */
    private static final String STRING = "String";
    private static final String LONG = "Long";

    /**
     * Login context shared by all tests and helpers, set once in views() before any test runs.
     */
    private static ViewContext ctx;

    @BeforeAll
    static void views() throws Exception {
        // Picks the database named "structured" before logging in.
        LoginDatabase.use("structured");
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        sql(ctx, "create table T_VEHICLE(ID number primary key, NAME varchar2(40) not null, TYP number)");
        sql(ctx, "create table T_CAR(ID number primary key references T_VEHICLE(ID), SEATS number)");
        sql(ctx, "create table T_TRUCK(ID number primary key references T_VEHICLE(ID), PAYLOAD number)");
        // Its columns are the ones named, in the same order after TYP, in the bracketed list of
        // the MODEL_PARAMS set for VEHICLES below.
        sql(ctx, "create table T_VTYPE(TYP number primary key, NAME varchar2(40), VIEW_NAME varchar2(40),"
                + " IS_LEAF varchar2(1), PARENT number, VALID varchar2(1), TABLE_SYN varchar2(10), SKIP_FROM varchar2(1))");
        // Type 1 is the non-leaf root VEHICLE with synonym V; types 2 and 4 are leaves under
        // parent 1 whose synonyms C and T match the aliases of the CAR and TRUCK queries, and both
        // have SKIP_FROM '1'.
        sql(ctx, "insert into T_VTYPE values(1,'vehicle','VEHICLE','0',null,'1','V','0')");
        sql(ctx, "insert into T_VTYPE values(2,'car','CAR','1',1,'1','C','1')");
        sql(ctx, "insert into T_VTYPE values(4,'truck','TRUCK','1',1,'1','T','1')");

        // VTYPE has no table synonym, keys or model class; its Boolean columns are stored as
        // VARCHAR by view(), like the '0' and '1' strings in T_VTYPE.
        view(ctx, "VTYPE", "select TYP,NAME,VIEW_NAME,IS_LEAF,PARENT,VALID,TABLE_SYN,SKIP_FROM from T_VTYPE", null, null,
                null, "TYP", "Integer", "NAME", STRING, "VIEW_NAME", STRING, "IS_LEAF", "Boolean", "PARENT", "Integer",
                "VALID", "Boolean", "TABLE_SYN", STRING, "SKIP_FROM", "Boolean");
        // The keylist VTYPES reads key TYP and value NAME from view VTYPE; its name opens the
        // bracketed list in the MODEL_PARAMS of VEHICLES.
        sql(ctx, "insert into XCNF_KEYLIST(SL_NAME,VIEW_NAME,KEY_COLUMN,VALUE_COLUMN,ON_DEMAND) values(?,?,?,?,'x')",
                "VTYPES", "VTYPE", "TYP", "NAME");
        // The subtypes skip their own FROM (SKIP_FROM): the supertype's query joins their tables (H2 has
        // no Oracle "(+)" outer join, which the model writes for the others).
        view(ctx, "VEHICLE", "select V.ID,V.NAME,V.TYP from T_VEHICLE V left join T_CAR C on C.ID=V.ID"
                + " left join T_TRUCK T on T.ID=V.ID", "V", "1 0 1 V - T_VEHICLE 1 0 2 1 2",
                StoreModel.class.getName(), "ID", LONG, "NAME", STRING, "TYP", "Integer");
        // the selector the structured model shows its type code in
        sql(ctx, "insert into XCNF_SELECT(VIEW_NAME,CRITERIA_NAME,CRITERIA_LABEL) values(?,?,?)",
                "VEHICLE", "TOP_StructureSelect", "Typ");
        // Each subtype view holds only the ID and its own column, under the synonym its table has
        // in the VEHICLE query's left joins.
        view(ctx, "CAR", "select C.ID,C.SEATS from T_CAR C", "C", "1 0 1 C - T_CAR 1 0 1 1",
                StoreModel.class.getName(), "ID", LONG, "SEATS", LONG);
        view(ctx, "TRUCK", "select T.ID,T.PAYLOAD from T_TRUCK T", "T", "1 0 1 T - T_TRUCK 1 0 1 1",
                StoreModel.class.getName(), "ID", LONG, "PAYLOAD", LONG);
        // no query of its own (VQ1): the model joins the types' queries
        view(ctx, "VEHICLES", null, null, null, VehicleModel.class.getName());
        // Updates the XCNF_VIEW row that view() has just inserted: MODEL_PARAMS names the
        // KeylistTypeTree class followed by the keylist and its T_VTYPE columns, PANEL_TYPE names
        // the panel class, and the button and action flags are set for the insert and save test.
        sql(ctx, "update XCNF_VIEW set MODEL_PARAMS=?, PANEL_TYPE=?, VIEW_ORDER='V.ID', VIEW_TABLE='x', STD_BUTTONS='x',"
                + " INSERT_BUTTON='x', SAVE_BUTTON='x', SAVE_ACTION='x' where VIEW_NAME='VEHICLES'",
                KeylistTypeTree.class.getName() + " [VTYPES TYP VIEW_NAME IS_LEAF PARENT VALID TABLE_SYN SKIP_FROM] TYP 7",
                VehiclePanel.class.getName());
        // Lists the five columns in the order the first test expects, each followed by two
        // numbers; it updates the layout row view() inserted.
        sql(ctx, "update XCNF_VIEW_LAYOUT set COLUMN_LAYOUT='ID 0 50 NAME 1 150 TYP 2 60 SEATS 3 60 PAYLOAD 4 60'"
                + " where VIEW_NAME='VEHICLES'");
    }

    @BeforeEach
    void rows() throws Exception {
        // Subtype rows are deleted first because their IDs reference T_VEHICLE.
        sql(ctx, "delete from T_CAR");
        sql(ctx, "delete from T_TRUCK");
        sql(ctx, "delete from T_VEHICLE");
        // Each test starts from vehicle 1, a car with 4 seats, and vehicle 2, a truck with payload
        // 18; the TYP values 2 and 4 are the T_VTYPE codes of CAR and TRUCK.
        sql(ctx, "insert into T_VEHICLE values(1,'beetle',2)");
        sql(ctx, "insert into T_CAR values(1,4)");
        sql(ctx, "insert into T_VEHICLE values(2,'actros',4)");
        sql(ctx, "insert into T_TRUCK values(2,18)");
        // open() puts its frame on this desktop, and closeFrames disposes every frame on it.
        XcnfInternalFrame.setDesktop(new JDesktopPane());
    }

    @AfterEach
    void closeFrames() throws Exception {
        // Runs on the event thread because the frames are Swing components; the desktop is cleared
        // only after all its frames are disposed.
        SwingUtilities.invokeAndWait(() -> {
            for (JInternalFrame frame : XcnfInternalFrame.getDesktop().getAllFrames()) {
                frame.dispose();
            }
            XcnfInternalFrame.setDesktop(null);
        });
    }

    @Test
    void opensWithoutAQueryOfItsOwn() throws Exception {
        AtomicReference<ViewModel> model = new AtomicReference<>();
        // open() builds Swing components, so it runs on the event thread; the AtomicReference
        // carries the model out to the test thread.
        SwingUtilities.invokeAndWait(() -> model.set(open().getViewModel()));
        ViewModel vm = model.get();

        // A column that a row's type lacks is null: the beetle (type 2) has SEATS 4 and PAYLOAD
        // null, the actros (type 4) the reverse.
        assertEquals(List.of("ID", "NAME", "TYP", "SEATS", "PAYLOAD"), columnNames(vm));
        // ID and SEATS come back as Long and TYP as Integer, following the data types given in
        // views().
        assertEquals(Arrays.asList(1L, "beetle", 2, 4L, null), row(vm, 0));
        assertEquals(Arrays.asList(2L, "actros", 4, null, 18L), row(vm, 1));
    }

    /** All subtypes skip their FROM, so the supertype's where is the query's first condition. */
    @Test
    void theWhereOfTheSupertypeQueryFiltersTheRows() throws Exception {
        // Appends the condition to the stored VEHICLE query and drops the cached view so the next
        // open reads it; of IDs 1 and 2 only the beetle passes V.ID<2.
        sql(ctx, "update XCNF_VIEW set VQ1=VQ1||' where V.ID<2' where VIEW_NAME='VEHICLE'");
        ctx.getInstance(ViewCache.class).invalidate("VEHICLE");
        try {
            AtomicReference<ViewModel> model = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> model.set(open().getViewModel()));

            assertEquals(1, model.get().getRowCount());
        } finally {
            // Removes the condition and the cache entry even when the assertion fails, since all
            // tests share the view rows made once in views().
            sql(ctx, "update XCNF_VIEW set VQ1=replace(VQ1,' where V.ID<2') where VIEW_NAME='VEHICLE'");
            ctx.getInstance(ViewCache.class).invalidate("VEHICLE");
        }
    }

    @Test
    void insertsRowsOfTwoSubtypesAndSavesThem() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ViewPanel panel = open();
            // The edits below go to the table's selected row, which the test takes to be the row
            // just inserted.
            run(panel, StdFunc.ActionType.INSERT);
            // the type first, as a user does
            edit(panel, "TYP", "4");
            edit(panel, "ID", "3");
            edit(panel, "NAME", "sprinter");
            edit(panel, "PAYLOAD", "3");
            run(panel, StdFunc.ActionType.INSERT);
            edit(panel, "ID", "5");
            edit(panel, "NAME", "golf");
            // This row gets its type only after ID and NAME, the other order from the truck row.
            edit(panel, "TYP", "2");
            edit(panel, "SEATS", "5");
            // Back to row 0, the beetle, whose SEATS go from 4 to 2, so one save must write an
            // update along with inserts of two different subtypes.
            panel.setRowSelection(0);
            edit(panel, "SEATS", "2");
            run(panel, StdFunc.ActionType.SAVE);
        });

        // Each new row lands in T_VEHICLE and in its own subtype's table only: sprinter (type 4)
        // in T_TRUCK with payload 3, golf (type 2) in T_CAR with 5 seats, next to the beetle's 2
        // seats.
        assertEquals("1 beetle 2|2 actros 4|3 sprinter 4|5 golf 2|",
                rows(ctx, "select ID||' '||NAME||' '||TYP from T_VEHICLE order by ID"));
        assertEquals("1 2|5 5|", rows(ctx, "select ID||' '||SEATS from T_CAR order by ID"));
        assertEquals("2 18|3 3|", rows(ctx, "select ID||' '||PAYLOAD from T_TRUCK order by ID"));
    }

    @Test
    void aNewRowWithoutTypeGoesToTheSupertypeTableWhoseRefusalIsReported() throws Exception {
        AtomicReference<ViewModel> model = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> model.set(open().getViewModel()));
        ViewModel vm = model.get();
        // Inserts on the model directly with only ID set, so TYP and NAME stay null.
        int row = vm.insertRow();
        vm.setValueAt(6L, row, vm.findColumn("ID"));

        // T_VEHICLE.NAME is not null
        assertThrows(DbiException.class, () -> vm.save(true));
        // The refused save leaves no T_VEHICLE row for ID 6.
        assertEquals(0, count(ctx, "select count(*) from T_VEHICLE where ID=6"));
    }

    /** Opens the view in a frame on the desktop, as the program does. */
    private static ViewPanel open() {
        // Callers run it on the event thread, since it builds the frame and its panel.
        return ViewFrameGenerator.generator(ctx).viewName("VEHICLES").generateViewFrame().getViewPanel();
    }

    private static void run(ViewPanel panel, StdFunc.ActionType type) {
        // Calls the panel's action directly with an ACTION_PERFORMED event whose command is the
        // action type's name.
        panel.getAction(type).actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, type.name()));
    }

    /** Edits a cell of the selected row as a user does: a double click opens its editor, which takes the text. */
    private static void edit(ViewPanel panel, String column, String text) {
        JTable table = panel.getJTable();
        int row = table.getSelectedRow();
        // findColumn gives the model index; convertColumnIndexToView turns it into the table's
        // column, which differs once table columns are moved.
        int viewColumn = table.convertColumnIndexToView(panel.getViewModel().findColumn(column));
        Rectangle cell = table.getCellRect(row, viewColumn, false);
        // Click count 2 at a point just inside the cell, so an editor that starts on a double
        // click accepts it; the last argument says it is no popup trigger.
        MouseEvent doubleClick = new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                cell.x + 1, cell.y + 1, 2, false);
        // The casting line after it takes the editor component to be a text component.
        assertTrue(table.editCellAt(row, viewColumn, doubleClick), column + " editable");
        ((JTextComponent) table.getEditorComponent()).setText(text);
        // stopCellEditing returns false when the editor refuses the text, which the assertion
        // reports with the column name.
        assertTrue(table.getCellEditor().stopCellEditing(), column + " taken");
    }

    /**
     * Reads names from the model, not the JTable, so moved table columns don't change the order.
     */
    private static List<String> columnNames(ViewModel vm) {
        List<String> names = new ArrayList<>();
        for (int column = 0; column < vm.getColumnCount(); column++) {
            names.add(vm.getColumnName(column));
        }
        return names;
    }

    private static List<Object> row(ViewModel vm, int row) {
        List<Object> values = new ArrayList<>();
        for (int column = 0; column < vm.getColumnCount(); column++) {
            values.add(vm.getValueAt(row, column));
        }
        return values;
    }

    /** columns: name and data type pairs, in the order of the query. */
    private static void view(ViewContext ctx, String name, String query, String tableSyn, String keys, String modelType,
            String... columns) throws SQLException {
        // A null query, keys or model type stays null in the inserted row.
        sql(ctx, "insert into XCNF_VIEW(VIEW_NAME,RELEVANT_NR,VQ1,VIEW_KEYS,MODEL_TYPE) values(?,1,?,?,?)",
                name, query, keys, modelType);
        // Profile 0 gets every view right.
        sql(ctx, "insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,"
                + "UPDATE_RIGHT,DELETE_RIGHT) values(?,0,'x','x','x','x','x','x')", name);
        // Layout row with context '*'; for VEHICLES it is later updated with a column layout.
        sql(ctx, "insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT) values(?,0,'*')", name);
        // columns holds name and type pairs, so i steps by 2 and i / 2 is the column's index: for
        // ID, NAME, TYP, i = 0, 2, 4 gives RS_INDEX and MASK_POSITION 0, 1, 2.
        for (int i = 0; i < columns.length; i += 2) {
            String type = columns[i + 1];
            // Boolean columns are VARCHAR as well, since T_VTYPE stores them as '0' or '1'; every
            // other type, Long and Integer here, is NUMERIC.
            int sqlType = STRING.equals(type) ? Types.VARCHAR : "Boolean".equals(type) ? Types.VARCHAR : Types.NUMERIC;
            sql(ctx, "insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,TABLE_SYN,DATA_TYPE,SQL_TYPE,"
                    + "RS_INDEX,MASK_POSITION) values(?,?,?,?,?,?,?,?,?)",
                    name, columns[i], columns[i], columns[i], tableSyn, type, sqlType, i / 2, i / 2);
            // The first column, the key, gets WRITEABLE 1 and every other column 2.
            sql(ctx, "insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                    + " values(?,?,0,'x','x',2,?)", name, columns[i], i == 0 ? 1 : 2);
        }
    }

    private static void sql(ViewContext ctx, String sql, Object... args) throws SQLException {
        // The args are bound in order to the ? markers of the statement.
        SqlExecutor.executeCmdInTransaction(ctx, sql, args);
    }

    private static int count(ViewContext ctx, String sql) throws SQLException {
        return SqlExecutor.selectSingleValue(ctx, sql, Integer.class);
    }

    private static String rows(ViewContext ctx, String sql) throws SQLException {
        StringBuilder rows = new StringBuilder();
        // Appends '|' after every row, so rows "a" and "b" give "a|b|" and an empty result gives
        // "".
        for (String row : SqlExecutor.selectList(ctx, sql, String.class)) {
            rows.append(row).append('|');
        }
        return rows.toString();
    }
}
