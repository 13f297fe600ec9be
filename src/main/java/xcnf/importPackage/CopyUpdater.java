package xcnf.importPackage;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

/**
 * Generischer Update-Mechanismus. Die Quelldaten stehen bereits in den korrespondierenden Spalten I_$Spaltenname [InterfaceColumn]
 */
public class CopyUpdater extends UpdaterAdapter {
	/**
	 * SrcIndex
	 */
	protected int[] srcIndex;

	/**
	 * Diese Methode stellt die Verknüpfung zum Update her.
	 * 
	 * @param upd 
	 * 		Datenmodell des importierten Datenobjektes.
	 * 
	 * @see xcnf.core.view.updater.UpdaterAdapter#updateBeforeStore(xcnf.core.view.model.ViewModel)
	 * 
	 */
	@Override

	public void updateBeforeStore(final ViewModel upd) throws UpdaterException {
		ViewModel model = upd.getBaseModel();
		// Listeners stay disabled for every copied cell and are enabled again after the last row.
		model.setListenersDisabled(true);
		// Indices are recomputed on each call from the current columns.
		getIndizes(model);
		for (int row = 0, rows = model.getRowCount(); row < rows; row++) {
			preUpdate(model, row);
			for (int k = 0; k < srcIndex.length; k++) {
				// Columns without an I_ counterpart keep their own value.
				if (srcIndex[k] != -1) {
					Object value = model.getValueAt(row, srcIndex[k]);
					model.setValueAt(value, row, k);
				}
			}
			postUpdate(model, row);
		}
		model.setListenersDisabled(false);
	}

	/**
	 * Hook vor dem Kopieren einer Zeile.
	 */
	protected void preUpdate(final ViewModel model, final int row) {
	}

	/**
	 * Hook nach dem Kopieren einer Zeile.
	 */
	protected void postUpdate(final ViewModel model, final int row) {

	}

	/**
	 * Ermittelt fuer jede Spalte den Index der Quellspalte I_$Spaltenname.
	 * 
	 * @param model Model
	 */
	protected void getIndizes(final ViewModel model) {
		srcIndex = new int[model.getColumnCount()];
		for (int k = 0; k < srcIndex.length; k++) {
			AbstractColumnDesc cd = model.getColumnDesc(k);
			String dstColumn = cd.columnName;
			// Example: column NAME takes its value from I_NAME; without I_NAME the entry is -1.
			String srcColumn = "I_" + dstColumn;
			srcIndex[k] = model.findColumn(srcColumn);
		}
	}

}
