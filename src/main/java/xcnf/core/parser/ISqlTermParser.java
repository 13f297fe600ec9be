package xcnf.core.parser;

/**
 * Minimal interface for a SQL term parser.
 */
public interface ISqlTermParser {
    /**
     * Sets the database attribute name for which the parsed term will be used to form a constraint on.
     *
     * @param attribute the name
     */
    void setAttribute(String attribute);

    /**
     * Defines the inner parser for the use of recursion.
     *
     * @param parser the inner parser
     */
    void setInner(ISqlTermParser parser);

    /**
     * Parses the input stream and writes the corresponding SQL expression to the output buffer.
     *
     * @param stream the stream to be parsed
     * @param buf    the output buffer
     * @throws LexException
     */
    void parse(Stream stream, StringBuilder buf) throws LexException;
}
