/*
 * Filters a column by a whole-number condition, falling back to the inherited text matching when
 * the input is not such a condition. prepare parses the filter string once into an operator and a
 * bound. rowSelected then parses each cell as a long and compares it. prepare has to run first,
 * because rowSelected reads what it leaves in myType and myNumber.
 */
package xcnf.core.view.model.filter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.view.model.ViewModel;

/**
 * Selektor für Integer (64 Bit)
 */
public final class NumberSelector extends TextSelector {
    private final transient Logger logger = LoggerFactory.getLogger(this.getClass());

    private int myType;
    private Long myNumber;

    NumberSelector() {
    }

    NumberSelector(ViewModel model, int columnIndex) {
        super(model, columnIndex);
    }

    @Override
    public void prepare() {
        final String value = (String) getVal();
        if (value == null) {
            myType = TEXT;
            myNumber = null;
            return;
        }
        // Any wildcard makes the input a text pattern, so "1%" with wildcard '%' is matched as
        // text, not as a number.
        if (value.indexOf(XCNFSettings.getInstance().getWildcard()) != -1) {
            myType = TEXT;
        } else {
            try {
                final Stream str = new Stream("");
                str.parse(value);
                Symbol sym = str.nextSymbol();
                // symbol types of the parser: 4 number, 17 '<', 18 '>', 42 '=', 38 end of input
                switch (sym.getType()) {
                case Symbol.INT_SYM:
                    myNumber = Long.valueOf(sym.getValue());
                    sym = str.nextSymbol();
                    // A number followed by more input, such as "12 34", is not a plain equality
                    // and falls back to text.
                    myType = sym.getType() != Symbol.EOF_SYM ? TEXT : EQUAL;
                    break;
                case Symbol.LESS_SYM:
                    sym = str.nextSymbol();
                    // For example, "<=5" gives LESS_EQUAL 5 and "<5" gives LESS 5; ">=10" and
                    // ">10" work the same way for the greater operators.
                    if (sym.getType() == Symbol.EQUAL_SYM) {
                        myType = LESS_EQUAL;
                        sym = str.nextSymbol();
                    } else {
                        myType = LESS;
                    }
                    myNumber = Long.valueOf(sym.getValue());
                    break;
                case Symbol.GREATER_SYM:
                    sym = str.nextSymbol();
                    if (sym.getType() == Symbol.EQUAL_SYM) {
                        myType = GREATER_EQUAL;
                        sym = str.nextSymbol();
                    } else {
                        myType = GREATER;
                    }
                    myNumber = Long.valueOf(sym.getValue());
                    break;
                case Symbol.EQUAL_SYM:
                    sym = str.nextSymbol();
                    myNumber = Long.valueOf(sym.getValue());
                    myType = EQUAL;
                    break;
                default:
                    myType = TEXT;
                }
            } catch (final NumberFormatException exc) {
                logger.debug("", exc);
                myType = TEXT;
            }
        }
        if (myType == TEXT) {
            super.prepare();
        }
    }

    /** true, wenn row den Filterkriterien entspricht. */
    @Override
    public boolean rowSelected(Object val) {
        if (myType == TEXT) {
            return super.rowSelected(val);
        }
        if (val == null) {
            return false;
        }
        try {
            // Cells are parsed from their string form; through TextSelector.rowSelected(int), that
            // is the renderer text when the column has a renderer. A cell that does not parse,
            // such as "abc", is rejected. With GREATER_EQUAL 10, "12" is kept and "9" dropped.
            final long longValue = Long.parseLong(val.toString());
            switch (myType) {
            case EQUAL:
                return longValue == myNumber;
            case LESS:
                return longValue < myNumber;
            case LESS_EQUAL:
                return longValue <= myNumber;
            case GREATER:
                return longValue > myNumber;
            case GREATER_EQUAL:
                return longValue >= myNumber;
            }
            return super.rowSelected(val);
        } catch (final NumberFormatException exc) {
            logger.debug("", exc);
            return false;
        }
    }

    @Override
    protected AbstractSelector makeEmptyClone() {
        final NumberSelector selector = new NumberSelector();
        selector.myType = myType;
        selector.myNumber = myNumber;
        return selector;
    }
}
