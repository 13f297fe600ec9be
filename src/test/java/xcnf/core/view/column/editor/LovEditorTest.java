/*
 * Sets up an ORDERS view whose COLOUR_ID column is edited through a list of values over COLOURS,
 * and checks that a pick writes into the order row. The @BeforeAll method stores the order table
 * and the view, capability, layout and column rows once in a static context that all tests share.
 * The first test drives the real dialog: while startCellEditing runs, a Swing timer waits for the
 * LOV table to show, selects the row whose TEXT is Blue and clicks OK. The second test wires a
 * LovCmdPanel to the order table by hand and calls its update. The third only checks that an
 * editor with a default between its pairs still builds a component.
 */
package xcnf.core.view.column.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.Types;

import javax.swing.SwingUtilities;
import javax.swing.JTable;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.view.column.ThingViews;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.LovCmdPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.exportPackage.DialogAnswers;

/**
 * The column COLOUR_ID of the view ORDERS is edited with a list of values over the view COLOURS:
 * the LOV dialog opens, the user picks a row and presses OK, and its ID and TEXT reach the row.
 */
class LovEditorTest {

    /**
     * Opened once in database(); all three tests generate their panels from it, so they read the
     * same configuration rows.
     */
    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        ctx = ThingViews.open("loveditor");
        ThingViews.sql(ctx, "create table T_ORDER(ID number primary key, COLOUR_ID number, COLOUR_TEXT varchar2(40))");
        ThingViews.sql(ctx, "insert into T_ORDER values(1,1,'Red')");
        ThingViews.sql(ctx, "insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS) values(?,?,?,?,?)",
                "ORDERS", "ORDERS", "select ID,COLOUR_ID,COLOUR_TEXT from T_ORDER", "ID", "1 0 1 - - T_ORDER 1 0 3 0 1 2");
        ThingViews.sql(ctx, "insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,"
                + "UPDATE_RIGHT,DELETE_RIGHT) values('ORDERS',0,'x','x','x','x','x','x')");
        ThingViews.sql(ctx, "insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT) values('ORDERS',0,'*')");
        column("ID", "Long", 0, null, null);
        // The editor params pair COLOURS columns with ORDERS columns; the first test's assertions
        // show ID arriving in COLOUR_ID and TEXT in COLOUR_TEXT.
        column("COLOUR_ID", "LovLong", 1, LovEditor.class.getName(), "COLOURS ID COLOUR_ID TEXT COLOUR_TEXT");
        column("COLOUR_TEXT", "String", 2, null, null);
    }


    @Test
    void thePickedRowOfTheListOfValuesReachesTheRow() throws Exception {
        ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("ORDERS").generateViewPanel();
        panel.init();
        panel.start();
        ViewModel vm = panel.getViewModel();
        int colour = vm.findColumn("COLOUR_ID");
        LovEditor<?> editor = (LovEditor<?>) vm.getEditDesc(colour).getEditor();
        // Binds the editor to row 0 before editing starts; that row holds COLOUR_ID 1 and Red from
        // the insert, so the later assertions can only pass after a write.
        editor.getMaskCellEditorComponent(vm, vm.getValueAt(0, colour), false, 0, colour);

        // The assertions after startCellEditing expect the picked values to be written already, so
        // the dialog is answered from this timer, which checks every 100 ms until the LOV panel
        // exists and its table is showing.
        Timer timer = new Timer(100, null);
        timer.addActionListener(e -> {
            ViewPanel lov = editor.getLovPanel();
            if (lov != null && lov.getJTable().isShowing()) {
                // Stopped first so that later ticks do not answer the same dialog again.
                timer.stop();
                JTable table = lov.getJTable();
                try {
                    JTables.selectModelRowOf(table, ViewModels.findRowByValue(lov.getViewModel(), "TEXT", "Blue"), true);
                    DialogAnswers.button(SwingUtilities.getWindowAncestor(table), Labels.okLabel()).doClick();
                } finally {
                    // Hides the dialog whatever happened, so a failed selection or click cannot
                    // leave it open.
                    SwingUtilities.getWindowAncestor(table).setVisible(false);
                }
            }
        });
        timer.start();
        try {
            editor.startCellEditing();
        } finally {
            // Ends polling also when startCellEditing throws or returns without the dialog having
            // appeared.
            timer.stop();
        }
        // The test expects 4, the key of the COLOURS row whose TEXT is Blue; reading the value as
        // a Number leaves the stored numeric type open.
        assertEquals(4L, ((Number) vm.getValueAt(0, colour)).longValue());
        assertEquals("Blue", vm.getValueAt(0, vm.findColumn("COLOUR_TEXT")));
    }

    @Test
    void aDefaultWithoutSourceColumnReachesTheRow() throws Exception {
        ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("ORDERS").generateViewPanel();
        panel.init();
        panel.start();
        ViewModel vm = panel.getViewModel();
        // Builds the LOV panel directly: the command panel param maps ID to COLOUR_ID and, with
        // $null:Unnamed, puts the constant Unnamed into COLOUR_TEXT instead of a source column.
        ViewPanel lov = ViewPanelGenerator.generator(ctx).viewName("COLOURS")
                .cmdPanel(LovCmdPanel.class, "ID COLOUR_ID $null:Unnamed COLOUR_TEXT").readOnly().generateViewPanel();
        lov.init();
        lov.start();
        LovCmdPanel cmd = (LovCmdPanel) lov.getCmdPanel();
        // Gives the command panel its target: row 0 and the COLOUR_ID column of the order table
        // and model.
        cmd.setEditingTable(panel.getJTable(), vm, 0, vm.findColumn("COLOUR_ID"));
        JTables.selectModelRowOf(lov.getJTable(), ViewModels.findRowByValue(lov.getViewModel(), "TEXT", "Blue"), true);
        // Writes the selected LOV row into the target row without any dialog.
        cmd.doUpdate(false);
        assertEquals(4L, ((Number) vm.getValueAt(0, vm.findColumn("COLOUR_ID"))).longValue());
        assertEquals("Unnamed", vm.getValueAt(0, vm.findColumn("COLOUR_TEXT")));
    }

    @Test
    void theSearchFieldFindsItsSourceColumnBehindADefaultWithoutSourceColumn() throws Exception {
        ViewModel vm = ViewPanelGenerator.generator(ctx).viewName("ORDERS").generateViewPanel().getViewModel();
        // The default $null:1 stands between the TEXT pair and the ID pair, so the editor has to
        // get past it to reach ID; only a non-null component is checked.
        LovEditor<?> editor = new LovEditor<>().getEditor(ctx, "COLOURS TEXT COLOUR_TEXT $null:1 ID ID COLOUR_ID");
        assertNotNull(editor.getMaskCellEditorComponent(vm, null, true, 0, vm.findColumn("COLOUR_ID")));
    }

    private static void column(String name, String type, int index, String editorType, String editorParams)
            throws Exception {
        // Only String columns are VARCHAR; the other types used here, Long and LovLong, are
        // NUMERIC.
        int sqlType = "String".equals(type) ? Types.VARCHAR : Types.NUMERIC;
        // index serves as both result-set index and mask position, so the order of the column
        // calls follows the select list ID, COLOUR_ID, COLOUR_TEXT.
        ThingViews.sql(ctx, "insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DATA_TYPE,EDITOR_TYPE,"
                + "EDITOR_PARAMS,SQL_TYPE,RS_INDEX,MASK_POSITION) values('ORDERS',?,?,?,?,?,?,?,?)",
                name, name, type, editorType, editorParams, sqlType, index, index);
        ThingViews.sql(ctx, "insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " values('ORDERS',?,0,'x','x',2,2)", name);
    }
}
