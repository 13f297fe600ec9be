/*
 * Embeds a chart of a view model's rows in a mask pane and keeps the chart's selection in step
 * with a table's selection. Settings come either from JSON through the config editors or from a
 * space- or newline-separated string. build then picks the source view model, which is the parent
 * view's own model or one generated through a named link. It loads the diagram description from a
 * database row found by name and creates the Swing panels. refreshGraph rebuilds the chart from a
 * clone of graphViewModel, applies the matchers, and adds trend annotations and markers. The
 * refreshing flag blocks any redraw until build has finished and blocks re-entry while a redraw is
 * running.
 */
package xcnf.core.diagramm;

import com.google.common.base.Strings;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.EditorFactory;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorClass;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorList;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorMap;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorNull;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorSubclass;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.TextAnchor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.MaskPaneAdapter;
import xcnf.core.Global;
import xcnf.core.configurable.ConfigTypeIMaskPane.IMaskPaneContext;
import xcnf.core.configurable.XcnfEditContext;
import xcnf.core.context.ViewContext;
import xcnf.core.diagramm.Trendutils.TrendData;
import xcnf.core.diagramm.Utils.KurvenSourceMatcher;
import xcnf.core.diagramm.jfreechart.KurvenSource;
import xcnf.core.diagramm.jfreechart.SelectableChartPanel;
import xcnf.core.diagramm.jfreechart.XYKurvenSource;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.swing.MovingComponentHolder;
import xcnf.core.util.Loggers;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * The pane registers itself as the ListSelectionListener of the table only when no data link is
 * configured; its JSON keys are the option names added in getConfigEditor.
 */
public final class GraphMaskPane extends MaskPaneAdapter implements ListSelectionListener, Configurable<IMaskPaneContext, XcnfEditContext> {

	/**
	 * Produces chart decorations from a curve and its TrendData; analyseKurven calls only the
	 * trend-annotation and range-marker methods, so domain markers are never drawn by this pane.
	 */
	public static interface AnnotationGenerator extends Configurable<IMaskPaneContext, IDataModel> {

		List<XYAnnotation> geneateTrendAnnotations(Kurve kurve, TrendData trend);

		List<Marker> generateRangeMarkers(Kurve kurve, TrendData trend);

		List<Marker> generateDomainMarkers(Kurve kurve, TrendData trend);
	}

	/**
	 * Draws a dashed red trend line with a text label, plus dashed grey range markers at yMax,
	 * yMin and avg; it has no settings.
	 */
	public static class BaseAnnotationGenerator implements AnnotationGenerator {

		/**
		 * Turns a slope per millisecond of the x axis into a slope per year in generateTrendLabel;
		 * a slope of 1E-10 becomes 3.1556926 per year.
		 */
		public static final double MS_PER_YEAR = 3.1556926E10;

		@Override
		public List<XYAnnotation> geneateTrendAnnotations(Kurve kurve, TrendData trend) {
			List<XYAnnotation> annotations = new ArrayList<>();
			// Trendline
			float[] dash = {2.0f, 2.0f};
			// Dash pattern of 2 units drawn and 2 units skipped, with miter limit 1 and phase 0.
			final BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, dash, 0.0f);

			// The line ends come from y = slope * x + yStart; slope 2, yStart 1, xMin 0 and xMax
			// 10 give the segment (0, 1) to (10, 21).
			double xMinY = trend.xMin * trend.slope + trend.yStart;
			double xMaxY = trend.xMax * trend.slope + trend.yStart;
			final XYLineAnnotation trendLine = new XYLineAnnotation(
					trend.xMin,
					xMinY,
					trend.xMax,
					xMaxY,
					stroke,
					Color.RED);
			annotations.add(trendLine);

			// Trend text
			String trendText = generateTrendLabel(trend);
			// The label sits at the left end of the trend line, anchored bottom-left so it extends
			// up and to the right of that point.
			XYTextAnnotation text = new XYTextAnnotation(trendText, trend.xMin, xMinY);
			text.setTextAnchor(TextAnchor.BOTTOM_LEFT);
			// Alpha 150 of 255 keeps the curve partly visible through the label box.
			text.setBackgroundPaint(new Color(200, 200, 200, 150));
			text.setFont(text.getFont().deriveFont(14f));
			annotations.add(text);
			return annotations;
		}

		@Override
		public List<Marker> generateRangeMarkers(Kurve kurve, TrendData trend) {
			List<Marker> markers = new ArrayList<>();
			float[] dash = {2.0f, 2.0f};
			final BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, dash, 0.0f);

			Marker maxMarker = new ValueMarker(trend.yMax);
			String maxLabel = generateMaxLabel(trend);
			// The font is derived once from the max marker's default font and reused for the min
			// and avg markers.
			Font labelFont = maxMarker.getLabelFont().deriveFont(14f);
			maxMarker.setLabel(maxLabel);
			maxMarker.setLabelFont(labelFont);
			// The max label is drawn above its line, while the min and avg labels use the opposite
			// anchors and are drawn below theirs.
			maxMarker.setLabelAnchor(RectangleAnchor.TOP_LEFT);
			maxMarker.setLabelTextAnchor(TextAnchor.BOTTOM_LEFT);
			maxMarker.setLabelPaint(Color.DARK_GRAY);
			maxMarker.setPaint(Color.DARK_GRAY);
			maxMarker.setStroke(stroke);
			maxMarker.setLabelBackgroundColor(new Color(255, 255, 255, 255));
			markers.add(maxMarker);

			Marker minMarker = new ValueMarker(trend.yMin);
			String minLabel = generateMinLabel(trend);
			minMarker.setLabel(minLabel);
			minMarker.setLabelFont(labelFont);
			minMarker.setLabelAnchor(RectangleAnchor.BOTTOM_LEFT);
			minMarker.setLabelTextAnchor(TextAnchor.TOP_LEFT);
			minMarker.setLabelPaint(Color.DARK_GRAY);
			minMarker.setPaint(Color.DARK_GRAY);
			minMarker.setStroke(stroke);
			minMarker.setLabelBackgroundColor(new Color(255, 255, 255, 255));
			markers.add(minMarker);

			Marker avgMarker = new ValueMarker(trend.avg);
			String avgLabel = generateAvgLabel(trend);
			avgMarker.setLabel(avgLabel);
			avgMarker.setLabelFont(labelFont);
			avgMarker.setLabelAnchor(RectangleAnchor.BOTTOM_LEFT);
			avgMarker.setLabelTextAnchor(TextAnchor.TOP_LEFT);
			avgMarker.setLabelPaint(Color.DARK_GRAY);
			avgMarker.setPaint(Color.DARK_GRAY);
			avgMarker.setStroke(stroke);
			avgMarker.setLabelBackgroundColor(new Color(255, 255, 255, 255));
			markers.add(avgMarker);

			return markers;
		}

		@Override
		public List<Marker> generateDomainMarkers(Kurve kurve, TrendData trend) {
			// Collections.emptyList is immutable, so callers cannot add to the result.
			return Collections.emptyList();
		}

		public String generateMinLabel(TrendData trend) {
			// yMin is concatenated without Utils.format, unlike avg and the slope, which are
			// rounded to 4 places.
			return "Minimum: " + trend.yMin + " " + trend.unit;
		}

		public String generateAvgLabel(TrendData trend) {
			return "Mittelwert " + Utils.format(trend.avg, 4) + " " + trend.unit;
		}

		public String generateMaxLabel(TrendData trend) {
			// The max label repeats the trend text, so the slope appears both here and on the
			// trend-line annotation.
			return "Maximum: " + trend.yMax + " " + trend.unit + "; " + generateTrendLabel(trend);
		}

		public String generateTrendLabel(TrendData trend) {
			// slope 2E-11 per ms times MS_PER_YEAR gives about 0.6311, printed as "Trendline:
			// 0.6311 <unit>/Jahr (n Werte)" if Utils.format keeps four places.
			double dispSlope = trend.slope * MS_PER_YEAR;
			String slope = Utils.format(dispSlope, 4);
			return "Trendline: " + slope + " " + trend.unit + "/Jahr (" + trend.valueCount + " Werte)";
		}

		@Override
		public void configure(JsonElement config, IMaskPaneContext context, IDataModel edtCtx, ConfigEditor<?> ingoredConfigEditor) throws ConfigurationException {
		}

		@Override
		public ConfigEditor<?> getConfigEditor(IMaskPaneContext context, IDataModel edtCtx) {
			return new EditorNull();
		}

	}

	/**
	 * Splits at every single space or newline, so "a  b" yields "a", "" and "b"; parseParams reads
	 * only the first two parts.
	 */
	private static final Pattern PARAMS_SPLIT_PATTERN = Pattern.compile("[ \n]");
	private static final Logger LOGGER = LoggerFactory.getLogger(GraphMaskPane.class);

	private ViewPanel parentViewPanel;
	private ViewModel sourceViewModel;
	/**
	 * The model the chart draws: sourceViewModel itself, or a clone or row copy of it when
	 * selectedOnly is set.
	 */
	private ViewModel graphViewModel;
	// The viewpanel to attach the selection listener to.
	private ViewPanel selectViewPanel;

	/**
	 * Empty or null means the parent view's own data is drawn and its table selection is mirrored;
	 * otherwise the data comes through this link and parent selection only triggers reloads.
	 */
	private String dataViewLinkName;

	private String graphBdoName;
	private boolean selectedOnly;
	private Diagramm graph;
	private SelectableChartPanel graphComp;
	private JPanel jPanelTop;
	private MovingComponentHolder container;
	private JPanel jPanelGraphPane;
	/**
	 * Taken from the diagram in build; only the first entry supplies the x column, the curves for
	 * the trend and the curves for the matchers, but every entry receives the cloned data model.
	 */
	private List<KurvenBeschreibung> kurvernBeschreibungen;

	/**
	 * Reset to MAX_VALUE and MIN_VALUE before each selection pass, so max <= min means no usable x
	 * value was selected.
	 */
	private long xColSelMinValue;
	private long xColSelMaxValue;
	/**
	 * Starts true so refreshGraph does nothing until build clears it; it is also set during a
	 * redraw to stop nested redraws.
	 */
	private boolean refreshing = true;

	private AbstractCmdPanel cmdPanel;

	private AnnotationGenerator annotationGenerator;

	/**
	 * configure appends to this list and never clears it.
	 */
	private final List<KurvenSourceMatcher> matchers = new ArrayList<>();
	/**
	 * Rebuilt by analyseKurven on each redraw and added to every XY plot of the new chart.
	 */
	private final List<Marker> markers = new ArrayList<>();
	private final List<XYAnnotation> annotations = new ArrayList<>();
	/**
	 * The listeners are kept in fields so that close removes the same instances that build added;
	 * a method reference evaluated again would be a different object.
	 */
	private final ListSelectionListener parentSelectionListener = this::parentChanged;
	private final TableModelListener dataListener = this::dataChanged;

	private EditorMap<Configurable> configEditor;
	private EditorString editorGraphBdoName;
	private EditorString editorDataViewLinkName;
	private EditorBoolean editorSelectedOnly;
	private EditorSubclass<IMaskPaneContext, IDataModel, AnnotationGenerator> editorAnnotationGenerator;
	private EditorList<KurvenSourceMatcher, EditorClass<IMaskPaneContext, IDataModel, KurvenSourceMatcher>> editorMatchers;

	/**
	 * Replaced in build by the diagram's own setting when the command panel is a
	 * DefaultGraphCmdPanel; written into the diagram description on every redraw.
	 */
	private Multiple mergeGraphs = Multiple.MULTI_CURVE;

	/** {@inheritDoc} */
	@Override
	public EditorMap<Configurable> getConfigEditor(final IMaskPaneContext ctx, final XcnfEditContext edtCtx) {
		// Editors are created once and reused; configure calls this method so the editors exist
		// before setConfig reads the JSON into them.
		if (configEditor == null) {
			final IDataModel dataModel = edtCtx.getDataModel();
			editorGraphBdoName = new EditorString("", 1, "GraphBDO Name", "Name of the Graph BDO used to style the graph.");
			editorDataViewLinkName = new EditorString(null, 1, "DataviewLink Name", "Name link of the parent View, that points to the view that contains the data to be drawn. If left empty, the data in the parent view is drawn.");
			// The default for the checkbox is the field's value at the moment the editor is
			// created.
			editorSelectedOnly = new EditorBoolean(selectedOnly, "Selected Only", "Only draw the selected values instead of all values.");
			editorAnnotationGenerator = new EditorSubclass<>(ctx, dataModel, AnnotationGenerator.class, "Annotations", "The class generating the annotations.");
			// The list editor calls this factory to create one class editor per matcher entry.
			EditorFactory<EditorClass<IMaskPaneContext, IDataModel, KurvenSourceMatcher>> factory = () -> {
				return new EditorClass<>(ctx, dataModel, KurvenSourceMatcher.class);
			};
			editorMatchers = new EditorList<>(factory);
			configEditor = new EditorMap<>();
			configEditor.addOption("graphBdoName", editorGraphBdoName, false);
			configEditor.addOption("dataViewLinkName", editorDataViewLinkName, true);
			configEditor.addOption("selectedOnly", editorSelectedOnly, true);
			configEditor.addOption("annotations", editorAnnotationGenerator, true);
			configEditor.addOption("modifiers", editorMatchers, true);
		}
		return configEditor;
	}

	/** {@inheritDoc} */
	@Override
	public void configure(JsonElement configuration, IMaskPaneContext ctx, XcnfEditContext edtCtx, ConfigEditor<?> ingoredConfigEditor) throws ConfigurationException {
		// ctx is null when called from parseParams, so the view panel and column model then keep
		// their current values.
		if (ctx != null) {
			if (ctx.viewPanel != null) {
				setViewPanel(ctx.viewPanel);
			}
			if (ctx.columnModel != null) {
				setColumnModel(ctx.columnModel);
			}
		}
		// Called for its side effect of filling configEditor and the editor fields; the returned
		// value is not needed.
		getConfigEditor(ctx, edtCtx);
		configEditor.setConfig(configuration);
		graphBdoName = editorGraphBdoName.getValue();
		dataViewLinkName = editorDataViewLinkName.getValue();
		selectedOnly = editorSelectedOnly.getValue();
		// If the generator class cannot be created, the failure is only logged;
		// annotationGenerator keeps its previous value, and while it is null analyseKurven adds no
		// decorations.
		try {
			annotationGenerator = editorAnnotationGenerator.getValue();
		} catch (ConfigurationException exc) {
			Loggers.logIgnoredThrowable(LOGGER, exc);
		}
		for (var matcherEd : editorMatchers) {
			matchers.add(matcherEd.getValue());
		}
	}

	/**
	 * If params contain a json object, it is used as configuration. Otherwise
	 * params are split at spaces and newlines: The first part is used to find
	 * the Graph-BDO with the defined name. The second part is used to find the
	 * DataViewLink to the source View, that contains the data to be displayed.
	 *
	 * {@inheritDoc}
	 */
	@Override
	public void parseParams(String params, IDataModel model) {
		// Any '{' triggers a JSON attempt; if parsing or configure fails, the error is logged and
		// the same text falls through to the split below, so graphBdoName becomes the first token
		// of that text.
		if (params.contains("{")) {
			try {
				JsonElement parsed = JsonParser.parseString(params);
				// The edit context carries the model so that getConfigEditor can read its data
				// model.
				XcnfEditContext editContext = new XcnfEditContext(model.getViewContext());
				editContext.setDataModel(model);
				configure(parsed, null, editContext, null);
				return;
			} catch (JsonParseException | ConfigurationException exc) {
				LOGGER.error("GraphMaskPane requires a json configuration like {\"graphBdoName\": \"chemieMessreihen\"}", exc);
			}
		}

		// "graphName linkName" gives graphBdoName "graphName" and dataViewLinkName "linkName"; a
		// single token leaves dataViewLinkName unchanged.
		String[] split = PARAMS_SPLIT_PATTERN.split(params);
		graphBdoName = split[0];
		if (split.length > 1) {
			dataViewLinkName = split[1];
		}
	}

	/** {@inheritDoc} */
	@Override
	public void build(String params, int columns, ViewPanel viewPanel) {
		// build must run after configure or parseParams, because it reads dataViewLinkName,
		// selectedOnly and graphBdoName.
		setViewPanel(viewPanel);
		try {
			// Without a link, the pane draws the parent view's model and becomes the selection
			// listener of the parent table.
			if (Strings.isNullOrEmpty(dataViewLinkName)) {
				sourceViewModel = parentViewPanel.getViewModel();
				selectViewPanel = parentViewPanel;
				selectViewPanel.getJTable().getSelectionModel().addListSelectionListener(this);
			} else {
				// With a link, selectViewPanel stays null, so both selection-sync methods return
				// early and parent selection changes go to parentChanged instead.
				parentViewPanel.getLinkDescs();
				LinkDesc linkDesc = parentViewPanel.getLinkDesc(dataViewLinkName);
				sourceViewModel = ViewModelGenerators.generateViewModel(parentViewPanel.getViewModel(), linkDesc);
				parentViewPanel.getJTable().getSelectionModel().addListSelectionListener(parentSelectionListener);
			}
			// In selected-only mode the chart starts from a clone, so later row copies replace
			// that clone and leave the source model as it is.
			graphViewModel = selectedOnly ? sourceViewModel.makeClone() : sourceViewModel;
			ViewContext viewContext = viewPanel.getViewContext();
			// The name is passed as a bound parameter; min() returns a single number even when
			// several rows share the name.
			String query = "select min(BDO_NR) from GEW_BDO where NAME=? and BDO_TYP_NR=500";
			Long bdoNr = SqlExecutor.selectSingleValue(viewContext, query, Long.class, graphBdoName);
			graph = new Diagramm();
			graph.setDiagrammBdoNr(viewContext, bdoNr, null);

			kurvernBeschreibungen = graph.getKurvenBeschreibungen();

			// The merge mode comes from the diagram only when the default graph command panel is
			// installed; otherwise MULTI_CURVE stays in effect.
			if (cmdPanel instanceof DefaultGraphCmdPanel) {
				DefaultGraphCmdPanel defaultGraphCmdPanel = (DefaultGraphCmdPanel) cmdPanel;
				mergeGraphs = graph.getDiagrammBeschreibung().getMultible();
				defaultGraphCmdPanel.setMerge(mergeGraphs);
			}

			// buildGui calls refreshGraph while refreshing is still true, so no chart is drawn
			// yet; the first chart comes from GraphPaintHandler or a later refresh.
			buildGui();
			// The data listener is registered only after the panels exist, because dataChanged
			// leads to refreshGraph, which uses container.
			sourceViewModel.addTableModelListener(dataListener);
			refreshing = false;
			getMaskPane().addComponentListener(new GraphPaintHandler());
		} catch (SQLException | ViewGeneratorException e) {
			Global.err(viewPanel.getViewContext(), "Could not build GraphMaskPane for BDO: " + graphBdoName, e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean enableStatus(int row) {
		// Every row is enabled.
		return true;
	}

	private void parentChanged(ListSelectionEvent event) {
		// Events fired while the selection is still being adjusted are ignored; only the final one
		// is handled.
		if (event.getValueIsAdjusting()) {
			return;
		}
		try {
			// Trigger refresh on master.
			sourceViewModel.setMasterRows();
			// The graph model is reloaded only while the pane is visible; a hidden pane catches up
			// in GraphPaintHandler.componentShown.
			if (jPanelTop != null && jPanelTop.isShowing()) {
				graphViewModel.refresh(null);
				refresh();
			}
		} catch (IOException exc) {
			LOGGER.error("Failed to refresh graph model.", exc);
		}
	}

	/**
	 * Any change to the source model rebuilds the whole chart, subject to the guards in
	 * refreshGraph.
	 */
	private void dataChanged(TableModelEvent event) {
		LOGGER.trace("Data Changed, refreshing graph. Event: {}", event);
		refreshGraph();
	}

	/**
	 * getMaskPane returns the MovingComponentHolder wrapped around jPanelTop, not jPanelTop
	 * itself.
	 */
	private void buildGui() {
		jPanelTop = new JPanel(new BorderLayout());
		container = new MovingComponentHolder(jPanelTop);

		jPanelGraphPane = new JPanel(new BorderLayout());
		jPanelTop.add(jPanelGraphPane, BorderLayout.CENTER);

		// The command panel may arrive before or after build; setCmdPanel adds it when jPanelTop
		// already exists.
		if (cmdPanel != null) {
			jPanelTop.add(cmdPanel, BorderLayout.SOUTH);
		}
		refreshGraph();
	}

	/**
	 * A second MovingComponentHolder takes jPanelTop into a new window; the window is disposed
	 * when that holder reports a move, and on close the holder's client is set to null.
	 */
	public void pushGraphToFrame() {
		JFrame graphFrame = new JFrame(parentViewPanel.getViewModel().getCurrentTitle() + " - Grafik");
		MovingComponentHolder frameGraphHolder = new MovingComponentHolder(jPanelTop);
		graphFrame.add(frameGraphHolder);
		graphFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		graphFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent evt) {
				frameGraphHolder.setClient(null);
			}
		});
		frameGraphHolder.addMovingComponentListener(() -> {
			graphFrame.dispose();
		});
		graphFrame.pack();
		graphFrame.setVisible(true);
	}

	/**
	 * Passing null bounds to setDomainBounds, then resetting the range axis, undoes any zoom;
	 * nothing happens while no chart exists.
	 */
	public void resetZoom() {
		JFreeChart chart = graph.getChart();
		if (chart != null) {
			Utils.setDomainBounds(chart, null);
			Utils.resetRangeAxis(chart);
		}
	}

	public void zoomToSelection() {
		// Also covers an empty selection (max still MIN_VALUE) and a single x value: one selected
		// point at x = 5 gives min = max = 5, so no zoom happens.
		if (xColSelMaxValue <= xColSelMinValue) {
			return;
		}
		AxisBounds zeitraum = new AxisBounds(xColSelMinValue, xColSelMaxValue);
		JFreeChart chart = graph.getChart();
		Utils.setDomainBounds(chart, zeitraum);
		Utils.resetRangeAxis(chart);
	}

	/**
	 * Changing the merge mode rebuilds the chart right away.
	 */
	public void setMergeGraphs(Multiple merge) {
		this.mergeGraphs = merge;
		refreshGraph();
	}

	/** {@inheritDoc} */
	@Override
	public JComponent getMaskPane() {
		// Null until build has called buildGui.
		return container;
	}

	/** {@inheritDoc} */
	@Override
	public void setCmdPanel(AbstractCmdPanel panel) {
		LOGGER.debug("ComandPanel Set to {}.", panel);
		// The panel is configured from this pane before it is attached.
		this.cmdPanel = panel;
		if (panel == null) {
			return;
		}
		cmdPanel.parseParams(this);
		if (jPanelTop != null) {
			jPanelTop.add(cmdPanel, BorderLayout.SOUTH);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setViewPanel(ViewPanel viewPanel) {
		// Reference comparison; the panel is replaced and logged only when a different instance is
		// passed.
		if (parentViewPanel != viewPanel) {
			LOGGER.debug("ViewPanel changed from {} to {}.", parentViewPanel, viewPanel);
			parentViewPanel = viewPanel;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void valueChanged(ListSelectionEvent event) {
		if (event.getValueIsAdjusting()) {
			return;
		}
		selectionInTableChanged();
	}

	private void selectionInTableChanged() {
		if (selectViewPanel == null) {
			return;
		}
		ViewModel viewModel = selectViewPanel.getViewModel();
		// The x column of the first curve description defines the zoom range, so at least one
		// description must exist.
		int xColId = viewModel.findColumn(kurvernBeschreibungen.get(0).getXColNamesg());
		xColSelMinValue = Long.MAX_VALUE;
		xColSelMaxValue = Long.MIN_VALUE;
		int[] rows = JTables.selectedModelRowsOf(selectViewPanel.getJTable());
		// In selected-only mode the chart data becomes a copy of the selected rows, and the
		// previous copy's satellite is deregistered first; the x range is not collected here, so
		// zoomToSelection does nothing in this mode.
		if (selectedOnly) {
			if (graphViewModel != null && graphViewModel.getSatellite() != null) {
				graphViewModel.getSatellite().deregister();
			}
			graphViewModel = sourceViewModel.copy(rows, false, true);

			// A hidden pane skips the redraw; componentShown redraws with the new copy later.
			if (!jPanelTop.isShowing()) {
				return;
			}
			refreshGraph();
		} else {
			// In the other mode the chart is not rebuilt; the points are highlighted by row keys,
			// which needs an existing chart panel.
			if (graphComp == null) {
				return;
			}
			List<Object[]> selectedKeys = new ArrayList<>();
			for (int row : rows) {
				Object[] key = viewModel.getKeys(row);
				selectedKeys.add(key);
				addToSelectRange(viewModel, row, xColId);
			}
			Utils.setSelection(selectedKeys, graph);
			graphComp.selectionChanged();
		}
	}

	/**
	 * Mirrors a point selection made in the chart onto the table and records the x range of the
	 * matching rows.
	 */
	private void selectionInGraphChanged(List<Object[]> newSelection) {
		LOGGER.debug("Graph selected {} data points.", newSelection.size());
		if (selectViewPanel == null) {
			return;
		}
		ViewModel viewModel = selectViewPanel.getViewModel();
		int xColId = viewModel.findColumn(kurvernBeschreibungen.get(0).getXColNamesg());
		xColSelMinValue = Long.MAX_VALUE;
		xColSelMaxValue = Long.MIN_VALUE;
		JTable table = selectViewPanel.getJTable();
		ListSelectionModel selectionModel = table.getSelectionModel();
		// All row changes are batched into one adjusting sequence; listeners that skip adjusting
		// events, such as valueChanged, react only once when the batch ends.
		selectionModel.setValueIsAdjusting(true);
		selectionModel.clearSelection();
		// Every model row is checked against the whole newSelection list by its keys.
		int rows = viewModel.getRowCount();
		for (int row = 0; row < rows; row++) {
			Object[] key = viewModel.getKeys(row);
			if (Utils.keyInKeyList(newSelection, key)) {
				selectionModel.addSelectionInterval(row, row);
				addToSelectRange(viewModel, row, xColId);
			}
		}
		table.getSelectionModel().setValueIsAdjusting(false);
		int firstSelected = JTables.selectedModelRowOf(table);
		// Scrolls so the first selected row is visible.
		table.scrollRectToVisible(new Rectangle(table.getCellRect(firstSelected, 0, true)));
	}

	private void addToSelectRange(ViewModel viewModel, int row, int xColId) {
		// MIN_VALUE marks rows whose x value could not be read, and these are skipped; rows with x
		// values 100 and 300 give min 100 and max 300.
		long xVal = Utils.getValueAsLong(viewModel, row, xColId, Long.MIN_VALUE);
		if (xVal != Long.MIN_VALUE) {
			xColSelMaxValue = Math.max(xColSelMaxValue, xVal);
			xColSelMinValue = Math.min(xColSelMinValue, xVal);
		}
	}

	/**
	 * Decorations are computed only when a generator is configured and the first curve description
	 * has exactly one curve with an XY source; the lists are cleared first so the last redraw's
	 * items do not remain.
	 */
	private void analyseKurven() {
		if (annotationGenerator == null) {
			return;
		}
		markers.clear();
		annotations.clear();
		int kurvenCount = kurvernBeschreibungen.get(0).getKurven().size();
		LOGGER.debug("Found {} kurven", kurvenCount);
		if (kurvenCount == 1) {
			Kurve kurve = kurvernBeschreibungen.get(0).getKurven().get(0);
			KurvenSource source = kurve.getSource();
			if (source instanceof XYKurvenSource) {
				XYKurvenSource xySource = (XYKurvenSource) source;
				int itemCount = xySource.getItemCount();
				LOGGER.debug("Found {} rows", itemCount);

				// The trend comes from series 0; a null result leaves the chart without
				// decorations.
				TrendData trend = Trendutils.calculateTrend(xySource, 0);
				if (trend == null) {
					return;
				}
				LOGGER.debug("yMin {}; yMax {}.", trend.yMin, trend.yMax);
				LOGGER.debug("Found trend with slope {}; y0 {}; stdErr {}.", trend.slope, trend.yStart, trend.stdErr);
				annotations.addAll(annotationGenerator.geneateTrendAnnotations(kurve, trend));
				markers.addAll(annotationGenerator.generateRangeMarkers(kurve, trend));
			}
		}
	}

	/**
	 * Runs before analyseKurven in refreshGraph, so every matcher has seen every curve source
	 * before the trend is calculated.
	 */
	private void modifyKurven() {
		for (var matcher : matchers) {
			for (Kurve kurve : kurvernBeschreibungen.get(0).getKurven()) {
				matcher.matchSource(kurve.getSource());
			}
		}
	}

	private void refreshGraph() {
		if (refreshing) {
			return;
		}
		// A pane that is not showing is not redrawn; componentShown triggers the redraw later.
		if (!container.isShowing()) {
			return;
		}
		refreshing = true;
		try {
			LOGGER.debug("Loading {} data points in graph.", graphViewModel.getRowCount());
			// The previous chart is destroyed before the description is changed and a new chart is
			// built.
			graph.destroy();
			DiagrammBeschreibung diagrammBeschreibung = graph.getDiagrammBeschreibung();
			diagrammBeschreibung.setMultible(mergeGraphs);
			// The chart is sized to the pane's current size, which is why a redraw on show picks
			// up the visible size.
			Dimension dim = getMaskPane().getSize();
			diagrammBeschreibung.setSize(dim);
			// Every curve description gets the same clone, so the chart works on a snapshot that
			// is separate from graphViewModel.
			ViewModel cloenedGraphViewModel = graphViewModel.makeClone();
			for (KurvenBeschreibung kurvenDec : kurvernBeschreibungen) {
				kurvenDec.setDataViewModel(cloenedGraphViewModel);
			}
			modifyKurven();
			analyseKurven();
			jPanelGraphPane.removeAll();
			graph.buildChart();

			JFreeChart chart = graph.getChart();
			// CombinedDomainXYPlot is itself an XYPlot, so for a combined plot both branches run
			// and the markers go on the parent plot and on every XY subplot.
			if (chart != null) {
				Plot plot = chart.getPlot();
				if (plot instanceof XYPlot) {
					addMarkersAndAnnotationsToPlot((XYPlot) plot);
				}
				if (plot instanceof CombinedDomainXYPlot) {
					CombinedDomainXYPlot cdxyPlot = (CombinedDomainXYPlot) plot;
					cdxyPlot.getSubplots()
							.stream()
							.filter(XYPlot.class::isInstance)
							.map(XYPlot.class::cast)
							.forEach(this::addMarkersAndAnnotationsToPlot);
				}
			}
			JComponent comp = graph.getContent();
			// Without content a placeholder label is shown; the finally block still clears the
			// flag.
			if (comp == null) {
				jPanelGraphPane.add(new JLabel("Keine Daten selektiert.", SwingConstants.CENTER), BorderLayout.CENTER);
				return;
			}
			// Each newly built chart panel gets its own listener that forwards point selections.
			if (comp instanceof SelectableChartPanel) {
				graphComp = (SelectableChartPanel) comp;
				graphComp.addMesswertSelectionListener(this::selectionInGraphChanged);
			}
			jPanelGraphPane.add(graphComp);
			jPanelGraphPane.revalidate();
			jPanelGraphPane.repaint();

		} finally {
			// Cleared in finally so that a failed redraw does not block all later ones.
			refreshing = false;
		}
	}

	private void addMarkersAndAnnotationsToPlot(XYPlot xyPlot) {
		// Markers are added as range markers, so they are horizontal lines at their y values.
		markers.stream().forEach(xyPlot::addRangeMarker);
		annotations.stream().forEach(xyPlot::addAnnotation);
	}

	/** {@inheritDoc} */
	@Override
	public void close() {
		// Clears the panel, releases the chart, and removes both listener kinds and the data
		// listener; removing a Swing listener that was never added leaves the model unchanged.
		if (jPanelGraphPane != null) {
			jPanelGraphPane.removeAll();
		}
		if (graphComp != null) {
			graphComp.clearSelection();
			graphComp = null;
		}
		if (graph != null) {
			graph.destroy();
			graph = null;
		}
		if (selectViewPanel != null) {
			selectViewPanel.getJTable().getSelectionModel().removeListSelectionListener(this);
		}
		if (parentViewPanel != null) {
			parentViewPanel.getJTable().getSelectionModel().removeListSelectionListener(parentSelectionListener);
		}
		if (sourceViewModel != null) {
			sourceViewModel.removeTableModelListener(dataListener);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void refresh() {
		// refresh and doRefresh both rebuild the chart; doRefresh returns false whatever force is.
		refreshGraph();
	}

	/** {@inheritDoc} */
	@Override
	public boolean doRefresh(boolean force) {
		refreshGraph();
		return false;
	}

	/**
	 * Redraws when the pane becomes visible, because redraws requested while it was hidden were
	 * skipped.
	 */
	private final class GraphPaintHandler extends ComponentAdapter {

		@Override
		public void componentShown(ComponentEvent event) {
			try {
				if (!Strings.isNullOrEmpty(dataViewLinkName)) {
					// In linked mode the graph model is reloaded first; a cancelled reload is
					// logged at debug level and skips the redraw, and a failed one is logged as an
					// error.
					ViewModels.refreshModelInBackground(graphViewModel);
				}
				refresh();
			} catch (CancellationException exc) {
				LOGGER.debug("", exc);
			} catch (ExecutionException exc) {
				LOGGER.error("Failed to refresh graph model.", exc);
			}
		}

		@Override
		public void componentHidden(ComponentEvent event) {
			// The chart is removed only if jPanelTop is not showing anywhere, so a graph moved
			// into its own window by pushGraphToFrame stays drawn.
			if (!jPanelTop.isShowing()) {
				jPanelGraphPane.removeAll();
			}
		}
	}
}
