package xcnf.core.diagramm.jfreechart;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.Range;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;

/**
 * Draws a curve as steps (Treppe): each value holds as a horizontal line from its start x to its
 * end x, and a vertical line joins it to the previous value. Where start and end x are equal, as
 * for a single x column, the value holds until the x of the next item.
 */
public class TreppeRenderer extends AbstractXYItemRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea, PlotRenderingInfo info,
			XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item,
			CrosshairState crosshairState, int pass) {
		if (!getItemVisible(series, item)) {
			return;
		}
		double y = dataset.getYValue(series, item);
		if (Double.isNaN(y)) {
			return;
		}
		double x0;
		double x1;
		if (dataset instanceof IntervalXYDataset) {
			x0 = ((IntervalXYDataset) dataset).getStartXValue(series, item);
			x1 = ((IntervalXYDataset) dataset).getEndXValue(series, item);
		} else {
			x0 = dataset.getXValue(series, item);
			x1 = x0;
		}
		if (x0 == x1 && item + 1 < dataset.getItemCount(series)) {
			x1 = dataset.getXValue(series, item + 1);
		}
		RectangleEdge xEdge = plot.getDomainAxisEdge();
		RectangleEdge yEdge = plot.getRangeAxisEdge();
		double transX0 = domainAxis.valueToJava2D(x0, dataArea, xEdge);
		double transX1 = domainAxis.valueToJava2D(x1, dataArea, xEdge);
		double transY = rangeAxis.valueToJava2D(y, dataArea, yEdge);
		PlotOrientation orientation = plot.getOrientation();

		g2.setPaint(getItemPaint(series, item));
		g2.setStroke(getItemStroke(series, item));
		Line2D line = new Line2D.Double();
		drawLine(g2, line, orientation, transX0, transY, transX1, transY);
		if (item > 0) {
			double previousY = dataset.getYValue(series, item - 1);
			if (!Double.isNaN(previousY)) {
				double transPreviousY = rangeAxis.valueToJava2D(previousY, dataArea, yEdge);
				drawLine(g2, line, orientation, transX0, transPreviousY, transX0, transY);
			}
		}

		if (isItemLabelVisible(series, item)) {
			drawItemLabel(g2, orientation, dataset, series, item, transX0, transY, y < 0.0);
		}
		int datasetIndex = plot.indexOf(dataset);
		updateCrosshairValues(crosshairState, x0, y, datasetIndex, transX0, transY, orientation);

		EntityCollection entities = info == null ? null : info.getOwner().getEntityCollection();
		if (entities != null) {
			// The entity covers the horizontal line, widened so it can be hit with the mouse.
			Rectangle2D hotspot = new Rectangle2D.Double(Math.min(transX0, transX1) - 2.0, transY - 2.0,
					Math.abs(transX1 - transX0) + 4.0, 4.0);
			if (orientation == PlotOrientation.HORIZONTAL) {
				hotspot = new Rectangle2D.Double(hotspot.getY(), hotspot.getX(), hotspot.getHeight(), hotspot.getWidth());
			}
			addEntity(entities, hotspot, dataset, series, item, transX0, transY);
		}
	}

	private static void drawLine(Graphics2D g2, Line2D line, PlotOrientation orientation, double transX0,
			double transY0, double transX1, double transY1) {
		if (orientation == PlotOrientation.HORIZONTAL) {
			line.setLine(transY0, transX0, transY1, transX1);
		} else {
			line.setLine(transX0, transY0, transX1, transY1);
		}
		g2.draw(line);
	}

	/**
	 * The domain includes the start and end x of every item.
	 */
	@Override
	public Range findDomainBounds(XYDataset dataset) {
		return findDomainBounds(dataset, true);
	}
}
