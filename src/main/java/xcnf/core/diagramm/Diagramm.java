/*
 * One diagram whose layout and curves are read from database views. setDiagrammBdoNr stores the
 * context and the diagram's BDO number, then queries the configuration view into a
 * DiagrammBeschreibung, whose type selects the chart builder. It also queries the curve view,
 * optionally narrowed to given curve numbers, into one KurvenBeschreibung per row. loadData
 * refreshes the active curves and drops the cached chart and panel; getChart and getChartPanel
 * then rebuild and cache them on demand. getContent and getBitmap serve the result as a Swing
 * component or as a PNG.
 */
package xcnf.core.diagramm;

import com.google.common.base.Strings;

import java.awt.Dimension;
import java.awt.RenderingHints;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.diagramm.jfreechart.CategoryChart;
import xcnf.core.diagramm.jfreechart.Chart;
import xcnf.core.diagramm.jfreechart.EditPanel;
import xcnf.core.diagramm.jfreechart.EditableChartPanel;
import xcnf.core.diagramm.jfreechart.PieChart;
import xcnf.core.diagramm.jfreechart.SelectableChartPanel;
import xcnf.core.diagramm.jfreechart.StackedXYDiagram;
import xcnf.core.diagramm.jfreechart.XYChart;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

/**
 * Class representing one diagram.
 */
public final class Diagramm {
    /**
     * The logger for this class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(Diagramm.class);

    /**
     * Names of the views queried in init: this one for the diagram configuration, the next for its
     * curves.
     */
    private static final String BDO_DIAGRARM_VIEW_NAME = "XD_DIAGRAMM_KONFIGURATION";
    private static final String KURVEN_VIEW_NAME = "XD_KURVE";
    public static final double AXIS_MARGIN = 0.02;
    /**
     * Cached chart and panel, built lazily and reset by clearChart; jfdiagramm is the
     * type-specific builder that produces the chart.
     */
    private JFreeChart chart;
    private Chart jfdiagramm;
    private ChartPanel chartPanel;
    private boolean editable;

    private ViewContext context;

    private final java.util.List<KurvenBeschreibung> kurvenBeschreibungen = new ArrayList<>();
    private DiagrammBeschreibung diagrammBeschreibung;
    private Long bdoNr;

    public Diagramm() {
    }

    /**
     * Only the caches are reset; the builder and curve descriptions remain, so the next getChart
     * builds from current data.
     */
    private void clearChart() {
        chartPanel = null;
        chart = null;
    }

    /**
     * Loads the data for all active curves.
     *
     * @param empty set to true, to empty all data lists
     * @throws java.io.IOException if loading the data fails
     */
    public void loadData(boolean empty) throws IOException {
        // The cache is cleared first so that the chart built next uses the freshly loaded data.
        clearChart();
        for (KurvenBeschreibung kurvenBeschreibung : this.kurvenBeschreibungen) {
            // Inactive curves are not reloaded and keep whatever data they already hold.
            if (kurvenBeschreibung.isAktiv()) {
                kurvenBeschreibung.loadData(empty, kurvenBeschreibung.getWhereTerm());
            }
        }
    }

    /**
     * Returns the chart object from the JFreeChart library for this
     * diagramm, creating it on first use.
     *
     * @return chart.
     */
    public final JFreeChart getChart() {
        // A null result (no builder yet, or the builder returns no chart) is not cached, so every
        // call tries again.
        if (chart == null && jfdiagramm != null) {
            chart = jfdiagramm.getChart();
            if (chart != null) {
                chart.setRenderingHints(newDefaultRenderingHints());
            }
        }
        return chart;
    }

    /**
     * Turns on antialiasing for shapes and GASP-style antialiasing for text.
     */
    private static RenderingHints newDefaultRenderingHints() {
        final RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                                                        RenderingHints.VALUE_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_TEXT_ANTIALIASING,
                  RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
        return hints;
    }

    public final ChartPanel getChartPanel() {
        // The panel class depends on the editable flag, which is why setEditable drops the cached
        // panel when the flag changes.
        if (chartPanel == null) {
            final JFreeChart contentChart = getChart();
            if (contentChart == null) {
                return null;
            }
            final ChartPanel panel;
            if (editable) {
                panel = new EditableChartPanel(contentChart, false, true, true, true, true);
            } else {
                panel = new SelectableChartPanel(contentChart, false, true, true, true, true);
            }
            final Dimension suggestedSize = diagrammBeschreibung.getSize();
            // The configured size caps the draw area; a larger panel shows the chart scaled up
            // instead of laid out again.
            panel.setMaximumDrawWidth(suggestedSize.width);
            panel.setMaximumDrawHeight(suggestedSize.height);
            panel.setMouseWheelEnabled(true);
            chartPanel = panel;
        }
        // The preferred size is applied on every call, including for a cached panel, so a size
        // changed through setSize takes effect.
        doPanelLayout(chartPanel);
        return chartPanel;
    }

    public final JComponent getContent() {
        // The cast relies on getChartPanel having built an EditableChartPanel while editable is
        // true.
        return isEditable()
                ? new EditPanel((EditableChartPanel) getChartPanel())
                : getChartPanel();
    }

    void getBitmap(OutputStream target) throws IOException {
        JFreeChart outputChart = getChart();
        if (outputChart != null) {
            Dimension size = getSize();
            // Writes a PNG at the configured size; nothing is written when no chart can be built.
            ChartUtils.writeChartAsPNG(target, outputChart, size.width, size.height);
        }
    }

    void getBitmap(OutputStream target, int scale) throws IOException {
        JFreeChart outputChart = getChart();
        if (outputChart != null) {
            Dimension size = getSize();
            // Both axes are scaled by the same factor, so a 400x300 diagram with scale 2 gives an
            // 800x600 image.
            ChartUtils.writeScaledChartAsPNG(target, outputChart, size.width, size.height, scale, scale);
        }
    }

    private void doPanelLayout(ChartPanel chartPanel) {
        chartPanel.setPreferredSize(getSize());
    }

    /**
     * Initializes all kurvenbeschreibungen.
     *
     * @param kurvenBeschreibungsModel list of kurvenbeschreibungen
     */
    private void initKurvenbeschreibungen(ViewModel kurvenBeschreibungsModel) {
        // Any previous descriptions are discarded; row i of the model yields the i-th curve
        // description.
        final int rowCount = kurvenBeschreibungsModel.getRowCount();
        kurvenBeschreibungen.clear();
        for (int i = 0; i < rowCount; i++) {
            final KurvenBeschreibung kurvenbeschreibung = new KurvenBeschreibung(this);
            kurvenbeschreibung.setKurvenBeschreibungsModel(kurvenBeschreibungsModel, i);
            kurvenBeschreibungen.add(kurvenbeschreibung);
        }
    }

    /**
     * Clears the chart and destroys all curve descriptions.
     */
    public void disposeDiagrammVisualization() {
        // Curves are destroyed but kept in the list.
        clearChart();
        for (KurvenBeschreibung kb : getKurvenBeschreibungen()) {
            kb.destroy();
        }
    }

    public void setEditable(boolean editable) {
        // The cached panel is dropped only when the flag actually changes.
        if (this.editable != editable) {
            chartPanel = null;
        }
        this.editable = editable;
    }

    public boolean isEditable() {
        return this.editable;
    }

    /**
     * Returns true when a chart exists or could be built now; a built chart stays cached.
     */
    public boolean buildChart() {
        return getChart() != null;
    }

    public String getName() {
        return diagrammBeschreibung.getName();
    }

    public List<KurvenBeschreibung> getKurvenBeschreibungen() {
        return kurvenBeschreibungen;
    }

    /**
     * The given entries are copied into this diagram's own list, so later changes to the caller's
     * list do not affect it.
     */
    public void setKurvenBeschreibungen(List<KurvenBeschreibung> kurvenBeschreibungen) {
        this.kurvenBeschreibungen.clear();
        this.kurvenBeschreibungen.addAll(kurvenBeschreibungen);
    }

    public DiagrammBeschreibung getDiagrammBeschreibung() {
        return diagrammBeschreibung;
    }

    public void setDiagrammBeschreibung(DiagrammBeschreibung diagrammBeschreibung) {
        this.diagrammBeschreibung = diagrammBeschreibung;
        // With a null description the method returns before choosing a builder.
        if (diagrammBeschreibung == null) {
            return;
        }
        // Time and number diagrams both use XYChart; any type not listed gets a stacked XY
        // diagram.
        switch (diagrammBeschreibung.getDiagramType()) {
            case ORTSDIAGRAMM:
                jfdiagramm = new CategoryChart(this);
                break;
            case ZEITDIAGRAMM:
                jfdiagramm = new XYChart(this);
                break;
            case KUCHENDIAGRAMM:
                jfdiagramm = new PieChart(this);
                break;
            case ZAHLENDIAGRAMM:
                jfdiagramm = new XYChart(this);
                break;
            default:
                jfdiagramm = new StackedXYDiagram(this);
                break;
        }
    }

    public void setDiagrammBdoNr(ViewContext ctx, Long diagrammBdoNr, List<Long> kurvenNr) {
        // Number and context are stored before init, which uses both for its queries.
        this.bdoNr = diagrammBdoNr;
        this.context = ctx;
        init(kurvenNr);
    }

    public void setSize(final Dimension newSize) {
        getDiagrammBeschreibung().setSize(newSize);
    }

    public Dimension getSize() {
        return getDiagrammBeschreibung().getSize();
    }

    public ViewContext getViewContext() {
        return context;
    }

    private void init(List<Long> kurvenNr) {
        // With BDO number 42, the configuration filter reads "B.BDO_NR=42".
        final ViewModel diagrammModel = ViewModelGenerators.generateViewModel(
                context,
                BDO_DIAGRARM_VIEW_NAME,
                "B.BDO_NR=" + bdoNr);
        setDiagrammBeschreibung(new DiagrammBeschreibung(diagrammModel));
        final StringBuilder kurvenWhereTerm = new StringBuilder()
                .append("X.DIAGRAMM_NR=")
                .append(bdoNr);
        // With no curve numbers, every curve of the diagram is loaded; otherwise SqlTools appends
        // an IN condition on X.KURVE_NR after " AND ".
        if (kurvenNr != null && !kurvenNr.isEmpty()) {
            SqlTools.appendInCondition(kurvenWhereTerm.append(" AND "),
                                       "X.KURVE_NR", kurvenNr);
        }
        ViewModel kurvenBeschreibungsmodel = ViewModelGenerators.generateViewModel(
                context,
                KURVEN_VIEW_NAME,
                kurvenWhereTerm.toString());
        initKurvenbeschreibungen(kurvenBeschreibungsmodel);
    }

    /**
     * A new list with the curves of every description, in description order.
     */
    public List<Kurve> getKurven() {
        List<Kurve> kurven = new ArrayList<>();
        for (KurvenBeschreibung kurvenBeschreibung : this.getKurvenBeschreibungen()) {
            kurven.addAll(kurvenBeschreibung.getKurven());
        }
        return kurven;
    }

    public void destroy() {
        disposeDiagrammVisualization();
        LOGGER.debug("Destroyed diagramm: {}", this);
    }

    public String getWindowsTitle() {
        String title = getDiagrammBeschreibung().getTitleText();
        // Falls back to the diagram's name when the configured title is null or empty.
        if (Strings.isNullOrEmpty(title)) {
            title = getName();
        }
        return title;
    }
}
