/*
 * Exercises the SAVE_LAYOUT, LOAD_LAYOUT and DELETE_LAYOUT actions and ViewDesc.loadViewLayout on
 * the XS_ITEM view from PanelJobs. The setup opens the shared database, adds profile 5 and makes
 * it both the user's and the current layout profile. Before each test, the XS_ITEM rows of profile
 * 5 are deleted, so only the profile 0 row from PanelJobs remains, and a new panel is built.
 * Dialogs are answered through onDialog or DialogAnswers.reply, and results are read back with
 * PanelJobs.query. A column layout reads as name, position and width, as "NAME 1 210" and the load
 * test show.
 */
package xcnf.core.view.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xcnf.core.view.panel.PanelJobs.onDialog;
import static xcnf.core.view.panel.PanelJobs.query;
import static xcnf.core.view.panel.PanelJobs.run;
import static xcnf.core.view.panel.PanelJobs.sql;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.cnfViewPackage.ViewDialog;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.view.ViewDesc;
import xcnf.exportPackage.DialogAnswers;

/** Save, load and delete a layout profile of a view window, for a user with an own layout profile 5. */
class LayoutProfileTest {

    /**
     * Column layout stored for XS_ITEM under profile 5; query gives null when no such row exists.
     */
    private static final String OWN_LAYOUT = "select COLUMN_LAYOUT from XCNF_VIEW_LAYOUT where VIEW_NAME='XS_ITEM' and PROFILE_NR=5";

    private static ViewContext ctx;

    private SimpleViewPanel panel;

    @BeforeAll
    static void database() throws Exception {
        ctx = PanelJobs.open("layoutprofile");
        sql("INSERT INTO XCNF_PROFILE (TYPE, PROFILE_NR, P_NAME) VALUES (2, 5, 'Eigenes Layout')");
        // The user layout profile and the current one both point to 5, so the tests expect saves
        // and loads to use it rather than profile 0.
        ViewContexts.setUserLayoutProfileFor(ctx, "5");
        ViewContexts.setLayoutProfileFor(ctx, "5");
    }

    @AfterAll
    static void close() {
        PanelJobs.close();
    }

    @BeforeEach
    void openView() throws Exception {
        sql("DELETE FROM XCNF_VIEW_LAYOUT WHERE VIEW_NAME='XS_ITEM' AND PROFILE_NR=5");
        panel = PanelJobs.panel(ctx);
    }

    @Test
    void saveLayoutStoresTheColumnsInTheOwnProfile() throws Exception {
        // Column 1 is NAME under the stored layout "ID 0 60 NAME 1 120"; preferred and current
        // width are both set to 210, so 210 is the value whichever of the two the save reads.
        panel.getJTable().getColumnModel().getColumn(1).setPreferredWidth(210);
        panel.getJTable().getColumnModel().getColumn(1).setWidth(210);

        run(panel, StdFunc.ActionType.SAVE_LAYOUT);

        // Expects NAME at position 1 with width 210.
        assertTrue(query(OWN_LAYOUT).contains("NAME 1 210"), query(OWN_LAYOUT));
    }

    @Test
    void loadLayoutAppliesTheChosenProfile() throws Exception {
        // The own row swaps the columns and widens NAME to 150, against "ID 0 60 NAME 1 120" of
        // profile 0.
        sql("INSERT INTO XCNF_VIEW_LAYOUT (VIEW_NAME,PROFILE_NR,CONTEXT,X_WIDTH,Y_TOP,Y_BOTTOM,X_POS,Y_POS,BUTTONS,"
            + "EXPERT_LEVEL,COLUMN_LAYOUT) VALUES ('XS_ITEM',5,'*',500,300,0,40,40,0,4,'NAME 0 150 ID 1 50')");

        // The action shows a ViewDialog of profiles; the answer, run by the timer on the event
        // thread while run waits on the test thread, selects the row whose model column 0 holds 5
        // and presses OK.
        try (AutoCloseable answer = onDialog(w -> w instanceof ViewDialog, w -> {
            JTable profiles = ((ViewDialog) w).getViewPanel().getJTable();
            for (int row = 0; row < profiles.getRowCount(); row++) {
                // convertColumnIndexToView finds where model column 0 is shown, so a moved column
                // still yields the profile number.
                if (Integer.valueOf(5).equals(profiles.getValueAt(row, profiles.convertColumnIndexToView(0)))) {
                    JTables.selectViewRowOf(profiles, row, 0);
                }
            }
            DialogAnswers.button(w, "OK").doClick();
        })) {
            run(panel, StdFunc.ActionType.LOAD_LAYOUT);
        }

        // NAME is now first and 150 wide, both taken from the profile 5 row.
        assertEquals("NAME", panel.getJTable().getColumnModel().getColumn(0).getIdentifier());
        assertEquals(150, panel.getJTable().getColumnModel().getColumn(0).getPreferredWidth());
    }

    @Test
    void theRowOfTheOwnContextWinsAndWithoutOneTheGenericRowIsLoaded() throws Exception {
        // Profile 5 now has only a "$own" row, with X_WIDTH 700.
        sql("INSERT INTO XCNF_VIEW_LAYOUT (VIEW_NAME,PROFILE_NR,CONTEXT,X_WIDTH,Y_TOP,Y_BOTTOM,X_POS,Y_POS,BUTTONS,"
            + "EXPERT_LEVEL,COLUMN_LAYOUT) VALUES ('XS_ITEM',5,'$own',700,300,0,40,40,0,4,'NAME 0 150 ID 1 50')");
        ViewDesc own = new ViewDesc();
        own.layoutContext = "$own";
        ViewDesc other = new ViewDesc();
        other.layoutContext = "$other";

        ViewDesc.loadViewLayout(ctx, own, "XS_ITEM", "5", false);
        ViewDesc.loadViewLayout(ctx, other, "XS_ITEM", "5", false);

        assertEquals(700, own.getXWidth());
        // "$other" has no row in profile 5, so it gets 500, the X_WIDTH of the "*" row that
        // PanelJobs.open stores for profile 0.
        assertEquals(500, other.getXWidth());
    }

    @Test
    void deleteLayoutRemovesTheOwnProfileRowJustSaved() throws Exception {
        run(panel, StdFunc.ActionType.SAVE_LAYOUT);

        // The confirmation is answered with YES; closing the reply ends the automatic answer.
        try (DialogAnswers yes = DialogAnswers.reply(JOptionPane.YES_OPTION)) {
            run(panel, StdFunc.ActionType.DELETE_LAYOUT);
        }

        assertEquals("0", query("select count(*) from XCNF_VIEW_LAYOUT where VIEW_NAME='XS_ITEM' and PROFILE_NR=5"));
        // The generic profile 0 row must survive the delete.
        assertEquals("1", query("select count(*) from XCNF_VIEW_LAYOUT where VIEW_NAME='XS_ITEM' and PROFILE_NR=0"));
    }

    @Test
    void closingTheDeleteLayoutQuestionKeepsTheOwnProfileRow() throws Exception {
        run(panel, StdFunc.ActionType.SAVE_LAYOUT);

        // A closed confirmation counts as no, so the own row stays.
        try (DialogAnswers closed = DialogAnswers.reply(JOptionPane.CLOSED_OPTION)) {
            run(panel, StdFunc.ActionType.DELETE_LAYOUT);
        }

        assertEquals("1", query("select count(*) from XCNF_VIEW_LAYOUT where VIEW_NAME='XS_ITEM' and PROFILE_NR=5"));
    }
}
