/*
 * Reads a decimal literal and writes it with a period, accepting either a comma or a period as the
 * input separator. isWildcard looks ahead over the sign, the integer part, the separator and the
 * fraction to find a wildcard, then rewinds the stream.
 */
package xcnf.core.parser;

import xcnf.core.app.XCNFSettings;

/**
 * Parser of number literals containing a decimal separator.
 */
public final class DoubleParser extends SqlTermParser implements ISqlWildcardParser {

    /** {@inheritDoc} */
    @Override
    public void parse(Stream stream, StringBuilder buf) throws LexException {
        Symbol sym = stream.nextSymbol();
        switch (sym.getType()) {
            case Symbol.INT_SYM:
                buf.append(sym.getValue());
                sym = stream.nextSymbol();
                // A comma or period starts the fraction, so '3,5' is written as '3.5'. Any other
                // symbol is pushed back, leaving a plain integer.
                if (sym.getType() == Symbol.COMMA_SYM || sym.getType() == Symbol.PERIOD_SYM) {
                    pFraction(stream, buf);
                } else {
                    stream.pushbSym();
                }
                break;
            case Symbol.COMMA_SYM: // $FALL-THROUGH$
            case Symbol.PERIOD_SYM:
                // a leading decimal separator is only valid right after a wildcard
                char lastChar = buf.charAt(buf.length() - 1);
                if (lastChar != '_'
                        && lastChar != XCNFSettings.getInstance().getWildcard()) {
                    error(stream, sym);
                    break;
                }
                pFraction(stream, buf);
                break;
            default:
                error(stream, sym);
        }
    }

    private void pFraction(Stream stream, StringBuilder buf) throws LexException {
        buf.append('.');
        Symbol sym = stream.nextSymbol();
        // The fraction may be digits, or a wildcard or '_' symbol. That symbol is pushed back for
        // the caller, so '3,%' writes only '3.'.
        if (sym.getType() == Symbol.INT_SYM) {
            buf.append(sym.getValue());
        } else if (sym.getValue().charAt(0) == XCNFSettings.getInstance().getWildcard()
                || sym.getValue().charAt(0) == '_') {
            stream.pushbSym();
        } else {
            error(stream, sym);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean isWildcard(Stream stream, StringBuilder buf) throws LexException {
        // Every exit rewinds to this symbol. The result is true once an '_'-prefixed or
        // wildCardSym symbol appears in the sign, integer, fraction or right after the fraction.
        Symbol resetSym = stream.getResetSym();

        Symbol sym = stream.nextSymbol();
        if (sym.getType() == Symbol.HYPHEN_SYM) {
            sym = stream.nextSymbol();
        }
        if (sym.getValue().startsWith("_") || sym.getType() == wildCardSym) {
            stream.reset(resetSym);
            return true;
        }

        if (sym.getType() != Symbol.INT_SYM) {
            stream.reset(resetSym);
            return false;
        }

        sym = stream.nextSymbol();
        if (sym.getType() == Symbol.COMMA_SYM || sym.getType() == Symbol.PERIOD_SYM) {
            sym = stream.nextSymbol();
        }
        if (sym.getValue().startsWith("_") || sym.getType() == wildCardSym) {
            stream.reset(resetSym);
            return true;
        }

        if (sym.getType() != Symbol.INT_SYM) {
            stream.reset(resetSym);
            return false;
        }

        sym = stream.nextSymbol();
        stream.reset(resetSym);
        return sym.getValue().startsWith("_") || sym.getType() == wildCardSym;
    }
}
