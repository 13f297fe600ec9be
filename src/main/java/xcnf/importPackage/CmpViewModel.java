package xcnf.importPackage;

import java.util.Objects;

import javax.swing.JTable;

import xcnf.basicPackage.AccessDesc;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.FilterModel;

/**
 * Unterstuetzende Methoden fuer den Ansichtsvergleich.
 *
 */
public final class CmpViewModel extends SimpleViewModel {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * SORT_COLUMN
	 */
	static final String SORT_COLUMN = "$XSORT";

	/**
	 * TYP_COLUMN
	 */
	static final String TYP_COLUMN = "$XTYP";

	/**
	 * INSERT_COLUMN
	 */
	static final String INSERT_COLUMN = "$XINS";

	/**
	 * MOD_COLUMN
	 */
	static final String MOD_COLUMN = "$XMOD";

	/**
	 * MyCmpColumn
	 */
	private boolean[] myCmpColumn;

	/**
	 * Die Zugriffsdeskriptoren werden fuer die Zieltabelle gesetzt.
	 */
	private AccessDesc[] destinationAccessDescs;

	/**
	 * Die Zugriffsdeskriptoren werden fuer die Zieltabelle gesetzt.
	 * 
	 * @param destinationAccessDescs Zugriffsdeskriptoren fuer die Zieltabelle.
	 */
	final void setDestinationAccessDescs(final AccessDesc[] destinationAccessDescs) {
		this.destinationAccessDescs = destinationAccessDescs.clone();
	}

	@Override
	public AccessDesc[] getAccessDescs() {
		return destinationAccessDescs.clone();
	}

	/**
	 * Nicht editierbar sind Quellzeilen, Loeschzeilen und Trennzeilen
	 */
	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		// Only destination rows of modified pairs stay editable: TYP null marks a separator, TYP 2
		// a source row, and sort 1 or 4 a delete or separator row.
		Integer typ = ViewModels.getValueAt(this, rowIndex, CmpViewModel.TYP_COLUMN, Integer.class);
		if ((typ == null) || (typ.intValue() == 2)) {
			return false;
		}
		int sort = ViewModels.getValueAt(this, rowIndex, SORT_COLUMN, Integer.class).intValue();
		if ((sort == 1) || (sort == 4)) // Delete rows or delimiter
		{
			return false;
		}
		return super.isCellEditable(rowIndex, columnIndex);
	}

	/**
	 * Pflichtfelder gelten nur fuer Zielzeilen.
	 */
	@Override
	public boolean isNotNull(final int viewRow, final int columnIndex) {
		Integer typ = ViewModels.getValueAt(this, viewRow, CmpViewModel.TYP_COLUMN, Integer.class);
		if ((typ == null) || (typ.intValue() != 1)) // Nur bei Destination rows
		{
			return false;
		}
		return super.isNotNull(viewRow, columnIndex);
	}

	/**
	 * Nach dem Store werden gleiche Zeilenpaare entfernt und das Filtermodell neu abgebildet.
	 * 
	 * @param ins ins
	 * @param upd upd
	 * @param del del
	 * @throws Exception Error
	 */
	@Override
	public void store(final boolean ins, final boolean upd, final boolean del) throws Exception {
		// Equal pairs are removed only after the store, then the parent filter model is remapped;
		// getParentModel must be a FilterModel.
		super.store(ins, upd, del);
		removeEqualRows();
		((FilterModel) getParentModel()).remap(true);
	}

	/**
	 * Gleiche Aenderungspaare werden geloescht.
	 */
	private void removeEqualRows() {
		// Walks backwards, so deleted rows do not shift rows still to visit. All delete rows come
		// before the other blocks, so the first one ends the walk. The source row is i and its
		// destination row i - 1; removing i first keeps i - 1 valid, and i-- skips it, equal or
		// not, so each pair is compared only with itself.
		for (int i = getRowCount() - 1; i >= 0; i--) {
			int sort = ViewModels.getValueAt(this, i, SORT_COLUMN, Integer.class).intValue(); 
			switch (sort) {
				case 1: 
					return; // Löschungen nicht mitvergleichen
				case 2: {
					if (isEqual(i)) {
						removeEqual(i);
						removeEqual(i - 1);
					}
					i--;
				}
				break;
			}
		}
	}

	/**
	 * Wenn DST==SRC: loeschen
	 * 
	 * @param row Übergabe
	 * @return Evaluierungsergebnis
	 */
	private boolean isEqual(final int row) {
		for (int k = 0, columns = getColumnCount(); k < columns; k++) {
			// Only columns present on both sides are compared; row - 1 is the destination row of
			// the pair.
			if (!myCmpColumn[k]) {
				continue;
			}
			Object src = getValueAt(row, k);
			Object dst = getValueAt(row - 1, k);
			if (!Objects.equals(src, dst)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Entfernt einen Wert in einer Tabelle (row).
	 * 
	 * @param row Übergabewert
	 */
	private void removeEqual(final int row) {
		// The value index is read before deleteRow, while row still addresses the row being
		// removed.
		int valueIndex = getValueIndex(row);
		boolean[] invalid = getInvalid();
		deleteRow(row);
		invalid[valueIndex] = true; // Show afterwards no change.
	}

	/**
	 * Setzt die Menge der zu vergleichenden Spalten.
	 * 
	 * @param cmpColumns Spalten
	 */
	public void setCmpColumn(final boolean[] cmpColumns) {
		myCmpColumn = cmpColumns.clone();
	}

	/**
	 * Gibt die Menge der zu vergleichenden Spalten zurueck.
	 * 
	 * @return Spalten
	 */
	public boolean[] getCmpColumn() {
		return myCmpColumn.clone();
	}

	/**
	 * Die virtuelle Zeile wird nach oben verschoben.
	 * 
	 * @param modelRowIndex des Elements
	 * @return neuer Modellindex des Elements
	 */
	@Override
	public int upElement(final int modelRowIndex) {
		JTable table = getViewPanel().getJTable();
		// The neighbour is taken in view order, so the row moves above the one shown above it; at
		// the top nothing changes. Only myRowMap entries are swapped, and the returned index now
		// holds the element.
		int viewRowIndex = table.convertRowIndexToView(modelRowIndex);
		if (viewRowIndex <= 0) {
			return modelRowIndex;
		}
		int predModelRowIndex = table.convertRowIndexToModel(viewRowIndex - 1);
		int iCurr = myRowMap[modelRowIndex];
		int iPred = myRowMap[predModelRowIndex];
		myRowMap[modelRowIndex] = iPred;
		myRowMap[predModelRowIndex] = iCurr;
		return predModelRowIndex;
	}

	@Override
	public int getSortIndex() {
		return ViewModels.findColumn(this, SORT_COLUMN);
	}

}
