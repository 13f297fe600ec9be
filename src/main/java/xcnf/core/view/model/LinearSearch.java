package xcnf.core.view.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * die Suchwerte werden mithilfe von add*() gesetzt, mithilfe von find*() wird nach den Werten dann gesucht.
 *
 */
public final class LinearSearch {

	private final ViewModel myModel;
	private final List<SearchValue> searchValues = new ArrayList<>();
	private final boolean compareKeys; // Schlüsselvergleich: null ist nie gleich
	/**
	 * -1 means no row is skipped. Only findRowExcl sets it, and only for the duration of one
	 * search.
	 */
	private int excludedRow = -1;

	public LinearSearch(ViewModel viewModel) {
		this(viewModel, false);
	}

	public LinearSearch(ViewModel viewModel, boolean cmpKeys) {
		myModel = viewModel;
		compareKeys = cmpKeys;
	}

	/**
	 * löscht alle Suchwerte, so wie direkt nach dem Konstruieren
	 */
	public void reset() {
		searchValues.clear();
	}

	/**
	 * legt in einer internen Tabelle den Suchwert und die Spaltennummer ab
	 *
	 * @param value Wert, nach dem gesucht wird
	 * @param column Spalte, in welcher gesucht wird
	 */
	public void addValue(final Object value, final int column) {
		// Values accumulate until reset. A row matches only if every added value matches, so two
		// values for the same column must both match.
		searchValues.add(new SearchValue(column, value));
	}

	/**
	 * legt in einer privaten Tabelle den Suchwert und die Spaltennummer ab
	 *
	 * @param value Wert, nach dem gesucht wird
	 * @param column Spalte, in welcher gesucht wird
	 */
	public void addValue(final Object value, final String column) {
		addValue(value, ViewModels.findColumn(myModel, column));
	}

	/**
	 * löscht die gesetzten Werte und setzt den Wert, nach dem gesucht wird. Ab row 0 wird in column gesucht, der erst beste Fund übergeben
	 *
	 * @param value Wert, nach dem gesucht wird
	 * @param column Spalte, in welcher gesucht wird
	 * @return die gefundene Zeilennummer oder -1
	 */
	public int findRow(final Object value, final int column) {
		// Earlier values are dropped, so this is a search on a single column.
		reset();
		addValue(value, column);
		return findRow();
	}

	/**
	 * löscht die gesetzten Werte und setzt den Wert, nach dem gesucht wird. Ab row 0 wird in column gesucht, der erst beste Fund übergeben
	 *
	 * @param value Wert, nach dem gesucht wird
	 * @param column Spalte, in welcher gesucht wird
	 * @return die gefundene Zeilennummer oder -1
	 */
	public int findRow(Object value, String column) {
		return findRow(value, ViewModels.findColumn(myModel, column));
	}

	/**
	 * es wird in der Tabelle ab Zeile startRow nach den Suchwerten gesucht
	 *
	 * @param startRow ab dieser Zeile wird gesucht
	 * @return Die gefundene Zeilennummer oder -1
	 */
	public int findRow(final int startRow) {
		// With no search values, no row matches, rather than every row matching.
		if (searchValues.isEmpty()) {return -1;}
		final int rows = myModel.getRowCount();
		// The first match wins, and rows before startRow are never examined.
		for (int row = startRow; row < rows; row++) {
			if (excludedRow != row) {
				final int currentRow = row;
				final boolean allValueEquals = searchValues.stream().allMatch(searchValue -> isValueEquals(searchValue, currentRow));
				if (allValueEquals) {return row;}
			}
		}
		return -1;
	}

	private boolean isValueEquals(SearchValue searchValue, int row) {
		final Object value = myModel.getValueAt(row, searchValue.getColumnIndex());
		// With compareKeys, a null on either side never matches, not even null against null.
		// Without it, two nulls are equal.
		return compareKeys ? keyEquals(value, searchValue.getValue()) : Objects.equals(value, searchValue.getValue());
	}

	private static boolean keyEquals(Object key1, Object key2) {
		return ((key1 != null) && (key2 != null)) ? key1.equals(key2) : false;
	}

	/**
	 * es wird in der Tabelle ab Zeile 0 nach den Suchwerten gesucht
	 *
	 * @return die gefundene ZeilenNummer oder -1
	 */
	public int findRow() {
		return findRow(0);
	}

	/**
	 * sucht ab Zeile 0, die Zeile excl wird dabei übersprungen
	 *
	 * @param excl auszuschließende Zeile
	 * @return Suchergebnis
	 */
	public int findRowExcl(final int excl) {
		excludedRow = excl;
		final int row = findRow(0);
		// Restored so that later searches do not skip any row.
		excludedRow = -1;
		return row;
	}

	private static final class SearchValue {

		private final int columnIndex;
		private final Object value;

		public SearchValue(int columnIndex, Object value) {
			this.columnIndex = columnIndex;
			this.value = value;
		}

		public int getColumnIndex() {
			return columnIndex;
		}

		public Object getValue() {
			return value;
		}
	}
}
