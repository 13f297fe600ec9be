/*
 * Exercises the diagram features end to end, each test on its own fresh H2 database. open creates
 * T_MESSWERT with three values for point A and two for point B. It registers the table as view
 * MESSWERT with rights and columns for profile 0 and adds diagram BDO 1 with one curve split by
 * MESSSTELLE. Each test then drives a real Swing path (command panel buttons, actions, a mask tab
 * or the edit panel) and checks the JFreeChart objects, database rows or written files that
 * result. Tests that open frames skip without a display, and Swing timers answer file and error
 * dialogs.
 */
package xcnf.core.diagramm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StackedXYBarRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.Global;
import xcnf.core.app.XApplicationModel;
import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.diagramm.jfreechart.EditPanel;
import xcnf.core.diagramm.jfreechart.EditableChartPanel;
import xcnf.core.diagramm.jfreechart.SelectableChartPanel;
import xcnf.core.diagramm.jfreechart.XYKurvenSource;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.DesktopWorkspaceManager;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;
import xcnf.exportPackage.DialogAnswers;

/**
 * The diagram jobs on a view MESSWERT (values of two measuring points over time) and a diagram
 * (BDO 1) with one curve per measuring point, configured in XD_DIAGRAMM_KONFIGURATION / XD_KURVE.
 */
class DiagrammJobsTest {

    /**
     * Returns a logged-in context on the database named database. Each test passes its own name,
     * so each starts from its own data.
     */
    private static ViewContext open(String database) throws Exception {
        LoginDatabase.use(database);
        ViewContext ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        sql(ctx, "create table T_MESSWERT(ID number primary key, MESSSTELLE varchar2(20), DATUM timestamp, WERT number)");
        // Point A has values 1, 3 and 2 on three consecutive month starts, and B has 5 and 4 on
        // the first two. Later assertions depend on these exact numbers and on rows 0 to 2 being A
        // and rows 3 to 4 being B.
        String[][] rows = {{"1", "A", "2024-01-01", "1"}, {"2", "A", "2024-02-01", "3"}, {"3", "A", "2024-03-01", "2"},
            {"4", "B", "2024-01-01", "5"}, {"5", "B", "2024-02-01", "4"}};
        for (String[] row : rows) {
            sql(ctx, "insert into T_MESSWERT values(?,?,to_date(?,'YYYY-MM-DD'),?)", Long.valueOf(row[0]), row[1], row[2],
                    Double.valueOf(row[3]));
        }
        // The view selects ID, MESSSTELLE, DATUM and WERT in that order, and the column rows below
        // index them from 0 in the same order.
        sql(ctx, "insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS,SAVE_BUTTON) values(?,?,?,?,?,'x')",
                "MESSWERT", "Messwerte", "select ID,MESSSTELLE,DATUM,WERT from T_MESSWERT", "MESSSTELLE,DATUM",
                "1 0 1 - - T_MESSWERT 1 0 4 0 1 2 3");
        sql(ctx, "insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,UPDATE_RIGHT,"
                + "DELETE_RIGHT) values('MESSWERT',0,'x','x','x','x','x','x')");
        sql(ctx, "insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT) values('MESSWERT',0,'*')");
        // Each column gets a data type name and a java.sql.Types code at the same array index.
        // RS_INDEX and MASK_POSITION both take the loop index.
        String[][] columns = {{"ID", "Long"}, {"MESSSTELLE", "String"}, {"DATUM", "Date"}, {"WERT", "Double"}};
        int[] sqlTypes = {Types.NUMERIC, Types.VARCHAR, Types.TIMESTAMP, Types.NUMERIC};
        for (int i = 0; i < columns.length; i++) {
            sql(ctx, "insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX,"
                    + "MASK_POSITION) values('MESSWERT',?,?,?,?,?,?,?)", columns[i][0], columns[i][0], columns[i][0],
                    columns[i][1], sqlTypes[i], i, i);
            sql(ctx, "insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                    + " values('MESSWERT',?,0,'x','x',2,2)", columns[i][0]);
        }
        sql(ctx, "insert into GEW_BDO(BDO_NR,BDO_TYP_NR,NAME) values(1,500,'Pegel')");
        sql(ctx, "insert into XD_DIAGRAMM_KONFIGURATION(BDO_NR,HEADER1_TEXT,DIAGRAMM_TYP_NR) values(1,'Pegelstand',0)");
        // The curve plots WERT over DATUM and uses MESSSTELLE as its key, which gives one dataset
        // per measuring point in the tests. Its legend fills in @MESSSTELLE, giving "Messstelle
        // A", and its RGB 255 0 0 is checked as Color.RED.
        sql(ctx, "insert into XD_KURVE(KURVE_NR,DIAGRAMM_NR,VIEW_NAME,KEY_PARAMS,X_COL,Y_COLS,LEGEND,RGB,DARSTELLUNGS_ART)"
                + " values(10,1,'MESSWERT','MESSSTELLE','DATUM','WERT','Messstelle @MESSSTELLE','255 0 0',2)");
        return ctx;
    }

    /**
     * Thin wrapper so that the fixture reads as a list of statements, each passed with its bound
     * arguments to executeCmdInTransaction.
     */
    private static void sql(ViewContext ctx, String sql, Object... args) throws SQLException {
        SqlExecutor.executeCmdInTransaction(ctx, sql, args);
    }

    /**
     * A MESSWERT view model without a panel, for the test that feeds a diagram directly.
     */
    private static ViewModel messwerte(ViewContext ctx) throws Exception {
        return ViewModelGenerator.generator(ctx).viewName("MESSWERT").generateViewModel();
    }

    /** The button of the command panel of panel labelled text. */
    private static AbstractButton button(ViewPanel panel, String text) {
        // Only direct children of the command panel are searched, and the text must match exactly
        // without trimming. A missing button fails the test with an AssertionError that names it.
        for (Component component : ((Container) panel.getCmdPanel()).getComponents()) {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Runs job on the event dispatch thread, as a click does, while every file dialog that opens is answered with file. */
    private static void answeringFileDialogsWith(Path file, Runnable job) throws Exception {
        // Every 100 ms on the event dispatch thread, any showing window that holds a JFileChooser
        // gets the file selected and approved. The ticks keep arriving while the job sits in a
        // modal dialog, because a modal dialog keeps dispatching events.
        Timer fileDialog = new Timer(100, event -> {
            for (Window window : Window.getWindows()) {
                JFileChooser chooser = window.isShowing() ? DialogAnswers.find(window, JFileChooser.class) : null;
                if (chooser != null) {
                    chooser.setSelectedFile(file.toFile());
                    chooser.approveSelection();
                }
            }
        });
        fileDialog.start();
        try {
            // invokeAndWait returns only after the job, including any file it writes, has
            // finished. The finally stops the timer even if the job throws.
            SwingUtilities.invokeAndWait(job);
        } finally {
            fileDialog.stop();
        }
    }

    /** The button of the view's DiagramCmdPanel shows the diagram of the selected rows in a frame; returns its chart. */
    private static JFreeChart showDiagram(ViewPanel panel, int... rows) {
        // The selection is rebuilt from scratch, so each call draws exactly the given view row
        // indices.
        panel.getJTable().clearSelection();
        for (int row : rows) {
            panel.getJTable().addRowSelectionInterval(row, row);
        }
        button(panel, "Pegel").doClick();
        JFrame frame = null;
        // Keeps the last visible JFrame in Frame.getFrames that contains a ChartPanel. Disposing
        // it below stops later calls from finding an older diagram.
        for (Frame shown : Frame.getFrames()) {
            if (shown instanceof JFrame && shown.isVisible() && DialogAnswers.find((JFrame) shown, ChartPanel.class) != null) {
                frame = (JFrame) shown;
            }
        }
        assertNotNull(frame);
        JFreeChart chart = DialogAnswers.find(frame, ChartPanel.class).getChart();
        frame.dispose();
        // draws it once, so a failure while drawing fails the test
        chart.createBufferedImage(600, 400);
        return chart;
    }

    @Test
    void showsTheSelectedRowsAsTheConfiguredDiagramType() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        ViewContext ctx = open("diagramshow");
        Global.setMainFrame(new JFrame());
        // Global.app stays null in this test, and showDiagram looks for the chart in a top-level
        // JFrame rather than on a desktop.
        Global.app = null;
        // The command panel is configured in JSON as a DiagramCmdPanel with one button, labelled
        // Pegel, for BDO 1.
        sql(ctx, "update XCNF_VIEW set CMD_PANEL_PARAMS=? where VIEW_NAME='MESSWERT'", "{\"className\": \"xcnf.core.diagramm.DiagramCmdPanel\","
                + " \"classConfig\": {\"buttons\": [{\"text\": \"Pegel\", \"bdo\": 1, \"title\": \"\"}]}}");
        ViewPanel messwerte = ViewPanelGenerator.generator(ctx).viewName("MESSWERT").generateViewPanel();
        messwerte.init();
        messwerte.start();

        // time diagram: one curve per measuring point, in the configured colour
        JFreeChart chart = showDiagram(messwerte, 0, 1, 2, 3, 4);
        assertEquals("Pegelstand", chart.getTitle().getText());
        XYPlot plot = assertInstanceOf(XYPlot.class, chart.getPlot());
        // Two datasets, one per measuring point. A's third item, its last month, holds 2.0.
        assertEquals(2, plot.getDatasetCount());
        assertEquals("Messstelle A", plot.getDataset(0).getSeriesKey(0));
        assertEquals(3, plot.getDataset(0).getItemCount(0));
        assertEquals(2.0, plot.getDataset(0).getYValue(0, 2));
        assertEquals(Color.RED, plot.getRenderer(0).getSeriesPaint(0));

        // only the selected rows are drawn
        plot = (XYPlot) showDiagram(messwerte, 3, 4).getPlot();
        assertEquals(1, plot.getDatasetCount());
        assertEquals("Messstelle B", plot.getDataset(0).getSeriesKey(0));

        // with a gridline count the value axis takes whole steps that hold every value, also a
        // negative one (A: -13, 3, 2), and holds a single value (B: 5) too
        sql(ctx, "update XD_DIAGRAMM_KONFIGURATION set ANZ_GITTERLINIEN=5");
        // Row 0, A's first value, is changed to -13 in the view model only. A then reads -13, 3,
        // 2, and the axis must reach below zero.
        messwerte.getViewModel().setValueAt(-13.0, 0, messwerte.getViewModel().findColumn("WERT"));
        plot = (XYPlot) showDiagram(messwerte, 0, 1, 2).getPlot();
        assertTrue(plot.getRangeAxis().getLowerBound() <= -13.0);
        // A single value gives the data no width. The axis range must still contain 5.
        assertTrue(showDiagram(messwerte, 3).getXYPlot().getRangeAxis().getRange().contains(5.0));
        // Reset, so the diagram types that follow draw without the gridline setting.
        sql(ctx, "update XD_DIAGRAMM_KONFIGURATION set ANZ_GITTERLINIEN=null");

        sql(ctx, "update XD_DIAGRAMM_KONFIGURATION set DIAGRAMM_TYP_NR=?", DiagramType.ORTSDIAGRAMM.getId());
        CategoryPlot places = assertInstanceOf(CategoryPlot.class, showDiagram(messwerte, 0, 1, 3, 4).getPlot());
        // In the place diagram, dataset 1 holds B: row 0, column 1 is B's second value, 4.
        assertEquals(4.0, places.getDataset(1).getValue(0, 1).doubleValue());

        sql(ctx, "update XD_DIAGRAMM_KONFIGURATION set DIAGRAMM_TYP_NR=?", DiagramType.KUCHENDIAGRAMM.getId());
        assertInstanceOf(MultiplePiePlot.class, showDiagram(messwerte, 0, 1).getPlot());

        sql(ctx, "update XD_DIAGRAMM_KONFIGURATION set DIAGRAMM_TYP_NR=?", DiagramType.STAPELDIAGRAMM.getId());
        XYPlot stacked = (XYPlot) showDiagram(messwerte, 0, 1, 2, 3, 4).getPlot();
        assertInstanceOf(StackedXYBarRenderer.class, stacked.getRenderer(0));
        // The stacked diagram puts both points into dataset 0 as two series, unlike the time
        // diagram's one dataset per point.
        assertEquals(2, stacked.getDataset(0).getSeriesCount());

        // a pie diagram of more measuring points than curves may be drawn shows the placeholder
        for (long id = 10; id < 30; id++) {
            sql(ctx, "insert into T_MESSWERT values(?,?,to_date('2024-01-01','YYYY-MM-DD'),1)", id, "P" + id);
        }
        messwerte.refresh();
        sql(ctx, "update XD_DIAGRAMM_KONFIGURATION set DIAGRAMM_TYP_NR=?", DiagramType.KUCHENDIAGRAMM.getId());
        MultiplePiePlot pies = assertInstanceOf(MultiplePiePlot.class, showDiagram(messwerte, IntStream.range(0, 25).toArray()).getPlot());
        // Row key 0 of the pie dataset is the overflow message instead of a point's data.
        assertEquals(OverflowXYKurvenSource.MESSAGE, pies.getDataset().getRowKey(0));
    }

    @Test
    void correctsCurveDataWithUndoAndRedoAndWritesItToTheView() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        ViewContext ctx = open("diagramedit");
        Global.setMainFrame(new JFrame());
        ViewPanel configurations = ViewPanelGenerator.generator(ctx).viewName("XD_DIAGRAMM_KONFIGURATION").generateViewPanel();
        configurations.init();
        configurations.start();
        configurations.getJTable().setRowSelectionInterval(0, 0);
        // The configuration view's command panel must be an XDiagrammCmdPanel. Its chart frame is
        // then found, as in showDiagram, as the visible JFrame that holds an EditPanel.
        XDiagrammCmdPanel cmdPanel = assertInstanceOf(XDiagrammCmdPanel.class, configurations.getCmdPanel());

        cmdPanel.doShowJFreeChart(true);
        JFrame frame = null;
        for (Frame shown : Frame.getFrames()) {
            if (shown instanceof JFrame && shown.isVisible() && DialogAnswers.find((JFrame) shown, EditPanel.class) != null) {
                frame = (JFrame) shown;
            }
        }
        assertNotNull(frame);
        EditPanel editPanel = DialogAnswers.find(frame, EditPanel.class);
        EditableChartPanel chartPanel = DialogAnswers.find(editPanel, EditableChartPanel.class);
        XYKurvenSource messstelleA = (XYKurvenSource) chartPanel.getChart().getXYPlot().getDataset(0);
        assertTrue(messstelleA.isEditable());

        // interpolate the middle point of A (x = 1 Feb) between 1 Jan (1) and 1 Mar (2)
        messstelleA.setSelection(0, 1, true);
        chartPanel.doInterpolation();
        double interpolated = messstelleA.getYValue(0, 1);
        // Interpolation is by time. The middle point lies 31 of the 60 days between its neighbours
        // (a leap year), so the result is 1 + (2 - 1) * 31 / 60.
        assertEquals(1.0 + 31.0 / 60.0, interpolated, 1e-9);
        assertTrue(messstelleA.isModified());

        // Undo restores the original 3, and redo reapplies the same interpolated value.
        chartPanel.undo();
        assertEquals(3.0, messstelleA.getYValue(0, 1));
        chartPanel.redo();
        assertEquals(interpolated, messstelleA.getYValue(0, 1), 1e-9);

        // Delete turns the point into NaN. It is undone again before saving, so the interpolated
        // value is what gets written.
        chartPanel.doDelete();
        assertEquals(Double.NaN, messstelleA.getYValue(0, 1));
        chartPanel.undo();

        // save writes the series' values back to T_MESSWERT, where ID 2 is A's middle row.
        messstelleA.save();
        assertEquals(interpolated, SqlExecutor.selectSingleValue(ctx, "select WERT from T_MESSWERT where ID=2", Double.class),
                1e-9);
        frame.dispose();
    }

    @Test
    void opensTheDiagramOfTheSelectedRowsInAFrameAndANewOneWithCtrl() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        ViewContext ctx = open("diagramopen");
        JDesktopPane desktop = new JDesktopPane();
        Global.setMainFrame(new JFrame());
        XcnfInternalFrame.setDesktop(desktop);
        Global.app = new XApplicationModel(new DesktopWorkspaceManager(desktop));
        ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("MESSWERT").generateViewPanel();
        panel.init();
        panel.start();
        // Rows 0 to 2 are all point A, so the diagram has one dataset with three items.
        panel.getJTable().setRowSelectionInterval(0, 2);
        DiagrammOpenAction action = new DiagrammOpenAction("Diagramm", panel, 1L);

        action.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "Diagramm", 0));
        assertEquals(1, desktop.getAllFrames().length);
        // The internal frame's title joins the action's name and the BDO name Pegel.
        assertEquals("Diagramm - Pegel", desktop.getAllFrames()[0].getTitle());
        XYPlot plot = DialogAnswers.find(desktop.getAllFrames()[0], ChartPanel.class).getChart().getXYPlot();
        assertEquals(1, plot.getDatasetCount());
        assertEquals(3, plot.getDataset(0).getItemCount(0));

        // without Ctrl the open diagram shows the new selection, with Ctrl a second one opens
        panel.getJTable().setRowSelectionInterval(0, 4);
        action.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "Diagramm", 0));
        assertEquals(1, desktop.getAllFrames().length);
        // The same frame now shows both points after the wider selection.
        assertEquals(2, DialogAnswers.find(desktop.getAllFrames()[0], ChartPanel.class).getChart().getXYPlot().getDatasetCount());
        action.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "Diagramm", ActionEvent.CTRL_MASK));
        assertEquals(2, desktop.getAllFrames().length);
    }

    @Test
    void aMaskTabDrawsTheRowsFollowsTheTableSelectionAndZoomsToIt() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        ViewContext ctx = open("diagrammask");
        sql(ctx, "update XD_KURVE set TREND='1'");
        sql(ctx, "update XCNF_VIEW set TABBED_PANE='x' where VIEW_NAME='MESSWERT'");
        // Adds the mask tab Grafik, whose pane class is GraphMaskPane, with Pegel as its pane
        // parameters.
        sql(ctx, "insert into XCNF_TAB(VIEW_NAME,MASK_PANE,FILTER_VALUE,PANE_POSITION,PANE_TYPE,PANE_PARAMS,PANE_COLUMNS)"
                + " values('MESSWERT','Grafik',1,0,'xcnf.core.diagramm.GraphMaskPane','Pegel',1)");
        ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("MESSWERT").generateViewPanel();
        panel.init();
        panel.start();
        // The panel goes into a visible frame, so the chart component exists on screen and can be
        // searched under frame.
        JFrame frame = new JFrame();
        frame.add((Component) panel);
        frame.setSize(900, 700);
        frame.setVisible(true);
        GraphMaskPane graphPane = assertInstanceOf(GraphMaskPane.class, panel.getXTabbedPane().getMaskPane());

        // as a user's click does, the refresh runs on the event dispatch thread, which draws the graph: wait for its curves
        SwingUtilities.invokeAndWait(panel::refresh);
        XYPlot[] shown = new XYPlot[1];
        // Polls up to 50 times, 100 ms apart (about five seconds), until a chart with both
        // datasets appears. Each lookup runs on the event dispatch thread, and the one-element
        // array carries its result out of the lambda.
        for (int i = 0; i < 50 && (shown[0] == null || shown[0].getDatasetCount() < 2); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                SelectableChartPanel chartPanel = DialogAnswers.find(frame, SelectableChartPanel.class);
                shown[0] = chartPanel == null ? null : chartPanel.getChart().getXYPlot();
            });
        }
        XYPlot plot = shown[0];
        assertEquals(2, plot.getDatasetCount());
        // the curves are configured with a trend line
        assertFalse(plot.getAnnotations().isEmpty());

        // selecting the rows of measuring point B in the table selects its values in the graph
        SwingUtilities.invokeAndWait(() -> panel.getJTable().setRowSelectionInterval(3, 4));
        XYKurvenSource a = (XYKurvenSource) plot.getDataset(0);
        XYKurvenSource b = (XYKurvenSource) plot.getDataset(1);
        assertTrue(b.isSelected(0, 0) && b.isSelected(0, 1));
        assertFalse(a.isSelected(0, 0));

        // zoom to the time span of the selection (1 Jan to 1 Feb)
        graphPane.zoomToSelection();
        // After zooming, the domain axis spans exactly the x values of B's two selected items.
        assertEquals(b.getX(0, 0), plot.getDomainAxis().getLowerBound());
        assertEquals(b.getX(0, 1), plot.getDomainAxis().getUpperBound());
        frame.dispose();
    }

    @Test
    void printsTheDiagramOfTheSelectedRowsToAPdfFile(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        ViewContext ctx = open("diagramprint");
        Global.setMainFrame(new JFrame());
        ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("MESSWERT").generateViewPanel();
        panel.init();
        panel.start();
        // All five rows are selected, and the print action's file dialog is answered with
        // pegel.pdf.
        panel.getJTable().setRowSelectionInterval(0, 4);
        Path pdf = dir.resolve("pegel.pdf");
        answeringFileDialogsWith(pdf, () -> new DiagrammPrintAction("Drucken", panel, 1L, true)
                .actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "Drucken")));

        // one page per selected row
        String content = new String(Files.readAllBytes(pdf), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF"));
        assertEquals(5, content.split("/Type\\s*/Page\\b").length - 1);
    }

    @Test
    void aCurveIsDrawnByTheRendererConfiguredInItsRow() throws Exception {
        // the curves read their data through a view panel, whose table needs a display
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        ViewContext ctx = open("diagramrenderer");
        // RENDERER names a renderer class and its settings in JSON. linesVisible holds one entry
        // per series, and itemLabelsVisible applies to all.
        sql(ctx, "update XD_KURVE set RENDERER=?", "{\"className\": \"xcnf.core.diagramm.jfreechart.renderer.CrfXYLineAndShapeRenderer\","
                + " \"classConfig\": {\"linesVisible\": [false, true], \"itemLabelsVisible\": true}}");
        // The diagram is built for BDO 1 and filled from a fresh MESSWERT view model, without any
        // command panel or frame.
        Diagramm diagramm = DiagrammUtilities.makeDiagramm(ctx, 1L, null);
        DiagrammUtilities.refreshExternal(diagramm, messwerte(ctx));

        XYPlot plot = diagramm.getChart().getXYPlot();
        // the list entry of the curve's series: A gets the first, B the second
        XYLineAndShapeRenderer a = assertInstanceOf(XYLineAndShapeRenderer.class, plot.getRenderer(0));
        XYLineAndShapeRenderer b = assertInstanceOf(XYLineAndShapeRenderer.class, plot.getRenderer(1));
        assertEquals(Boolean.FALSE, a.getSeriesLinesVisible(0));
        assertEquals(Boolean.TRUE, b.getSeriesLinesVisible(0));
        assertTrue(a.getDefaultItemLabelsVisible());

        // the configuration names no series shapes, so a selected point keeps the series shape
        ((XYKurvenSource) plot.getDataset(0)).setSelection(0, 0, true);
        // Drawing after a selection runs the renderer's path for a selected point; an exception
        // here fails the test.
        diagramm.getChart().createBufferedImage(600, 400);
    }

    @Test
    void storesANewConfigurationAndANewCurveThroughTheViewAndItsTab() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        ViewContext ctx = open("diagramnew");
        sql(ctx, "insert into GEW_BDO(BDO_NR,BDO_TYP_NR,NAME) values(2,500,'Neu')");
        Global.setMainFrame(new JFrame());
        ViewPanel configurations = ViewPanelGenerator.generator(ctx).viewName("XD_DIAGRAMM_KONFIGURATION").generateViewPanel();
        configurations.init();
        configurations.start();
        ViewModel vm = configurations.getViewModel();
        // insertRow returns the model index of the new row, which is used for the values and for
        // the selection below.
        int row = vm.insertRow();
        vm.setValueAt(2L, row, vm.findColumn("BDO_NR"));
        vm.setValueAt(700, row, vm.findColumn("X_GROESSE"));
        // BDO 2 is in GEW_BDO before the new configuration refers to it. Only BDO_NR and X_GROESSE
        // are set.
        vm.save(true);
        assertEquals(700, SqlExecutor.selectSingleValue(ctx, "select X_GROESSE from XD_DIAGRAMM_KONFIGURATION where BDO_NR=2", Integer.class));

        // Selecting the stored row ties the XD_KURVE detail to configuration 2. The saved curve
        // gets DIAGRAMM_NR 2 even though the test never sets it.
        configurations.getJTable().setRowSelectionInterval(row, row);
        ViewPanel curves = configurations.getDetailPanel("XD_KURVE");
        curves.refresh();
        ViewModel kurven = curves.getViewModel();
        int curve = kurven.insertRow();
        kurven.setValueAt(20L, curve, kurven.findColumn("KURVE_NR"));
        kurven.setValueAt("MESSWERT", curve, kurven.findColumn("VIEW_NAME"));
        kurven.save(true);
        assertEquals(2, SqlExecutor.selectSingleValue(ctx, "select DIAGRAMM_NR from XD_KURVE where KURVE_NR=20", Integer.class));
    }

    @Test
    void aCurveRefusedByTheDatabaseStaysSelectedInTheTabOfTheSelectedConfiguration() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        ViewContext ctx = open("diagramrefused");
        sql(ctx, "insert into GEW_BDO(BDO_NR,BDO_TYP_NR,NAME) values(2,500,'Zweite')");
        sql(ctx, "insert into XD_DIAGRAMM_KONFIGURATION(BDO_NR,HEADER1_TEXT,DIAGRAMM_TYP_NR) values(2,'Zweite',0)");
        // A second configuration with its own curve gives the view a row 1 to select.
        sql(ctx, "insert into XD_KURVE(KURVE_NR,DIAGRAMM_NR,VIEW_NAME) values(20,2,'MESSWERT')");
        Global.setMainFrame(new JFrame());
        XcnfInternalFrame.setDesktop(new JDesktopPane());
        ViewPanel[] opened = new ViewPanel[1];
        // The frame is generated on the event dispatch thread, and the array carries its panel out
        // of the lambda.
        SwingUtilities.invokeAndWait(() -> opened[0] = ViewFrameGenerator.generator(ctx).viewName("XD_DIAGRAMM_KONFIGURATION")
                .generateViewFrame().getViewPanel());
        ViewPanel configurations = opened[0];
        configurations.getJTable().setRowSelectionInterval(1, 1);
        ViewPanel curves = configurations.getDetailPanel("XD_KURVE");
        curves.refresh();
        ViewModel kurven = curves.getViewModel();
        int curve = kurven.insertRow();
        kurven.setValueAt("MESSWERT", curve, kurven.findColumn("VIEW_NAME"));

        // the tab's Speichern stores through the view; the database refuses the curve without KURVE_NR (dialog closed)
        Timer closer = new Timer(100, event -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    window.dispose();
                }
            }
        });
        closer.start();
        try {
            SwingUtilities.invokeAndWait(() -> curves.getAction(StdFunc.ActionType.SAVE)
                    .actionPerformed(new ActionEvent(curves, ActionEvent.ACTION_PERFORMED, "Speichern")));
        } finally {
            closer.stop();
        }
        // After the refused save, the master selection stays on row 1 and the detail still selects
        // the new curve without KURVE_NR. The view index is converted to a model index before the
        // value is read.
        assertEquals(1, configurations.getJTable().getSelectedRow());
        int selected = curves.getJTable().convertRowIndexToModel(curves.getJTable().getSelectedRow());
        assertNull(kurven.getValueAt(selected, kurven.findColumn("KURVE_NR")));
    }

    @Test
    void exportsTheSelectedConfigurationWithItsCurvesToAnXdeFile(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        ViewContext ctx = open("diagramexport");
        Global.setMainFrame(new JFrame());
        ViewPanel configurations = ViewPanelGenerator.generator(ctx).viewName("XD_DIAGRAMM_KONFIGURATION").generateViewPanel();
        configurations.init();
        configurations.start();
        configurations.getJTable().setRowSelectionInterval(0, 0);
        Path xde = dir.resolve("pegel.xde");
        // The Export button's click runs on the event dispatch thread while its file dialog is
        // answered with pegel.xde.
        answeringFileDialogsWith(xde, button(configurations, "Export")::doClick);

        // The .xde file is opened as a zip file system. The regular files under /viewDataExport
        // are read and joined, and must contain the configuration's header text and the curve's
        // key column.
        try (FileSystem zip = FileSystems.newFileSystem(URI.create("jar:" + xde.toUri()), Map.of());
                Stream<Path> files = Files.walk(zip.getPath("/viewDataExport"))) {
            String exported = files.filter(Files::isRegularFile).map(file -> {
                try {
                    return Files.readString(file);
                } catch (IOException exc) {
                    throw new IllegalStateException(exc);
                }
            }).collect(Collectors.joining());
            assertTrue(exported.contains("Pegelstand"));
            assertTrue(exported.contains("MESSSTELLE"));
        }
    }
}
