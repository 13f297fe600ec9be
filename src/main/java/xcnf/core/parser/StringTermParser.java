package xcnf.core.parser;

import xcnf.core.app.XCNFSettings;

/**
 * Classes IntegerTermParser, NumberTermParser and StringTermParser implement
 * parsers to interpret so-called "terms" in SQL, that is, sequences of terms
 * connected via "AND" or "OR" (e.g., bracketed) where the elements are
 * conditions on the same attribute. For example, a term could have the form
 * "4 or 10 or 17". All elements must have the same type (Integer, Number,
 * or String respectively).
 */
public final class StringTermParser extends SqlTermParser {

    private final boolean ignoreCase;

    /**
     * Constructor for this class. This variant is case sensitive.
     */
    public StringTermParser() {
        this(false);
    } // Constructor

    /**
     * Constructor for this class.
     *
     * @param ignoreCase if case should be ignored
     */
    public StringTermParser(final boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    } // Constructor

    /**
     * Handles exactly one element. AND, OR and brackets are left to an outer SqlTermParser that
     * uses this parser as its inner parser.
     */
    @Override
    public void parse(final Stream stream, final StringBuilder query) throws LexException {
        addAttribute(query, attribute);
        query.append(" like ");
        Symbol sym = stream.nextSymbol();
        switch (sym.getType()) {
            // Another attribute is compared without quoting, as "attr like other".
            case Symbol.STRING_SYM:  // attribute
                addAttribute(query, sym.getValue());
                break;
            default:
                stream.pushbSym();
                basicString(query, stream);
        } // switch
    } // parse

    private void addAttribute(final StringBuilder query, final String attribute) {
        // With ignoreCase, both sides are wrapped in lower(), so the comparison ignores case on
        // each side.
        if (ignoreCase) {
            query.append("lower(");
        }
        query.append(attribute);
        if (ignoreCase) {
            query.append(')');
        }
    }

    /**
     * Parse (a part of) a string.
     *
     * @param stream term to parse
     */
    private void basicString(final StringBuilder query, final Stream stream) {
        // Symbols with no gap between them are joined into one literal. A symbol at pos 0 with
        // size 2 and the next at pos 2 join; a next symbol at pos 3 does not.
        Symbol sym = stream.nextSymbol();
        if (ignoreCase) {
            query.append("lower(");
        }
        query.append('\'');
        appendSymbol(query, sym);
        boolean moreElements = true;
        while (moreElements) {
            final Symbol lastSym = sym;
            sym = stream.nextSymbol();
            switch (sym.getType()) {
                case Symbol.RPARENTH_SYM: // ')'
                    stream.pushbSym();
                    moreElements = false;
                    break;
                case Symbol.EOF_SYM: // end of input
                    moreElements = false;
                    break;
                default:
                    if (lastSym.getPos() + lastSym.getSize() == sym.getPos()) {
                        // still in string
                        appendSymbol(query, sym);
                    } else {
                        // A symbol after whitespace ends the literal. It is pushed back so the
                        // outer parser reads it as a connector.
                        stream.pushbSym();
                        moreElements = false;
                    }
            }
        }
        query.append('\'');
        if (ignoreCase) {
            query.append(')');
        }
    }

    private static void appendSymbol(final StringBuilder query, final Symbol symbol) {
        // Only a symbol that is exactly the wildcard becomes '%'. A wildcard inside a longer
        // symbol stays unchanged.
        final boolean isWildcard = symbol.getValue().equals(Character.toString(
                XCNFSettings.getInstance().getWildcard()));
        // Single quotes are doubled so that they cannot close the literal.
        query.append(isWildcard ? (Object) Character.valueOf('%') : (Object) symbol.getValue().replace("'", "''"));
    }
} // class StringTermParser
