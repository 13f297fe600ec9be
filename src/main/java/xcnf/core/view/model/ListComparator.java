/*
 * Orders values by their position in a reference array or in a model column rather than by their
 * own ordering. Callers must call one of the init methods and then upgrade, which builds a map
 * from value to index, before compare is used. For the list {"b","a"}, compare("a","b") becomes
 * comp(1,0), which is positive, so "b" sorts first. Nulls go first or last depending on the
 * inherited nullFirst flag.
 */
package xcnf.core.view.model;

import java.util.HashMap;
import java.util.Map;

final class ListComparator extends DefaultComparator {

	private static final long serialVersionUID = 1L;
	private Object[] myList;
	private Map<Object, Integer> myHashtable;
	private ViewModel myModel;
	private int myColumnIndex;

	public void init(final Object[] list) {
		myList = list;
	}

	public void init(final ViewModel model, final int columnIndex) {
		myModel = model;
		myColumnIndex = columnIndex;

	}

	public void upgrade() {
		// A model set by init takes precedence over the array.
		if (myModel != null) {
			final int rows = myModel.getRowCount();
			myHashtable = new HashMap<>(rows);
			for (int i = 0; i < rows; i++) {
				final Object value = myModel.getValueAt(i, myColumnIndex);
				// A value that occurs more than once keeps the index of its last occurrence,
				// because put overwrites.
				myHashtable.put(value, i);
			}
		} else {
			myHashtable = new HashMap<>(myList.length);
			for (int i = 0; i < myList.length; i++) {
				myHashtable.put(myList[i], i);
			}
		}
	}

	@Override
	public int compare(final Object object1, final Object object2) {
		if (nullFirst) {
			if (object2 == null) {return (object1 == null) ? 0 : 1;}
			if (object1 == null) {return -1;}
		} else {
			if (object1 == null) {return (object2 == null) ? 0 : 1;}
			if (object2 == null) {return -1;}
		}

		// Values missing from the map get a null index, and comp places them as it would place
		// nulls.
		return comp(myHashtable.get(object1), myHashtable.get(object2));
	}

	private int comp(final Integer object1, final Integer object2) {
		if (nullFirst) {
			if (object2 == null) {return (object1 == null) ? 0 : 1;}
			if (object1 == null) {return -1;}
		} else {
			if (object1 == null) {return (object2 == null) ? 0 : 1;}
			if (object2 == null) {return -1;}
		}

		return object1.compareTo(object2);
	}
}
