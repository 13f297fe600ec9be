package xcnf.core.parser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A stream that lexes a given text into symbols.
 */
public class Stream extends AbstractStream {

    /** The text last given to parse. */
    private String myText = "";

    /**
     * @param name the name of the stream, used as the source of its symbols
     */
    public Stream(String name) {
        this(name, false);
    }

    /**
     * @param name the name of the stream, used as the source of its symbols
     * @param termParserMode true for conditional terms, false otherwise
     */
    public Stream(String name, boolean termParserMode) {
        super(name, StandardCharsets.UTF_8, termParserMode);
        init();
    }

    /**
     * Lexes the whole text, starting at line 1, column 1.
     *
     * @param text the text to lex
     */
    public void parse(String text) {
        parse(text, 1, 1, Symbol.EOF_SYM);
    }

    /**
     * Lexes the text up to the first symbol of the given type, or to its end.
     *
     * @param text the text to lex
     * @param line the line the text starts in
     * @param col the column the text starts in
     * @param symType the type of the last symbol to lex; 38 for the whole text
     */
    public void parse(String text, int line, int col, int symType) {
        myText = text;
        myBuffer = (text + EOF).toCharArray();
        myLine = line;
        myColumn = col;
        parseUntil(symType);
    }

    @Override
    protected InputStream getInputStream() {
        return new ByteArrayInputStream(myText.getBytes(StandardCharsets.UTF_8));
    }
}
