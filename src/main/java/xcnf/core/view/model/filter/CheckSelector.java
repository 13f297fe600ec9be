package xcnf.core.view.model.filter;

import xcnf.core.view.model.ViewModel;

/**
 * Filterelement mit Checkbox
 * Wird bei Check-, und RadioButtons benutzt.
 * 
 *
 */
public final class CheckSelector extends AbstractSelector {

	/**
	 * Für die Erzeugung leerer Klone
	 */
	CheckSelector() {
		super();
	}


	/**
	 * Erzeugt Selector sensitive für Radio- und Checkboxbuttons
	 * 
	 * @param model	Modell des Selectors
	 * @param columnIndex Spaltenindex des Selectors
	 */
	CheckSelector(ViewModel model, int columnIndex) {
		super(model, columnIndex);
	}


	/**
	 * @see xcnf.core.view.model.filter.AbstractSelector#rowSelected(java.lang.Object)
	 */
	@Override
	public boolean rowSelected(Object value) {
		// A null cell counts as false, and a non-Boolean cell throws ClassCastException. Example:
		// with checked false, rows holding null or false are kept.
		boolean val = value != null && (Boolean) value;
		return isChecked() == val;
	}


	/**
	 * @see xcnf.core.view.model.filter.AbstractSelector#makeEmptyClone()
	 */
	@Override
	protected AbstractSelector makeEmptyClone() {
		return new CheckSelector();
	}

}
