/*
 * Builds a database with the view XT_PART and one stored mask layout, opens the view frame, and
 * drives the mask designer dialog through add, move, copy, paste, undo and mark steps. It then
 * presses OK, reads PANE_PARAMS from XCNF_TAB and opens the view once more. Swing work runs on the
 * event thread. Exceptions raised there are kept in an AtomicReference and rethrown on the test
 * thread only after the dialog has closed, so a failed step still lets the dialog be closed. Small
 * helpers read private fields by reflection, poll for a dialog by its title, and search a
 * container tree for a button by its text.
 */
package xcnf.core.view.form.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.sql.Types;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.IMaskPane;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator;
import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.form.pane.GeneralCnfMaskPane;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.exportPackage.DialogAnswers;
import xf.xt.ConfigureMask;

/**
 * The mask designer (ConfigureMask opening RdPanel) adds, moves, copies and pastes items of the XML
 * layout of a view's mask and undoes a style; OK writes the layout to XCNF_TAB and the view opened
 * again shows it.
 */
class ConfigureMaskTest {

    /**
     * A table of two columns and two rows: the label "Teil" in cell 0,0, and an item of column
     * NAME with its label at 0,1 and its field at 1,1. The grid map is indexed [column][row]. The
     * ID item added by the test lands in row 2, and after a new row is added and the item is moved
     * down it is saved at 0,3 and 1,3.
     */
    private static final String LAYOUT = "<n>null</n><t>xcnf.core.view.form.pane.TableMaskPane</t><p>"
            + "<table><name>main</name><cols>pref fill</cols><rows>pref pref</rows>"
            + "<l><css>0,0,r,c</css><text>Teil</text></l>"
            + "<mi><lcss>0,1,r,c</lcss><css>1,1,f,f</css><column>NAME</column></mi>"
            + "</table></p>";

    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        // The login database is chosen before settings and login, so the tables and rows below are
        // created in it.
        LoginDatabase.use("configuremask");
        // Settings are configured only when not yet done, so an earlier test class in the same JVM
        // is not configured twice.
        if (!XCNFSettings.isConfigured()) {
            XCNFSettingsConfigurator.configurator().configure();
        }
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        // The RS_INDEX values 0 and 1 of ID and NAME follow the column order of the select in VQ1.
        sql("CREATE TABLE XT_PART (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(100))",
            "INSERT INTO XT_PART VALUES (1,'bolt')",
            "INSERT INTO XCNF_VIEW (VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS,VIEW_TABLE,TABBED_PANE,DETAIL_TYPE,STD_BUTTONS)"
                + " VALUES ('XT_PART','Teile','select ID,NAME from XT_PART','ID','1 0 1 - - XT_PART 1 0 1 1','x','x',0,'x')",
            "INSERT INTO XCNF_VIEW_CAP (VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,UPDATE_RIGHT,"
                + "DELETE_RIGHT,EXPORT_RIGHT,C_TABLE_RIGHT,C_MASK_RIGHT,LAYOUT_RIGHT)"
                + " VALUES ('XT_PART',0,'x','x','x','x','x','x','x','x','x','x')",
            "INSERT INTO XCNF_VIEW_LAYOUT (VIEW_NAME,PROFILE_NR,CONTEXT,X_WIDTH,Y_TOP,Y_BOTTOM,X_POS,Y_POS,BUTTONS,EXPERT_LEVEL)"
                + " VALUES ('XT_PART',0,'*',500,300,200,40,40,0,4)",
            "INSERT INTO XCNF_COLUMN (VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                + " VALUES ('XT_PART','ID','Nr','ID','Integer'," + Types.NUMERIC + ",0)",
            "INSERT INTO XCNF_COLUMN (VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                + " VALUES ('XT_PART','NAME','Name','NAME','String'," + Types.VARCHAR + ",1)",
            "INSERT INTO XCNF_COLUMN_CAP (VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " VALUES ('XT_PART','ID',0,'x','x',2,2)",
            "INSERT INTO XCNF_COLUMN_CAP (VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " VALUES ('XT_PART','NAME',0,'x','x',2,2)");
        // The pane class name and the layout XML go in as bind parameters rather than as literal
        // text in the statement.
        SqlExecutor.executeCmdInTransaction(ctx, "INSERT INTO XCNF_TAB (VIEW_NAME,MASK_PANE,FILTER_VALUE,PANE_POSITION,PANE_COLUMNS,"
                + "PANE_TYPE,PANE_PARAMS) VALUES ('XT_PART','Teil',1,1,1,?,?)", GeneralCnfMaskPane.class.getName(), LAYOUT);
    }

    /**
     * Runs the statements in the given order, each through its own transaction call, and stops at
     * the first SQLException.
     */
    private static void sql(String... statements) throws SQLException {
        for (String statement : statements) {
            SqlExecutor.executeCmdInTransaction(ctx, statement);
        }
    }

    /**
     * Generates the frame on the event thread; the AtomicReference carries the result out of the
     * lambda.
     */
    private static ViewFrame openFrame() throws Exception {
        AtomicReference<ViewFrame> frame = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> frame.set(ViewFrameGenerator.generator(ctx).viewName("XT_PART").generateViewFrame()));
        return frame.get();
    }

    @Test
    void designedLayoutIsSavedAndShownWhenTheViewIsOpenedAgain() throws Exception {
        // The internal frames get a desktop pane before the view frame is generated.
        XcnfInternalFrame.setDesktop(new JDesktopPane());
        ViewPanel panel = openFrame().getViewPanel();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // Posted with invokeLater, so the test thread does not wait for open to return and can
        // poll for the dialog meanwhile.
        SwingUtilities.invokeLater(() -> {
            try {
                new ConfigureMask().open(panel);
            } catch (Throwable exc) {
                failure.set(exc);
            }
        });
        // Polls for up to about 30 seconds for a showing dialog with this title.
        JDialog dialog = waitForDialog("Maskbuilder");
        // All designer steps run in one event-thread task, so they run in the written order with
        // no other events between them.
        SwingUtilities.invokeAndWait(() -> {
            try {
                RdPanel rdPanel = DialogAnswers.find(dialog, RdPanel.class);
                // The layout grid and the item model are private to RdPanel, so they are read by
                // reflection.
                RdTableLayout layout = (RdTableLayout) field(rdPanel, "editLayout");
                ViewModel items = (ViewModel) field(rdPanel, "itemModel");
                // a mask item (label and field) of the attribute ID, added below the others
                ((ViewPanel) field(rdPanel, "attributePanel")).getJTable().setRowSelectionInterval(0, 0);
                rdPanel.addItem(false, false);
                // a new row below it, and the item moved down into it
                layout.demarkAll();
                // Cell [0][2] is the label of the ID item just added in row 2. After each change
                // of marks, getInsertPos is called before the button or action that uses the
                // marks.
                layout.getMap()[0][2].setMarked(true);
                layout.getInsertPos();
                button(dialog, "addRow").doClick();
                layout.demarkAll();
                layout.getMap()[0][2].setMarked(true);
                // Both the label and the field cell of row 2 are marked, so the whole item moves
                // down into the new row 3.
                layout.getMap()[1][2].setMarked(true);
                layout.getInsertPos();
                button(dialog, "down").doClick();
                // copy the label "Teil" and paste it beside
                layout.demarkAll();
                // Marks the label "Teil". Copy and paste then leave two <text>Teil</text> elements
                // in the saved XML.
                layout.getMap()[0][0].setMarked(true);
                layout.getInsertPos();
                rdPanel.copyItem();
                rdPanel.pasteItem();
                // a background for the table (row 0 of the items), then undo it
                rdPanel.saveStatus(null);
                ViewModels.setValueAt(items, 200, 0, "T_BG_RED");
                ViewModels.setValueAt(items, 210, 0, "T_BG_GREEN");
                ViewModels.setValueAt(items, 220, 0, "T_BG_BLUE");
                rdPanel.saveStatus(null);
                button(dialog, "   undo   ").doClick();
                // Ctrl+Down after a Ctrl click took a mark away (no anchor) marks one row more
                layout.demarkAll();
                layout.getMap()[0][0].setMarked(true);
                layout.getMap()[1][0].setMarked(true);
                // A Ctrl click on [1][0] takes its mark away, leaving only [0][0] marked.
                // Ctrl+Down then has to mark [0][1] and nothing below it.
                layout.mouseClicked(new MouseEvent(layout.getMap()[1][0], MouseEvent.MOUSE_CLICKED, 0,
                        InputEvent.CTRL_DOWN_MASK, 0, 0, 1, false));
                layout.keyReleased(new KeyEvent(layout.getMap()[0][0], KeyEvent.KEY_RELEASED, 0,
                        InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
                assertTrue(layout.getMap()[0][1].isMarked());
                assertFalse(layout.getMap()[0][2].isMarked());
            } catch (Exception exc) {
                failure.set(exc);
            }
        });
        // The OK button is searched for inside the RdPanel of the dialog's content pane.
        SwingUtilities.invokeAndWait(() -> button(DialogAnswers.find(dialog.getContentPane(), RdPanel.class), Labels.okLabel()).doClick());
        // Waits up to about 30 seconds and does not fail by itself if the dialog is still showing.
        waitUntilClosed(dialog);
        SwingUtilities.invokeAndWait(() -> { }); // the mask of the open view is rebuilt after the dialog
        // Rethrows here, after the dialog is closed, so that a failure on the event thread fails
        // the test.
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
        String saved = new JdbcTemplate(ctx.getDataSource()).queryForObject(
                "select PANE_PARAMS from XCNF_TAB where VIEW_NAME='XT_PART'", String.class);
        // The saved XML is indented, a newline and two spaces before each child element.
        assertTrue(saved.contains("<lcss>0,3,r,c</lcss>\n  <css>1,3,f,f</css>\n  <column>ID</column>"), saved);
        // Splitting with limit -1 keeps trailing empty pieces, so the count is pieces minus one;
        // two occurrences give three pieces and so 2.
        assertEquals(2, saved.split("<text>Teil</text>", -1).length - 1, saved);
        assertFalse(saved.contains("<bg>"), saved);

        // Tab 0 of the newly opened frame holds the rebuilt mask pane.
        GeneralCnfMaskPane mask = (GeneralCnfMaskPane) openFrame().getViewPanel().getXTabbedPane().getTabbedPane()
                .getComponentAt(0);
        // Row 0 is loaded into the mask before its items are read.
        mask.fill(new int[] { 0 }, IMaskPane.FillReason.LOAD_PANE);
        IMaskItem[] maskItems = mask.getMaskItem();
        // The NAME item from the original layout comes first, and the added ID item second.
        assertEquals(2, maskItems.length);
        assertEquals("ID", maskItems[1].getDataModel().getEditDesc(maskItems[1].getColumn()).columnName);
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class, not inherited ones;
     * otherwise it throws NoSuchFieldException.
     */
    private static Object field(Object object, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Makes 300 rounds 100 ms apart, about 30 seconds in all, and returns the first showing
     * JDialog whose title equals the given one.
     */
    private static JDialog waitForDialog(String title) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    /**
     * Returns without an error if the dialog is still showing after about 30 seconds.
     */
    private static void waitUntilClosed(JDialog dialog) throws InterruptedException {
        for (int i = 0; i < 300 && dialog.isShowing(); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Depth-first search in component order that returns the first button with exactly this text,
     * or null if none is found.
     */
    private static AbstractButton button(Container container, String text) {
        for (Component child : container.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton found = button((Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
