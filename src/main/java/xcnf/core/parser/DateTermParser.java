/*
 * Builds a date condition. A comparison such as '>=1.2.2024' compares the attribute with the inner
 * parser's date expression, while a pattern is matched against the attribute's to_char text. It
 * reuses NumberTermParser's comparator and wildcard scanning. It overrides the conversion, the
 * separator checks and the integer formatting so that pattern elements line up with 'dd.mm.yyyy
 * hh24:mi:ss'.
 */
package xcnf.core.parser;

public final class DateTermParser extends NumberTermParser {

    private final boolean isDateOnly;

    public DateTermParser(boolean dateOnly) {
        // No decimal separator supplier is needed because addConversion is overridden.
        super(null);
        isDateOnly = dateOnly;
    }

    @Override
    public void parse(Stream stream, StringBuilder buf) throws LexException {
        Symbol sym = stream.getResetSym();
        switch (sym.getType()) {
            case Symbol.INT_SYM:
                // Unlike the number parser, a leading hyphen is not read as a value; it takes the
                // default branch and is parsed as a pattern.
                if (((ISqlWildcardParser) myInner).isWildcard(stream, buf)) {
                    wildcardItem(stream, buf);
                } else {
                    comparator(stream, buf);
                    myInner.parse(stream, buf);
                }
                break;
            case Symbol.LESS_SYM:  // $FALL-THROUGH$
            case Symbol.GREATER_SYM:  // $FALL-THROUGH$
            case Symbol.EXCLAM_SYM:  // $FALL-THROUGH$
            case Symbol.EQUAL_SYM:
                comparator(stream, buf);
                myInner.parse(stream, buf);
                break;
            default:
                wildcardItem(stream, buf);
                break;
        }
    }

    @Override
    protected void addConversion(StringBuilder buf) {
        buf.append("to_char(").append(attribute).append(",'dd.mm.yyyy");
        if (!isDateOnly)
            buf.append(" hh24:mi:ss");
        buf.append("') like ");
    }

    @Override
    protected void checkWildcard(String wildcard, Stream stream, Symbol sym) throws LexException {
        // Only a leading period is rejected. Several periods are allowed, unlike the base check,
        // because dates contain two.
        int pos = wildcard.indexOf('.');
        if (pos == 0) {
            error(stream, sym);
        }
    }

    private int periodCount;
    private int colonCount;

    @Override
    protected void wildcardSequence(Stream stream, StringBuilder buf)
            throws LexException {
        // The counters are reset for each sequence because parseSpecialChar and parseWildcardInt
        // use them to tell which date element is being read.
        periodCount = 0;
        colonCount = 0;
        super.wildcardSequence(stream, buf);
    }

    @Override
    protected void parseSpecialChar(Stream stream, Symbol sym, StringBuilder buf) throws LexException {
        // At most two periods and two colons are accepted. A comma, or any other symbol, reaches
        // the error branch.
        switch (sym.getType()) {
            case Symbol.PERIOD_SYM:
                buf.append('.');
                periodCount++;
                if (periodCount > 2) {
                    error(stream, sym);
                }
                break;
            case Symbol.COLON_SYM:
                buf.append(':');
                colonCount++;
                if (colonCount > 2) {
                    error(stream, sym);
                }
                break;
            default:
                error(stream, sym);
        }
    }

    @Override
    protected void parseWildcardInt(Symbol sym, StringBuilder buf) {
        Symbol pred = (Symbol) sym.back();
        Symbol succ = (Symbol) sym.next();
        // An integer next to '_' or the wildcard is a fragment and is copied as typed. A complete
        // element is padded, and after the second period it is a year, so '%.3.24' becomes
        // '%.03.2024'.
        boolean noWildcard = !"_".equals(pred.getValue()) && pred.getType() != wildCardSym
                && !"_".equals(succ.getValue()) && succ.getType() != wildCardSym;
        if (noWildcard) {
            if (pred.getType() == Symbol.PERIOD_SYM ||
                    succ.getType() == Symbol.PERIOD_SYM) {
                int element = Integer.parseInt(sym.getValue());
                // the element after the second period is the year
                if (periodCount < 2) {
                    buf.append(DateParser.paddElement(element));
                } else {
                    int year = DateParser.adjustYear(element);
                    buf.append(DateParser.paddYear(year));
                }
            } else {
                int element = Integer.parseInt(sym.getValue());
                buf.append(DateParser.paddElement(element));
            }
        } else {
            buf.append(sym.getValue());
        }
    }
}
