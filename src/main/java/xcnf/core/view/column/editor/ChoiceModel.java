/*
 * Filtered view over a ChoiceBaseModel whose rows hold a selected flag in column 0, a selection
 * order in column 1, a text key in column 2 and a key in column 3. setBaseModel must run first,
 * because it installs the selectors and the initial sort. Each loader switches to the full view
 * with showAll(true, -1), then sets the flag and order of every row from a string, a set or a bit
 * mask. The store methods read the keys back from the rows in view. Flagging a row can clear other
 * rows through the masks in filterDesc.
 */
package xcnf.core.view.column.editor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;

import xcnf.core.Global;
import xcnf.core.view.model.filter.SimpleFilterModel;

/**
 * A model which maps from a base model to the view.
 */
public class ChoiceModel extends SimpleFilterModel {
	
	/** serial version id */
	private static final long serialVersionUID = 1L;
	
	/** index of the selector for selected rows */
	private int selectorIndex;
	
	/** filter description */
	private String filterDesc;
	
	/**
	 * Initialize the view model.
	 */
	void setBaseModel(final ChoiceBaseModel theBaseModel) {
		// keep reference to base model
		filteredViewModel = theBaseModel;
		
		preInit();
		
		// sort model
		selectorIndex = addSelector(0, 2, null);
		// The index is kept so that showAll can switch just this column-0 selector off and on
		// again.
		enableSelector(selectorIndex, true);
		
		// resort model for valid column
		if (theBaseModel.hasValidColumn) {
			int index = addSelector(5, 2, null);
			enableSelector(index, true);
		}
		
		// resort model for leaf column
		if (theBaseModel.hasLeafColumn) {
			int index = addSelector(6, 2, null);
			enableSelector(index, true);
		}
		
		// sort model
		filteredViewModel.sort(1, true);
		
		// initial map
		mapRowsToBase(-1, -1);
	}

	/**
	 * Set filter parameter.
	 */
	public void setParams(final String theParams) {
		// Holds whitespace-separated pairs of test and modify masks, which checkModifyValue reads;
		// null turns that check off.
		filterDesc = theParams;
	}

	/**
	 * Show all rows or only selected rows.
	 */
	int showAll(final boolean theShowAll, final int theRow) {
		if (theShowAll) {
			if (((ChoiceBaseModel) filteredViewModel).hasSortColumn()) {
				filteredViewModel.sort(4, true);
			} else {
				filteredViewModel.sort(2, true);
			}
			disableSelector(selectorIndex);
		} else {
			filteredViewModel.sort(1, true);
			enableSelector(selectorIndex, true);
		}
		return evaluate(-1, theRow);
	}

	/**
	 * A row's order is the index of the first token equal to its column-2 key. For "b a", the rows
	 * keyed b and a get orders 0 and 1, and all other rows get FALSE and -1. A null string clears
	 * every row.
	 */
	public void loadFromString(final String theVal) {
		// split string
		List<String> aList = new ArrayList<>();
		if (theVal != null) {
			StringTokenizer aSt = new StringTokenizer(theVal);
			while (aSt.hasMoreTokens()) {
				String aToken = aSt.nextToken();
				aList.add(aToken);
			}
		}
		// The full view lifts the column-0 selector, so the loop below is not limited by it.
		showAll(true, -1);
		int aRowCount = getRowCount();
		for (int i = 0; i < aRowCount; i++) {
			String aKey = (String) getValueAt(i, 2);
			int aSortVal = -1;
			int aSize = aList.size();
			for (int t = 0; t < aSize; t++) {
				if (aKey.equals(aList.get(t))) {
					aSortVal = t;
					break;
				}
			}
			if (aSortVal != -1) {
				// found
				setValueAt(Boolean.TRUE, i, 0);
				setValueAt(aSortVal, i, 1);
			} else {
				// not found
				setValueAt(Boolean.FALSE, i, 0);
				setValueAt(-1, i, 1);
			}
		}
	}

	public void loadNumFromString(final String theVal) {
		// split string
		List<String> aList = new ArrayList<>();
		if (theVal != null) {
			StringTokenizer aSt = new StringTokenizer(theVal);
			while (aSt.hasMoreTokens()) {
				String aToken = aSt.nextToken();
				aList.add(aToken);
			}
		}
		showAll(true, -1);
		int aRowCount = getRowCount();
		for (int i = 0; i < aRowCount; i++) {
			String aKey = getValueAt(i, 3).toString();
			int aSortVal = -1;
			int aSize = aList.size();
			for (int t = 0; t < aSize; t++) {
				if (aKey.equals(aList.get(t))) {
					aSortVal = t;
					break;
				}
			}
			if (aSortVal != -1) {
				// found
				setValueAt(Boolean.TRUE, i, 0);
				setValueAt(aSortVal, i, 1);
			} else {
				// not found
				setValueAt(Boolean.FALSE, i, 0);
				setValueAt(-1, i, 1);
			}
		}
	}

	/**
	 * Joins the non-null column-2 keys of the rows in view with single spaces, and returns null
	 * when there are no rows.
	 */
	public String storeToString() {
		String aVal = null;
		int aSize = getRowCount();
		if (aSize != 0) {
			StringBuilder aBuf = new StringBuilder();
			for (int i = 0; i < aSize; i++) {
				Object aObj = getValueAt(i, 2);
				if (aObj != null) {
					aBuf.append(aObj);
					aBuf.append(' ');
				}
			}
			aBuf.setLength(aBuf.length() - 1);
			aVal = aBuf.toString();
		}
		return aVal;
	}

	public String storeNumToString() {
		int aSize = getRowCount();
		if (aSize == 0) {
			return null;
		}
		StringBuilder aBuf = new StringBuilder();
		for (int i = 0; i < aSize; i++) {
			Object aObj = getValueAt(i, 3);
			if (aObj != null) {
				if (i > 0) {
					aBuf.append(' ');
				}
				aBuf.append(aObj);
			}
		}
		return aBuf.toString();
	}

	/**
	 * Matching rows are numbered 0, 1, 2 in row order, so the order of the set plays no part; a
	 * null set clears every row.
	 */
	public void loadFromSet(final Set<?> theVal) {
		showAll(true, -1);
		int aSortVal = 0;
		int aRowCount = getRowCount();
		for (int i = 0; i < aRowCount; i++) {
			Object aKey = getValueAt(i, 3);
			if (theVal != null && theVal.contains(aKey)) {
				// found
				setValueAt(Boolean.TRUE, i, 0);
				setValueAt(aSortVal, i, 1);
				aSortVal++;
			} else {
				// not found
				setValueAt(Boolean.FALSE, i, 0);
				setValueAt(-1, i, 1);
			}
		}
	}

	public Set<Object> storeToSet() {
		Set<Object> aSet = new HashSet<>();
		int aSize = getRowCount();
		if (aSize != 0) {
			for (int i = 0; i < aSize; i++) {
				Object aObj = getValueAt(i, 3);
				if (aObj != null) {
					aSet.add(aObj);
				}
			}
		}
		return aSet;
	}

	/**
	 * Treats the value as a bit mask. For 5 and keys 1, 2 and 4, the rows keyed 1 and 4 get orders
	 * 0 and 1 and the row keyed 2 is cleared; null counts as 0.
	 */
	public void load(final Number theVal) {
		long aVal = theVal == null ? 0 : theVal.longValue();
		showAll(true, -1);
		int aSortVal = 0;
		int aRowCount = getRowCount();
		for (int i = 0; i < aRowCount; i++) {
			Number aKey = (Number) getValueAt(i, 3);
			long aKeyVal = aKey.longValue();
			if ((aVal & aKeyVal) != 0) {
				// found
				setValueAt(Boolean.TRUE, i, 0);
				setValueAt(aSortVal++, i, 1);
			} else {
				// not found
				setValueAt(Boolean.FALSE, i, 0);
				setValueAt(-1, i, 1);
			}
		}
	}

	/**
	 * The key type of row 0 picks Integer or Long; other types or a zero sum give null. The sum
	 * over the rows in view equals the mask when the keys are distinct single bits, for example 1
	 * + 4 = 5.
	 */
	public Number storeToValue() {
		Object aKey = getValueAt(0, 3);
		long aStoreVal = calculateStoreValue();
		if (aKey instanceof Integer) {
			return aStoreVal != 0 ? Integer.valueOf((int) aStoreVal) : null;
		}
		if (aKey instanceof Long) {
			return aStoreVal != 0 ? Long.valueOf(aStoreVal) : null;
		}
		return null;
	}

	private long calculateStoreValue() {
		long aVal = 0;
		int aSize = getRowCount();
		for (int i = 0; i < aSize; i++) {
			aVal += ((Number) getValueAt(i, 3)).longValue();
		}
		return aVal;
	}

	/**
	 * Writes of an equal value return early. Only setting column 0 to TRUE runs the filterDesc
	 * check, so the FALSE writes made by applyMask cannot re-enter it.
	 */
	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		Object oValue = getValueAt(rowIndex, columnIndex);
		if (Objects.equals(oValue, aValue)) {
			return;
		}
		super.setValueAt(aValue, rowIndex, columnIndex);
		if (columnIndex == 0 && ((Boolean) aValue).booleanValue()) {
			if (getColumnCount() > 3) {
				Object aObj = getValueAt(rowIndex, 3);
				checkModifyValue(((Number) aObj).longValue());
			}
		}
	}

	/**
	 * The first pair whose test mask shares a bit with the key applies its modify mask. With "1
	 * 6", flagging key 1 clears keys 2 and 4. Non-numeric or odd-numbered tokens are reported and
	 * change nothing.
	 */
	private void checkModifyValue(final long theObj) {
		if (filterDesc == null) {
			return;
		}
		try {
			StringTokenizer aTokenizer = new StringTokenizer(filterDesc);
			while (aTokenizer.hasMoreTokens()) {
				long aTest = Long.parseLong(aTokenizer.nextToken());
				long aModi = Long.parseLong(aTokenizer.nextToken());
				if ((aTest & theObj) != 0) {
					applyMask(aModi);
					break;
				}
			}
			return;
		} catch (NumberFormatException | NoSuchElementException theExc) {
			Global.err(getViewContext(), "can't parse " + filterDesc, theExc);
			return;
		}
	}

	/**
	 * Clears the rows that overlap the mask, then renumbers the remaining flagged rows 0, 1, 2 in
	 * row order so the orders have no gaps.
	 */
	private void applyMask(final long aVal) {
		showAll(true, -1);
		int aSortVal = 0;
		int aRowCount = getRowCount();
		for (int i = 0; i < aRowCount; i++) {
			Number aKey = (Number) getValueAt(i, 3);
			long aKeyVal = aKey.longValue();
			if ((aVal & aKeyVal) != 0) {
				// masked out: deselect
				setValueAt(Boolean.FALSE, i, 0);
				setValueAt(-1, i, 1);
			} else {
				// not masked: renumber selected rows
				Boolean aBool = (Boolean) getValueAt(i, 0);
				if (aBool.booleanValue()) {
					setValueAt(aSortVal++, i, 1);
				}
			}
		}
	}
}
