/*
 * Builds a HeaderCnfMask or ArrayCnfMask inside a GeneralCnfMaskPane over the view XT_PART of a
 * test database, loads the row 'anchor' into it and checks its labels, field texts, field heights
 * and number of mask items. The static setup creates the table, its two rows and the XCNF_VIEW,
 * XCNF_VIEW_CAP, XCNF_VIEW_LAYOUT and XCNF_COLUMN rows that the view generator reads. Each test
 * first calls mask, which regenerates the shared panel and row; typeInto then edits a field as a
 * user would, and the test reads the new value back from the view model.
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

import javax.swing.JFrame;
import javax.swing.JLabel;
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
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * The masks of a view from the parameter strings of a HeaderCnfMask (groups with column headers)
 * and of an ArrayCnfMask (a grid of labels and fields), inside a GeneralCnfMaskPane as an XCNF_TAB
 * row has it: they show the values of the selected row, and text typed into a field reaches it.
 */
class HeaderArrayMaskTest {

    /**
     * The login context of the test database, set once in database and used by every sql call and
     * by each panel generation.
     */
    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        // Selects the test database by name before the login, so the tables created below do not
        // clash with those of the other test classes.
        LoginDatabase.use("headerarraymask");
        if (!XCNFSettings.isConfigured()) {
            XCNFSettingsConfigurator.configurator().configure();
        }
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        sql("CREATE TABLE XT_PART (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(100), PLACE VARCHAR2(100))");
        sql("INSERT INTO XT_PART VALUES (1,'bolt','Lyon')");
        sql("INSERT INTO XT_PART VALUES (2,'anchor','Oslo')");
        // VQ1 is the query of the view; its column order ID, NAME, PLACE matches the RS_INDEX
        // values 0, 1, 2 given to the columns below.
        sql("INSERT INTO XCNF_VIEW (VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS,VIEW_TABLE,DETAIL_TYPE,STD_BUTTONS)"
                + " VALUES ('XT_PART','Teile','select ID,NAME,PLACE from XT_PART','ID','1 0 1 - - XT_PART 1 0 2 1 2','x',0,'x')");
        sql("INSERT INTO XCNF_VIEW_CAP (VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,UPDATE_RIGHT,"
                + "DELETE_RIGHT) VALUES ('XT_PART',0,'x','x','x','x','x','x')");
        sql("INSERT INTO XCNF_VIEW_LAYOUT (VIEW_NAME,PROFILE_NR,CONTEXT,X_WIDTH,Y_TOP,Y_BOTTOM,X_POS,Y_POS,BUTTONS,EXPERT_LEVEL)"
                + " VALUES ('XT_PART',0,'*',500,300,200,40,40,0,4)");
        // One XCNF_COLUMN and one XCNF_COLUMN_CAP row per selected column; the labels Nr, Name and
        // Ort are what the masks show when the parameter string gives no text of its own.
        column("ID", "Nr", "Integer", Types.NUMERIC, 0);
        column("NAME", "Name", "String", Types.VARCHAR, 1);
        column("PLACE", "Ort", "String", Types.VARCHAR, 2);
    }

    @Test
    void headerMaskShowsColumnHeadersAndTheRowAndEditsIt() throws Exception {
        // Two groups: the first has the title Teil, two header texts and the columns NAME and
        // PLACE, the second holds only ID.
        GeneralCnfMaskPane mask = mask(HeaderCnfMask.class, "[ $t Teil $c 2 Benennung Standort NAME PLACE ] [ ID ]");
        List<String> labels = new ArrayList<>();
        labelsIn(mask, labels);
        // The headers come from the parameter string, while "Name" is the XCNF_COLUMN label of
        // NAME.
        assertTrue(labels.containsAll(List.of("Benennung", "Standort", "Name")), labels.toString());
        // The field texts in item order NAME, PLACE, ID for the row 'anchor', whose ID is 2.
        assertEquals(List.of("anchor", "Oslo", "2"), texts(mask.getMaskItem()));

        // Item 1 is the PLACE field, so the typed text must land in the PLACE cell of the loaded
        // row.
        typeInto(mask.getMaskItem()[1], "Bergen");
        assertEquals("Bergen", ViewModels.getValueAt(panel.getViewModel(), row, "PLACE"));
    }

    @Test
    void arrayMaskShowsItsLabelsAndTheRowAndEditsIt() throws Exception {
        GeneralCnfMaskPane mask = mask(ArrayCnfMask.class,
                "[ $t 'Teil' $c 4 l f l f l 'Lage' f 'Benennung' NAME l 'Ort' f PLACE e s1 f ID ]");
        List<String> labels = new ArrayList<>();
        labelsIn(mask, labels);
        assertTrue(labels.containsAll(List.of("Lage", "Benennung", "Ort", "Nr")), labels.toString());
        assertEquals(List.of("anchor", "Oslo", "2"), texts(mask.getMaskItem()));

        typeInto(mask.getMaskItem()[0], "hook");
        assertEquals("hook", ViewModels.getValueAt(panel.getViewModel(), row, "NAME"));
    }

    @Test
    void arrayMaskFieldsAreLaidOutAsHighAsATextLine() throws Exception {
        GeneralCnfMaskPane mask = mask(ArrayCnfMask.class, "[ $t 'Teil' $c 2 l f f PLACE f ID ]");
        JFrame frame = new JFrame();
        frame.add(mask);
        // pack gives the frame its preferred size and lays out the mask, so the field heights
        // checked below are real.
        frame.pack();
        try {
            for (IMaskItem item : mask.getMaskItem()) {
                JTextComponent field = textIn(item.getField());
                // Each field must be at least as high as its preferred height, which follows from
                // the font of one text line.
                assertTrue(field.getHeight() >= field.getPreferredSize().height, field.getBounds().toString());
            }
        } finally {
            frame.dispose();
        }
    }

    @Test
    void headerMaskOfTwoGroupsHoldsTheItemsOfBoth() throws Exception {
        // Called only to set the shared panel and row; the pane it returns is not used.
        mask(HeaderCnfMask.class, "[ $c 1 Nummer ID ]");
        HeaderCnfMask header = new HeaderCnfMask();
        // A HeaderCnfMask built directly from two groups on the panel's view model: NAME and PLACE
        // from the first group plus ID from the second give three items.
        header.getEditPanel("[ $t Teil $c 2 Benennung Standort NAME PLACE ] [ ID ]", panel.getViewModel(), new ArrayList<>());
        assertEquals(3, header.getMaskItem().length);
    }

    @Test
    void arrayMaskOfTwoBlocksHoldsTheItemsOfBoth() throws Exception {
        mask(ArrayCnfMask.class, "[ $t 'Teil' $c 2 l f f ID ]");
        ArrayCnfMask array = new ArrayCnfMask();
        // Two blocks of one column each, NAME and PLACE, so the mask must hold two items.
        array.getEditPanel("[ $t 'Teil' $c 2 l f f NAME ] [ $t 'Lage' $c 2 l f f PLACE ]", panel.getViewModel(), new ArrayList<>());
        assertEquals(2, array.getMaskItem().length);
    }

    /**
     * Set by each call of mask and read afterwards by the test that called it, so a test must call
     * mask before it uses panel or row.
     */
    private static ViewPanel panel;
    private static int row;

    /** The mask of an XCNF_TAB row of type GeneralCnfMaskPane holding one data panel of this type. */
    private static GeneralCnfMaskPane mask(Class<?> type, String params) throws Exception {
        // A fresh panel per call, so an edit made in one test does not carry over into the next.
        panel = ViewPanelGenerator.generator(ctx).viewName("XT_PART").generateViewPanel();
        panel.init();
        panel.start();
        GeneralCnfMaskPane general = new GeneralCnfMaskPane();
        general.setViewPanel(panel);
        // The pane class goes into the <t> tag and the mask's own parameter string into <p>;
        // parseParams must run before build.
        general.parseParams("<n>null</n><t>" + type.getName() + "</t><p>" + params + "</p>", panel.getViewModel());
        general.build(" ", 1, panel);
        // The row is found by its value rather than assumed by position, so the tests do not
        // depend on the sort order of the view.
        row = ViewModels.findRowByValue(panel.getViewModel(), "NAME", "anchor");
        // Loads the one selected row into the fields; the texts checked afterwards come from this
        // call.
        general.fill(new int[] { row }, IMaskPane.FillReason.LOAD_PANE);
        return general;
    }

    /** As the user does: the field gets the focus, the text is typed, the editing is stopped by a click elsewhere. */
    private static void typeInto(IMaskItem item, String text) {
        JTextComponent field = textIn(item.getField());
        for (FocusListener listener : field.getFocusListeners()) {
            // A field that is not in a showing window gets no real focus event, so each of its
            // focus listeners is called directly.
            listener.focusGained(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
        }
        field.setText(text);
        // stopEditing must report success, which is what lets the tests then read the typed value
        // from the view model.
        assertTrue(EditorControl.stopEditing());
    }

    private static List<String> texts(IMaskItem[] items) {
        List<String> texts = new ArrayList<>();
        for (IMaskItem item : items) {
            JTextComponent text = textIn(item.getField());
            // Items whose field holds no text component are skipped, so the list can be shorter
            // than the item array.
            if (text != null) {
                texts.add(text.getText());
            }
        }
        return texts;
    }

    private static void labelsIn(Component component, List<String> labels) {
        // Collects label texts depth first; a JLabel is not searched further for children.
        if (component instanceof JLabel) {
            labels.add(((JLabel) component).getText());
        } else if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                labelsIn(child, labels);
            }
        }
    }

    /**
     * Returns the first text component found depth first, or null if the subtree has none.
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

    private static void column(String name, String label, String type, int sqlType, int index) throws Exception {
        // Label and DB column are given per call, while DB_COLUMN repeats the column name.
        sql("INSERT INTO XCNF_COLUMN (VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                + " VALUES ('XT_PART','" + name + "','" + label + "','" + name + "','" + type + "'," + sqlType + "," + index + ")");
        sql("INSERT INTO XCNF_COLUMN_CAP (VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " VALUES ('XT_PART','" + name + "',0,'x','x',2,2)");
    }

    private static void sql(String statement) throws Exception {
        // Each statement runs in its own transaction through the login context.
        SqlExecutor.executeCmdInTransaction(ctx, statement);
    }
}
