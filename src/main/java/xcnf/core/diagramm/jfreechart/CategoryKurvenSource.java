package xcnf.core.diagramm.jfreechart;

import java.util.ArrayList;
import java.util.List;

import org.jfree.data.category.CategoryDataset;

import xcnf.core.diagramm.Kurve;

/**
 * Source of a category curve (places, pie sections). The categories (columns) are the distinct
 * values of the x column in row order. Every y column of every row group is a row of the
 * dataset: row r reads y column r % yCols of row group r / yCols.
 */
public class CategoryKurvenSource extends KurvenSource implements CategoryDataset {

	public CategoryKurvenSource(Kurve kurve) {
		super(kurve);
	}

	private int yColumns() {
		return yCol == null ? 0 : yCol.length;
	}

	private int group(int row) {
		return row / yCol.length;
	}

	private int column(int row) {
		return yCol[row % yCol.length];
	}

	/**
	 * The x value of an item as the view shows it, or null past the data or for an empty value.
	 */
	private String getCategory(int group, int item) {
		Object[][] data = myModel.getData();
		int idx = map[group][item];
		int column = xCol >= 0 ? xCol : startXCol;
		if (idx >= data.length || data[idx][column] == null) {
			return null;
		}
		return myModel.getColumnDesc(column).formatValue(data[idx][column]);
	}

	@Override
	public int getRowCount() {
		return map.length * yColumns();
	}

	/**
	 * The legend of the row group, or the name of the y column; with several y columns the legend
	 * is followed by the column name.
	 */
	@Override
	public Comparable<?> getRowKey(int row) {
		String columnName = myModel.getColumnDesc(column(row)).getColumnName();
		String legend = getLegend(group(row));
		if (legend.isEmpty()) {
			return columnName;
		}
		return yCol.length > 1 ? legend + " - " + columnName : legend;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public int getRowIndex(Comparable key) {
		for (int row = 0; row < getRowCount(); row++) {
			if (getRowKey(row).equals(key)) {
				return row;
			}
		}
		return -1;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getRowKeys() {
		List<Comparable<?>> keys = new ArrayList<>();
		for (int row = 0; row < getRowCount(); row++) {
			keys.add(getRowKey(row));
		}
		return keys;
	}

	@Override
	public int getColumnCount() {
		return getColumnKeys().size();
	}

	@Override
	public Comparable<?> getColumnKey(int column) {
		return getColumnKeys().get(column);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public int getColumnIndex(Comparable key) {
		return getColumnKeys().indexOf(key);
	}

	/**
	 * The distinct x values as the view shows them, in the order of their first row.
	 */
	@Override
	public List<String> getColumnKeys() {
		List<String> keys = new ArrayList<>();
		if (yColumns() == 0) {
			return keys;
		}
		for (int group = 0; group < map.length; group++) {
			for (int item = 0; item < map[group].length; item++) {
				String key = getCategory(group, item);
				if (key != null && !keys.contains(key)) {
					keys.add(key);
				}
			}
		}
		return keys;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Number getValue(Comparable rowKey, Comparable columnKey) {
		int row = getRowIndex(rowKey);
		int column = getColumnIndex(columnKey);
		return row < 0 || column < 0 ? null : getValue(row, column);
	}

	/**
	 * The y value of the first item of the row group in the category, scaled by faktor and offset;
	 * null if the group has no item in it.
	 */
	@Override
	public Number getValue(int row, int column) {
		String columnKey = getColumnKeys().get(column);
		int group = group(row);
		Object[][] data = myModel.getData();
		for (int item = 0; item < map[group].length; item++) {
			if (columnKey.equals(getCategory(group, item))) {
				return adjustValue((Number) data[map[group][item]][column(row)]);
			}
		}
		return null;
	}

	/**
	 * Scaled as value * faktor + offset; null stays null.
	 */
	protected Number adjustValue(Number num) {
		return num == null ? null : Double.valueOf(num.doubleValue() * faktor.doubleValue() + offset.doubleValue());
	}
}
