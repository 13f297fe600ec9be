package xcnf.core.diagramm.jfreechart;

import java.awt.geom.Point2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;

/**
 * Combined domain plot whose range axes of a subplot can be panned.
 */
public final class PannableCombinedDomainXYPlot extends CombinedDomainXYPlot {

  private static final long serialVersionUID = 1L;

  /**
   * PannableCombinedDomainXYPlot Constructor
   */
  public PannableCombinedDomainXYPlot() {
    // The gap between subplots is 8 in Java2D units.
    setGap(8.0);
  }

  /**
   * PannableCombinedDomainXYPlot Constructor
   */
  public PannableCombinedDomainXYPlot(final ValueAxis domainAxis) {
    super(domainAxis);
    setGap(8.0);
  }

  /**
   * Pans all range axes by the specified percent.
   * 
   * @param percent
   *          the pan length.
   * @param info
   *          the chart plot rendering info (a subplot contained within this
   *          plot will be chosen based on the origin of the event).
   * @param source
   *          the event point.
   * 
   */
  public void panRangeAxes(final double percent, final PlotRenderingInfo info, final Point2D source) {

    // Only the subplot under the event point is panned; if the point lies in no subplot, nothing
    // happens.
    final XYPlot subplot = findSubplot(info, source);
    if (subplot != null) {

      for (int i = 0, count = subplot.getRangeAxisCount(); i < count; i++) {
        final ValueAxis axis = subplot.getRangeAxis(i);
        // Every range axis of that subplot moves by the same fraction of its own length.
        axis.pan(percent);
      }

    }

  }

}
