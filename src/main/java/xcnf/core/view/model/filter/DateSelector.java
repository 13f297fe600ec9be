package xcnf.core.view.model.filter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import xcnf.core.view.model.ViewModel;

/**
 * Filterelement für Datumsbereiche
 * Das aktuelle Datum wird mit den Datumswerten aus bis zu zwei Spalten verglichen,
 * die eine untere und eine obere Grenze festlegen.
 */
public final class DateSelector extends AbstractSelector {

	/**
	 * Vergleich kleiner (&lt;)
	 */
	public static final int LESS = 1;

	/**
	 * Vergleich kleiner gleich (&lt;=)
	 */
	public static final int LESS_EQUAL = 2;

	/**
	 * Vergleich groesser (&gt;)
	 */
	public static final int GREATER = 3;

	/**
	 * Vergleich groesser gleich (&gt;=)
	 */
	public static final int GREATER_EQUAL = 4;

	/**
	 * Vergleichsart der unteren Grenze
	 */
	private int myLowType;

	/**
	 * Vergleichsart der oberen Grenze
	 */
	private int myHighType;

	/**
	 * Spaltenindex der unteren Grenze
	 */
	private int myLowIndex = -1;

	/**
	 * Spaltenindex der oberen Grenze
	 */
	private int myHighIndex = -1;

	/**
	 * Für die Erzeugung leerer Klone
	 */
	DateSelector() {
		super();
	}


	/**
	 * Erzeugt Selector, sensitiv für Datumsbereiche
	 * 
	 * @param model	Modell des Selectors
	 * @param columnIndex Spaltenindex des Selectors
	 */
	DateSelector(ViewModel model, int columnIndex) {
		super(model, columnIndex);
	}


	/**
	 * {@inheritDoc }
	 * 
	 * @see xcnf.core.view.model.filter.AbstractSelector.setParams
	 */
	@Override
	public void setParams(List<?> params) {
		// Without parameters both column indices stay -1, so no bound applies and every row passes
		// the range check.
		if (params == null) {
			return;
		}

		// The list holds pairs of operator string and column index. The first pair is always read,
		// so the list needs at least two entries.
		String type = (String) params.get(0);
		Integer index = (Integer) params.get(1);
		getParam(type, index);
		// The second pair at positions 2 and 3 is read only when the list holds more than four
		// entries.
		if (params.size() > 4) {
			type = (String) params.get(2);
			index = (Integer) params.get(3);
			getParam(type, index);

		}
	}


	/**
	 * Uebernimmt Vergleichsart und Spaltenindex einer Grenze
	 * 
	 * @param type Vergleichsoperator ("&gt;", "&gt;=", "&lt;", "&lt;=")
	 * @param index Spaltenindex
	 */
	private void getParam(String type, int index) {
		// A leading '>' sets the lower bound. Any other operator sets the upper bound, and a
		// second pair with the same direction overwrites the first.
		if (type.charAt(0) == '>') {
			// Any operator longer than one character counts as inclusive, so ">=" gives
			// GREATER_EQUAL and ">" gives GREATER.
			myLowType = type.length() > 1 ? GREATER_EQUAL : GREATER;
			myLowIndex = index;
		} else {
			myHighType = type.length() > 1 ? LESS_EQUAL : LESS;
			myHighIndex = index;
		}
	}


	/**
	 * {@inheritDoc }
	 * 
	 * @see xcnf.core.view.model.filter.AbstractSelector.rowSelected
	 */
	@Override
	public boolean rowSelected(int row) {
		Date lowDate = null;
		Date highDate = null;
		// -1 marks an unset bound. A set bound column must hold Date values, otherwise the cast
		// throws.
		if (myLowIndex != -1) {
			lowDate = (Date) getModel().getValueAt(row, myLowIndex);
		}
		if (myHighIndex != -1) {
			highDate = (Date) getModel().getValueAt(row, myHighIndex);
		}
		// The reference is the current time at each call, so the same row can switch between kept
		// and dropped as time passes.
		Date currentDate = Calendar.getInstance().getTime();

		// When unchecked the result is inverted, so the selector then keeps the rows outside the
		// range.
		return isChecked() ? rowSelectedPositiv(currentDate, lowDate, highDate) : !rowSelectedPositiv(currentDate, lowDate, highDate);
	}


	/**
	 * Ermittle, ob Datum innerhalb des angegebenen Bereichs liegt
	 * 
	 * @param current
	 * @param low
	 * @param high
	 * @return true: Datum liegt innerhalb des angegebenen Bereihs, false: Datum liegt außerhalb des angegebenen Bereichs
	 */
	private boolean rowSelectedPositiv(Date current, Date low, Date high) {
		// A null boundary cell leaves that side open. Example: current equal to low is dropped
		// with GREATER but kept with GREATER_EQUAL.
		if (low != null) {
			int currentCompared = current.compareTo(low);
			if (myLowType == GREATER) {
				if (currentCompared <= 0) {
					return false;
				}
			} else {
				if (currentCompared < 0) {
					return false;
				}
			}
		}

		if (high != null) {
			int currentCompared = current.compareTo(high);
			if (myHighType == LESS) {
				if (currentCompared >= 0) {
					return false;
				}
			} else {
				if (currentCompared > 0) {
					return false;
				}
			}
		}

		return true;
	}


	/**
	 * {@inheritDoc }
	 * 
	 * @see xcnf.core.view.model.filter.AbstractSelector.makeEmptyClone
	 */
	@Override
	protected AbstractSelector makeEmptyClone() {
		// makeClone copies only the base fields, so the bound configuration has to be carried over
		// here.
		DateSelector emptyClone = new DateSelector();
		emptyClone.myLowType = myLowType;
		emptyClone.myHighType = myHighType;
		emptyClone.myLowIndex = myLowIndex;
		emptyClone.myHighIndex = myHighIndex;
		return emptyClone;
	}

}
