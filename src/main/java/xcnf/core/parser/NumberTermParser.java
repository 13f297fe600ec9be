/*
 * Turns a number term into an SQL condition on attribute: either a comparison built by comparator
 * followed by the inner parser's literal, or a like test of the attribute's text against a
 * pattern. parse decides by the first symbol and, for a digit or hyphen, by the inner parser's
 * isWildcard lookahead, so myInner must implement ISqlWildcardParser. The pattern path runs
 * addConversion, wildcardSequence and checkWildcard, with parseSpecialChar and parseWildcardInt as
 * hooks for subclasses.
 */
package xcnf.core.parser;

import java.util.Optional;
import java.util.function.Supplier;

import xcnf.core.app.XCNFSettings;

/**
 * General parser for number literals, whether used for integer or decimal number representation.
 */
public abstract class NumberTermParser extends SqlTermParser {

    /**
     * Supplies the decimal separator used in the textual representation of the attribute, if any.
     */
    final Optional<Supplier<Character>> decimalSeparatorSupplier;
    /**
     * This is the separator used in pattern text. The attribute's text is translated to it when
     * the supplied separator differs.
     */
    private static final char INTERNAL_DECIMAL_SEPARATOR = '.';

    NumberTermParser(Supplier<Character> decimalSeparatorSupplier) {
        // A null supplier becomes an empty Optional, so the attribute's text needs no separator
        // translation.
        this.decimalSeparatorSupplier = Optional.ofNullable(decimalSeparatorSupplier);
    }

    /** {@inheritDoc} */
    @Override
    public void parse(Stream stream, StringBuilder buf) throws LexException {
        Symbol sym = stream.getResetSym();
        // Digits or a hyphen may start a value or a pattern, so the inner parser looks ahead.
        // Operators always lead to a comparison, and any other start is parsed as a pattern.
        switch (sym.getType()) {
            case Symbol.INT_SYM:
            case Symbol.HYPHEN_SYM:
                if (((ISqlWildcardParser) myInner).isWildcard(stream, buf)) {
                    wildcardItem(stream, buf);
                } else {
                    comparator(stream, buf);
                    number(stream, buf);
                }
                break;
            case Symbol.LESS_SYM:	// $FALL-THROUGH$
            case Symbol.GREATER_SYM:	// $FALL-THROUGH$
            case Symbol.EXCLAM_SYM:	// $FALL-THROUGH$
            case Symbol.EQUAL_SYM:
                comparator(stream, buf);
                number(stream, buf);
                break;
            default:
                wildcardItem(stream, buf);
                break;
        }
    }

    private void number(Stream stream, StringBuilder buf) throws LexException {
        myInner.parse(stream, buf);
    }

    /**
     * Appends a part of the SQL expression which returns a boolean
     * expression containing the comparator operators
     * {@code > < = >= <= != or combination of.}
     */
    protected void comparator(Stream stream, StringBuilder buf) throws LexException {
        // A missing operator means equality, and the consumed symbol is pushed back for the
        // literal parser. A hyphen is consumed and written as '= -' so the inner parser reads only
        // the digits. '>' and '<' take an optional '=', while '!' requires one.
        buf.append(attribute);
        Symbol sym = stream.nextSymbol();
        switch (sym.getType()) {
            case Symbol.EQUAL_SYM:
                buf.append('=');
                break;
            case Symbol.HYPHEN_SYM:
                buf.append("= -");
                break;
            case Symbol.GREATER_SYM:
                buf.append(" >");
                sym = stream.nextSymbol();
                if (sym.getType() == Symbol.EQUAL_SYM) {
                    buf.append('=');
                } else {
                    stream.pushbSym();
                }
                break;
            case Symbol.LESS_SYM:
                buf.append('<');
                sym = stream.nextSymbol();
                if (sym.getType() == Symbol.EQUAL_SYM) {
                    buf.append('=');
                } else {
                    stream.pushbSym();
                }
                break;
            case Symbol.EXCLAM_SYM:
                buf.append('!');
                sym = stream.nextSymbol();
                if (sym.getType() == Symbol.EQUAL_SYM) {
                    buf.append('=');
                } else {
                    error(stream, sym);
                }
                break;
            default:
                buf.append('=');
                stream.pushbSym();
        }
    }

    /**
     * Appends a like expression built from the wildcard sequence at the current stream position.
     *
     * @param stream the stream to be parsed
     * @param buf    the result expression
     * @throws LexException
     */
    protected void wildcardItem(Stream stream, StringBuilder buf) throws LexException {
        addConversion(buf);
        Symbol symbol = stream.getResetSym();
        // The pattern is built in its own buffer so that checkWildcard sees only the pattern text.
        StringBuilder wbuf = new StringBuilder();
        wildcardSequence(stream, wbuf);
        String wildcard = wbuf.toString();

        checkWildcard(wildcard, stream, symbol);

        // A comma kept by a subclass's parseSpecialChar becomes the period expected by the
        // translated text.
        wildcard = wildcard.replace(',', '.');

        buf.append('\'').append(wildcard).append('\'');
    }

    /**
     * Writes the SQL expression which creates a textual representation of
     * the database attribute value.
     */
    protected void addConversion(StringBuilder buf) {
        final boolean needsDecimalSeparatorTranslation = needsDecimalSeparatorTranslation();
        // With a supplied ',' this writes translate(to_char(attribute),',','.') so that patterns
        // using '.' match. The supplier is queried again rather than cached.
        if (needsDecimalSeparatorTranslation) {
            // translate the decimal separator to the internal one
            buf.append("translate(");
        }
        buf.append("to_char(").append(attribute).append(')');
        if (needsDecimalSeparatorTranslation) {
        	buf.append(',').append('\'').append(decimalSeparatorSupplier.get().get()).append('\'').append(',').append('\'').append(INTERNAL_DECIMAL_SEPARATOR).append('\'').append(')');
        }
        buf.append("like ");
    }

    private boolean needsDecimalSeparatorTranslation() {
        return decimalSeparatorSupplier.isPresent() && decimalSeparatorSupplier.get().get() != INTERNAL_DECIMAL_SEPARATOR;
    }

    /**
     * Rejects a pattern that starts with '.' or holds more than one '.', e.g. '.5%' or '1.2.%'.
     */
    protected void checkWildcard(String wildcard, Stream stream, Symbol sym) throws LexException {
        int pos = wildcard.indexOf('.');
        if (pos != -1) {
            if (pos == 0) {
                error(stream, sym);
            }
            int lastPos = wildcard.lastIndexOf('.');
            if (pos != lastPos) {
                error(stream, sym);
            }
        }
    }

    protected void parseSpecialChar(Stream stream, Symbol sym, StringBuilder buf)
            throws LexException {
        // Plain numbers accept no separator in a pattern; subclasses override this to allow one.
        error(stream, sym);
    }

    protected void wildcardSequence(Stream stream, StringBuilder buf)
            throws LexException {
        // A leading hyphen is copied as a sign; any other symbol is pushed back for the loop.
        Symbol sym = stream.nextSymbol();
        if (sym.getType() == Symbol.HYPHEN_SYM) {
            buf.append('-');
        } else {
            stream.pushbSym();
        }
        boolean end = true;
        char wildcard = XCNFSettings.getInstance().getWildcard();
        boolean isPercentWildCard = wildcard == '%';
        boolean isStarWildcard = wildcard == '*';
        // end stays true while symbols belong to the pattern. A run of the configured wildcard is
        // written as one '%', so '12**' gives '12%'. The other wildcard sign, or any unhandled
        // symbol, is pushed back and ends the loop. Names must start with '_', the
        // single-character LIKE wildcard.
        while (end) {
            sym = stream.nextSymbol();
            switch (sym.getType()) {
                case Symbol.INT_SYM:
                    parseWildcardInt(sym, buf);
                    break;
                case Symbol.NAME_SYM:
                    if (!sym.getValue().startsWith("_")) {
                        error(stream, sym);
                    }
                    buf.append(sym.getValue());
                    break;
                case Symbol.PERIOD_SYM:
                    // $FALL-THROUGH$
                case Symbol.COMMA_SYM:
                    parseSpecialChar(stream, sym, buf);
                    break;
                case Symbol.STAR_SYM:
                    if (isStarWildcard) {
                        buf.append('%');
                        // The symbol that ends the run is pushed back so the next pass handles it.
                        while (sym.getType() == Symbol.STAR_SYM) {
                            sym = stream.nextSymbol();
                        }
                        stream.pushbSym();
                    } else {
                        stream.pushbSym();
                        end = false;
                    }
                    break;
                case Symbol.PERCENT_SYM:
                    if (isPercentWildCard) {
                        buf.append('%');
                        while (sym.getType() == Symbol.PERCENT_SYM) {
                            sym = stream.nextSymbol();
                        }
                        stream.pushbSym();
                    } else {
                        stream.pushbSym();
                        end = false;
                    }
                    break;
                default:
                    stream.pushbSym();
                    end = false;
                    break;
            }
        }
    }

    /** Parses a part of an input integer number. */
    protected void parseWildcardInt(Symbol sym, StringBuilder buf) {
        // Digits are copied as typed; DateTermParser overrides this to pad date elements.
        buf.append(sym.getValue());
    }
}
