/*
 * Builds a pie chart for a diagram from its first visible curve description. getChart takes that
 * description's single curve, casts its source to a category dataset and wraps it in a
 * MultiplePiePlot. makeMultiplePiePlot, makePieChart and makePiePlot build, in turn, the template
 * chart that is drawn once per pie. getChart returns null if no description is visible or if the
 * first visible one does not hold exactly one curve.
 */
package xcnf.core.diagramm.jfreechart;

import java.awt.Font;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.PieToolTipGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.util.TableOrder;

import xcnf.core.diagramm.Diagramm;
import xcnf.core.diagramm.KurvenBeschreibung;

/**
 * Klasse zum Darstellen von Kuchen-Diagrammen.
 */
public final class PieChart extends Chart {

  /**
   * Passed to setLimit: sections below 2% of a pie's total are merged into one aggregate section.
   */
  private static final double LIMIT = 0.02;
  /**
   * Passed to setMaximumLabelWidth as a fraction of the plot width, here 20%.
   */
  private static final double LABEL_WIDTH = 0.20;

  /**
   * @param diagramm
   *          das darzustellende Diagramm
   */
  public PieChart(final Diagramm diagramm) {
    super(diagramm);
  }

  /**
   * Gibt das Chart zur&uuml;ck.<br>
   * 
   * @return das Chart der ersten sichtbaren Kurvenbeschreibung oder
   *         {@code null}
   */
  @Override
  public JFreeChart getChart() {

    for (KurvenBeschreibung beschreibung : mDiagramm.getKurvenBeschreibungen()) {
      if (!beschreibung.isVisible()) {
        continue;
      }

      // Later visible descriptions are never tried: zero or several curves here yield null at
      // once.
      if (beschreibung.getKurven().size() != 1) {
        return null;
      }
      // The casts require a CategoryKurve backed by a CategoryKurvenSource; any other type throws
      // ClassCastException.
      final CategoryKurve catKurve = (CategoryKurve) beschreibung.getKurven().get(0);
      final CategoryKurvenSource dataset = (CategoryKurvenSource) catKurve.getSource();

      // create chart
      final MultiplePiePlot piePlot = makeMultiplePiePlot(dataset, LIMIT, LABEL_WIDTH);
      final JFreeChart c = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, piePlot, mDiagramm
          .getDiagrammBeschreibung().isLegendVisible());

      doDiagrammTitleLayout(c);
      return c;
    }
    return null;
  }

  private static MultiplePiePlot makeMultiplePiePlot(final CategoryKurvenSource dataset, final double limit,
                                                     final double labelWithRelativeToPlotSize) {
    final MultiplePiePlot multiplePiePlot = new MultiplePiePlot(dataset);
    // BY_ROW makes each dataset row its own pie.
    multiplePiePlot.setDataExtractOrder(TableOrder.BY_ROW);
    multiplePiePlot.setLimit(limit);
    multiplePiePlot.setBackgroundPaint(null);
    multiplePiePlot.setOutlineStroke(null);
    multiplePiePlot.setPieChart(makePieChart(labelWithRelativeToPlotSize));
    return multiplePiePlot;
  }

  private static JFreeChart makePieChart(final double labelWithRelativeToPlotSize) {
    final PiePlot piePlot = makePiePlot(labelWithRelativeToPlotSize);
    final JFreeChart pieChart = new JFreeChart(piePlot);
    // The template title fixes the font and position; MultiplePiePlot puts each pie's key into it
    // when drawing.
    final TextTitle seriesTitle = new TextTitle("Series Title", new Font("SansSerif", Font.BOLD, 14));
    seriesTitle.setPosition(RectangleEdge.TOP);
    pieChart.setTitle(seriesTitle);
    pieChart.removeLegend();
    pieChart.setBackgroundPaint(null);
    return pieChart;
  }

  private static PiePlot makePiePlot(final double labelWithRelativeToPlotSize) {
    // No dataset here, because MultiplePiePlot gives the template one per row.
    final PiePlot piePlot = new PiePlot(null);
    piePlot.setBackgroundPaint(null);
    piePlot.setOutlineStroke(null);
    piePlot.setMaximumLabelWidth(labelWithRelativeToPlotSize);
    // Null cells get neither a section nor a label.
    piePlot.setIgnoreNullValues(true);
    piePlot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}"));
    final PieToolTipGenerator tooltipGenerator = new StandardPieToolTipGenerator();
    piePlot.setToolTipGenerator(tooltipGenerator);
    return piePlot;
  }

}
