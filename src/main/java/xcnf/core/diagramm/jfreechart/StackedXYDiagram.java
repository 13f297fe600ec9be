package xcnf.core.diagramm.jfreechart;

import java.util.HashMap;
import java.util.Map;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.XYPlot;

import xcnf.core.diagramm.Diagramm;
import xcnf.core.diagramm.DiagrammBeschreibung;
import xcnf.core.diagramm.Kurve;
import xcnf.core.diagramm.KurvenBeschreibung;
import xcnf.core.diagramm.Utils;

/**
 * Stellt ein Stapeldiagramm dar: all curves in one plot over a time axis, the series of each
 * curve stacked by its renderer ({@link StackedXYKurve}). Curves with the same axis key share a
 * range axis; the merge mode of the description is not used, as stacking needs one plot.
 */
public class StackedXYDiagram extends XYChart {

	public StackedXYDiagram(final Diagramm diagramm) {
		super(diagramm);
	}

	@Override
	public JFreeChart getChart() {
		DiagrammBeschreibung diagramDesc = mDiagramm.getDiagrammBeschreibung();
		DateAxis axis = createTimeAxis(diagramDesc);
		XYPlot plot = getPlot(axis, false);
		final Map<String, Integer> axisNumbers = new HashMap<>();
		int datasetIndex = 0;
		for (KurvenBeschreibung beschreibung : mDiagramm.getKurvenBeschreibungen()) {
			if (!beschreibung.isVisible()) {
				continue;
			}
			for (Kurve kurve : beschreibung.getKurven()) {
				if (kurve.getSource() == null) {
					continue;
				}
				XYKurvenSource source = (XYKurvenSource) kurve.getSource();
				String axisKey = source.getAxisKey();
				Integer axisIndex = axisNumbers.get(axisKey);
				if (axisIndex == null) {
					axisIndex = axisNumbers.size();
					axisNumbers.put(axisKey, axisIndex);
					addAxis(plot, axisIndex, kurve.getRangeAxis(), beschreibung.getAxisPosition().getAxisLocation());
					if (axisIndex == 0) {
						formatPlotRangeAxis(plot, beschreibung, diagramDesc);
					}
				}
				plot.setDataset(datasetIndex, source);
				plot.mapDatasetToRangeAxis(datasetIndex, axisIndex);
				plot.setRenderer(datasetIndex, ((XYKurve) kurve).getRenderer());
				if (diagramDesc.getMaxGridlines() == null) {
					Utils.setRange(plot.getRangeAxis(axisIndex), beschreibung);
				}
				datasetIndex++;
			}
		}
		doTimeAxisAutoScale(axis, diagramDesc, plot);
		JFreeChart chart = new JFreeChart("", JFreeChart.DEFAULT_TITLE_FONT, plot, false);
		mNumberOfPlots = calculateNumberOfPlots(chart);
		if (diagramDesc.getMaxGridlines() != null) {
			doAxisAutoScale(plot, diagramDesc);
		}
		return doDiagrammLayout(chart);
	}
}
