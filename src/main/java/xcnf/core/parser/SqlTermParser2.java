package xcnf.core.parser;

import xcnf.core.view.query.CompositeCondition;
import xcnf.core.view.query.Condition;

/**
 * Builds a Condition tree instead of SQL text.
 */
class SqlTermParser2 implements ISqlTermParser2 {
    private final ISqlTermParser2 innerParser;

    /**
     * @param innerParser parser to use
     */
    SqlTermParser2(final ISqlTermParser2 innerParser) {
        this.innerParser = innerParser;
    } // constructor

    /**
     * Parse a term string. To be called from the outside.
     *
     * @param term source string to parse
     * @param parser parser to be used
     * @return parsed condition
     * @throws LexException if parsing fails
     */
    public static Condition getSql(final String term, final ISqlTermParser2 parser)
            throws LexException {
        final Stream stream = new Stream(SqlTermParser2.class.getSimpleName(), true);
        stream.parse(term, 1, 1, Symbol.EOF_SYM); // 38: end of input symbol
        return parser.parse(stream);
    } // getSQL

    /**
     * Parse a term to be added to a dynamic SQL statement. Note that the prefix
     * before the term including the database attribute name will be added by
     * successor classes of SqlTermParser. Calls {@link #singleTerm(Stream)}
     *
     * @param stream source term to parse
     * @return conditional parsed
     * @throws LexException if parsing results in error
     */
    @Override
    public Condition parse(final Stream stream) throws LexException {
        // reads a basic term
        Condition condition = singleTerm(stream);
        // AND folds left; OR takes the whole remaining input as its right operand. This gives AND
        // higher precedence: "a and b or c and d" becomes OR(AND(a, b), AND(c, d)).
        while (true) {
            final Symbol symbol = stream.nextSymbol(); // look ahead for connector
            switch (symbol.getType()) {
                case Symbol.AND_KEYW: // AND
                    condition = CompositeCondition.of(Condition.Operator.AND, condition, singleTerm(stream));
                    continue;
                case Symbol.OR_KEYW: // OR
                    return CompositeCondition
                            .of(Condition.Operator.OR, condition, parse(stream));
                case Symbol.RPARENTH_SYM: // ')'
                    // ')' is pushed back so that enclosedTerm can read and check it.
                    stream.pushbSym();
                    return condition; // END
                case Symbol.EOF_SYM: // end of input
                    return condition; // END
                default:
                    // error only builds the exception; it is thrown here.
                    throw error(stream, symbol);
            }
        }
    } // parse

    /**
     * Call {@link #enclosedTerm(Stream)} or the inner parser
     *
     * @param stream source term to parse
     * @return conditional parsed
     * @throws LexException if parsing fails
     * @see #enclosedTerm(Stream)
     */
    private Condition singleTerm(final Stream stream) throws LexException {
        // The first symbol is only inspected, because enclosedTerm reads the '(' itself.
        final Symbol symbol = stream.getResetSym(); // check beginning of new term for "("
        if (symbol.getType() == Symbol.LPARENTH_SYM) { // "(" ?
            return enclosedTerm(stream);
        }
        return innerParser.parse(stream);
    } // singleTerm

    /**
     * Calls {@link #parse(Stream)}
     *
     * @param stream source term to parse
     * @return conditional parsed
     * @throws LexException if parsing fails
     */
    private Condition enclosedTerm(final Stream stream) throws LexException {
        Symbol symbol = stream.nextSymbol(); // read "("
        if (symbol.getType() != Symbol.LPARENTH_SYM) { // error ?
            throw error(stream, symbol);
        }
        final Condition condition = parse(stream); // let nested term be parsed
        symbol = stream.nextSymbol(); // read ") "
        if (symbol.getType() != Symbol.RPARENTH_SYM) { // error ?
            throw error(stream, symbol);
        }
        return condition;
    } //enclosedTerm

    /**
     * Error handling.
     *
     * @param stream source term to parse
     * @param symbol the symbol which cannot be parsed
     * @return exception occurred
     */
    protected LexException error(final Stream stream, final Symbol symbol) {
        // The message repeats the input up to the bad symbol and marks that symbol.
        final String myError = stream.getString(0, symbol.getPos())
                + "  *** "
                + symbol.getValue()
                + " ***: unerwartetes oder fehlendes Element";
        return new LexException(myError);
    } // error

} // class SqlTermParser2
