/*
 * Builds one diagram configuration whose single curve reads EXAMPLE_ORDERS through a LIKE term. It
 * opens the configuration view with its XD_KURVE detail, selects both rows and clicks the command
 * panel's "Datenview anzeigen" button. A Swing timer answers the search dialog with OK. The test
 * then looks up the opened EXAMPLE_ORDERS frame and checks that it holds the one matching row.
 */
package xcnf.core.diagramm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import xcnf.core.Global;
import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.panel.ViewPanel;
import xcnf.xselectPackage.SelectDialog;

/**
 * "Datenview anzeigen" of the diagram configuration (XDiagrammCmdPanel): the data view of the
 * selected curve opens after its search dialog.
 */
class DiagrammDataViewTest {

    @Test
    void opensTheCurvesDataViewAsTheFrameOfThatViewWithTheSearchedRows() throws Exception {
        // The test is skipped rather than failed without a display, because real frames and
        // dialogs open.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        LoginDatabase.use("diagramdataview");
        ViewContext ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        SqlExecutor.executeCmdInTransaction(ctx, "insert into GEW_BDO(BDO_NR,BDO_TYP_NR,NAME) values(1,500,'Orte')");
        SqlExecutor.executeCmdInTransaction(ctx, "insert into XD_DIAGRAMM_KONFIGURATION(BDO_NR,DIAGRAMM_TYP_NR) values(1,0)");
        // The doubled quotes store the WHERE_TERM as CITY like '%ruhe'. The assertions below
        // expect exactly one EXAMPLE_ORDERS row, with Meier in column 1, to match it.
        SqlExecutor.executeCmdInTransaction(ctx, "insert into XD_KURVE(KURVE_NR,DIAGRAMM_NR,VIEW_NAME,WHERE_TERM,X_COL,Y_COLS)"
                + " values(10,1,'EXAMPLE_ORDERS','CITY like ''%ruhe''','ID','ID')");
        Global.setMainFrame(new JFrame());
        XcnfInternalFrame.setDesktop(new JDesktopPane());
        ViewPanel configurations = ViewPanelGenerator.generator(ctx).viewName("XD_DIAGRAMM_KONFIGURATION").generateViewPanel();
        configurations.init();
        configurations.start();
        // The master row is selected before the detail panel is refreshed, so that the detail's
        // row 0 is the curve of this configuration.
        configurations.getJTable().setRowSelectionInterval(0, 0);
        ViewPanel curves = configurations.getDetailPanel("XD_KURVE");
        curves.refresh();
        curves.getJTable().setRowSelectionInterval(0, 0);

        // the search dialog of the data view is answered with OK
        Timer ok = new Timer(100, event -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof SelectDialog && window.isShowing()) {
                    button(window, "OK").doClick();
                }
            }
        });
        ok.start();
        try {
            button((Container) configurations.getCmdPanel(), "Datenview anzeigen").doClick();
        } finally {
            // Stopped in finally, so a failing click does not leave a timer pressing OK after the
            // test.
            ok.stop();
        }

        ViewFrame frame = ViewFrameGenerator.generator(ctx).viewName("EXAMPLE_ORDERS").findViewFrame(null);
        assertNotNull(frame);
        assertEquals(1, frame.getViewPanel().getViewModel().getRowCount());
        assertEquals("Meier", frame.getViewPanel().getViewModel().getValueAt(0, 1));
        frame.dispose();
    }

    private static AbstractButton button(Component component, String text) {
        // Labels are trimmed before they are compared, so a label with surrounding spaces still
        // matches.
        if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText().trim())) {
            return (AbstractButton) component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                AbstractButton found = button(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
