/*
 * Defines the view XT_MASK over a table with a Boolean column and builds its mask from an XML
 * table layout given to a GeneralCnfMaskPane, as an XCNF_TAB row would. After loading the row
 * 'anchor' the test checks the NAME text field and the two radio buttons of ACTIVE, clicks the
 * other button and reads the new value from the view model.
 */
package xcnf.core.view.form.pane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.IMaskPane;
import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator;
import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.form.builder.RadioButtonIcon;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * The mask of a view from an XML table layout (the PANE_PARAMS of a GeneralCnfMaskPane holding a
 * TableMaskPane) shows the values of the selected row and edits them.
 */
class TableMaskPaneTest {

    /**
     * A table of two columns and three rows: a plain label, an item for NAME and a choice item for
     * ACTIVE; the numbers in each css tag stay within the two columns and three rows declared
     * above.
     */
    private static final String LAYOUT = "<n>null</n><t>xcnf.core.view.form.pane.TableMaskPane</t><p>"
            + "<table><cols>pref fill</cols><rows>pref pref pref</rows>"
            + "<l><css>0,0,r,c</css><text>Ding</text></l>"
            + "<mi><lcss>0,1,r,c</lcss><css>1,1,f,f</css><column>NAME</column></mi>"
            + "<ci><lcss>0,2,r,c</lcss><css>1,2,f,f</css><column>ACTIVE</column><t>1</t></ci>"
            + "</table></p>";

    /**
     * The login context shared by the setup and the test.
     */
    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        LoginDatabase.use("tablemask");
        if (!XCNFSettings.isConfigured()) {
            XCNFSettingsConfigurator.configurator().configure();
        }
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        // Row 'anchor' has ACTIVE TRUE, so its first radio button starts selected.
        sql("CREATE TABLE XT_MASK (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(100), ACTIVE BOOLEAN)",
            "INSERT INTO XT_MASK VALUES (1,'bolt',FALSE)",
            "INSERT INTO XT_MASK VALUES (2,'anchor',TRUE)",
            "INSERT INTO XCNF_VIEW (VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS,VIEW_TABLE,DETAIL_TYPE,STD_BUTTONS,"
                + "REFRESH_BUTTON,SORT_BUTTON,INSERT_BUTTON,INSERT_COPY,DELETE_BUTTON,SAVE_BUTTON,SAVE_ACTION,NEW_CASCADE)"
                + " VALUES ('XT_MASK','Masks','select ID,NAME,ACTIVE from XT_MASK','ID','1 0 1 - - XT_MASK 1 0 1 1','x',0,'x',"
                + "'x','x','x','x','x','x','x','x')",
            "INSERT INTO XCNF_VIEW_CAP (VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,UPDATE_RIGHT,"
                + "DELETE_RIGHT,EXPORT_RIGHT,C_TABLE_RIGHT,LAYOUT_RIGHT) VALUES ('XT_MASK',0,'x','x','x','x','x','x','x','x','x')",
            "INSERT INTO XCNF_VIEW_LAYOUT (VIEW_NAME,PROFILE_NR,CONTEXT,X_WIDTH,Y_TOP,Y_BOTTOM,X_POS,Y_POS,BUTTONS,EXPERT_LEVEL)"
                + " VALUES ('XT_MASK',0,'*',500,300,200,40,40,0,4)",
            "INSERT INTO XCNF_COLUMN (VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                + " VALUES ('XT_MASK','ID','Nr','ID','Integer'," + Types.NUMERIC + ",0)",
            "INSERT INTO XCNF_COLUMN (VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                + " VALUES ('XT_MASK','NAME','Name','NAME','String'," + Types.VARCHAR + ",1)",
            "INSERT INTO XCNF_COLUMN (VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                + " VALUES ('XT_MASK','ACTIVE','Aktiv','ACTIVE','Boolean'," + Types.BOOLEAN + ",2)",
            "INSERT INTO XCNF_COLUMN_CAP (VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " VALUES ('XT_MASK','ACTIVE',0,'x','x',2,2)",
            "INSERT INTO XCNF_COLUMN_CAP (VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " VALUES ('XT_MASK','ID',0,'x','x',2,2)",
            "INSERT INTO XCNF_COLUMN_CAP (VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " VALUES ('XT_MASK','NAME',0,'x','x',2,2)");
    }

    /**
     * Runs the statements in order, each in its own transaction.
     */
    private static void sql(String... statements) throws SQLException {
        for (String statement : statements) {
            SqlExecutor.executeCmdInTransaction(ctx, statement);
        }
    }

    @Test
    void maskShowsAndEditsTheSelectedRow() throws Exception {
        ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("XT_MASK").generateViewPanel();
        panel.init();
        panel.start();
        // as XTabbedPane builds the pane of an XCNF_TAB row
        GeneralCnfMaskPane general = new GeneralCnfMaskPane();
        general.setViewPanel(panel);
        general.parseParams(LAYOUT, panel.getViewModel());
        // build must follow parseParams, which reads the layout.
        general.build(" ", 1, panel);
        // Found by value so the test does not depend on the row order of the view.
        int row = ViewModels.findRowByValue(panel.getViewModel(), "NAME", "anchor");
        general.fill(new int[] { row }, IMaskPane.FillReason.LOAD_PANE);

        IMaskItem[] items = general.getMaskItem();
        // The label Ding adds no mask item, so the items are NAME and ACTIVE only.
        assertEquals(2, items.length);
        JTextComponent field = textIn(items[0].getField());
        assertNotNull(field);
        assertEquals("anchor", field.getText());
        // the choice item of the Boolean column: "ja" and "nein" as radio buttons, "ja" selected
        List<JToggleButton> buttons = new ArrayList<>();
        // The buttons are collected depth first, so the first one is the true button and the
        // second the false one.
        toggleButtonsIn(items[1].getField(), buttons);
        assertEquals(2, buttons.size());
        // The choice is drawn with RadioButtonIcon icons.
        assertInstanceOf(RadioButtonIcon.class, buttons.get(0).getIcon());
        assertTrue(buttons.get(0).isSelected());
        assertFalse(buttons.get(1).isSelected());

        // clicking "nein" edits the row
        buttons.get(1).doClick();
        // An empty task queued with invokeAndWait returns only after the events queued before it
        // have run.
        SwingUtilities.invokeAndWait(() -> { }); // the value is stored on the event thread
        // The model value must now be FALSE and the clicked button selected.
        assertEquals(Boolean.FALSE, ViewModels.getValueAt(panel.getViewModel(), row, "ACTIVE"));
        assertTrue(buttons.get(1).isSelected());
    }

    /**
     * Collects every toggle button depth first; a toggle button is not searched for children.
     */
    private static void toggleButtonsIn(Component component, List<JToggleButton> buttons) {
        if (component instanceof JToggleButton) {
            buttons.add((JToggleButton) component);
        } else if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                toggleButtonsIn(child, buttons);
            }
        }
    }

    /**
     * Returns the first text component found depth first, or null if there is none.
     */
    private static JTextComponent textIn(Component component) {
        if (component instanceof JTextComponent) {
            return (JTextComponent) component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                JTextComponent text = textIn(child);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
