package xcnf.core.diagramm.jfreechart;

import com.google.common.base.Strings;

import java.awt.Font;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.block.ColumnArrangement;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;

import xcnf.core.diagramm.Diagramm;
import xcnf.core.diagramm.DiagrammBeschreibung;
import xcnf.core.diagramm.Kurve;
import xcnf.core.diagramm.KurvenBeschreibung;

/**
 * Builds the JFreeChart of a {@link Diagramm}; one subclass per kind of diagram.
 */
public abstract class Chart {

	/**
	 * The diagram whose descriptions and curves are drawn.
	 */
	protected Diagramm mDiagramm;

	/**
	 * Number of plots of the last built chart (the subplots of a combined plot).
	 */
	protected int mNumberOfPlots;

	protected Chart(Diagramm diagramm) {
		mDiagramm = diagramm;
	}

	/**
	 * Builds a new chart from the current curves, or null if there is nothing to draw.
	 */
	public abstract JFreeChart getChart();

	/**
	 * Titles, background and legend as described in the diagram description.
	 *
	 * @return the given chart
	 */
	protected JFreeChart doDiagrammLayout(JFreeChart chart) {
		DiagrammBeschreibung desc = mDiagramm.getDiagrammBeschreibung();
		doDiagrammTitleLayout(chart);
		chart.setBackgroundPaint(desc.getBackgroundColor());
		chart.removeLegend();
		if (desc.isLegendVisible()) {
			// A vertical legend lists its items one below the other, wherever it is placed.
			LegendTitle legend = desc.isLegendVertical()
					? new LegendTitle(chart.getPlot(), new ColumnArrangement(), new ColumnArrangement())
					: new LegendTitle(chart.getPlot());
			legend.setPosition(desc.getLegendPosition().getLegendEdge());
			legend.setItemFont(legend.getItemFont().deriveFont(desc.getLegendFontSize()));
			legend.setBackgroundPaint(desc.getBackgroundColor());
			chart.addLegend(legend);
		}
		return chart;
	}

	/**
	 * Sets the title and the subtitle. Each is the text of the description followed by the header
	 * (subheader) of the first curve that has one, with its templates filled from the curve data.
	 */
	protected void doDiagrammTitleLayout(JFreeChart chart) {
		DiagrammBeschreibung desc = mDiagramm.getDiagrammBeschreibung();
		String header = "";
		String subHeader = "";
		for (KurvenBeschreibung beschreibung : mDiagramm.getKurvenBeschreibungen()) {
			for (Kurve kurve : beschreibung.getKurven()) {
				KurvenSource source = kurve.getSource();
				if (header.isEmpty()) {
					header = Strings.nullToEmpty(source.getHeaderText());
				}
				if (subHeader.isEmpty()) {
					subHeader = Strings.nullToEmpty(source.getSubHeaderText());
				}
			}
		}
		TextTitle title = new TextTitle(join(desc.getTitleText(), header),
				JFreeChart.DEFAULT_TITLE_FONT.deriveFont(Font.BOLD, desc.getTitleFontSize()));
		title.setPaint(desc.getTitleColor());
		chart.setTitle(title);
		String subTitleText = join(desc.getSubTitleText(), subHeader);
		if (!subTitleText.isEmpty()) {
			TextTitle subTitle = new TextTitle(subTitleText,
					JFreeChart.DEFAULT_TITLE_FONT.deriveFont(Font.PLAIN, desc.getSubTitleFontSize()));
			subTitle.setPaint(desc.getSubTitleColor());
			chart.addSubtitle(subTitle);
		}
	}

	private static String join(String text, String addition) {
		String base = Strings.nullToEmpty(text);
		if (addition.isEmpty()) {
			return base;
		}
		return base.isEmpty() ? addition : base + " " + addition;
	}

	/**
	 * The number of subplots of a combined plot, 1 for any other plot, 0 without a plot.
	 */
	protected int calculateNumberOfPlots(JFreeChart chart) {
		Plot plot = chart.getPlot();
		if (plot instanceof CombinedDomainXYPlot) {
			return ((CombinedDomainXYPlot) plot).getSubplots().size();
		}
		return plot == null ? 0 : 1;
	}
}
