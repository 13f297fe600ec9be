/*
 * Builds a single CategoryPlot for a place diagram. The category domain axis and its gridlines are
 * styled from the diagram description. Then every category curve of each visible curve description
 * gets its own dataset and renderer. Range axes are shared by axis key and numbered in order of
 * first appearance, and only axis 0 sets the plot's range gridlines. The chart is created without
 * a legend of its own, its plot count is stored in mNumberOfPlots, and it is then handed to
 * doDiagrammLayout of the Chart base class.
 */
package xcnf.core.diagramm.jfreechart;

import java.util.HashMap;
import java.util.Map;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;

import xcnf.core.diagramm.Diagramm;
import xcnf.core.diagramm.DiagrammBeschreibung;
import xcnf.core.diagramm.Kurve;
import xcnf.core.diagramm.KurvenBeschreibung;
import xcnf.core.diagramm.Rotation;
import xcnf.core.diagramm.Utils;

/**
 * Stellt ein Ortsdiagramm dar: die Werte der Kurven über Kategorien (Orten) in einem Plot.
 * Curves with the same axis key share a range axis.
 */
public class CategoryChart extends Chart {

	public CategoryChart(final Diagramm diagramm) {
		super(diagramm);
	}

	@Override
	public JFreeChart getChart() {
		DiagrammBeschreibung diagramDesc = mDiagramm.getDiagrammBeschreibung();
		CategoryPlot plot = new CategoryPlot();
		plot.setDomainAxis(createCategoryAxis(diagramDesc));
		plot.setDomainAxisLocation(diagramDesc.getAxisPosition().getAxisLocation());
		plot.setBackgroundPaint(diagramDesc.getPlotBackground());
		plot.setDomainGridlinesVisible(diagramDesc.isXGridlineVisible());
		plot.setDomainGridlinePaint(diagramDesc.getXGridlineColor());
		// A missing gridline width falls back to 1.
		int domainGridWidth = diagramDesc.getXGridlineWidth() != null ? diagramDesc.getXGridlineWidth().intValue() : 1;
		plot.setDomainGridlineStroke(Utils.getStroke(domainGridWidth, diagramDesc.getXGridlineLineStyle()));

		final Map<String, Integer> axisNumbers = new HashMap<>();
		int datasetIndex = 0;
		for (KurvenBeschreibung beschreibung : mDiagramm.getKurvenBeschreibungen()) {
			if (!beschreibung.isVisible()) {
				continue;
			}
			for (Kurve kurve : beschreibung.getKurven()) {
				// Curves that are not category curves, or that have no source, are skipped without
				// using up a dataset index.
				if (!(kurve instanceof CategoryKurve) || kurve.getSource() == null) {
					continue;
				}
				CategoryKurvenSource source = (CategoryKurvenSource) kurve.getSource();
				String axisKey = source.getAxisKey();
				Integer axisIndex = axisNumbers.get(axisKey);
				// Example: axis keys A, B, A give axis indices 0, 1, 0. The third curve reuses the
				// axis object and location that the first A curve set.
				if (axisIndex == null) {
					// Axis indices follow the first appearance of each axis key.
					axisIndex = axisNumbers.size();
					axisNumbers.put(axisKey, axisIndex);
					plot.setRangeAxis(axisIndex, kurve.getRangeAxis());
					plot.setRangeAxisLocation(axisIndex, beschreibung.getAxisPosition().getAxisLocation());
					// Only the first axis styles the range gridlines, taken from the description
					// that introduced it.
					if (axisIndex == 0) {
						formatPlotRangeAxis(plot, beschreibung, diagramDesc);
					}
				}
				// datasetIndex counts only the curves actually added, so dataset, axis mapping and
				// renderer of one curve share the same slot.
				plot.setDataset(datasetIndex, source);
				plot.mapDatasetToRangeAxis(datasetIndex, axisIndex);
				plot.setRenderer(datasetIndex, ((CategoryKurve) kurve).getRenderer());
				// This runs for every curve, so a shared axis gets Utils.setRange once per curve
				// sharing it, in curve order.
				Utils.setRange(plot.getRangeAxis(axisIndex), beschreibung);
				datasetIndex++;
			}
		}
		JFreeChart chart = new JFreeChart("", JFreeChart.DEFAULT_TITLE_FONT, plot, false);
		// The plot count is stored before doDiagrammLayout runs on the chart.
		mNumberOfPlots = calculateNumberOfPlots(chart);
		return doDiagrammLayout(chart);
	}

	private static CategoryAxis createCategoryAxis(DiagrammBeschreibung diagramDesc) {
		CategoryAxis axis = new CategoryAxis(diagramDesc.getAxisDescription());
		Rotation tickLabelRotation = diagramDesc.getTickLabelRotation();
		// KEINE keeps the axis's default label positions. Any other rotation tilts the labels
		// upward by its angle; for example, GRAD_45 gives PI/4.
		if (tickLabelRotation != Rotation.KEINE) {
			axis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(tickLabelRotation.getAngle()));
		}
		// The axis label angle is always set; KEINE gives an angle of 0.
		axis.setLabelAngle(diagramDesc.getAxisDescriptionRotation().getAngle());
		// One axis colour paints the axis line, the tick labels, the tick marks and the label.
		if (diagramDesc.getAxisColor() != null) {
			axis.setAxisLinePaint(diagramDesc.getAxisColor());
			axis.setTickLabelPaint(diagramDesc.getAxisColor());
			axis.setTickMarkPaint(diagramDesc.getAxisColor());
			axis.setLabelPaint(diagramDesc.getAxisColor());
		}
		if (diagramDesc.getTickLabelFontSize() != null) {
			// Deriving from the current font changes only the size and keeps the family and style.
			axis.setTickLabelFont(axis.getTickLabelFont().deriveFont(diagramDesc.getTickLabelFontSize().floatValue()));
		}
		if (diagramDesc.getLabelFontSize() != null) {
			axis.setLabelFont(axis.getLabelFont().deriveFont(diagramDesc.getLabelFontSize().floatValue()));
		}
		return axis;
	}

	/**
	 * Range gridlines as described for the curve, in the colour of the domain gridlines if the
	 * curve has none.
	 */
	private static void formatPlotRangeAxis(CategoryPlot plot, KurvenBeschreibung kurvenDesc, DiagrammBeschreibung diagramDesc) {
		plot.setRangeGridlinePaint(kurvenDesc.getYGridlineColor() != null
				? kurvenDesc.getYGridlineColor() : diagramDesc.getXGridlineColor());
		// A missing range gridline width falls back to 1.
		int width = kurvenDesc.getYGridlineWidth() != null ? kurvenDesc.getYGridlineWidth().intValue() : 1;
		plot.setRangeGridlineStroke(Utils.getStroke(width, kurvenDesc.getYGridlineStyle()));
		plot.setRangeGridlinesVisible(kurvenDesc.isYGridVisible());
	}
}
