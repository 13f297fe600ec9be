package xcnf.core.view.model.filter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.util.Utilities;
import xcnf.core.view.model.ViewModel;

/**
 * Selektor, bei dem die Double-Werte der Zellen mit dem Parameter
 * auf Gleichheit, kleiner (gleich) oder groesser (gleich) verglichen werden.
 * Enthaelt der Parameter Wildcards oder ist er keine Zahl, wird er wie bei
 * {@link TextSelector} ausgewertet.
 *
 */
public final class DoubleSelector extends TextSelector {

	private final transient Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Aktueller Selektor-Typ.
	 */
	private int myType;

	/**
	 * Selektor-Wert.
	 */
	private Double myNumber;


	/**
	 * Erzeuge DoubleSelector
	 */
	DoubleSelector() {
		super();
	}


	/**
	 * Erzeuge DoubleSelector
	 * 
	 * @param model Modell, auf das der Selektor arbeitet
	 * @param columnIndex Spalte in der der Selektor einen Wert vergleicht
	 */
	DoubleSelector(ViewModel model, int columnIndex) {
		super(model, columnIndex);
	}


	/**
	 * {@inheritDoc}
	 * 
	 * @see xcnf.core.view.model.filter.AbstractSelector#prepare()
	 */
	@Override
	public void prepare() {
		// The selector value must be a String, or the cast throws ClassCastException.
		String value = (String) getVal();
		// No value means plain text mode, where the behaviour is that of TextSelector.
		if (value == null) {
			myType = 0;
			myNumber = null;
			return;
		}
		// Are there any wildcards? Then interpret `value` as normal TextSelector.
		if (value.indexOf(XCNFSettings.getInstance().getWildcard()) != -1) {
			myType = 0;
		} else {
			try {
				// Split `value` into symbols to recognize operator and number.
				Stream str = new Stream("");
				str.parse(value);
				// If no pattern is matched, then it should lead to the super-method, TextSelector.prepare()
				Symbol sym = str.nextSymbol();
				// The first symbol picks the mode that rowSelected applies: 1 is equal, 2 is less,
				// 3 is less or equal, 4 is greater, 5 is greater or equal.
				switch (sym.getType()) {
					case Symbol.INT_SYM:
						myType = 1;
						parseValue(str, sym);
						break;
					// A leading 17 gives mode 2, or mode 3 when a 42 follows; the number is read
					// after that.
					case Symbol.LESS_SYM:
						sym = str.nextSymbol();
						if (sym.getType() == Symbol.EQUAL_SYM) {
							myType = 3;
							sym = str.nextSymbol();
						} else {
							myType = 2;
						}
						parseValue(str, sym);
						break;
					case Symbol.GREATER_SYM:
						sym = str.nextSymbol();
						if (sym.getType() == Symbol.EQUAL_SYM) {
							myType = 5;
							sym = str.nextSymbol();
						} else {
							myType = 4;
						}
						parseValue(str, sym);
						break;
					// The leading symbol is skipped here, and parseValue reads the number from the
					// symbol after it.
					case Symbol.EQUAL_SYM:
						myType = 1;
						parseValue(str, null);
						break;
					default:
						myType = 0;
						break;
				}
			} catch (Exception exc) {
				logger.debug("", exc);
				// Any parse failure falls back to text matching instead of rejecting the value.
				myType = 0;
			}
		}
		// The text pattern is prepared only in text mode, since numeric modes never use it.
		if (myType == 0) {
			super.prepare();
		}
	}


	/**
	 * Interpretiere Wert als Double
	 * @param str
	 * @param sym
	 * @throws Exception
	 */
	private void parseValue(Stream str, Symbol sym) throws Exception {
		myNumber = null;
		// If the value is already an symbol -> then don't read the next one!
		if (sym == null) {
			sym = str.nextSymbol();
		}
		if (sym.getType() != Symbol.INT_SYM) {
			throw new Exception();
		}
		StringBuilder val = new StringBuilder(sym.getValue());
		sym = str.nextSymbol();
		if (sym.getType() == Symbol.EOF_SYM) {
			// There are no decimal places -> just an int!
		} else {
			// Either separator symbol becomes '.', so the text built here is always in Java number
			// format.
			if (sym.getType() == Symbol.COMMA_SYM || sym.getType() == Symbol.PERIOD_SYM) {
				// A decimal separator follows, the decimal places are appended after '.'.
				val.append(Character.toString('.'));
				sym = str.nextSymbol();
				if (sym.getType() == Symbol.INT_SYM) {
					val.append(sym.getValue());
				}
			} else {
				// There is an unexpected symbol behind the value!
				throw new Exception();
			}
		}
		// Example: "12" with a separator and "5" gives 12.5. A separator with no digits after it
		// gives "12.", which parses as 12.0.
		myNumber = Double.valueOf(val.toString());
	}


	/**
	 * {@inheritDoc}
	 * 
	 * @see xcnf.core.view.model.filter.TextSelector#rowSelected(Object)
	 */
	@Override
	public boolean rowSelected(Object value) {
		if (myType == 0) {
			return super.rowSelected(value);
		}
		if (value == null) {
			return false;
		}
		// Commas in the cell text are read as decimal points, so "3,5" compares as 3.5.
		String val = value.toString().replace(',', '.');
		try {
			double doubleValue = Double.parseDouble(val);
					switch (myType) {
						case 1:
				return Utilities.isDoubleEquals(doubleValue, myNumber.doubleValue());
						case 2:
				return doubleValue < myNumber;
						case 3:
				return doubleValue <= myNumber;
						case 4:
				return doubleValue > myNumber;
						case 5:
				return doubleValue >= myNumber;
						default:
				return super.rowSelected(value);
					}
		} catch (NumberFormatException exc) {
			logger.debug("", exc);
			// Cells that are not numbers are dropped in numeric modes, just like null cells.
			return false;
		}
	}


	/** {@inheritDoc}
	 * 
	 * @see xcnf.core.view.model.filter.AbstractSelector#makeEmptyClone
	 */
	@Override
	protected AbstractSelector makeEmptyClone() {
		DoubleSelector emptyClone = new DoubleSelector();
		// The parsed mode and number are copied so the clone filters the same way without calling
		// prepare again.
		emptyClone.myType = myType;
		emptyClone.myNumber = myNumber;
		return emptyClone;
	}
}
