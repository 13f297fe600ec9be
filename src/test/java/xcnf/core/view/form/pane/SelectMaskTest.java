/*
 * Defines the view XT_SEL with two XCNF_TAB rows and checks the search form the view panel builds
 * from them. The tab Teil names CnfMaskPane with a parameter string and must become a
 * CnfSelectPane; the tab Alle names no pane type and must become a MaskSelectPane of the columns
 * whose MASK_PANE is Alle. The test reads the labels of each tab from its toggle buttons, types a
 * criterion into the first field of Teil and expects it in row 0 of the select model.
 */
package xcnf.core.view.form.pane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.basicPackage.ISelectModel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator;
import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.XJToggleTipButton;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.panel.ViewPanel;
import xcnf.exportPackage.DialogAnswers;
import xcnf.xselectPackage.CnfSelectPane;
import xcnf.xselectPackage.MaskSelectPane;

/**
 * The search form of a view is built from its mask tabs (XCNF_TAB): a tab from a parameter string
 * (CnfMaskPane) becomes a CnfSelectPane, a tab of mask columns a MaskSelectPane; both show a search
 * field per column, and a criterion typed in reaches the select model.
 */
class SelectMaskTest {

    /**
     * The login context shared by the setup and the test.
     */
    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        LoginDatabase.use("selectmask");
        if (!XCNFSettings.isConfigured()) {
            XCNFSettingsConfigurator.configurator().configure();
        }
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        sql("CREATE TABLE XT_SEL (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(100), PLACE VARCHAR2(100))");
        sql("INSERT INTO XT_SEL VALUES (1,'bolt','Lyon')");
        // SELECT_BUTTON is set so the view offers a search form.
        sql("INSERT INTO XCNF_VIEW (VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS,VIEW_TABLE,DETAIL_TYPE,STD_BUTTONS,SELECT_BUTTON)"
                + " VALUES ('XT_SEL','Teile','select ID,NAME,PLACE from XT_SEL','ID','1 0 1 - - XT_SEL 1 0 2 1 2','x',0,'x','x')");
        sql("INSERT INTO XCNF_VIEW_CAP (VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,UPDATE_RIGHT,"
                + "DELETE_RIGHT) VALUES ('XT_SEL',0,'x','x','x','x','x','x')");
        sql("INSERT INTO XCNF_VIEW_LAYOUT (VIEW_NAME,PROFILE_NR,CONTEXT,X_WIDTH,Y_TOP,Y_BOTTOM,X_POS,Y_POS,BUTTONS,EXPERT_LEVEL)"
                + " VALUES ('XT_SEL',0,'*',500,300,200,40,40,0,4)");
        // ID belongs to no mask tab, NAME and PLACE belong to the tab Alle; MASK_POSITION repeats
        // the RS_INDEX, so Alle lists NAME before PLACE.
        column("ID", "Nr", "Integer", Types.NUMERIC, 0, null);
        column("NAME", "Name", "String", Types.VARCHAR, 1, "Alle");
        column("PLACE", "Ort", "String", Types.VARCHAR, 2, "Alle");
        // The tab Teil at position 1: its parameter string lists NAME before ID, which gives the
        // label order Name, Nr checked in the test.
        sql("INSERT INTO XCNF_TAB (VIEW_NAME,MASK_PANE,FILTER_VALUE,PANE_POSITION,PANE_TYPE,PANE_PARAMS,PANE_COLUMNS)"
                + " VALUES ('XT_SEL','Teil',1,1,'" + CnfMaskPane.class.getName() + "','[ $t Teil NAME ID ]',0)");
        // The tab Alle at position 2 has no PANE_TYPE and no parameters; it is built from the mask
        // columns assigned to Alle.
        sql("INSERT INTO XCNF_TAB (VIEW_NAME,MASK_PANE,FILTER_VALUE,PANE_POSITION,PANE_COLUMNS) VALUES ('XT_SEL','Alle',1,2,1)");
    }

    @Test
    void theSearchFormHasAFieldPerMaskColumnAndTakesACriterion() throws Exception {
        ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("XT_SEL").generateViewPanel();
        panel.init();
        panel.start();
        // The search form of the panel; its tabs are taken from the Swing tree because the
        // interface gives no direct access to them.
        ISelectDialogPanel select = panel.getSelectDialogPanel(false, true, null);
        JTabbedPane tabs = DialogAnswers.find((Component) select, JTabbedPane.class);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Teil", tabs.getTitleAt(0));
        assertTrue(tabs.getComponentAt(0) instanceof CnfSelectPane);
        // The labels come from the XCNF_COLUMN labels in parameter order, Name for NAME and Nr for
        // ID.
        assertEquals(List.of("Name", "Nr"), labelsIn(tabs.getComponentAt(0)));
        assertEquals("Alle", tabs.getTitleAt(1));
        assertTrue(tabs.getComponentAt(1) instanceof MaskSelectPane);
        // Only the columns with MASK_PANE 'Alle' appear here; ID has none and is missing.
        assertEquals(List.of("Name", "Ort"), labelsIn(tabs.getComponentAt(1)));

        // a criterion typed into the field Name of the tab Teil
        JTextComponent name = DialogAnswers.find(tabs.getComponentAt(0), JTextComponent.class);
        for (FocusListener listener : name.getFocusListeners()) {
            // The field is not on screen, so its focus listeners are called directly to start
            // editing.
            listener.focusGained(new FocusEvent(name, FocusEvent.FOCUS_GAINED));
        }
        // A criterion with the SQL wildcard %, taken as text by the search field.
        name.setText("an%");
        assertTrue(EditorControl.stopEditing());
        ISelectModel model = select.getSelectModel();
        // The criterion is read from row 0 of the select model, at the index that NAME has in the
        // view model.
        assertEquals("an%", model.getValueAt(0, panel.getViewModel().findColumn("NAME")));
    }

    /** The labels of the search fields (the toggle buttons that switch a criterion on). */
    private static List<String> labelsIn(Component component) {
        List<String> labels = new ArrayList<>();
        labelsIn(component, labels);
        return labels;
    }

    /**
     * Counts only XJToggleTipButton texts and does not search inside such a button; every other
     * container is searched depth first.
     */
    private static void labelsIn(Component component, List<String> labels) {
        if (component instanceof XJToggleTipButton) {
            labels.add(((XJToggleTipButton) component).getText());
        } else if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                labelsIn(child, labels);
            }
        }
    }

    private static void column(String name, String label, String type, int sqlType, int index, String pane) throws Exception {
        sql("INSERT INTO XCNF_COLUMN (VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX,MASK_PANE,MASK_POSITION)"
                + " VALUES ('XT_SEL','" + name + "','" + label + "','" + name + "','" + type + "'," + sqlType + "," + index
                + "," + (pane == null ? "null" : "'" + pane + "'") + "," + index + ")");
        sql("INSERT INTO XCNF_COLUMN_CAP (VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " VALUES ('XT_SEL','" + name + "',0,'x','x',2,2)");
    }

    /**
     * Each statement runs in its own transaction.
     */
    private static void sql(String statement) throws Exception {
        SqlExecutor.executeCmdInTransaction(ctx, statement);
    }
}
