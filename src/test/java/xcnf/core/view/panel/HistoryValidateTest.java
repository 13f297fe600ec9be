/*
 * Drives the VALIDATE and HISTORY actions of a panel of view XT_GOOD and checks what they show and
 * what they write. The one-time setup creates four tables and their view metadata, with
 * NameValidator named as the validator of XT_GOOD and link PARTS leading to its parts. Before each
 * test the tables are refilled and a new panel is built, initialised and started on the event
 * thread. Modal dialogs are answered from outside the blocked call: by a Swing timer for
 * validation, and by polling from the test thread for history. The private helpers reach the
 * database through the URL from the setup.
 */
package xcnf.core.view.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.Labels;
import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.dialog.AreaDialog;
import xcnf.core.swing.dialog.ProgressDialog;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.validator.AbstractValidator;
import xcnf.exportPackage.DialogAnswers;

/**
 * Validating the rows of a view and writing the history of its selected rows into the history
 * view XT_GOOD_HIST, through the actions of the view window of XT_GOOD.
 */
class HistoryValidateTest {

    /**
     * JDBC URL from the setup, used by sql and query to read and write tables directly, beside the
     * framework.
     */
    private static String url;
    private static ViewContext ctx;

    /**
     * New panel for each test, built in openView.
     */
    private SimpleViewPanel panel;

    /** A row needs a name. */
    public static final class NameValidator extends AbstractValidator {
        /**
         * Counts a row as valid only if its NAME cell is not null; with the test data only the row
         * with ID 2 fails.
         */
        @Override
        public int validate(ViewModel model, int row) {
            if (model.getValueAt(row, model.findColumn("NAME")) != null) {
                return SUCCESS;
            }
            // validateReportsTheRowWithoutName looks for this text in the dialog it answers.
            myMsg = "Name fehlt";
            return INVALID;
        }
    }

    @BeforeAll
    static void database() throws Exception {
        // The login comes first; the metadata rows below are written afterwards through a
        // connection of their own.
        url = LoginDatabase.use("history");
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        // Only the history views carry HIST_ columns, and XT_GOOD_PART_HIST has no HIST_BEMERKUNG,
        // so parts are stored without a remark. The sequence restart makes 7 the HIST_NR that both
        // history assertions expect. Capability rows go to every view whose name starts with
        // XT_GOOD, so all four get them. Column capabilities are built from the columns just
        // inserted. The VALIDATOR column of XT_GOOD holds the binary name of NameValidator.
        sql("CREATE TABLE XT_GOOD (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(100))",
            "CREATE TABLE XT_GOOD_HIST (HIST_NR NUMBER(10), HIST_DATUM DATE, HIST_BENUTZER_NR NUMBER(10),"
                + " HIST_BEMERKUNG VARCHAR2(400), ID NUMBER(10), NAME VARCHAR2(100), PRIMARY KEY (HIST_NR, ID))",
            "CREATE TABLE XT_GOOD_PART (ID NUMBER(10) PRIMARY KEY, GOOD_ID NUMBER(10), TXT VARCHAR2(100))",
            "CREATE TABLE XT_GOOD_PART_HIST (HIST_NR NUMBER(10), HIST_DATUM DATE, HIST_BENUTZER_NR NUMBER(10),"
                + " ID NUMBER(10), TXT VARCHAR2(100), PRIMARY KEY (HIST_NR, ID))",
            "ALTER SEQUENCE GEW_HIST_S RESTART WITH 7",
            // the history of a good takes its parts along (link PARTS), into XT_GOOD_PART_HIST without remark
            "INSERT INTO XCNF_PROPERTY (VIEW_NAME,NAME,TYPE,V1) VALUES ('XT_GOOD','HISTORY',4,"
                + "'<h><l><n>PARTS</n><h></h></l></h>')",
            "INSERT INTO XCNF_VIEW (VIEW_NAME,VQ1,VIEW_ORDER,VIEW_KEYS,VIEW_TABLE,DETAIL_TYPE) VALUES"
                + " ('XT_GOOD_PART','select ID,GOOD_ID,TXT from XT_GOOD_PART','ID','1 0 1 - - XT_GOOD_PART 1 0 2 1 2','x',0),"
                + "('XT_GOOD_PART_HIST','select HIST_NR,HIST_DATUM,HIST_BENUTZER_NR,ID,TXT from XT_GOOD_PART_HIST','ID',"
                + "'2 0 3 1 - - XT_GOOD_PART_HIST 2 0 3 3 1 2 4','x',0)",
            "INSERT INTO XCNF_LINK (MASTER_VIEW,LINK_NAME,DETAIL_VIEW,LINK_TYPE) VALUES ('XT_GOOD','PARTS','XT_GOOD_PART',2)",
            "INSERT INTO XCNF_LINK_COLUMN (MASTER_VIEW,LINK_NAME,MASTER_COLUMN,DETAIL_COLUMN,KEY_LINK) VALUES"
                + " ('XT_GOOD','PARTS','ID','GOOD_ID','x')",
            "INSERT INTO XCNF_VIEW (VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS,VIEW_TABLE,DETAIL_TYPE,STD_BUTTONS,"
                + "SAVE_ACTION,PROPERTIES,VALIDATOR) VALUES ('XT_GOOD','Gut','select ID,NAME from XT_GOOD','ID',"
                + "'1 0 1 - - XT_GOOD 1 0 1 1','x',0,'x','x',4,'" + NameValidator.class.getName() + "'),"
                + "('XT_GOOD_HIST','Historie','select HIST_NR,HIST_DATUM,HIST_BENUTZER_NR,HIST_BEMERKUNG,ID,NAME"
                + " from XT_GOOD_HIST','HIST_NR','2 0 4 1 - - XT_GOOD_HIST 2 0 4 4 1 2 3 5','x',0,null,null,0,null)",
            "INSERT INTO XCNF_VIEW_CAP (VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,UPDATE_RIGHT,"
                + "DELETE_RIGHT) SELECT VIEW_NAME,0,'x','x','x','x','x','x' FROM XCNF_VIEW WHERE VIEW_NAME LIKE 'XT_GOOD%'",
            "INSERT INTO XCNF_VIEW_LAYOUT (VIEW_NAME,PROFILE_NR,CONTEXT,COLUMN_LAYOUT) VALUES ('XT_GOOD',0,'*','ID 0 50 NAME 1 100'),"
                + "('XT_GOOD_HIST',0,'*',null),('XT_GOOD_PART',0,'*',null),('XT_GOOD_PART_HIST',0,'*',null)",
            "INSERT INTO XCNF_COLUMN (VIEW_NAME,COLUMN_NAME,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX) VALUES"
                + " ('XT_GOOD','ID','ID','Integer',2,0),('XT_GOOD','NAME','NAME','String',12,1),"
                + "('XT_GOOD_HIST','HIST_NR','HIST_NR','Integer',2,0),('XT_GOOD_HIST','HIST_DATUM','HIST_DATUM','Date',93,1),"
                + "('XT_GOOD_HIST','HIST_BENUTZER_NR','HIST_BENUTZER_NR','Integer',2,2),"
                + "('XT_GOOD_HIST','HIST_BEMERKUNG','HIST_BEMERKUNG','String',12,3),"
                + "('XT_GOOD_HIST','ID','ID','Integer',2,4),('XT_GOOD_HIST','NAME','NAME','String',12,5),"
                + "('XT_GOOD_PART','ID','ID','Integer',2,0),('XT_GOOD_PART','GOOD_ID','GOOD_ID','Integer',2,1),"
                + "('XT_GOOD_PART','TXT','TXT','String',12,2),('XT_GOOD_PART_HIST','HIST_NR','HIST_NR','Integer',2,0),"
                + "('XT_GOOD_PART_HIST','HIST_DATUM','HIST_DATUM','Date',93,1),"
                + "('XT_GOOD_PART_HIST','HIST_BENUTZER_NR','HIST_BENUTZER_NR','Integer',2,2),"
                + "('XT_GOOD_PART_HIST','ID','ID','Integer',2,3),('XT_GOOD_PART_HIST','TXT','TXT','String',12,4)",
            "INSERT INTO XCNF_COLUMN_CAP (VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " SELECT VIEW_NAME,COLUMN_NAME,0,'x','x',2,2 FROM XCNF_COLUMN WHERE VIEW_NAME LIKE 'XT_GOOD%'");
    }

    @BeforeEach
    void openView() throws Exception {
        // Refilled before each test so history rows of one test do not reach the next: good 1 has
        // parts 1 and 2, good 3 has part 3, and good 2 has a null NAME.
        sql("DELETE FROM XT_GOOD", "DELETE FROM XT_GOOD_HIST", "DELETE FROM XT_GOOD_PART", "DELETE FROM XT_GOOD_PART_HIST",
            "INSERT INTO XT_GOOD_PART VALUES (1,1,'a'),(2,1,'b'),(3,3,'c')", "INSERT INTO XT_GOOD VALUES (1,'eins')",
            "INSERT INTO XT_GOOD VALUES (2,NULL)", "INSERT INTO XT_GOOD VALUES (3,'drei')");
        // The panel is built on the event thread, with init before start.
        SwingUtilities.invokeAndWait(() -> {
            panel = (SimpleViewPanel) ViewPanelGenerator.generator(ctx).viewName("XT_GOOD").generateViewPanel();
            panel.init();
            panel.start();
        });
    }

    @Test
    void validateReportsTheRowWithoutName() throws Exception {
        List<Object> messages = new ArrayList<>();
        // Fires every 100 ms on the event thread, which still dispatches timer events while the
        // modal validation dialog blocks inside invokeAndWait.
        Timer timer = new Timer(100, e -> {
            for (Window window : Window.getWindows()) {
                JOptionPane pane = window instanceof JDialog && window.isShowing() ? DialogAnswers.find(window, JOptionPane.class) : null;
                // Only a pane whose value is still UNINITIALIZED_VALUE is unanswered; checking
                // this keeps a closing dialog from being counted again on the next tick, and
                // setting the value answers it.
                if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                    messages.add(pane.getMessage());
                    pane.setValue(JOptionPane.OK_OPTION);
                }
            }
        });
        timer.start();
        try {
            SwingUtilities.invokeAndWait(() -> {
                // All three rows are selected, so the one with ID 2 should give the only message.
                panel.getJTable().selectAll();
                run(StdFunc.ActionType.VALIDATE);
            });
        } finally {
            // Stopped even on failure, so the timer cannot answer dialogs of later tests.
            timer.stop();
        }

        // Exactly one dialog is expected; the message list serves as the failure text.
        assertEquals(1, messages.size(), messages.toString());
        assertTrue(messages.get(0).toString().contains("Name fehlt"), messages.toString());
    }

    @Test
    void historyWritesTheSelectedRowsWithRemarkAndTheirParts() throws Exception {
        // Selects view row 0, which is good 1 'eins' when rows follow VIEW_ORDER ID.
        SwingUtilities.invokeAndWait(() -> panel.getJTable().setRowSelectionInterval(0, 0));
        // Uses invokeLater, not invokeAndWait, because the action blocks in its modal remark
        // dialog and the test thread must stay free to find and answer it.
        SwingUtilities.invokeLater(() -> run(StdFunc.ActionType.HISTORY));

        AreaDialog remark = waitFor(AreaDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            DialogAnswers.find(remark, JTextArea.class).setText("Stand 1");
            // Pressing the OK button, found by Labels.okLabel(), submits the remark "Stand 1".
            DialogAnswers.button(remark.getContentPane(), Labels.okLabel()).doClick();
        });
        ProgressDialog<?> progress = waitFor(ProgressDialog.class);
        // Waits up to 100 × 100 ms, about 10 s, for the OK action to become enabled, which marks
        // the end of the task here; after that the output is read anyway.
        for (int i = 0; i < 100 && !progress.getOkAction().isEnabled(); i++) {
            Thread.sleep(100);
        }
        // Read while the progress dialog is still open, before OK is pressed.
        String output = progress.getTaskOutput().getText();
        SwingUtilities.invokeAndWait(() -> progress.getOkAction().actionPerformed(null));

        assertEquals("1 Objekt historisiert.", output);
        // Filtering on date and user makes the query return null instead of the row if the history
        // left either of them empty; 7 comes from the sequence restart.
        assertEquals("7 1 eins Stand 1", query("select HIST_NR||' '||ID||' '||NAME||' '||HIST_BEMERKUNG from XT_GOOD_HIST"
                + " where HIST_DATUM is not null and HIST_BENUTZER_NR is not null"));
        // Only parts 1 and 2 of good 1 are copied, both under HIST_NR 7, while part 3 of good 3
        // must be absent; listagg orders by ID so the string is stable.
        assertEquals("7 1 a,7 2 b", query("select listagg(HIST_NR||' '||ID||' '||TXT, ',') within group (order by ID)"
                + " from XT_GOOD_PART_HIST"));
    }

    /**
     * Polls from the test thread up to 100 times at 100 ms, about 10 s, for a showing window of
     * the type, and then fails with an AssertionError naming it.
     */
    private static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return type.cast(window);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private void run(StdFunc.ActionType type) {
        // A missing action fails with the type name as message instead of a NullPointerException.
        assertNotNull(panel.getAction(type), type.name());
        // Fires the action directly, with the panel as source and the type name as action command.
        panel.getAction(type).actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, type.name()));
    }

    private static void sql(String... statements) throws SQLException {
        // Each call opens and closes its own connection; statements run in order, and the first
        // one that fails stops the rest.
        try (Connection con = DriverManager.getConnection(url, "sa", ""); Statement st = con.createStatement()) {
            for (String statement : statements) {
                st.execute(statement);
            }
        }
    }

    private static String query(String select) throws SQLException {
        try (Connection con = DriverManager.getConnection(url, "sa", "");
                Statement st = con.createStatement();
                ResultSet rs = st.executeQuery(select)) {
            // Returns the first column of the first row, or null when the query yields no row.
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
