package xcnf.core.view.model.filter;

import java.util.Objects;

import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.model.ViewModel;

/**
 * Filterelement, bei dem ein Eintrag ausgewählt wird, wenn der Wert
 * unter Beachtung der Groß-/Kleinschreibung zum Tabelleninhalt der Spalte passt.
 */
public final class CaseTextSelector extends TextSelector {

	/**
	 * Für die Erzeugung leerer Klone
	 */
	CaseTextSelector() {
		super();
	}


	/**
	 * Erzeuge case-sensitive TextSelector
	 * 
	 * @param model	Modell des Selectors
	 * @param columnIndex Spaltenindex des Selectors
	 */
	CaseTextSelector(ViewModel model, int columnIndex) {
		super(model, columnIndex);
	}


	/**
	 * @see xcnf.core.view.model.filter.TextSelector#patternMatchFlags()
	 */
	@Override
	protected int patternMatchFlags() {
		// No pattern flags are set, so upper and lower case are not treated as equal.
		return 0;
	}


	@Override
	public boolean rowSelected(Object value) {
		// Without a pattern every non-null value is kept. A null cell is matched as "", and
		// matches() requires the whole text to fit the pattern.
		return pattern == null ? value != null : pattern.matcher(Objects.toString(value, "")).matches();
	}


	@Override
	public boolean rowSelected(int pos, char character, int row) {
		CellRenderer tcr = getModel().getColumnDesc(getColumnIndex()).getRenderer();
		Object value = tcr != null ? tcr.getText(getModel(), getModel().getValueAt(row, getColumnIndex()), row, getColumnIndex())
				: getModel().getValueAt(row, getColumnIndex());
		if (pattern == null) {
			return value != null;
		} else {
			String s = Objects.toString(value, "");
			int l = s.length();
			// Only the single character at pos counts. Example: for "Abc", pos 0 with 'A' is kept,
			// 'a' is not, and pos 3 is never kept.
			return (pos < l) && s.charAt(pos) == character;
		}
	}

}
