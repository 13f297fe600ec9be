/*
 * Clips the inherited series to a window from start to end X and draws each one as steps that
 * begin exactly at start and close exactly at end. setMinMax must run first: it records, for each
 * series, the underlying items inside the window, and every getter translates through that list.
 */
package xcnf.core.diagramm.jfreechart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import xcnf.core.diagramm.Kurve;

public final class MarkerKurvenSource extends XYKurvenSource {
	
	/** Start X Value */
	private Double start;
	
	/** End X Value */
	private Double end;
	
	/**
	 * Underlying item indices per series within the start/end range.<br>
	 * map.get(series)
	 */
	private final Map<Integer, List<Integer>> itemMap = new HashMap<>();

	public MarkerKurvenSource(Kurve kurve) {
		super(kurve);
	}

	public void setMinMax(double min, double max) {
		double startValue = Double.POSITIVE_INFINITY;
		
		for(int i = 0; i < getSeriesCount(); i++) {
			startValue = Math.min(startValue, super.getX(i, 0).doubleValue());
		}
		
		// start is the smallest first X value across all series, clamped into [min, max]; end is
		// always max.
		start = Math.min(max, Math.max(min, startValue));
		end = max;

		itemMap.clear();

		for(int i = 0; i < getSeriesCount(); i++) {
			List<Integer> seriesItems = new ArrayList<>();

			for(int j = 0; j < super.getItemCount(i); j++) {
				Double xValue = super.getX(i, j);

				// Restarting at each X before start keeps the last item before the window, so its
				// Y holds from start. Example: X values 1, 3, 5, 7, 9 with min 4 and max 8 give
				// start 4, end 8 and items [1, 2, 3].
				if(xValue < start) {
					seriesItems.clear();
				}

				if(xValue < end || seriesItems.isEmpty()) {
					seriesItems.add(j);
				}

				if(xValue > end) {
					break;
				}
			}

			/* filter flat lines between same values */
			if(seriesItems.size() > 1 || getX(i, seriesItems.get(0)) < end) {
				itemMap.put(i, seriesItems);
			}
		}
	}

	@Override
	public Double getX(int series, int item) {
		return (Double)getItemX(series, item, () -> super.getX(series, mapItem(series, item)));
	}
	
	@Override
	public Number getStartX(int series, int item) {
		return getItemX(series, item, () -> super.getStartX(series, mapItem(series, item)));
	}

	private Number getItemX(int series, int item, Supplier<Number> itemSupplier) {
		// Item 0 is pinned to start and any item at or past the recorded count to end; in the
		// example, items 0 to 3 get X 4, 5, 7 and 8.
		if(item == 0) {
			return start;
		} else if(item >= getItems(series)) {
			return end;
		} else {
			return itemSupplier.get();
		}
	}
	
	@Override
	public Number getEndX(int series, int item) {
		// Each step ends where the next one starts, so the last step ends at end.
		int treppenItem = item + 1;
		
		return getItemX(series, treppenItem, () -> super.getEndX(series, mapItem(series, treppenItem)));
	}

	@Override
	public int getItemCount(int series) {
		// One more item than recorded, so the last step can close at end; series without an entry
		// report no items.
		return itemMap.containsKey(series) ? getItems(series) + 1 : 0;
	}
	
	@Override
	public Number getY(int series, int item) {
		return super.getY(series, mapItem(series, item));
	}
	
	@Override
	public Number getStartY(int series, int item) {
		return super.getStartY(series, mapItem(series, item));
	}
	
	@Override
	public Number getEndY(int series, int item) {
		return super.getEndY(series, mapItem(series, item));
	}
	
	private int getItems(int series) {
		return itemMap.getOrDefault(series, Collections.emptyList()).size();
	}
	
	private int mapItem(int series, int item) {
		// Items past the list reuse its last underlying item, so the closing item carries the Y of
		// the final step.
		return itemMap.get(series).get(item >= getItems(series) ? getItems(series) - 1 : item);
	}
}
