package xcnf.core.view.model.filter;

import java.util.Objects;

import xcnf.core.keylist.Keylist;

/**
 * Selektor, bei dem Listeneinträge ausgewählt werden, wenn ihr Wert in der
 * {@link Keylist} dem Wert des Selektors entspricht.
 *
 */
public final class DistinctListSelector extends AbstractSelector {

	/**
	 * Repräsentiert die aktuelle Liste
	 */
	private final Keylist myKl;

	/**
	 * Wert des Selektors in der Liste
	 */
	private Object mySymbol;


	/**
	 * Erzeugt einen Selektor auf der angegebenen Liste
	 * 
	 * @param kl	Liste
	 */
	public DistinctListSelector(Keylist kl) {
		myKl = kl;
	}


	@Override
	public void setVal(Object value) {
		super.setVal(value);
		// The raw value is mapped through the keylist once here instead of once per row.
		mySymbol = myKl.getValue(value);
	}


	@Override
	public boolean rowSelected(Object value) {
		Object sym = myKl.getValue(value);
		// Rows are compared by their mapped symbol, so different raw values with the same symbol
		// are all kept, and two null symbols count as equal.
		return Objects.equals(sym, mySymbol);
	}


	@Override
	protected AbstractSelector makeEmptyClone() {
		// The clone shares the same Keylist instance.
		return new DistinctListSelector(myKl);
	}

}
