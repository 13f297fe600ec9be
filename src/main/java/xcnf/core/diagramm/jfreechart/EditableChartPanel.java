/*
 * A JFreeChart ChartPanel that lets the user change the curves it shows with the mouse, depending
 * on the state held in EditOptions. When no options are set, zoom is enabled or Control is held,
 * events go to the normal ChartPanel handling. Otherwise the EDIT state drags a single data point
 * vertically and the SELECT state rubber-band selects points and marks their x spans with
 * background markers. The drag fields are filled by startDragging on press, read by
 * editOnMouseDrag and reset by stopDragging on release or exit. Dragging, interpolation and
 * deletion record UpdatedValue lists in an EditHistory that undo and redo replay.
 */
package xcnf.core.diagramm.jfreechart;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYShapeAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.PlotEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.ui.Layer;
import org.jfree.chart.ui.RectangleEdge;

/**
 * EditableChartPanel tries to integrate all needed behavior to edit XYKurven. Handling special cases is placed in this
 * namespace
 */
public final class EditableChartPanel extends ChartPanel {

	/** defaultVersionID */
	private static final long serialVersionUID = 1L;

	/**
	 * Storage for undo/redo handling
	 */
	private final EditHistory valueUpdates = new EditHistory();

	/**
	 * current dragging state
	 */
	private int column = -1;
	/**
	 * A value of -1 in row or column means no point is being dragged; startDragging puts the item
	 * index into row and the series index into column.
	 */
	private int row = -1;
	/**
	 * The dataset of the point being dragged; it is null outside a drag, and together with row and
	 * column it marks an active drag.
	 */
	private XYKurvenSource dataset;
	/**
	 * Range axis index for the dragged dataset; it is resolved on the first drag move and reset to
	 * -1 by stopDragging.
	 */
	private int rangeAxisIndex = -1;
	/**
	 * Y value at drag start; stopDragging compares it with the final value to decide whether an
	 * undo entry is needed.
	 */
	private Number draggingStartValue;
	/**
	 * Modified flag of the point at drag start, kept in the undo entry so that undo can restore
	 * it.
	 */
	private boolean draggingStartModifiedState;
	/**
	 * True when a Shift press switched zoom on only for this gesture; the release switches it off
	 * again.
	 */
	private boolean tempZoom;

	/**
	 * Screen point where an accepted selection drag began; null when selectOnMousePressed rejected
	 * the press or after the release handled it.
	 */
	private Point startPoint;
	/**
	 * X ranges of runs of selected points, filled by calculateTimeIntervals and read by
	 * doSourceSelectionByTime and drawMarker.
	 */
	private final List<Interval> intervals = new ArrayList<>();
	/**
	 * Every marker this panel added to a plot, kept so that removeMarkers can remove exactly
	 * these.
	 */
	private final List<Marker> markers = new ArrayList<>();

	/**
	 * optionsbuffer
	 */
	private EditOptions editOptions;

	public EditableChartPanel(JFreeChart chart, boolean properties, boolean save, boolean print, boolean zoom,
			boolean tooltips) {
		super(chart, properties, save, print, zoom, tooltips);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseReleased(MouseEvent unscaledEvent) {
		// The popup check comes first so that a popup click neither ends a drag nor finishes a
		// selection; mousePressed does the same because the trigger can come on press or on
		// release.
		if (unscaledEvent.isPopupTrigger()) {
			if (getPopupMenu() != null) {
				displayPopupMenu(unscaledEvent.getX(), unscaledEvent.getY());
			}
			return;
		}
		if (useDefaultHandler(unscaledEvent)) {
			super.mouseReleased(unscaledEvent);
			// The zoom rectangle has now been handled by ChartPanel, so zoom that Shift switched
			// on is turned off again.
			if (this.tempZoom) {
				this.editOptions.setZoom(false);
				this.tempZoom = false;
			}
		} else {
			// Only EDIT and SELECT react to the release; any other state ignores it.
			switch (this.editOptions.getState()) {
				case EDIT:
					handleEditEvent(unscaledEvent);
					break;
				case SELECT:
					handleSelectEvent(unscaledEvent);
					break;
				default:
					break;
			}
		}
	}

	private void handleEditEvent(MouseEvent unscaledEvent) {
		// Zooming is off during super.mouseReleased so that ChartPanel does not take the edit drag
		// as a zoom rectangle; it is switched back on afterwards.
		setMouseZoomable(false);
		// All three fields are set only when the press hit an editable, selected point, so a
		// release without such a press records nothing.
		if (this.column >= 0 && this.dataset != null && this.row >= 0) {
			stopDragging();
		}
		super.mouseReleased(unscaledEvent);
		setMouseZoomable(true);
	}

	private void handleSelectEvent(MouseEvent unscaledEvent) {
		setMouseZoomable(false);
		// A null start means the press was rejected or never happened, so no selection is made.
		if (this.startPoint == null) {
			return;
		}
		// Markers and annotations of the previous selection are removed before the new one is
		// drawn.
		removeMarkers();
		this.intervals.clear();

		Point2D pointStart = translateScreenToJava2D(this.startPoint);
		Point2D pointEvent = translateScreenToJava2D(unscaledEvent.getPoint());

		Plot plot = getChart().getPlot();
		if (plot instanceof CombinedDomainXYPlot) {
			// The subplot is chosen by where the drag began, not where it ended.
			int index = getChartRenderingInfo().getPlotInfo().getSubplotIndex(pointStart);
			if (index < 0) {
				return;
			}
			@SuppressWarnings("unchecked")
			CombinedDomainXYPlot combindexXyPlot = (CombinedDomainXYPlot) plot;
			XYPlot xyPlot = combindexXyPlot.getSubplots().get(index);

			// A subplot holding a single dataset has that dataset added to the selection, so
			// selecting in it needs no prior choice.
			if (!this.editOptions.getSelectedDatasets().contains(xyPlot.getDataset()) && xyPlot.getDatasetCount() == 1) {
				this.editOptions.addSelected((XYKurvenSource) xyPlot.getDataset());
			}

			// This subplot's data area is needed to turn pixel coordinates into data values in
			// doSelection.
			Rectangle2D dataArea = getChartRenderingInfo().getPlotInfo().getSubplotInfo(index).getDataArea();

			Rectangle2D selectedArea = doSelection(xyPlot, pointStart, pointEvent, dataArea,
					this.editOptions.getSelectedDatasets());
			XYShapeAnnotation annotation = new XYShapeAnnotation(selectedArea);
			xyPlot.getRenderer().addAnnotation(annotation);

			// The x spans of the selected runs in this subplot are then applied to every subplot
			// with a selected dataset, so the selection and its markers line up along the shared
			// domain axis.
			calculateTimeIntervals(xyPlot);
			// The filter also does the selection as a side effect: each subplot's datasets are
			// cleared and reselected by time, and markers are drawn only where a selected dataset
			// was found.
			combindexXyPlot.getSubplots().stream().filter(this::doSelectionByTime).forEach(this::drawMarker);
		} else if (plot instanceof XYPlot) {
			@SuppressWarnings("unchecked")
			XYPlot xyPlot = (XYPlot) plot;
			if (!this.editOptions.getSelectedDatasets().contains(xyPlot.getDataset()) && xyPlot.getDatasetCount() == 1) {
				this.editOptions.addSelected((XYKurvenSource) xyPlot.getDataset());
			}
			Rectangle2D dataArea = getChartRenderingInfo().getPlotInfo().getDataArea();
			Rectangle2D selectedArea = doSelection(xyPlot, pointStart, pointEvent, dataArea,
					this.editOptions.getSelectedDatasets());
			XYShapeAnnotation annotation = new XYShapeAnnotation(selectedArea);

			xyPlot.getRenderer().addAnnotation(annotation);

			// Unlike the combined case, the intervals are cleared here once the markers are drawn.
			calculateTimeIntervals(xyPlot);
			drawMarker(xyPlot);
			this.intervals.clear();
		}
		// Reset so that the next selection needs a new accepted press.
		this.startPoint = null;
		super.mouseReleased(unscaledEvent);
		setMouseZoomable(true);
	}

	private void editOnMouseDrag(MouseEvent e) {
		ChartEntity chartEntity = getEntityForPoint(e.getX(), e.getY());
		// Moves only change data while a drag started by editOnMousePressed is active.
		if (this.column >= 0 && this.dataset != null && this.row >= 0) {
			// Where the entity under the cursor is not a PlotEntity, the value is left unchanged.
			if (chartEntity instanceof PlotEntity) {
				Point2D point = translateScreenToJava2D(e.getPoint());
				XYPlot plot;
				Rectangle2D dataArea;
				if (getChart().getPlot() instanceof CombinedDomainXYPlot) {
					// The subplot under the cursor supplies the data area and axis used for the
					// conversion.
					int index = getChartRenderingInfo().getPlotInfo().getSubplotIndex(point);
					if (index < 0) {
						return;
					}
					@SuppressWarnings("unchecked")
					CombinedDomainXYPlot combindexXyPlot = (CombinedDomainXYPlot) getChart().getPlot();
					plot = combindexXyPlot.getSubplots().get(index);

					dataArea = getChartRenderingInfo().getPlotInfo().getSubplotInfo(index).getDataArea();
				} else if (getChart().getPlot() instanceof XYPlot) {
					plot = (XYPlot) getChart().getPlot();
					dataArea = getChartRenderingInfo().getPlotInfo().getDataArea();
				} else {
					return;
				}
				// The axis index is looked up once per drag and cached until stopDragging.
				if (this.rangeAxisIndex < 0) {
					this.rangeAxisIndex = getRangeAxisIndex(plot, this.dataset);
				}
				// Only the pixel y is converted, using the range axis the dataset is mapped to, so
				// the point moves vertically and keeps its x.
				Double newValue = plot.getRangeAxis(this.rangeAxisIndex).java2DToValue(point.getY(), dataArea,
						plot.getRangeAxisEdge(this.rangeAxisIndex));

				// setDataValueAt takes row then column, while getY takes column then row.
				this.dataset.setDataValueAt(newValue, this.row, this.column);
			}
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (useDefaultHandler(e)) {
			super.mouseDragged(e);
		} else {
			switch (this.editOptions.getState()) {
				case EDIT:
					editOnMouseDrag(e);
					break;
				case SELECT:
					// Once a selection start is set, the drag is not passed on, so ChartPanel does
					// not handle it; without a start, normal drag handling runs.
					if (this.startPoint != null) {
						return;
					}
					super.mouseDragged(e);
					break;
				default:
					break;
			}
		}
	}

	private void editOnMousePressed(MouseEvent unscaledEvent) {
		ChartEntity chartEntity = getEntityForPoint(unscaledEvent.getX(), unscaledEvent.getY());
		// A press on a data point can start a drag; a press on empty plot area can only select the
		// plot's dataset.
		if (chartEntity instanceof XYItemEntity) {
			startDragging((XYItemEntity) chartEntity, unscaledEvent.getPoint());
		} else if (chartEntity instanceof PlotEntity) {
			Plot plot = ((PlotEntity) chartEntity).getPlot();
			if (plot instanceof XYPlot) {
				@SuppressWarnings("unchecked")
				XYPlot xyPlot = (XYPlot) plot;
				// Only a plot with exactly one dataset has an unambiguous dataset to select.
				if (xyPlot.getDatasetCount() == 1) {
					XYKurvenSource src = (XYKurvenSource) xyPlot.getDataset();
					if (src.isEditable() && !this.editOptions.getSelectedDatasets().contains(src)) {
						this.editOptions.setSelected(src);
					}
				}
			}
		}
	}

	private void selectOnMousePressed(MouseEvent unscaledEvent) {
		ChartEntity chartEntity = getEntityForPoint(unscaledEvent.getX(), unscaledEvent.getY());
		// The plot under the cursor is checked, or the chart's main plot when the cursor is not
		// over a plot entity.
		Plot plot = chartEntity instanceof PlotEntity ? ((PlotEntity) chartEntity).getPlot() : getChart().getPlot();
		// A rejected press clears the start and shows an error dialog saying that exactly one
		// curve must be selected.
		if (!checkPlotForSelection(plot, unscaledEvent.getPoint())) {
			this.startPoint = null;
			JOptionPane.showMessageDialog(this,
					"Keine eindeutige Kurvenauswahl!\n\nIn einem Diagram mit mehreren Kurven muss\n"
							+ "zum Selektieren genau eine Kurve ausgew\u00e4hlt sein.",
					"Fehler", JOptionPane.ERROR_MESSAGE);
		} else {
			this.startPoint = unscaledEvent.getPoint();
		}
		// ChartPanel still sees the press in both cases.
		super.mousePressed(unscaledEvent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mousePressed(MouseEvent unscaledEvent) {
		if (unscaledEvent.isPopupTrigger()) {
			if (getPopupMenu() != null) {
				displayPopupMenu(unscaledEvent.getX(), unscaledEvent.getY());
			}
			return;
		}
		// Only the left button starts editing, selecting or zooming.
		if (unscaledEvent.getButton() != MouseEvent.BUTTON1) {
			return;
		}

		// shift temporarily enables zoom
		if (this.editOptions != null && !this.editOptions.isZoomEnabled() && unscaledEvent.isShiftDown()) {
			this.editOptions.setZoom(true);
			this.tempZoom = true;
		}

		// This runs after the Shift check, so a Shift press already counts as zoom and goes to
		// ChartPanel.
		if (useDefaultHandler(unscaledEvent)) {
			// default handler
			super.mousePressed(unscaledEvent);
		} else {
			// edit handler
			switch (this.editOptions.getState()) {
				case EDIT:
					editOnMousePressed(unscaledEvent);
					break;
				case SELECT:
					selectOnMousePressed(unscaledEvent);
					break;
				default:
					break;
			}
		}
	}

	private boolean checkPlotForSelection(Plot plot, Point pos) {
		if (plot instanceof CombinedDomainXYPlot) {
			Point2D point = translateScreenToJava2D(pos);
			int index = getChartRenderingInfo().getPlotInfo().getSubplotIndex(point);
			// A point outside every subplot passes the check.
			return (index < 0
					? true
					: checkPlotForSelection(((CombinedDomainXYPlot) plot).getSubplots().get(index)));
		} else if (plot instanceof XYPlot) {
			return checkPlotForSelection((XYPlot) plot);
		}
		// Plots of other types always pass.
		return true;
	}

	/**
	 * With a single dataset the selection is unambiguous; otherwise exactly one of the plot's
	 * datasets must be selected, so three datasets with two selected give false, and with none
	 * selected also false.
	 */
	private boolean checkPlotForSelection(XYPlot plot) {
		int size = plot.getDatasetCount();
		if (size == 1) {
			return true;
		}
		int numSelected = 0;
		List<XYKurvenSource> selectedSrces = this.editOptions.getSelectedDatasets();
		for (int i = 0; i < size; i++) {
			if (selectedSrces.contains(plot.getDataset(i))) {
				numSelected++;
				if (numSelected > 1) {
					return false;
				}
			}
		}
		return numSelected == 1;
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (useDefaultHandler(e)) {
			super.mouseExited(e);
		} else {
			switch (this.editOptions.getState()) {
				case EDIT:
					// Leaving the panel during a drag ends it, and the change so far is recorded
					// for undo.
					if (this.dataset != null) {
						stopDragging();
					}
					break;
				case SELECT:
					super.mouseExited(e);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Control held forces the default handling even in EDIT or SELECT.
	 */
	private boolean useDefaultHandler(MouseEvent unscaledEvent) {
		return this.editOptions == null || this.editOptions.isZoomEnabled() || unscaledEvent.isControlDown();
	}

	private void stopDragging() {
		Number value = this.dataset.getY(this.column, this.row);
		// An unchanged value, or a drag that started on a null value, adds no undo entry.
		if (this.draggingStartValue != null && !this.draggingStartValue.equals(value)) {
			List<UpdatedValue> update = new ArrayList<>(1);
			update.add(new UpdatedValue(this.draggingStartValue, value, this.dataset, Integer.valueOf(this.row),
					Integer.valueOf(this.column), this.draggingStartModifiedState));
			this.valueUpdates.add(update);
			// update view
			this.dataset.valueChanged(new ListSelectionEvent(this.dataset, this.row, this.row, false));
		}
		// Clearing all fields ends the drag, so later moves and releases do nothing.
		this.column = -1;
		this.dataset = null;
		this.row = -1;
		this.rangeAxisIndex = -1;
	}

	private void startDragging(XYItemEntity xie, Point pos) {
		Plot plot = getChart().getPlot();
		boolean autoselect = false;
		if (plot instanceof CombinedDomainXYPlot) {
			Point2D point = translateScreenToJava2D(pos);
			int index = getChartRenderingInfo().getPlotInfo().getSubplotIndex(point);
			// Whether auto-selection applies depends on the dataset count of the subplot under the
			// cursor.
			autoselect = ((CombinedDomainXYPlot) plot).getSubplots().get(index).getDatasetCount() == 1;
		} else if (plot instanceof XYPlot) {
			autoselect = ((XYPlot) plot).getDatasetCount() == 1;
		}

		XYKurvenSource src = (XYKurvenSource) xie.getDataset();
		// In a plot with one dataset, pressing a point selects its dataset.
		if (autoselect) {
			this.editOptions.setSelected(src);
		}
		// The drag only starts for an editable, selected dataset; otherwise the drag fields stay
		// reset and the moves do nothing.
		if (src.isEditable() && this.editOptions.getSelectedDatasets().contains(src)) {
			this.column = xie.getSeriesIndex();
			this.row = xie.getItem();
			this.dataset = src;
			this.draggingStartValue = this.dataset.getY(this.column, this.row);
			this.draggingStartModifiedState = this.dataset.isModified(this.column, this.row);
		}
	}

	/**
	 * With one range axis the index is 0; otherwise the dataset's position is found with equals
	 * and mapped to its axis, using position 0 when it is not found.
	 */
	private static int getRangeAxisIndex(XYPlot plot, XYKurvenSource src) {
		if (plot.getRangeAxisCount() > 1) {
			int size = plot.getDatasetCount();
			int index = 0;
			for (int i = 0; i < size; i++) {
				if (plot.getDataset(i).equals(src)) {
					index = i;
					break;
				}
			}
			ValueAxis rangeAxis = plot.getRangeAxisForDataset(index);
			return plot.getRangeAxisIndex(rangeAxis);
		}
		return 0;
	}

	private static Rectangle2D doSelection(XYPlot plot, Point2D startPoint, Point2D endPoint, Rectangle2D dataArea,
			List<XYKurvenSource> selectedSrces) {
		// The first selected dataset decides the range axis for the whole rectangle, so the list
		// must not be empty.
		int rangeAxisIndex = getRangeAxisIndex(plot, selectedSrces.get(0));

		ValueAxis rangeAxis = plot.getRangeAxis(rangeAxisIndex);
		ValueAxis domainAxis = plot.getDomainAxis();

		RectangleEdge rae = plot.getRangeAxisEdge(rangeAxisIndex);
		RectangleEdge dae = plot.getDomainAxisEdge();

		// The area spans from drag start to drag end in data units, with width and height kept
		// positive for any drag direction.
		Rectangle2D selectedArea = new Rectangle2D.Double();
		// setFrameFromDiagonal sorts the corners, so the rectangle is valid for any drag
		// direction.
		selectedArea.setFrameFromDiagonal(domainAxis.java2DToValue(startPoint.getX(), dataArea, dae),
				rangeAxis.java2DToValue(startPoint.getY(), dataArea, rae),
				domainAxis.java2DToValue(endPoint.getX(), dataArea, dae),
				rangeAxis.java2DToValue(endPoint.getY(), dataArea, rae));

		// Selection is cleared in every dataset of the plot, including those that are not
		// selected.
		int size = plot.getDatasetCount();
		for (int i = 0; i < size; i++) {
			XYKurvenSource src = (XYKurvenSource) plot.getDataset(i);
			src.clearSelection();
			if (selectedSrces.contains(src) && src.isSelectable()) {
				doSourceSelection(selectedArea, src);
			}
		}
		return selectedArea;
	}

	private static void doSourceSelection(Rectangle2D selectedArea, XYKurvenSource src) {
		// The rectangle's x span is used on its own for points that have no y value.
		double startTime = selectedArea.getMinX();
		double endTime = selectedArea.getMaxX();

		int srcSize = src.getItemCount(0);
		for (int j = 0; j < srcSize; j++) {
			double yValue = src.getYValue(0, j);
			double xValue = src.getXValue(0, j);
			// is point in area
			if (selectedArea.contains(new Point2D.Double(xValue, yValue))
					// if point is null, only its time has to be inside the area
					|| (src.getY(0, j) == null && (xValue >= startTime && xValue <= endTime))) {
				// Only series 0 of each source is examined and marked.
				src.setSelection(0, j, true);
			}
		}
	}

	/**
	 * Handles UNDO call
	 */
	public void undo() {
		// Entries are applied last to first, so if one point changed twice in a step its earliest
		// old value ends up restored; the modified flag is restored too.
		List<UpdatedValue> undos = this.valueUpdates.getUndo();
		for (int i = undos.size(); i > 0; i--) {
			UpdatedValue undo = undos.get(i - 1);
			undo.getSource().setDataValueAt(undo.getOldValue(), undo.getRow().intValue(), undo.getColumn().intValue());
			undo.getSource().setModified(undo.getColumn().intValue(), undo.getRow().intValue(), undo.getModifiedState());
		}
	}

	/**
	 * Handles REDO call
	 */
	public void redo() {
		// Redo also walks last to first and writes only the new values.
		List<UpdatedValue> redos = this.valueUpdates.getRedo();
		for (int i = redos.size(); i > 0; i--) {
			UpdatedValue redo = redos.get(i - 1);
			redo.getSource().setDataValueAt(redo.getNewValue(), redo.getRow().intValue(), redo.getColumn().intValue());
		}
	}

	/**
	 * Selection by all dataset that are time matching. Does not need mapping to value.
	 *
	 * @param plot
	 *            to work on
	 * @return true if at least one datasource is selectable
	 */
	public boolean doSelectionByTime(XYPlot plot) {
		// Every dataset is cleared first; only those in the selected list are reselected, by the
		// stored intervals.
		int size = plot.getDatasetCount();
		boolean selectable = false;
		List<XYKurvenSource> selectedSrces = this.editOptions.getSelectedDatasets();
		for (int i = 0; i < size; i++) {
			XYKurvenSource src = (XYKurvenSource) plot.getDataset(i);
			src.clearSelection();
			if (selectedSrces.contains(src)) {
				selectable = true;
				doSourceSelectionByTime(src);
			}
		}
		return selectable;
	}

	/**
	 * A point is selected when its x lies within any interval, both ends included; the loop stops
	 * at the first matching interval.
	 */
	private void doSourceSelectionByTime(XYKurvenSource src) {
		int srcSize = src.getItemCount(0);
		for (int j = 0; j < srcSize; j++) {
			double xValue = src.getXValue(0, j);
			for (Interval interval : this.intervals) {
				if (xValue >= interval.getStart().doubleValue() && xValue <= interval.getEnd().doubleValue()) {
					src.setSelection(0, j, true);
					break;
				}
			}
		}
	}

	/**
	 * Draws all intervals in background
	 *
	 * @param xyp
	 *            plot to draw to
	 */
	public void drawMarker(XYPlot xyp) {
		// One background marker per interval is added and remembered so that it can be removed
		// later.
		for (Interval interval : this.intervals) {
			Marker selection = new IntervalMarker(interval.getStart().doubleValue(), interval.getEnd().doubleValue());
			xyp.addDomainMarker(selection, Layer.BACKGROUND);
			this.markers.add(selection);
		}
	}

	/**
	 * Sets options for this panel
	 *
	 * @param editOptions
	 *            options
	 */
	public void setOptions(EditOptions editOptions) {
		this.editOptions = editOptions;
	}

	/**
	 * Removes all Markers for current chart's plot
	 */
	public void removeMarkers() {
		// Markers are removed from every subplot of a combined plot or from the single plot.
		Plot plot = getChart().getPlot();
		if (plot instanceof CombinedDomainXYPlot) {
			for (XYPlot xyPlot : ((CombinedDomainXYPlot) plot).getSubplots()) {
				removeMarkers(xyPlot);
			}
		} else if (plot instanceof XYPlot) {
			removeMarkers((XYPlot) plot);
		}
		// The list is emptied only after the markers were removed from every plot.
		this.markers.clear();
	}

	/**
	 * Removes all Markers for plot
	 *
	 * @param xyPlot
	 *            to remove annotation
	 */
	public void removeMarkers(XYPlot xyPlot) {
		// All renderer annotations go too, including the selection rectangle drawn by
		// handleSelectEvent.
		xyPlot.getRenderer().removeAnnotations();
		for (Marker marker : this.markers) {
			xyPlot.removeDomainMarker(marker, Layer.BACKGROUND);
		}

	}

	/**
	 * Calls interpolation, by default linear
	 */
	public void doInterpolation() {
		// The updates from all subplots are collected so that the whole interpolation is one undo
		// step.
		Plot plot = getChart().getPlot();
		List<UpdatedValue> updates = new ArrayList<>();
		if (plot instanceof CombinedDomainXYPlot) {
			@SuppressWarnings("unchecked")
			CombinedDomainXYPlot combindexXyPlot = (CombinedDomainXYPlot) plot;
			for (XYPlot xyPlot : combindexXyPlot.getSubplots()) {
				updates.addAll(interpolatePlot(xyPlot));
			}
		} else if (plot instanceof XYPlot) {
			updates.addAll(interpolatePlot((XYPlot) plot));
		}
		// When nothing changed, no empty step is added to the history.
		if (!updates.isEmpty()) {
			this.valueUpdates.add(updates);
		}

	}

	private static boolean sourceIsEditableAnsSelectable(XYKurvenSource src) {
		return src != null && src.isSelectable() && src.isEditable();
	}

	/**
	 * Each editable and selectable dataset is scanned for runs of selected points in series 0, and
	 * each run is interpolated.
	 */
	private static List<UpdatedValue> interpolatePlot(XYPlot plot) {
		int size = plot.getDatasetCount();
		List<UpdatedValue> updates = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			XYKurvenSource src = (XYKurvenSource) plot.getDataset(i);
			if (sourceIsEditableAnsSelectable(src)) {
				int srcSize = src.getItemCount(0);
				int startInterval = -1;
				for (int j = 0; j < srcSize; j++) {
					// A run of consecutive selected points is passed as its first index and the
					// first unselected index after it; for example, selected 3 to 5 gives (3, 6).
					// A run reaching the last item passes srcSize as end.
					if (src.isSelected(0, j) && startInterval < 0) {
						startInterval = j;
					} else if (!src.isSelected(0, j) && startInterval >= 0) {
						updates.addAll(doInterpolation(src, startInterval, j));
						startInterval = -1;
					}
				}
				// A run that reaches the last item is closed after the loop.
				if (startInterval >= 0) {
					updates.addAll(doInterpolation(src, startInterval, srcSize));
				}
			}
		}
		return updates;
	}

	/**
	 * Interpolation is always linear at present.
	 */
	private static List<UpdatedValue> doInterpolation(XYKurvenSource dataset, int start, int end) {
		return doLinearInterpolation(dataset, start, end);
	}

	/**
	 * Does linear interpolation, if undefined values are present, inter/extrapolation is used. If value is not usable,
	 * its used from the other end of interval Extrapolation is constant (first value or last)
	 *
	 * @param dataset
	 *            series for interpolation
	 * @param start
	 *            of the interval, the real start index is different (see Extrapolation)
	 * @param end
	 *            of the interval, the real end index is different (see Extrapolation)
	 * @return UpdateValue collection for undo/redo
	 */
	private static List<UpdatedValue> doLinearInterpolation(XYKurvenSource dataset, int start, int end) {
		List<UpdatedValue> updates = new ArrayList<>();
		// The left anchor is the point before the run, or the run's own first point when the run
		// starts at index 0.
		int startIndex = start == 0 ? start : start - 1;
		Number startY = dataset.getY(0, startIndex);
		// Anchors with null or NaN y are skipped leftward; past index 0 the anchor becomes index 0
		// with a value from getMedium.
		while (startY == null || Double.isNaN(startY.doubleValue())) {
			if (--startIndex < 0) {
				startY = getMedium(dataset, start, end);
				startIndex = 0;
				break;
			}
			startY = dataset.getY(0, startIndex);
		}
		// The right anchor is the first point after the run, or the last item when the run reaches
		// the end.
		int endIndex = end == dataset.getItemCount(0) ? end - 1 : end;
		Number endY = dataset.getY(0, endIndex);
		// Anchors with null or NaN y are skipped rightward; past the last item the anchor becomes
		// the last item with a value from getMedium.
		while (endY == null || Double.isNaN(endY.doubleValue())) {
			endIndex++;
			if (endIndex >= dataset.getItemCount(0)) {
				endIndex = dataset.getItemCount(0) - 1;
				endY = getMedium(dataset, start, end);
				break;
			}
			endY = dataset.getY(0, endIndex);
		}
		// X values are truncated to long, so the slope is per whole x unit.
		long startX = dataset.getX(0, startIndex).longValue();
		long endX = dataset.getX(0, endIndex).longValue();

		// This is the x distance between the anchors, not a point count.
		long numPoints = endX - startX;
		// A zero or negative x distance, or an anchor value that getMedium could not find, leaves
		// the run unchanged.
		if (numPoints > 0 && startY != null && endY != null) {
			// current value by index
			double value = startY.doubleValue();
			// end difference
			double diff = endY.doubleValue() - startY.doubleValue();
			// difference per point
			double step = diff / numPoints;

			long xPos = startX;
			// Example: anchors (0, 10) and (4, 30) give a step of 5, so points at x 1, 2, 3 become
			// 15, 20, 25; the anchors themselves are not written unless they lie inside the run.
			for (int index = start; index < end; index++) {
				long currentPos = dataset.getX(0, index).longValue();
				Number oldValue = dataset.getY(0, index);
				// add difference by step
				value += step * (currentPos - xPos);
				xPos = currentPos;
				Number newValue = Double.valueOf(value);
				// The undo entry takes the old value and modified flag before the write changes
				// them.
				updates.add(new UpdatedValue(oldValue, newValue, dataset, Integer.valueOf(index), Integer.valueOf(0),
						dataset.isModified(0, index)));
				dataset.setDataValueAt(newValue, index, 0);

			}
		}
		return updates;
	}

	/**
	 * Calls delete for a plot, handling plot structures
	 */
	public void doDelete() {
		// Deletions in all subplots are gathered into one undo step.
		List<UpdatedValue> updates = new ArrayList<>();
		Plot plot = getChart().getPlot();
		if (plot instanceof CombinedDomainXYPlot) {
			@SuppressWarnings("unchecked")
			CombinedDomainXYPlot combinedPlot = (CombinedDomainXYPlot) plot;
			for (XYPlot subPlot : combinedPlot.getSubplots()) {
				updates.addAll(doDelete(subPlot));
			}
		} else if (plot instanceof XYPlot) {
			@SuppressWarnings("unchecked")
			XYPlot xyPlot = (XYPlot) plot;
			updates.addAll(doDelete(xyPlot));
		}
		if (!updates.isEmpty()) {
			this.valueUpdates.add(updates);
		}
	}

	/**
	 * Sets all selected y points to null
	 *
	 * @param plot
	 *            to work on
	 * @return UpdatedValue Collection for undo/redo
	 */
	@SuppressWarnings("boxing")
	private static List<UpdatedValue> doDelete(XYPlot plot) {
		int size = plot.getDatasetCount();
		List<UpdatedValue> updates = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			XYKurvenSource src = (XYKurvenSource) plot.getDataset(i);
			if (sourceIsEditableAnsSelectable(src)) {
				int srcSize = src.getItemCount(0);
				for (int j = 0; j < srcSize; j++) {
					if (src.isSelected(0, j)) {
						Number oldValue = src.getY(0, j);
						// Points that are already null are skipped and get no undo entry.
						if (oldValue != null) {
							updates.add(new UpdatedValue(oldValue, null, src, j, 0, src.isModified(0, j)));
							src.setDataValueAt(null, j, 0);
						}
					}
				}
			}
		}
		return updates;
	}

	/**
	 * Resets auto zoom
	 */
	public void resetView() {
		// Both axes go back to automatic bounds, undoing any zoom.
		restoreAutoDomainBounds();
		restoreAutoRangeBounds();
	}

	/**
	 * Intervals come from every selectable dataset's selected runs, whether or not the dataset is
	 * in the selected list; a run from item 3 to 5 gives the interval from x of item 3 to x of
	 * item 5.
	 */
	private void calculateTimeIntervals(XYPlot plot) {
		this.intervals.clear();
		int size = plot.getDatasetCount();
		for (int i = 0; i < size; i++) {
			XYKurvenSource src = (XYKurvenSource) plot.getDataset(i);
			if (src != null && src.isSelectable()) {
				int srcSize = src.getItemCount(0);
				int startInterval = -1;
				for (int j = 0; j < srcSize; j++) {
					if (src.isSelected(0, j) && startInterval < 0) {
						startInterval = j;
					} else if (!src.isSelected(0, j) && startInterval >= 0) {
						this.intervals.add(getInterval(src.getX(0, startInterval), src.getX(0, j - 1)));
						startInterval = -1;
					}
				}
				if (startInterval >= 0) {
					this.intervals.add(getInterval(src.getX(0, startInterval), src.getX(0, srcSize - 1)));
				}
			}
		}

	}

	/**
	 * Returns true if undo stack is empty
	 *
	 * @return true if undo stack is empty
	 */
	public boolean isUndoEmpty() {
		return this.valueUpdates.isUndoEmpty();
	}

	/**
	 * Returns true if redo stack is empty
	 *
	 * @return true if redo stack is empty
	 */
	public boolean isRedoEmpty() {
		return this.valueUpdates.isRedoEmpty();
	}

	/**
	 * The smaller value becomes the start; equal values give an interval of zero width.
	 */
	private static Interval getInterval(Number val0, Number val1) {
		boolean ordered = val0.doubleValue() < val1.doubleValue();
		return new Interval(ordered ? val0 : val1, ordered ? val1 : val0);
	}

	/**
	 * Returns the medium of the y Values on the positions start and end
	 *
	 * @param dataset
	 *            to be used
	 * @param start
	 *            index to find Function value
	 * @param end
	 *            index to find Function value
	 * @return value at position medium between start and end, if both undefined, go down the chain further
	 */
	private static Number getMedium(XYKurvenSource dataset, int start, int end) {
		return getMedium(dataset, start, end, false, false);
	}

	/**
	 * The y values just outside the range, at start - 1 and end, are tried; if both are missing
	 * the range widens by one on each side, and a side that has passed an edge turns back inward
	 * via the flags. The search returns null once end falls below start, one value if only one is
	 * found, and their average otherwise, for example 10 and 20 give 15.
	 */
	private static Number getMedium(XYKurvenSource dataset, int start, int end, boolean startUp,
			boolean endDown) {
		if (end < start) {
			return null;
		}
		Number startYValue = start > 0 ? dataset.getY(0, start - 1) : null;
		Number endYValue = end < dataset.getItemCount(0) ? dataset.getY(0, end) : null;
		if ((startYValue == null || Double.isNaN(startYValue.doubleValue()))
				&& (endYValue == null || Double.isNaN(endYValue.doubleValue()))) {
			return getMedium(dataset, startUp ? start + 1 : start - 1, endDown ? end - 1 : end + 1,
					start <= 0 || startUp, end >= dataset.getItemCount(0) || endDown);
		}
		if (startYValue == null || Double.isNaN(startYValue.doubleValue())) {
			return endYValue;
		}
		if (endYValue == null || Double.isNaN(endYValue.doubleValue())) {
			return startYValue;
		}
		return Double.valueOf((startYValue.doubleValue() + endYValue.doubleValue()) / 2.0);
	}
}
