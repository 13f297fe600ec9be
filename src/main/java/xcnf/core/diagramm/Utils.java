/*
 * Static helpers for JFreeChart diagrams built from view models. Two configurable matchers check a
 * curve source's first data row against column values, and the outer one then sets the source's
 * scale factor; their editors are created lazily and must exist before matching. Axis helpers walk
 * an XYPlot, the subplots of a CombinedDomainXYPlot or a CategoryPlot to set domain bounds or
 * force range recalculation, and derive ranges and tick units from data or curve limits. Further
 * helpers sync per-item selection from key lists, format numbers, build dashed strokes and open a
 * chart panel in the workspace or in a standalone frame.
 */
package xcnf.core.diagramm;

import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.EditorFactory;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorClass;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorDouble;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorList;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorMap;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Stroke;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.WindowConstants;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.ValueAxisPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.core.Global;
import xcnf.core.configurable.ConfigTypeIMaskPane.IMaskPaneContext;
import xcnf.core.configurable.EditorColumnName;
import xcnf.core.context.ViewContext;
import xcnf.core.diagramm.jfreechart.KurvenSource;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.workspace.UICreator;

import yaxub.app.ApplicationException;

public final class Utils {

    private static final Logger LOGGER = LoggerFactory.getLogger(Utils.class);
    /**
     * Candidate tick sizes for one decade, in ascending order; getMajorTicks returns the first one
     * not below the computed size, so the order must stay ascending.
     */
    private static final double[] MAJOR_TICKS = {
        0.1, 0.2, 0.25, 0.5,
        1, 2, 2.5, 5,
        10
    };
    /**
     * Splits on any single comma, semicolon, colon or whitespace character; it is assigned in the
     * static block at the end of the class.
     */
    public static final Pattern KEYNAMES_SPLIT_PATTERN;

    private Utils() {
    }

    /**
     * Condition that one named column holds a given text, checked on the first data row of a curve
     * source and compared ignoring case.
     */
    public static class ColumnMatcher implements Configurable<IMaskPaneContext, IDataModel> {

        private String columnName;
        private String columnValue;
        private EditorMap<Configurable> configEditor;
        private EditorColumnName editorName;
        private EditorString editorValue;

        @Override
        public void configure(JsonElement config, IMaskPaneContext context, IDataModel edtCtx, ConfigEditor<?> ignored) throws ConfigurationException {
            // Creates the editors on first use so that setConfig below has a target; name and
            // value are then copied out once and not read from the editors again.
            getConfigEditor(context, edtCtx);
            configEditor.setConfig(config);
            columnName = editorName.getValue();
            columnValue = editorValue.getValue();
        }

        @Override
        public ConfigEditor<?> getConfigEditor(IMaskPaneContext context, IDataModel edtCtx) {
            // Editors are built only once, so the context and edtCtx of later calls are ignored
            // and every caller gets the same editor instance.
            if (configEditor == null) {
                editorName = new EditorColumnName(edtCtx, "", "Column Name", "Name of the column to match the value to.");
                editorValue = new EditorString("", 1, "Column Value", "Value to match.");
                configEditor = new EditorMap<Configurable>();
                configEditor.addOption("name", editorName, false);
                configEditor.addOption("value", editorValue, false);
            }
            return configEditor;
        }

        public boolean matchSource(KurvenSource source) {
            if (0 == source.getDataRowCount()) {
                return false;
            }
            ViewModel viewModel = source.getViewModel();
            // Only series 0, item 0 is looked at; its view-model row stands for the whole source.
            int offset = source.getViewModelRowIndex(0, 0);
            Object value = ViewModels.getValueAtQuietly(viewModel, offset, columnName);
            // A missing or null cell never matches; otherwise the cell's toString is compared, so
            // an Integer 5 matches the text "5".
            return value != null && columnValue.equalsIgnoreCase(value.toString());
        }

    }

    /**
     * Combines a list of column matchers with a scale factor: a source matches only when every
     * column matcher does, and a match applies the factor to it.
     */
    public static class KurvenSourceMatcher implements
            Configurable<IMaskPaneContext, IDataModel> {

        private Double factor;
        private EditorMap<Configurable> configEditor;
        private EditorDouble editorFactor;
        private EditorList<ColumnMatcher, EditorClass<IMaskPaneContext, IDataModel, ColumnMatcher>> editorMatchers;

        @Override
        public void configure(JsonElement config, IMaskPaneContext context, IDataModel edtCtx, ConfigEditor<?> ignored) throws ConfigurationException {
            // Builds the editors first; configure or getConfigEditor must run before matchSource,
            // which reads editorMatchers directly.
            getConfigEditor(context, edtCtx);
            configEditor.setConfig(config);
            factor = editorFactor.getValue();
        }

        @Override
        public ConfigEditor<?> getConfigEditor(IMaskPaneContext context, IDataModel edtCtx) {
            if (configEditor == null) {
                editorFactor = new EditorDouble(-100, 100, 0.01, 1, "Factor", "Factor to multiply the kurve with if all matchers match.");
                // Each list entry gets its own EditorClass producing a ColumnMatcher, bound to the
                // context and edtCtx of the first getConfigEditor call.
                EditorFactory<EditorClass<IMaskPaneContext, IDataModel, ColumnMatcher>> factory = () -> new EditorClass<>(context, edtCtx, ColumnMatcher.class);
                editorMatchers = new EditorList<>(factory);
                configEditor = new EditorMap<>();
                configEditor.addOption("matchers", editorMatchers, false);
                configEditor.addOption("factor", editorFactor, false);
            }
            return configEditor;
        }

        public boolean matchSource(KurvenSource source) {
            // With an empty matcher list the loop ends at once, so every source matches and gets
            // the factor.
            for (EditorClass<IMaskPaneContext, IDataModel, ColumnMatcher> matcherSource : editorMatchers) {
                ColumnMatcher matcher;
                try {
                    matcher = matcherSource.getValue();
                } catch (ConfigurationException exc) {
                    // A matcher that cannot be built from its configuration stops matching with an
                    // unchecked exception instead of being skipped.
                    throw new IllegalStateException(exc);
                }
                if (!matcher.matchSource(source)) {
                    return false;
                }
            }
            // The factor is set only after all matchers pass; a rejected source keeps whatever
            // factor it had.
            source.setFaktor(factor);
            return true;
        }

    }

    /**
     * Long values and Date (and Timestamp) milliseconds are returned as they are; null and any
     * other type, including Integer, yield deflt.
     */
    public static long getValueAsLong(ViewModel model, int row, int col, long deflt) {
        Object object = model.getValueAt(row, col);
        if (object == null) {
            return deflt;
        }
        if (object instanceof Long) {
            return (Long) object;
        }
        if (object instanceof Date) {
            return ((Date) object).getTime();
        }
        return deflt;
    }

    public static void setDomainBounds(JFreeChart chart, AxisBounds domainBounds) {
        if (chart == null) {
            return;
        }
        Plot plot = chart.getPlot();
        if (plot instanceof XYPlot) {
            Utils.setDomainBounds((XYPlot) plot, domainBounds);
        }
        // CombinedDomainXYPlot is itself an XYPlot, so such a plot has already had its own domain
        // axes set above, and here its subplots follow.
        if (plot instanceof CombinedDomainXYPlot) {
            CombinedDomainXYPlot cdxyPlot = (CombinedDomainXYPlot) plot;
            List<?> plots = cdxyPlot.getSubplots();
            for (Object subPlot : plots) {
                if (subPlot instanceof XYPlot) {
                    Utils.setDomainBounds((XYPlot) subPlot, domainBounds);
                }
            }
        }
    }

    private static void setDomainBounds(XYPlot xyPlot, AxisBounds domainBounds) {
        int daCount = xyPlot.getDomainAxisCount();
        for (int daNr = 0; daNr < daCount; daNr++) {
            ValueAxis domainAxis = xyPlot.getDomainAxis(daNr);
            // Null bounds switch every domain axis back to auto-range instead of fixing it.
            if (domainBounds == null) {
                domainAxis.setAutoRange(true);
            } else {
                domainAxis.setLowerBound(domainBounds.lowerBound);
                domainAxis.setUpperBound(domainBounds.upperBound);
            }
        }
    }

    public static void resetRangeAxis(JFreeChart chart) {
        Plot plot = chart.getPlot();
        if (plot instanceof XYPlot) {
            resetRangeAxis((XYPlot) plot);
        }
        // As in setDomainBounds, a combined plot passes the XYPlot branch above for its own axes
        // and then this one for its subplots; category plots take the else branch.
        if (plot instanceof CombinedDomainXYPlot) {
            CombinedDomainXYPlot cdxyPlot = (CombinedDomainXYPlot) plot;
            List<?> plots = cdxyPlot.getSubplots();
            for (Object subPlot : plots) {
                if (subPlot instanceof XYPlot) {
                    resetRangeAxis((XYPlot) subPlot);
                }
            }
        } else if (plot instanceof CategoryPlot) {
            resetRangeAxis((CategoryPlot) plot);
        }
    }

    private static void resetRangeAxis(XYPlot xyPlot) {
        resetRangeAxes(IntStream.range(0, xyPlot.getRangeAxisCount()).mapToObj(xyPlot::getRangeAxis));
    }

    private static void resetRangeAxes(Stream<ValueAxis> rangeAxes) {
        // Unused axis indices yield null axes, which are skipped.
        rangeAxes.filter(Objects::nonNull).forEach(rangeAxis -> {
            // Turning auto-range off first makes the next call a real change, so the axis
            // recomputes its range from current data even if it was already auto-ranged.
            rangeAxis.setAutoRange(false);
            rangeAxis.setAutoRange(true);
        });
    }

    private static void resetRangeAxis(CategoryPlot plot) {
        resetRangeAxes(IntStream.range(0, plot.getRangeAxisCount()).mapToObj(plot::getRangeAxis));
    }

    /**
     * Sets the Auswahl wieder, der von jeder Kurve aus dem DataModel geholt
     * wird.
     */
    public static void setSelection(List<Object[]> keys, Diagramm graph) {
        try {
            List<Kurve> kurven = graph.getKurven();
            for (Kurve kurve : kurven) {
                KurvenSource source = kurve.getSource();
                ViewModel viewModel = source.getViewModel();
                if (viewModel == null) {
                    continue;
                }
                int items = source.getDataRowCount();
                for (int item = 0; item < items; item++) {
                    int row = source.getViewModelRowIndex(0, item);
                    Object[] key = viewModel.getKeys(row);
                    source.setSelection(0, item, keyInKeyList(keys, key));
                }
            }
        } catch (ArrayIndexOutOfBoundsException exc) {
            // An index error anywhere ends the whole pass, leaving later curves unchanged; it is
            // only logged at trace level.
            LOGGER.trace("Index out of bounds. Probably a cleared viewModel.", exc);
        }
    }

    /**
     * Linear search with element-wise Arrays.equals, so keys match by content and a null key
     * matches a null entry; setSelection calls it per item, costing items times keys comparisons.
     */
    public static boolean keyInKeyList(List<Object[]> keylist, Object[] key) {
        for (Object[] selKey : keylist) {
            if (Arrays.equals(key, selKey)) {
                return true;
            }
        }
        return false;
    }

    public static String format(double number, int significantDigits) {
        // Offset is the count of integer digits, ceil(log10 |number|): 1234.5 gives 4, 0.0123
        // gives -1.
        int offset = (int) Math.ceil(Math.log10(Math.abs(number)));
        // Beyond three digits either way scientific notation is used: 1234.5 with 3 digits builds
        // pattern 0.##E0 and prints 1.23E3.
        if (Math.abs(offset) > 3) {
            StringBuilder formatBuilder = new StringBuilder("0.");
            for (int i = 1; i < significantDigits; i++) {
                formatBuilder.append('#');
            }
            formatBuilder.append("E0");
            DecimalFormat formatter = new DecimalFormat(formatBuilder.toString());
            return formatter.format(number);
        } else {
            // Decimals fill up the significant digits: 12.345 with 3 gives one decimal, 12.3;
            // 0.0123 gives four, 0.0123. For 0 the cast yields Integer.MIN_VALUE, the subtraction
            // wraps below zero, decimals clamp to 0 and the result is 0.
            int decimals = Math.max(significantDigits - offset, 0);
            return String.format("%." + decimals + "f", number);
        }
    }

    /**
     * Create and construct the new window.
     *
     */
    public static void buildDiagram(long diagramBdoNr, ViewModel baseViewModel, int[] selectedRows, String titleSuffix) {
        ViewModel viewModel = baseViewModel.copy(selectedRows, false, true);
        ViewContext viewContext = baseViewModel.getViewContext();
        Diagramm graph = new Diagramm();
        graph.setDiagrammBdoNr(viewContext, diagramBdoNr, null);
        // Every curve description is pointed at the derived model before getChart is called below.
        graph.getKurvenBeschreibungen().forEach(beschreibung -> beschreibung.setDataViewModel(viewModel));
        JFreeChart chart = graph.getChart();
        // The title is the diagram's window title plus the suffix, passed through
        // Utilities.buildString with '@' against row 0 of the derived model.
        chart.setTitle(Utilities.buildString(graph.getWindowsTitle() + titleSuffix, '@', viewModel, 0));
        showDiagramm(graph.getChartPanel());
    }

    public static void showDiagramm(ChartPanel chartPanel) {
        chartPanel.setPreferredSize(new Dimension(1024, 500));
        // With a running application the panel opens as a workspace view wrapped by
        // DiagrammUICreator; otherwise it gets its own frame that is disposed when closed.
        if (Global.app != null) {
            Global.app.getWorkspaceManager().open(chartPanel, new DiagrammUICreator(), false);
        } else {
            JFrame frame = new JFrame();
            // Icon
            frame.setIconImage(Global.getMainFrame().getIconImage());
            frame.setTitle(chartPanel.getChart().getTitle().getText());
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.getContentPane().add(chartPanel);
            frame.pack();
            frame.setVisible(true);
        }
    }

    /**
     *
     * @param width - for diligent handing of dashed and dotted pattern
     * .pair: draw, gap 4:2 ; 1:1
     * @param style
     */
    public static Stroke getStroke(double width, LineStyle style) {
        // Butt caps keep dashes at their exact lengths; for width 2, DASHED gives 8 on, 4 off and
        // DOTTED 2 on, 2 off.
        return new BasicStroke((float) width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, getDashArray(width, style), 0f);
    }

    private static float[] getDashArray(double width, LineStyle style) {
        switch (style) {
            case DOTTED:
                return new float[]{(float) width, (float) width};
            case DASHED:
                return new float[]{(float) (4.0 * width), (float) (2.0 * width)};
            default:
                // Any other style gets a 1-on, 0-off pattern, which draws a continuous line.
                return new float[]{1f, 0f};
        }
    }

    /**
     *
     * @param valueAxis
     * @param kurvenDesc
     */
    public static void setRange(ValueAxis valueAxis, KurvenBeschreibung kurvenDesc) {
        // A configured minimum of exactly zero drops the lower margin, so the axis starts at zero
        // instead of slightly below it.
        if (kurvenDesc.getMinY() != null && Utilities.isDoubleEquals(0.0, kurvenDesc.getMinY())) {
            valueAxis.setLowerMargin(0.0);
        }
        // The axis must belong to a plot implementing ValueAxisPlot; with no plot or no data range
        // the axis is left as it is.
        ValueAxisPlot plot = (ValueAxisPlot) valueAxis.getPlot();
        if (null == plot) {
            return;
        }
        Range range = plot.getDataRange(valueAxis);
        if (null == range) {
            return;
        }
        double min = (kurvenDesc.getMinY() != null) ? kurvenDesc.getMinY() : range.getLowerBound();
        double max = (kurvenDesc.getMaxY() != null) ? kurvenDesc.getMaxY() : range.getUpperBound();
        if (max < min) {
            double tmp = min;
            min = max;
            max = tmp;
        }
        // A flat range is widened around its value: 10 becomes 5 to 15 and -10 becomes -15 to -5;
        // a flat zero range leaves the axis untouched.
        if (Utilities.isDoubleEquals(min, max)) {
            if (Utilities.isDoubleEquals(min, 0.0)) {
                return;
            }
            if (min > 0.0) {
                min *= 0.5;
                max *= 1.5;
            } else {
                max *= 0.5;
                min *= 1.5;
            }
        }

        valueAxis.setRangeWithMargins(min, max);
    }

    public static void setRangeWithGridlines(NumberAxis valueAxis, DiagrammBeschreibung diagramDesc) {
        // Example: data 0 to 87 with 10 gridlines gives delta 87, base10 1, normalised size 8.7 /
        // 10 = 0.87, rounded up to 1, so a tick unit of 10.
        int numGridlines = diagramDesc.getMaxGridlines();
        ValueAxisPlot plot = (ValueAxisPlot) valueAxis.getPlot();
        Range minMax = plot.getDataRange(valueAxis);
        double maxValue = minMax.getUpperBound();
        double minValue = minMax.getLowerBound();
        double delta = maxValue - minValue;
        if (delta <= 0.0) {
            return;
        }
        int base10 = (int) Math.floor(Math.log10(delta));
        double majorTicks = getMajorTicks((delta / Math.pow(10, base10)) / numGridlines) * Math.pow(10, base10);
        //check if bands fit, expand
        double max = maxValue + (majorTicks - maxValue % majorTicks);
        // The lower bound rounds down to a tick multiple, e.g. 3 becomes 0 with tick 10.
        double min = Math.floor(minValue / majorTicks) * majorTicks;
        valueAxis.setTickUnit(new NumberTickUnit(majorTicks));
        valueAxis.setRange(min, max);
    }

    /**
     * Returns the smallest listed step not below the input, or 10 when the input is larger, e.g.
     * 0.3 gives 0.5.
     */
    private static double getMajorTicks(double calculatedTickSize) {
        for (double majorTick : MAJOR_TICKS) {
            if (calculatedTickSize <= majorTick) {
                return majorTick;
            }
        }
        return MAJOR_TICKS[MAJOR_TICKS.length - 1];
    }

    /**
     * Wraps a chart panel in an internal frame titled after the chart; it uses Global.app, which
     * showDiagramm checks before choosing this path.
     */
    private static class DiagrammUICreator implements UICreator {

        protected static final String ICON_PROPERTY = "diagramm.icon";

        @Override
        public Component createUI(Object view) {
            if (!(view instanceof ChartPanel)) {
                throw new IllegalArgumentException();
            }
            ChartPanel chartPanel = (ChartPanel) view;
            String header = chartPanel.getChart().getTitle().getText();
            String title = "Diagramm: " + header;

            JInternalFrame frame = new XcnfInternalFrame(title);
            try {
                Icon icon = Global.app.createImageIcon(ICON_PROPERTY);
                frame.setFrameIcon(icon);
            } catch (ApplicationException ignore) {
                // A missing icon is logged and the frame is shown without one.
                Loggers.logIgnoredThrowable(LOGGER, ignore);
            }
            frame.getContentPane().add(chartPanel);
            frame.pack();
            return frame;
        }

    }

    static {
        KEYNAMES_SPLIT_PATTERN = Pattern.compile("[,;:\\s]");
    }
}
