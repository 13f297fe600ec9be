/*
 * Builds an ORDERS view with a keylist column COLOUR_ID whose list of values is COLOURS, then
 * checks that picking Blue in that list sets the search criterion. database() stores the table,
 * view, capability, layout, column and tab rows once in the shared context. The test gets the
 * view's select dialog panel, finds its LovSelField and fakes a mouse release on it. While that
 * call runs, a Swing timer scans the open windows for the LOV dialog, selects Blue, presses OK and
 * hides the dialog. The criterion is then read from the select model rather than from the order
 * row.
 */
package xcnf.core.view.column.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.sql.Types;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.view.column.LovSelField;
import xcnf.core.view.column.ThingViews;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.exportPackage.DialogAnswers;

/**
 * In the search form of the view ORDERS the criterion of COLOUR_ID is picked from the list of
 * values COLOURS (LovOrEditor): the list opens on a click, the user picks a row and presses OK,
 * and its key becomes the criterion.
 */
class LovOrEditorTest {

    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        ctx = ThingViews.open("lovoreditor");
        ThingViews.sql(ctx, "create table T_ORDER(ID number primary key, COLOUR_ID number)");
        ThingViews.sql(ctx, "insert into T_ORDER values(1,1)");
        ThingViews.sql(ctx, "insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS,SELECT_BUTTON) values(?,?,?,?,?,'x')",
                "ORDERS", "ORDERS", "select ID,COLOUR_ID from T_ORDER", "ID", "1 0 1 - - T_ORDER 1 0 1 1");
        ThingViews.sql(ctx, "insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,"
                + "UPDATE_RIGHT,DELETE_RIGHT) values('ORDERS',0,'x','x','x','x','x','x')");
        ThingViews.sql(ctx, "insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT) values('ORDERS',0,'*')");
        column("ID", "Long", 0, null, null, null);
        column("COLOUR_ID", "KeylistLongLovSel", 1, "SL_COLOUR", LovEditor.class.getName(), "COLOURS ID COLOUR_ID");
        // The pane name Alle matches the MASK_PANE that column() gives every column row.
        ThingViews.sql(ctx, "insert into XCNF_TAB(VIEW_NAME,MASK_PANE,FILTER_VALUE,PANE_POSITION,PANE_COLUMNS) values('ORDERS','Alle',1,1,1)");
    }


    @Test
    void thePickedRowOfTheListBecomesTheCriterion() throws Exception {
        ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("ORDERS").generateViewPanel();
        panel.init();
        panel.start();
        // The select panel is handed to DialogAnswers as a Component so its children can be
        // searched for the LOV field.
        ISelectDialogPanel select = panel.getSelectDialogPanel(false, true, null);
        LovSelField field = DialogAnswers.find((Component) select, LovSelField.class);

        Timer timer = new Timer(100, null);
        // Every 100 ms the showing dialogs are searched for one that holds both a JTable and an OK
        // button; only such a dialog is answered.
        timer.addActionListener(e -> {
            for (Window window : Window.getWindows()) {
                JTable table = window instanceof JDialog && window.isShowing() ? DialogAnswers.find(window, JTable.class) : null;
                if (table != null && DialogAnswers.button(window, Labels.okLabel()) != null) {
                    timer.stop();
                    try {
                        // The ViewPanel around the table gives access to the LOV model, where the
                        // row with TEXT Blue is looked up.
                        ViewPanel lov = (ViewPanel) SwingUtilities.getAncestorOfClass(ViewPanel.class, table);
                        JTables.selectModelRowOf(table, ViewModels.findRowByValue(lov.getViewModel(), "TEXT", "Blue"), true);
                        DialogAnswers.button(window, Labels.okLabel()).doClick();
                    } finally {
                        window.setVisible(false);
                    }
                }
            }
        });
        timer.start();
        try {
            // A release with one click at (1,1) on the field opens the list; the timer answers the
            // dialog before this call returns.
            field.mouseReleased(new MouseEvent(field, MouseEvent.MOUSE_RELEASED, 0L, 0, 1, 1, 1, false));
        } finally {
            timer.stop();
        }
        // The key 4 of Blue is expected in row 0 of the select model, at the index the ORDERS
        // model gives COLOUR_ID.
        assertEquals(4L, ((Number) select.getSelectModel().getValueAt(0, panel.getViewModel().findColumn("COLOUR_ID"))).longValue());
    }

    private static void column(String name, String type, int index, String typeParams, String editorType,
            String editorParams) throws Exception {
        // Every column is stored as NUMERIC on pane Alle, and index serves as both result-set
        // index and mask position.
        ThingViews.sql(ctx, "insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DATA_TYPE,TYPE_PARAMS,EDITOR_TYPE,"
                + "EDITOR_PARAMS,SQL_TYPE,RS_INDEX,MASK_POSITION,MASK_PANE) values('ORDERS',?,?,?,?,?,?,?,?,?,'Alle')",
                name, name, type, typeParams, editorType, editorParams, Types.NUMERIC, index, index);
        ThingViews.sql(ctx, "insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " values('ORDERS',?,0,'x','x',2,2)", name);
    }
}
