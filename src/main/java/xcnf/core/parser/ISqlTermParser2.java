package xcnf.core.parser;

import xcnf.core.app.XCNFSettings;
import xcnf.core.view.query.Condition;

/**
 * Minimal interface for a SQL term parser.
 */
public interface ISqlTermParser2 {

    /**
     * Parses the input stream and returns the corresponding condition.
     *
     * @param stream the stream to be parsed
     * @throws LexException an exception occurred during lexical analysis.
     */
    Condition parse(final Stream stream) throws LexException;

    /**
     * Maps the configured wildcard to its symbol type: 43 for '*' and 45 for any other setting.
     * These are the two wildcard cases in wildcardSequence.
     */
    default int getWildcardSymbol() {
        return XCNFSettings.getInstance().getWildcard() == '*' ? Symbol.STAR_SYM : Symbol.PERCENT_SYM;
    }
}
