package xcnf.core.diagramm.jfreechart;

import xcnf.core.diagramm.Kurve;

/**
 * Source of a curve with several y columns: every y column of every row group is a series of its
 * own. Series s reads y column s % yCols of row group s / yCols, so with one row group series s is
 * y column s.
 */
public class TableXYSource extends XYKurvenSource {

	public TableXYSource(Kurve kurve) {
		super(kurve);
	}

	private int group(int series) {
		return series / yCol.length;
	}

	private int column(int series) {
		return yCol[series % yCol.length];
	}

	@Override
	public int getSeriesCount() {
		return map.length * yCol.length;
	}

	/**
	 * The legend of the row group and the name of the y column, or the column name alone.
	 */
	@Override
	public String getSeriesKey(int series) {
		String columnName = myModel.getColumnDesc(column(series)).getColumnName();
		String legend = getLegend(group(series));
		return legend.isEmpty() ? columnName : legend + " - " + columnName;
	}

	@Override
	public int getItemCount(int series) {
		return map[group(series)].length;
	}

	@Override
	public Double getX(int series, int item) {
		return super.getX(group(series), item);
	}

	@Override
	public Number getStartX(int series, int item) {
		return super.getStartX(group(series), item);
	}

	@Override
	public Number getEndX(int series, int item) {
		return super.getEndX(group(series), item);
	}

	@Override
	public Number getY(int series, int item) {
		return getValue(series, item);
	}

	@Override
	public Number getStartY(int series, int item) {
		return getValue(series, item);
	}

	@Override
	public Number getEndY(int series, int item) {
		return getValue(series, item);
	}

	/**
	 * Items past the end of the row group give 0, as in {@link XYKurvenSource#getY}.
	 */
	private Number getValue(int series, int item) {
		int[] items = map[group(series)];
		if (item >= items.length) {
			return 0;
		}
		Object[][] data = myModel.getData();
		int idx = items[item];
		Object obj = idx < data.length ? data[idx][column(series)] : null;
		return adjustValue((Number) obj);
	}

	@Override
	public boolean isModified(int series, int item) {
		return myModel.getBaseModel().isModified(myModel.getRowIndex(map[group(series)][item]), column(series));
	}

	@Override
	public void setModified(int series, int item, boolean modified) {
		myModel.getBaseModel().setModified(myModel.getRowIndex(map[group(series)][item]), column(series), modified);
	}
}
