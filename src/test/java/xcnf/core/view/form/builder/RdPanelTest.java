/*
 * Opens the mask designer RdPanel on a given layout spec of the view COLOURS3, runs a job on it,
 * presses OK and returns the spec that was then saved. The spec is held in an AtomicReference
 * behind a CnfBase stub. The reference starts with the given spec, and every set or save
 * overwrites it, so design returns the last spec written, or the input if nothing was written. The
 * tests cover removing a net item, a layout without a spec, undo and redo, and moving a wide item
 * at the grid edge.
 */
package xcnf.core.view.form.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.ThingViews;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.panel.ViewPanel;
import xcnf.exportPackage.DialogAnswers;

/**
 * The mask designer (RdPanel) on a layout of the view COLOURS3, whose columns C1, C2 and C3 are
 * keylist columns (as COLOUR_ID of THING), so that a layout can hold three net items.
 */
class RdPanelTest {

    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        if (!XCNFSettings.isConfigured()) {
            XCNFSettingsConfigurator.configurator().configure();
        }
        // COLOURS3 columns are copied from the rows of the view THING, which this call prepares.
        ctx = ThingViews.open("rdpanel");
        ThingViews.sql(ctx, "insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS) values('COLOURS3','COLOURS3',"
                + "'select ID,COLOUR_ID C1,COLOUR_ID C2,COLOUR_ID C3 from T_THING','ID','1 0 1 - - T_THING 1 0 1 0')");
        ThingViews.sql(ctx, "insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE) values('COLOURS3',0,'x')");
        ThingViews.sql(ctx, "insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT) values('COLOURS3',0,'*')");
        // ID is copied from ID, and C1, C2 and C3 each from COLOUR_ID. RS_INDEX takes the loop
        // index, 0 to 3, matching the column order of the select.
        String[] columns = { "ID", "C1", "C2", "C3" };
        for (int i = 0; i < columns.length; i++) {
            String from = i == 0 ? "ID" : "COLOUR_ID";
            ThingViews.sql(ctx, "insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DATA_TYPE,TYPE_PARAMS,EDITOR_TYPE,"
                    + "EDITOR_PARAMS,SQL_TYPE,RS_INDEX) select 'COLOURS3',?,?,DATA_TYPE,TYPE_PARAMS,EDITOR_TYPE,EDITOR_PARAMS,SQL_TYPE,?"
                    + " from XCNF_COLUMN where VIEW_NAME='THING' and COLUMN_NAME=?", columns[i], columns[i], i, from);
            ThingViews.sql(ctx, "insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                    + " values('COLOURS3',?,0,'x','x',2,2)", columns[i]);
        }
    }

    /** Opens the designer on the spec, runs the job on it, presses OK and returns the spec then saved. */
    private static String design(String spec, DesignJob job) throws Exception {
        // The panel is initialised and started before the designer gets it.
        ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("COLOURS3").generateViewPanel();
        panel.init();
        panel.start();
        AtomicReference<String> saved = new AtomicReference<>(spec);
        CnfBase base = new CnfBase() {
            @Override public String getViewName() { return "COLOURS3"; }
            // A where term that matches no row.
            @Override public String getWhereTerm() { return "1=0"; }
            @Override public String getSpec() { return saved.get(); }
            @Override public void setSpec(String xml) { saved.set(xml); }
            @Override public void saveSpec(String xml) { saved.set(xml); }
            @Override public int getLevel() { return 0; }
        };
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The designer gets a new JDialog that is never shown, and it is built before its
                // private editLayout is read.
                RdPanel rdPanel = new RdPanel(new JDialog(), panel, base, null, 0);
                rdPanel.build();
                java.lang.reflect.Field field = RdPanel.class.getDeclaredField("editLayout");
                field.setAccessible(true);
                job.run(rdPanel, (RdTableLayout) field.get(rdPanel));
                DialogAnswers.button(rdPanel, Labels.okLabel()).doClick();
            } catch (Exception exc) {
                // invokeAndWait passes this on wrapped in an InvocationTargetException, so it
                // fails the calling test.
                throw new AssertionError(exc);
            }
        });
        return saved.get();
    }

    /**
     * Unlike Runnable, the job may throw checked exceptions.
     */
    private interface DesignJob {
        void run(RdPanel rdPanel, RdTableLayout layout) throws Exception;
    }

    @Test
    void theKeysOfTheNetSourcesAfterARemovedNetItemKeepTheirSources() throws Exception {
        // a net item of C1, net fields of C2 and C3, and a key field of each
        String spec = design("<table><name>main</name><cols>pref</cols><rows>pref pref pref pref</rows>"
                + "<cni><css>0,0,r,c</css><column>C1</column></cni><cnf><column>C2</column></cnf><cnf><column>C3</column></cnf>"
                + "<kf><css>0,1,f,f</css><nr>0</nr><k>1</k></kf><kf><css>0,2,f,f</css><nr>1</nr><k>2</k></kf>"
                + "<kf><css>0,3,f,f</css><nr>2</nr><k>3</k></kf></table>", (rdPanel, layout) -> {
                    // Cell [0][0] holds the C1 net item. After it is removed, C1 must be gone from
                    // the spec, C3 must remain, and a key field must still refer to source 1.
                    layout.demarkAll();
                    layout.getMap()[0][0].setMarked(true);
                    rdPanel.removeItem(false);
                });
        assertFalse(spec.contains("C1"), spec);
        assertTrue(spec.contains("<column>C3</column>"), spec);
        assertTrue(spec.contains("<nr>1</nr>"), spec);
    }

    @Test
    void aLayoutWithoutASpecIsEditedAndSaved() throws Exception {
        // With a null spec the designer starts from its own default layout, and the saved spec
        // shows default column sizes and an hgap of 10.
        String spec = design(null, (rdPanel, layout) -> {
            rdPanel.saveStatus(null);
            DialogAnswers.button(rdPanel, "addRow").doClick();
        });
        assertTrue(spec.contains("<cols>100.0 80.0 80.0</cols>"), spec);
        assertTrue(spec.contains("<hgap>10</hgap>"), spec);
    }

    @Test
    void undoAndRedoRebuildThePanelWithoutKeepingTheOldComponents() throws Exception {
        design("<table><name>main</name><cols>pref</cols><rows>pref</rows></table>", (rdPanel, layout) -> {
            // The panel is put into a window, so the glass pane used for the wait cursor can be
            // checked.
            JDialog window = new JDialog();
            window.add(rdPanel);
            DialogAnswers.button(rdPanel, "addCol").doClick();
            DialogAnswers.button(rdPanel, "addCol").doClick();
            DialogAnswers.button(rdPanel, "   undo   ").doClick();
            DialogAnswers.button(rdPanel, "   redo   ").doClick();
            // After undo and redo rebuild the panel, exactly one addCol button must remain among
            // its direct children.
            assertEquals(1, Arrays.stream(rdPanel.getComponents())
                    .filter(c -> c instanceof AbstractButton && "addCol".equals(((AbstractButton) c).getText())).count());
            // the wait cursor of the pressed button is gone
            assertFalse(window.getGlassPane().isVisible());
        });
    }

    @Test
    void aWideItemMovedLeftAtTheGridEdgeStaysWhereItIs() throws Exception {
        // Error messages are suppressed while the blocked move runs, and the earlier setting is
        // restored in finally.
        boolean suppressed = XCNFSettings.getInstance().isSuppressErrorMessages();
        XCNFSettings.getInstance().setSuppressErrorMessages(true);
        String spec;
        try {
            spec = design("<table><name>main</name><cols>pref pref</cols><rows>pref</rows>"
                    + "<l><css>0,0,1,0,r,c</css><text>Wide</text></l></table>", (rdPanel, layout) -> {
                        layout.demarkAll();
                        layout.getMap()[0][0].setMarked(true);
                        DialogAnswers.button(rdPanel, "left").doClick();
                    });
        } finally {
            XCNFSettings.getInstance().setSuppressErrorMessages(suppressed);
        }
        // The item's css must be saved unchanged.
        assertTrue(spec.contains("<css>0,0,1,0,r,c</css>"), spec);
    }
}
