/*
 * Orders rows by where their combination of column values first appears in a model. upgrade builds
 * a string key for each row, or only for the selected rows, and maps that key to the row index.
 * compare rebuilds the same key form from value arrays and compares the stored indices. init must
 * run before upgrade, and upgrade must run before compare.
 */
package xcnf.core.view.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

final class MultiListComparator {

	private Map<String, Integer> myHashtable;
	private ViewModel myModel;
	private int[] myColumnIndex;
	private int[] mySelected;
	private Object[] myValue1;
	private Object[] myValue2;

	void init(final ViewModel model, final int[] columnIndex, final int[] selected) {
		myModel = model;
		myColumnIndex = columnIndex;
		mySelected = selected;
	}

	private static String buildKey(final ViewModel viewModel, final int rowIndex, final int[] columnIndices) {
		StringBuilder keyBuilder = new StringBuilder();
		for (int columnIndex : columnIndices) {
			final Object value = viewModel.getValueAt(rowIndex, columnIndex);
			// Each value is prefixed with "&%" and null becomes "<null>", so values 7 and null
			// give "&%7&%<null>"; getKey builds the same form, which lets lookups match.
			keyBuilder.append("&%").append(Objects.toString(value, "<null>"));
		}
		return keyBuilder.toString();
	}

	void upgrade() {
		final int rows = myModel.getRowCount();
		myHashtable = new HashMap<>(rows);
		if (mySelected == null) {
			for (int row = 0; row < rows; row++) {
				final String key = buildKey(myModel, row, myColumnIndex);
				// A key shared by several rows keeps the last row, because put overwrites.
				myHashtable.put(key, row);
			}
		} else {
			for (int selectedRow : mySelected) {
				// Entries of -1 in the selection are skipped, so compare can find only the
				// selected rows.
				if (selectedRow != -1) {
					final String key = buildKey(myModel, selectedRow, myColumnIndex);
					myHashtable.put(key, selectedRow);
				}
			}
		}
	}

	private static String getKey(final Object[] values) {
		StringBuilder keyBuilder = new StringBuilder();
		for (Object value : values) {
			keyBuilder.append("&%").append(Objects.toString(value, "<null>"));
		}
		return keyBuilder.toString();
	}

	int compare(final Object[] object1, final Object[] object2) {
		final String key1 = getKey(object1);
		final String key2 = getKey(object2);
		return comp(myHashtable.get(key1), myHashtable.get(key2));
	}

	private static int comp(final Integer object1, final Integer object2) {
		// Arrays whose key is not in the map sort after all known ones, and two unknown arrays
		// compare equal.
		if (object1 == null) {return (object2 == null) ? 0 : 1;}
		if (object2 == null) {return -1;}
		return object1.compareTo(object2);
	}

	void makeValueBuf() {
		// Allocates two arrays sized to the column count, which getValue1 and getValue2 return; it
		// needs init to have set the column indices first.
		myValue1 = new Object[myColumnIndex.length];
		myValue2 = new Object[myColumnIndex.length];
	}

	Object[] getValue1() {
		return myValue1;
	}

	Object[] getValue2() {
		return myValue2;
	}
}
