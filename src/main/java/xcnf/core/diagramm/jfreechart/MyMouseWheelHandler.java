package xcnf.core.diagramm.jfreechart;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.AxisEntity;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.Zoomable;
import org.jfree.chart.ui.RectangleEdge;

final class MyMouseWheelHandler implements MouseWheelListener, Serializable {
	
	private static final long serialVersionUID = 1L;

	/** The chart panel. */
    private final SelectableChartPanel chartPanel;

    /** The zoom factor. */
    double zoomFactor;

    /**
     * Creates a new instance for the specified chart panel.
     *
     * @param chartPanel  the chart panel (<code>null</code> not permitted).
     */
    public MyMouseWheelHandler(SelectableChartPanel chartPanel) {
        super();
        this.chartPanel = chartPanel;
        this.zoomFactor = 0.1;
        // The handler registers itself, so it must not be added to the panel again.
        this.chartPanel.addMouseWheelListener(this);
    }

    /**
     * Handle the rotation of the mouse wheel to zoom zoomable plots in or out
     * or to rotate pie plots.
     *
     * @param e  information about the event.
     */
    public void mouseWheelMoved(MouseWheelEvent e) {
        JFreeChart chart = this.chartPanel.getChart();
        if (chart == null) {
            return;
        }
        Plot plot = chart.getPlot();
        if (plot instanceof Zoomable) {
            Zoomable zoomable = (Zoomable) plot;
            handleZoomable(zoomable, e);
        }
        else if (plot instanceof PiePlot) {
            PiePlot pp = (PiePlot) plot;
            // Pie plots rotate rather than zoom.
            pp.handleMouseWheelRotation(e.getWheelRotation());
        }
    }

    /**
     * Handle the specified event for a zoomable plot.
     *
     * @param zoomable  the zoomable plot.
     * @param e  the mouse wheel event.
     */
    private void handleZoomable(Zoomable zoomable, MouseWheelEvent e) {
    	
    	ChartRenderingInfo info = chartPanel.getChartRenderingInfo();
    	PlotRenderingInfo pinfo = info.getPlotInfo();
        Point2D p = this.chartPanel.translateScreenToJava2D(e.getPoint());
        AxisEntity axisEntity = chartPanel.findAxis(p);
    	
        // over a value axis only that axis is zoomed
        if(axisEntity != null && axisEntity.getAxis() instanceof ValueAxis) {
        	ValueAxis axis = (ValueAxis)axisEntity.getAxis();
            Plot plot = (Plot) zoomable;
            boolean notifyState = plot.isNotify();
            // Notification is off while zooming so all axis changes end in one change event when
            // it is restored.
            plot.setNotify(false);
            int clicks = e.getWheelRotation();
            // Only the sign of the rotation counts: a positive one widens the range by 1.1, a
            // negative one narrows it to 1/1.1, about 0.909.
            double zf = 1.0 + this.zoomFactor;
            if (clicks < 0) {
                zf = 1.0 / zf;
            }
            
	    	Rectangle2D axisArea = axisEntity.getArea().getBounds2D();
	    	Rectangle2D dataArea = pinfo.getDataArea();
            if(p.getX() < dataArea.getMinX() || p.getX() > dataArea.getMaxX()) {
                // Left or right of the data area the pointer is over a vertical axis, so the y
                // pixel is converted; otherwise the x pixel is, for a horizontal axis.
                double axisPos = axis.java2DToValue(p.getY(), axisArea, RectangleEdge.RIGHT);
                // The range is scaled about the value under the pointer, keeping it fixed on
                // screen.
                axis.resizeRange2(zf, axisPos);
            }else {
                double axisPos = axis.java2DToValue(p.getX(), axisArea, RectangleEdge.TOP);
                axis.resizeRange2(zf, axisPos);            	
            }
         
            plot.setNotify(notifyState); // this generates the change event too
        }else {
        	
        	// only process mouse wheel if mouse is over the dataArea
        	Rectangle2D dataArea = pinfo.getDataArea();
        	// p is in Java2D coordinates, the same space as the data area.
        	if (!dataArea.contains(p)) {
        		return;
        	}
         
	        Plot plot = (Plot) zoomable;
	        boolean notifyState = plot.isNotify();
	        plot.setNotify(false);
	        int clicks = e.getWheelRotation();
	        double zf = 1.0 + this.zoomFactor;
	        if (clicks < 0) {
	            zf = 1.0 / zf;
	        }
	        if (this.chartPanel.isDomainZoomable()) {
	            // The anchor flag zooms about the pointer position p.
	            zoomable.zoomDomainAxes(zf, pinfo, p, true);
	        }
	        if (this.chartPanel.isRangeZoomable()) {
	            zoomable.zoomRangeAxes(zf, pinfo, p, true);
	        }
	        plot.setNotify(notifyState); // this generates the change event too
        }   
    }

}
