/*
 * Builds a JFreeChart whose shared X axis is a date axis. getChart first creates that axis and a
 * top-level plot, which is a combined plot unless the diagram is MULTI_CURVE. It then walks every
 * visible curve that has a source and attaches that curve's dataset and renderer. MULTI_DIAGRAMM
 * groups curves into subplots by plot key, NO_COMBINE gives each curve its own subplot, and the
 * other modes put every curve on one plot, sharing a range axis per axis key. Afterwards the date
 * range is taken from the description or from the curves' date selections, and marker datasets are
 * stretched to the data's X range. When a gridline count is set, the range axes are rescaled last
 * and mNumberOfPlots is stored.
 */
package xcnf.core.diagramm.jfreechart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.XYDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;
import xcnf.core.diagramm.Diagramm;
import xcnf.core.diagramm.DiagrammBeschreibung;
import xcnf.core.diagramm.DiagrammUtilities;
import xcnf.core.diagramm.GraphMaskPane;
import xcnf.core.diagramm.Kurve;
import xcnf.core.diagramm.KurvenBeschreibung;
import xcnf.core.diagramm.Kurvenart;
import xcnf.core.diagramm.Multiple;
import xcnf.core.diagramm.Rotation;
import xcnf.core.diagramm.Trendutils;
import xcnf.core.diagramm.Utils;
import xcnf.core.view.model.ViewModel;
import xcnf.xselectPackage.DateSelect;
import xcnf.xselectPackage.SelectAnalyzer;

/**
 * Stellt ein XY-Kurvendiagramm dar.
 *
 */
public class XYChart extends Chart {
    private static final Logger LOGGER = LoggerFactory.getLogger(XYChart.class);

    public XYChart(final Diagramm diagramm) {
		super(diagramm);
	}

    @Override
	public JFreeChart getChart() {
        // axisNumbers maps an axis key to its range-axis index on the single plot, and plots maps
        // a plot key (or a running curve number) to its subplot. numRenderers counts the datasets
        // already on each subplot, and addedPlots holds the axis keys whose subplot was added to
        // the combined plot.
        final Map<String, Integer> axisNumbers = new HashMap<>();
        final Map<String, XYPlot> plots = new HashMap<>();
        int axisCount = 0;
        int numRenderer = 0;
        final Map<String, Integer> numRenderers = new HashMap<>();
        final Set<String> addedPlots = new HashSet<>();
	
		DiagrammBeschreibung diagramDesc = mDiagramm.getDiagrammBeschreibung();
		DateAxis axis = createTimeAxis(diagramDesc);
		// The MULTI_DIAGRAMM and NO_COMBINE branches below cast the top plot to
		// CombinedDomainXYPlot, so they depend on it being created as combined here.
		JFreeChart chart = new JFreeChart("", JFreeChart.DEFAULT_TITLE_FONT, getPlot(axis, diagramDesc.getMultible() != Multiple.MULTI_CURVE), false);
		for (KurvenBeschreibung beschreibung: mDiagramm.getKurvenBeschreibungen()) {
			if (!beschreibung.isVisible()) {
				continue;
			}
			for (Kurve kurve: beschreibung.getKurven()) {
                // A curve without a source is skipped entirely and does not advance numRenderer.
                if (null == kurve.getSource()) {
					continue;
				}
			
				// Each curve with a source must be an XYKurve whose source is an XYKurvenSource,
				// otherwise these casts throw ClassCastException.
				XYItemRenderer renderer = ((XYKurve)kurve).getRenderer();
				
				String axisKey = kurve.getSource().getAxisKey();
				Integer dafNum = axisNumbers.get(axisKey);
				int daf = 0;
				XYPlot plot;
                final XYKurvenSource source = (XYKurvenSource) kurve.getSource();
				switch (diagramDesc.getMultible()) {
                case MULTI_DIAGRAMM: {
                        final String plotKey = kurve.getSource().getPlotKey();
                        plot = plots.get(plotKey);
                        int numRen = 0;
                        // The first curve with a given plot key creates the subplot, its range
                        // axis 0 and its gridline format. Later curves with that key are placed at
                        // the next index, so the third curve of a key gets dataset and renderer
                        // index 2.
                        if (plot == null) {
                            plot = getPlot(null, false);
                            addAxis(plot, 0, kurve.getRangeAxis(), beschreibung.getAxisPosition().getAxisLocation());
                            formatPlotRangeAxis(plot, beschreibung, diagramDesc);
                            plots.put(plotKey, plot);
                        }
                        else {
                            numRen = numRenderers.get(plotKey);
                        }

                        plot.setDataset(numRen, source);
                        plot.setRenderer(numRen, renderer);
                        // A marker source never adds a subplot by itself. A subplot is added once
                        // per axis key, when the first non-marker curve with that key arrives.
                        if (!(source instanceof MarkerKurvenSource) && addedPlots.add(axisKey)) {
                            ((CombinedDomainXYPlot)chart.getXYPlot()).add(plot);
                        }
                        // The range comes from the curve description only when no gridline count
                        // is set; otherwise doAxisAutoScale rescales after the loop.
                        if (diagramDesc.getMaxGridlines() == null &&
                            addedPlots.contains(axisKey)) {
                            Utils.setRange(plot.getRangeAxis(), beschreibung);
                        }
                        numRenderers.put(plotKey, numRen + 1);
                    }
                    break;

                // Each curve gets a fresh subplot keyed by the running curve number, and a marker
                // curve's subplot is built but never shown.
                case NO_COMBINE: {
                        final String plotNumber = Integer.toString(numRenderer);
                        plot = getPlot(null, false);
                        addAxis(plot, 0, kurve.getRangeAxis(), beschreibung.getAxisPosition().getAxisLocation());
                        formatPlotRangeAxis(plot, beschreibung, diagramDesc);
                        plots.put(plotNumber, plot);
                        final int numRen = 0;
                        plot.setDataset(numRen, source);
                        plot.setRenderer(numRen, renderer);
                        if (!(source instanceof MarkerKurvenSource)) {
                            ((CombinedDomainXYPlot)chart.getXYPlot()).add(plot);
                        }
                        if (diagramDesc.getMaxGridlines() == null) {
                            Utils.setRange(plot.getRangeAxis(), beschreibung);
                        }
                        numRenderers.put(plotNumber, numRen + 1);
                    }
					break;
					
				default:
                    // Curves that share an axis key share one range axis. For keys A, B, A the
                    // axes are 0, 1, 0, and the datasets 0, 1, 2 are mapped to them in that order.
                    if (dafNum != null) {
                        daf = dafNum;
                    }
					else {
						axisNumbers.put(axisKey, axisCount);
						daf = axisCount;
						ValueAxis rangeAxis = kurve.getRangeAxis();
						
						addAxis(chart.getXYPlot(), axisCount, rangeAxis, beschreibung.getAxisPosition().getAxisLocation());
						// Only the first axis sets the plot-wide range gridline format, so later
						// axes do not overwrite it.
						if (axisCount == 0) {
							formatPlotRangeAxis(chart.getXYPlot(), beschreibung, diagramDesc);
						}
						axisCount++;
					}

					plot = chart.getXYPlot();
					plot.setDataset(numRenderer, source);
					plot.mapDatasetToRangeAxis(numRenderer, daf);
					plot.setRenderer(numRenderer, renderer);
					if (diagramDesc.getMaxGridlines() == null) {
						Utils.setRange(plot.getRangeAxis(daf), beschreibung);
					}
					break;
				}
				// numRenderer advances for every placed curve in all modes, so on the single plot
				// each curve owns its own dataset and renderer slot.
				numRenderer++;
				boolean showTrend = beschreibung.isTrend();
				if (showTrend) {
					// Trend annotations and markers go onto the plot the curve was just placed in,
					// which may be a subplot.
					analyseKurven(kurve, plot);
				}
			}
		}
		// The date range is applied only after all datasets are attached, because setMarkerRange
		// reads their X values.
		if (axis instanceof DateAxis) {
			doTimeAxisAutoScale(axis, diagramDesc, chart.getXYPlot());
		}

        mNumberOfPlots = calculateNumberOfPlots(chart);

		// With a gridline count, each subplot and the top plot have their number range axes
		// rescaled here instead of per curve.
		if (diagramDesc.getMaxGridlines() != null) {
			Plot plot = chart.getPlot();
			if (plot instanceof CombinedDomainXYPlot) {
				for (XYPlot xyp: ((CombinedDomainXYPlot)plot).getSubplots()) {
					doAxisAutoScale(xyp, diagramDesc);
				}
			}
			doAxisAutoScale((XYPlot) plot, diagramDesc);
		}
		
		return doDiagrammLayout(chart);
	}

	
	
	/**
	 * Computes a trend for an XY source and adds its annotations and range markers to the given
	 * plot. Nothing is added if the source is not an XYKurvenSource or if Trendutils returns no
	 * trend.
	 */
	private static void analyseKurven(final Kurve kurve, final XYPlot kurvePlot) {
		GraphMaskPane.AnnotationGenerator annotationGenerator = new GraphMaskPane.BaseAnnotationGenerator();
		KurvenSource source = kurve.getSource();
		if (source instanceof XYKurvenSource) {
			final XYKurvenSource xySource = (XYKurvenSource) source;
			final int itemCount = xySource.getItemCount();
			LOGGER.debug("Found {} rows", itemCount);
			final Trendutils.TrendData trend = Trendutils.calculateTrend(xySource, 0);
			LOGGER.debug("trend: {}", trend);
			if (trend == null) {
				return;
			}

			for (final XYAnnotation annotation : annotationGenerator.geneateTrendAnnotations(kurve, trend)) {
				kurvePlot.addAnnotation(annotation);
			}

			for (final Marker marker : annotationGenerator.generateRangeMarkers(kurve, trend)) {
				kurvePlot.addRangeMarker(marker);
			}
		}
	}



	/**
	 * Rotation ids below 4 anchor tick labels on the left and higher ids on the right, while a
	 * null rotation or KEINE uses the default axis. Zero margins make the axis end exactly at the
	 * set or data dates. The font sizes are derived from the axis's current fonts.
	 */
	protected static DateAxis createTimeAxis(DiagrammBeschreibung diagramDesc) {
		DateAxis axis;
		if (diagramDesc.getTickLabelRotation() != null && diagramDesc.getTickLabelRotation() != Rotation.KEINE) {
			if (diagramDesc.getTickLabelRotation().getId() < 4) {
				axis = new GemaDateAxis(TextAnchor.CENTER_LEFT, TextAnchor.BOTTOM_LEFT,diagramDesc.getTickLabelRotation().getAngle());
			}
			else {
				axis = new GemaDateAxis(TextAnchor.CENTER_RIGHT, TextAnchor.BOTTOM_RIGHT, diagramDesc.getTickLabelRotation().getAngle());
			}
		}
		else {
			axis = new GemaDateAxis();
		}
		axis.setLowerMargin(0.0);
		axis.setUpperMargin(0.0);
		axis.setLabel(diagramDesc.getAxisDescription());
		if (diagramDesc.getDateFormat() != null) {
			// The date pattern is formatted with the locale from XCNFSettings.
			axis.setDateFormatOverride(new SimpleDateFormat(diagramDesc.getDateFormat(),XCNFSettings.getInstance().getFormatLocale()));
		}
		if (diagramDesc.getAxisDescriptionRotation() != null) {
			axis.setLabelAngle(diagramDesc.getAxisDescriptionRotation().getAngle());
		}
		if (diagramDesc.getAxisColor() != null) {
			axis.setAxisLinePaint(diagramDesc.getAxisColor());
			axis.setTickLabelPaint(diagramDesc.getAxisColor());
			axis.setTickMarkPaint(diagramDesc.getAxisColor());
			axis.setLabelPaint(diagramDesc.getAxisColor());
		}
		if (diagramDesc.getTickLabelFontSize() != null) {
			axis.setTickLabelFont(axis.getTickLabelFont().deriveFont(diagramDesc.getTickLabelFontSize().floatValue()));
		}
		if (diagramDesc.getLabelFontSize() != null) {
			axis.setLabelFont(axis.getLabelFont().deriveFont(diagramDesc.getLabelFontSize().floatValue()));
		}
		return axis;
	}
	
	/**
	 * Explicit start and end dates win, otherwise they come from the curves' date selections. A
	 * null date leaves that end of the axis on auto range, and the same bounds are then passed to
	 * every subplot's markers.
	 */
	protected void doTimeAxisAutoScale(DateAxis axis, DiagrammBeschreibung diagramDesc, XYPlot plot) {
		final Date von = (diagramDesc.getStartDate() != null) ?
				diagramDesc.getStartDate() : getStartDatefromKurvenbeschreibungen();
		final Date bis = (diagramDesc.getEndDate() != null) ?
						 diagramDesc.getEndDate() : getEndDatefromKurvenbeschreibungen();
						 
		if (von != null) {
			axis.setMinimumDate(von);
		}
		if (bis != null) {
			axis.setMaximumDate(bis);
		}

		if (plot instanceof CombinedDomainXYPlot) {
			for (XYPlot xyPlot : ((CombinedDomainXYPlot)plot).getSubplots()) {
				setMarkerRange(xyPlot, von, bis);
			}
		}
		else {
			setMarkerRange(plot, von, bis);
		}
	}

    /**
     * Starts from the given dates, or from the Long extremes when a date is null. Each non-empty
     * series of a non-marker dataset then widens this range with its first and last X, which
     * assumes X ascends. For example, von 1000, bis null and a series spanning 500 to 2000 give
     * the range 500 to 2000.
     */
    private static void setMarkerRange(final XYPlot plot, final Date von, final Date bis) {
        long minX = (von != null) ? von.getTime() : Long.MAX_VALUE;
        long maxX = (bis != null) ? bis.getTime() : Long.MIN_VALUE;
        XYDataset dataSet;
        for (int i = 0; i < plot.getDatasetCount(); ++i) {
            dataSet = plot.getDataset(i);
            if (null != dataSet && !(dataSet instanceof MarkerKurvenSource)) {
                for (int serie = 0; serie < dataSet.getSeriesCount(); ++serie) {
                    if (dataSet.getItemCount(serie) != 0) {
                        minX = Math.min(minX, dataSet.getX(serie, 0).longValue());
                        maxX = Math.max(maxX, dataSet.getX(serie, dataSet.getItemCount(serie) - 1).longValue());
                    }
                }
            }
        }
        // If one side has neither a date nor data, the marker datasets are left unchanged.
        if (minX == Long.MAX_VALUE || maxX == Long.MIN_VALUE) {
            return;
        }
        for (int i = 0; i < plot.getDatasetCount(); ++i) {
            dataSet = plot.getDataset(i);
            if (null != dataSet && dataSet instanceof MarkerKurvenSource) {
                ((MarkerKurvenSource) dataSet).setMinMax(minX, maxX);
            }
        }
    }

	/**
	 * Arranges the Axis to get the correct number of Gridlines
	 */
	protected static void doAxisAutoScale(XYPlot plot, DiagrammBeschreibung digaramDesc) {
		// Only NumberAxis range axes are adjusted, and range axes of any other type keep their
		// current range.
		int size = plot.getRangeAxisCount();
		ValueAxis valueAxis;
		for (int i=0; i < size; ++i) {
			valueAxis = plot.getRangeAxis(i);
			if (valueAxis instanceof NumberAxis) {
				Utils.setRangeWithGridlines((NumberAxis)valueAxis, digaramDesc);
			}
		}
	}
	
	/**
	 * Returns the earliest start date over non-marker curves whose data selection reports a date
	 * interval, or null if none does. A single Result object is reused for all curves. A parse or
	 * reflection failure is logged at debug level, and that curve is skipped.
	 */
	private Date getStartDatefromKurvenbeschreibungen() {
		Date von = null;
		DateSelect.Result res = new DateSelect.Result();
		for (KurvenBeschreibung beschreibung: mDiagramm.getKurvenBeschreibungen()) {
			if (beschreibung.getKurvenart() == Kurvenart.MARKER) {
				continue;
			}
			ViewModel model = beschreibung.getDataViewModel();
			try {
				if (res.vonIncluded && SelectAnalyzer.hasDateInterval(model, getXIndizes(beschreibung, model), res)) {
					Date vondatumSel = XCNFSettings.getDateTimeFormat().parse(res.datumVon);
					if (vondatumSel != null && (von == null || von.after(vondatumSel))) {
						von = vondatumSel;
					}
				}
			}
			catch (ParseException | NoSuchFieldException | IllegalAccessException exc) {
				LOGGER.debug("", exc);
			}
		}
		return von;
	}
	
	/**
	 * Mirrors the start-date search, keeping the latest end date over non-marker curves whose
	 * selection reports a date interval, or null if none does.
	 */
	private Date getEndDatefromKurvenbeschreibungen() {
		Date bis = null;
		DateSelect.Result res = new DateSelect.Result();
		for (KurvenBeschreibung beschreibung: mDiagramm.getKurvenBeschreibungen()) {
			if (beschreibung.getKurvenart() == Kurvenart.MARKER) {
				continue;
			}
			ViewModel model = beschreibung.getDataViewModel();
			try {
				if (res.bisIncluded && SelectAnalyzer.hasDateInterval(model, getXIndizes(beschreibung, model), res)) {
					Date bisdatumSel = XCNFSettings.getDateTimeFormat().parse(res.datumBis);
					if (bisdatumSel != null && (bis == null || bis.before(bisdatumSel))) {
						bis =  bisdatumSel;
					}
				}
			}
			catch (ParseException | NoSuchFieldException | IllegalAccessException exc) {
				LOGGER.debug("", exc);
			}
		}
		return bis;
	}
	
	/**
	 * The curve's Y gridline colour falls back to the diagram's X gridline colour, and the width
	 * defaults to 1.
	 */
	protected static void formatPlotRangeAxis(XYPlot plot, KurvenBeschreibung kurvenDesc, DiagrammBeschreibung diagramDesc) {
		plot.setRangeGridlinePaint(kurvenDesc.getYGridlineColor() != null ?
								   kurvenDesc.getYGridlineColor() : diagramDesc.getXGridlineColor());
		int width = kurvenDesc.getYGridlineWidth() != null ? kurvenDesc.getYGridlineWidth().intValue() : 1;
		plot.setRangeGridlineStroke(Utils.getStroke(width, kurvenDesc.getYGridlineStyle()));
		plot.setRangeGridlinesVisible(kurvenDesc.isYGridVisible());
	}
	
	/**
	 * Applies the diagram's domain gridline colour, width (default 1), style and visibility, then
	 * its axis location, background and a fresh drawing supplier.
	 */
	private void formatPlot(XYPlot plot) {
		DiagrammBeschreibung diagramDesc = mDiagramm.getDiagrammBeschreibung();
		if (diagramDesc.getXGridlineColor() != null) {
			plot.setDomainGridlinePaint(diagramDesc.getXGridlineColor());
		}
		int width = diagramDesc.getXGridlineWidth() != null ? diagramDesc.getXGridlineWidth().intValue() : 1;
		plot.setDomainGridlineStroke(Utils.getStroke(width, diagramDesc.getXGridlineLineStyle()));
		plot.setDomainGridlinesVisible(diagramDesc.isXGridlineVisible());
		plot.setDomainAxisLocation(diagramDesc.getAxisPosition().getAxisLocation());
		plot.setBackgroundPaint(mDiagramm.getDiagrammBeschreibung().getPlotBackground());
		plot.setDrawingSupplier(DiagrammUtilities.createDrawingSupplier());
	}

	/**
	 * A combined plot takes the shared date axis and starts with a null dataset. The subplots are
	 * created here with a null domain axis and use the combined plot's axis. Every plot gets
	 * panning enabled in both directions and its crosshairs turned off.
	 */
	protected XYPlot getPlot(final ValueAxis domainAxis, final boolean combined) {
		XYPlot plot;
		if (combined) {
			plot = new PannableCombinedDomainXYPlot(domainAxis);
			plot.setDataset(null);
		}
		else {
			plot = new XYPlot();
			plot.setDomainAxis(domainAxis);
		}
		formatPlot(plot);
		plot.setDomainCrosshairVisible(false);
		plot.setDomainCrosshairLockedOnData(false);
		plot.setRangeCrosshairVisible(false);
		plot.setDomainPannable(true);
		plot.setRangePannable(true);
		return plot;
	}

	/**
	 * The axis and its location are both stored under index daf, which must match the index later
	 * used in mapDatasetToRangeAxis.
	 */
	protected static void addAxis(XYPlot plot, int daf, ValueAxis axis, AxisLocation axisLocation) {
		plot.setRangeAxis(daf, axis);
		plot.setRangeAxisLocation(daf, axisLocation);
	}
	
	private static int[] getXIndizes(KurvenBeschreibung beschreibung, ViewModel model) {
		// Splits the X column names with the shared key-name pattern and looks up each name's
		// column index in the view model.
		return Utils.KEYNAMES_SPLIT_PATTERN.splitAsStream(beschreibung.getXColNamesg()).mapToInt(model::findColumn).toArray();
	}
	
}
