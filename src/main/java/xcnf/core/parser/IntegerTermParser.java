package xcnf.core.parser;

/**
 * Term parser for integer attributes. A decimal separator in a wildcard pattern is an error.
 */
public final class IntegerTermParser extends NumberTermParser {

    public IntegerTermParser() {
        super(null);
    }
}
