package xcnf.core.diagramm.jfreechart;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.AxisEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;

import xcnf.core.view.model.ViewModel;

/**
 * A chart panel whose measured values (Messwerte) can be selected by clicking them; Ctrl adds to
 * or removes from the selection. Listeners get the keys of the view rows of the selected values.
 * The mouse wheel zooms the axis under the pointer, or both axes over the data area.
 */
public class SelectableChartPanel extends ChartPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Receives the keys of the view rows whose values are selected in the chart.
	 */
	@FunctionalInterface
	public interface MesswertSelectionListener {
		void selectionChanged(List<Object[]> selectedKeys);
	}

	private final List<MesswertSelectionListener> messwertSelectionListeners = new ArrayList<>();

	private MyMouseWheelHandler wheelHandler;

	public SelectableChartPanel(JFreeChart chart, boolean properties, boolean save, boolean print, boolean zoom,
			boolean tooltips) {
		super(chart, properties, save, print, zoom, tooltips);
	}

	public void addMesswertSelectionListener(MesswertSelectionListener listener) {
		messwertSelectionListeners.add(listener);
	}

	/**
	 * Uses {@link MyMouseWheelHandler} instead of the handler of ChartPanel.
	 */
	@Override
	public void setMouseWheelEnabled(boolean flag) {
		if (flag && wheelHandler == null) {
			// The handler registers itself as listener of this panel.
			wheelHandler = new MyMouseWheelHandler(this);
		} else if (!flag && wheelHandler != null) {
			removeMouseWheelListener(wheelHandler);
			wheelHandler = null;
		}
	}

	@Override
	public boolean isMouseWheelEnabled() {
		return wheelHandler != null;
	}

	/**
	 * The axis entity at a point in Java2D coordinates, or null.
	 */
	public AxisEntity findAxis(Point2D point) {
		ChartRenderingInfo info = getChartRenderingInfo();
		EntityCollection entities = info == null ? null : info.getEntityCollection();
		if (entities == null) {
			return null;
		}
		for (Object entity : entities.getEntities()) {
			if (entity instanceof AxisEntity && ((AxisEntity) entity).getArea().contains(point)) {
				return (AxisEntity) entity;
			}
		}
		return null;
	}

	/**
	 * Redraws the chart after the selection of its sources was changed from outside.
	 */
	public void selectionChanged() {
		JFreeChart chart = getChart();
		if (chart != null) {
			chart.fireChartChanged();
		}
	}

	/**
	 * Clears the selection of every source of the chart.
	 */
	public void clearSelection() {
		for (KurvenSource source : getSources()) {
			source.clearSelection();
		}
		selectionChanged();
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		super.mouseClicked(event);
		if (event.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		ChartEntity entity = getEntityForPoint(event.getX(), event.getY());
		if (!(entity instanceof XYItemEntity) || !(((XYItemEntity) entity).getDataset() instanceof KurvenSource)) {
			return;
		}
		XYItemEntity itemEntity = (XYItemEntity) entity;
		KurvenSource source = (KurvenSource) itemEntity.getDataset();
		if (!source.isSelectable()) {
			return;
		}
		int series = itemEntity.getSeriesIndex();
		int item = itemEntity.getItem();
		boolean add = event.isControlDown();
		boolean selected = !(add && source.isSelected(series, item));
		if (!add) {
			for (KurvenSource other : getSources()) {
				other.clearSelection();
			}
		}
		source.setSelection(series, item, selected);
		selectionChanged();
		List<Object[]> keys = getSelectedKeys();
		for (MesswertSelectionListener listener : new ArrayList<>(messwertSelectionListeners)) {
			listener.selectionChanged(keys);
		}
	}

	/**
	 * The keys of the view rows of all selected values, each row once per selected value.
	 */
	private List<Object[]> getSelectedKeys() {
		List<Object[]> keys = new ArrayList<>();
		for (KurvenSource source : getSources()) {
			ViewModel viewModel = source.getViewModel();
			if (viewModel == null) {
				continue;
			}
			for (int series = 0; series < source.map.length; series++) {
				for (int item = 0; item < source.map[series].length; item++) {
					if (source.isSelected(series, item)) {
						keys.add(viewModel.getKeys(source.getViewModelRowIndex(series, item)));
					}
				}
			}
		}
		return keys;
	}

	/**
	 * The sources of the plot of the chart and of its subplots.
	 */
	private List<KurvenSource> getSources() {
		List<KurvenSource> sources = new ArrayList<>();
		JFreeChart chart = getChart();
		Plot plot = chart == null ? null : chart.getPlot();
		if (plot instanceof CombinedDomainXYPlot) {
			for (XYPlot subplot : ((CombinedDomainXYPlot) plot).getSubplots()) {
				addSources(subplot, sources);
			}
		} else if (plot instanceof XYPlot) {
			addSources((XYPlot) plot, sources);
		} else if (plot instanceof CategoryPlot) {
			CategoryPlot categoryPlot = (CategoryPlot) plot;
			for (int i = 0; i < categoryPlot.getDatasetCount(); i++) {
				if (categoryPlot.getDataset(i) instanceof KurvenSource) {
					sources.add((KurvenSource) categoryPlot.getDataset(i));
				}
			}
		}
		return sources;
	}

	private static void addSources(XYPlot plot, List<KurvenSource> sources) {
		for (int i = 0; i < plot.getDatasetCount(); i++) {
			if (plot.getDataset(i) instanceof KurvenSource) {
				sources.add((KurvenSource) plot.getDataset(i));
			}
		}
	}
}
