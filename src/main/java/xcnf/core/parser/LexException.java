package xcnf.core.parser;

import java.io.IOException;

/**
 * Thrown when a text cannot be lexed or parsed. It is an IOException, as the XML export reads its
 * format through the parser while declaring only IOException.
 */
public class LexException extends IOException {

    private static final long serialVersionUID = 1L;

    public LexException(String message) {
        super(message);
    }

    public LexException(String message, Throwable cause) {
        super(message, cause);
    }
}
