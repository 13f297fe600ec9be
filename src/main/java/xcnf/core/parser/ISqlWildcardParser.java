package xcnf.core.parser;

/**
 * Extended interface for a SQL term parser allowing the detection of wildcard usage.
 */
public interface ISqlWildcardParser extends ISqlTermParser {
    /**
     * Checks whether the next symbol sequence to be parsed contains a wildcard at all.
     * This may be used to decide whether the defined inner parser should be called
     * or a like expression should be generated.
     *
     * @param stream the stream to be parsed
     * @param buf    the output buffer
     * @return whether the symbol sequence contains a wildcard
     * @throws LexException
     */
    boolean isWildcard(Stream stream, StringBuilder buf) throws LexException;
}
