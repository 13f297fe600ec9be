package xcnf.core.parser;

import java.util.function.Supplier;

/**
 * Term parser for decimal attributes. The text of the attribute uses the decimal separator the
 * supplier gives.
 */
public final class DoubleTermParser extends NumberTermParser {

    /**
     * @param decimalSeparatorSupplier supplies the decimal separator of the attribute's text
     */
    public DoubleTermParser(Supplier<Character> decimalSeparatorSupplier) {
        super(decimalSeparatorSupplier);
    }

    /**
     * A decimal separator (period or comma) in a wildcard pattern is kept as typed.
     */
    @Override
    protected void parseSpecialChar(Stream stream, Symbol sym, StringBuilder buf) throws LexException {
        switch (sym.getType()) {
            case Symbol.COMMA_SYM: // $FALL-THROUGH$
            case Symbol.PERIOD_SYM:
                buf.append(sym.getValue());
                break;
            default:
                error(stream, sym);
        }
    }
}
