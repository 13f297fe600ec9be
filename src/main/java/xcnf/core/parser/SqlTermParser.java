package xcnf.core.parser;

import xcnf.core.app.XCNFSettings;

/**
 * Classes SqlTermParser, IntegerTermParser, NumberTermParser, and
 * StringTermParser implement parsers to interpret so-called "terms" in SQL,
 * that is, sequences of terms connected via "AND" or "OR" (e.g., bracketed)
 * where the elements are conditions on the same attribute. For example, a term
 * could have the form "4 or 10 or 17".
 */
public class SqlTermParser implements ISqlTermParser {
    /**
     * last error message
     */
    private static String myError;

    protected String attribute;
    // name of attribute to be accessed in query
    protected ISqlTermParser myInner;
    // to parse sequences of sub-terms
    protected int wildCardSym = Symbol.PERCENT_SYM;
    // symbol representing a wildcard, default '-'

    public SqlTermParser() {
        // The wildcard setting is read once at construction; later changes do not affect existing
        // parsers.
        if (XCNFSettings.getInstance().getWildcard() == '*')
            wildCardSym = Symbol.STAR_SYM; // special case
    } // constructor.

    /**
     * Parse a term string. To be called from the outside.
     *
     * @param term source string to parse
     * @param parser parser to be used
     * @return some fragment of SQL if successful
     * @throws LexException if parsing fails
     */
    public static String getSql(final String term, final ISqlTermParser parser) throws LexException {
        // The caller's parser appends its output to buf; the returned text is only that fragment,
        // without any prefix.
        final Stream stream = new Stream("SqlTermParser", true);
        stream.parse(term, 1, 1, Symbol.EOF_SYM); // 38: end of input symbol
        final StringBuilder buf = new StringBuilder();
        parser.parse(stream, buf);
        return buf.toString();
    } // getSQL

    /**
     * @param attribute db attribute of term
     */
    @Override
    public void setAttribute(final String attribute) {
        this.attribute = attribute;
    } // setAttribute


    @Override
    public void setInner(final ISqlTermParser inner) {
        // Copies the current attribute to the inner parser, so setAttribute must be called before
        // setInner.
        myInner = inner;
        myInner.setAttribute(attribute);
    } // setInner

    /**
     * Parse a term to be added to a dynamic SQL statement. Note that the prefix
     * before the term including the database attribute name will be added by
     * successor classes of SqlTermParser. Calls {@link #singleTerm(Stream, StringBuilder)}
     *
     * @param stream source term to parse
     * @param query  to add parsed result to
     * @throws LexException if parsing results in error
     */
    @Override
    public void parse(final Stream stream, final StringBuilder query) throws LexException {
        // Grammar: term ((AND | OR) term)*, with one recursion per connector. Connectors are
        // emitted in source order, and SQL applies its own precedence to the text.
        singleTerm(stream, query); // reads a basic term
        Symbol symbol = stream.nextSymbol(); // look ahead for connector
        switch (symbol.getType()) {
            case Symbol.AND_KEYW: // AND
                query.append(" and ");
                break;
            case Symbol.OR_KEYW: // OR
                query.append(" or ");
                break;
            case Symbol.RPARENTH_SYM: // ')'
                // ')' is pushed back so that enclosedTerm can read and check it.
                stream.pushbSym();
                return; // END
            case Symbol.EOF_SYM: // end of input
                return; // END
            default:
                // error always throws, so parsing does not continue past this point.
                error(stream, symbol);
        }
        parse(stream, query);
    } // parse

    /**
     * Call {@link #enclosedTerm(Stream, StringBuilder)} or {@link ISqlTermParser#parse(Stream, StringBuilder)}
     *
     * @param stream source term to parse
     * @param query to add parsed result to
     * @throws LexException if parsing fails
     */
    private void singleTerm(final Stream stream, final StringBuilder query) throws LexException {
        // The first symbol is only inspected: enclosedTerm reads the '(' itself. The inner parser
        // must have been set through setInner.
        Symbol symbol = stream.getResetSym(); // check beginning of new term for "("
        if (symbol.getType() == Symbol.LPARENTH_SYM) { // "(" ?
            enclosedTerm(stream, query);
        } else
            myInner.parse(stream, query);
    } // singleTerm

    /**
     * Calls {@link #parse(Stream, StringBuilder)}
     *
     * @param stream source term to parse
     * @param query to add parsed result to
     * @throws LexException if parsing fails
     */
    private void enclosedTerm(final Stream stream, final StringBuilder query) throws LexException {
        Symbol symbol = stream.nextSymbol(); // read "("
        if (symbol.getType() != Symbol.LPARENTH_SYM) { // error ?
            error(stream, symbol);
        }
        query.append('('); // add "("
        parse(stream, query); // let nested term be parsed
        symbol = stream.nextSymbol(); // read ") "
        if (symbol.getType() != Symbol.RPARENTH_SYM) { // error ?
            error(stream, symbol);
        }
        query.append(')');
    } //enclosedTerm

    /**
     * Error handling.
     *
     * @param stream source term to parse
     * @param symbol the symbol which cannot be parsed
     * @throws LexException if parsing fails
     */
    protected void error(final Stream stream, final Symbol symbol) throws LexException {
        // The message repeats the input up to the bad symbol and marks that symbol.
        myError = stream.getString(0, symbol.getPos());
        myError += "  *** " + symbol.getValue() + " ***: unerwartetes oder fehlendes Element";
        throw new LexException(myError);
    } // error

} // class SqlTermParser
