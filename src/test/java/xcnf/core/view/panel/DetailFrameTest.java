/*
 * Checks that opening link DET of view XT_HEAD twice gives one detail panel in a frame of its own,
 * and that the frame's id joins the master view, the link and the detail view. A one-time setup
 * logs in and writes the metadata of both views into a fresh database. The test builds the master
 * frame on the event thread, gathers what it sees in a list, and asserts on the test thread
 * afterwards. The teardown disposes every frame on the desktop and clears it.
 */
package xcnf.core.view.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewFrameGenerator;

/** A detail view opened from its link button gets a frame of its own, found again on the next opening. */
class DetailFrameTest {

    /**
     * Logged-in context from the setup; the test builds its views from it.
     */
    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        // The returned JDBC URL lets the setup write metadata rows directly, beside the context
        // the login yields.
        String url = LoginDatabase.use("detailframe");
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        try (Connection con = DriverManager.getConnection(url, "sa", ""); Statement st = con.createStatement()) {
            st.execute("CREATE TABLE XT_HEAD (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(100))");
            st.execute("INSERT INTO XT_HEAD VALUES (1,'a')");
            // Both views read the same table, so the detail needs no table of its own; only
            // XT_HEAD gets a link.
            st.execute("INSERT INTO XCNF_VIEW (VIEW_NAME,VQ1,VIEW_TABLE,DETAIL_TYPE) VALUES"
                    + " ('XT_HEAD','select ID,NAME from XT_HEAD','x',2),('XT_DET','select ID,NAME from XT_HEAD','x',0)");
            st.execute("INSERT INTO XCNF_VIEW_CAP (VIEW_NAME,PROFILE_NR,VIEWABLE,SELECT_RIGHT) VALUES"
                    + " ('XT_HEAD',0,'x','x'),('XT_DET',0,'x','x')");
            st.execute("INSERT INTO XCNF_VIEW_LAYOUT (VIEW_NAME,PROFILE_NR,CONTEXT) VALUES ('XT_HEAD',0,'*'),('XT_DET',0,'*')");
            st.execute("INSERT INTO XCNF_COLUMN (VIEW_NAME,COLUMN_NAME,DATA_TYPE,SQL_TYPE,RS_INDEX) VALUES"
                    + " ('XT_HEAD','ID','Integer',2,0),('XT_HEAD','NAME','String',12,1),"
                    + "('XT_DET','ID','Integer',2,0),('XT_DET','NAME','String',12,1)");
            // Gives one capability row to each column just inserted for either view, so the rows
            // follow XCNF_COLUMN and need no listing of their own.
            st.execute("INSERT INTO XCNF_COLUMN_CAP (VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE)"
                    + " SELECT VIEW_NAME,COLUMN_NAME,0,'x','x' FROM XCNF_COLUMN WHERE VIEW_NAME LIKE 'XT_%'");
            // Link DET is the name that openDetail("DET", ...) uses in the test; its column row
            // pairs master ID with detail ID.
            st.execute("INSERT INTO XCNF_LINK (MASTER_VIEW,LINK_NAME,DETAIL_VIEW,BUTTON_LABEL,LINK_TYPE,HAS_BUTTON)"
                    + " VALUES ('XT_HEAD','DET','XT_DET','Details',2,'x')");
            st.execute("INSERT INTO XCNF_LINK_COLUMN (MASTER_VIEW,LINK_NAME,MASTER_COLUMN,DETAIL_COLUMN,KEY_LINK)"
                    + " VALUES ('XT_HEAD','DET','ID','ID','x')");
        }
    }

    @AfterAll
    static void closeFrames() throws Exception {
        // Runs on the event thread like the test that made the frames, so frames of this class do
        // not stay on the shared desktop.
        SwingUtilities.invokeAndWait(() -> {
            for (JInternalFrame frame : XcnfInternalFrame.getDesktop().getAllFrames()) {
                frame.dispose();
            }
            XcnfInternalFrame.setDesktop(null);
        });
    }

    @Test
    void detailFrameIsNamedAfterItsViewAndReused() throws Exception {
        // Results leave the event thread through this list: index 0 is the detail frame's id, 1
        // the first panel, 2 the second; these indices hold only if exactly one other frame is
        // found.
        List<Object> result = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            JDesktopPane desktop = new JDesktopPane();
            XcnfInternalFrame.setDesktop(desktop);
            ViewFrame frame = ViewFrameGenerator.generator(ctx).viewName("XT_HEAD").generateViewFrame();
            ViewPanel detail = frame.getViewPanel().openDetail("DET", false);
            // Every frame on the new desktop except the master is taken as the detail frame opened
            // just before.
            for (JInternalFrame internalFrame : desktop.getAllFrames()) {
                if (internalFrame instanceof ViewFrame && internalFrame != frame) {
                    result.add(((ViewFrame) internalFrame).getId());
                }
            }
            result.add(detail);
            // A second opening of the same link must return the panel of the first rather than a
            // new one.
            result.add(frame.getViewPanel().openDetail("DET", false));
        });

        // Traced id: master view XT_HEAD, link DET and detail view XT_DET, joined by dots.
        assertEquals("XT_HEAD.DET.XT_DET", result.get(0));
        assertSame(result.get(1), result.get(2));
    }
}
