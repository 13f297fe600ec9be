package xcnf.core.util;

import org.slf4j.Logger;

/**
 * Forwards to a logger and indents the messages by the current indentation level (two blanks per
 * level), so nested calls show as nested lines.
 */
public final class IndentationLogger {

    private static final String INDENT = "  ";

    private final Logger logger;

    private int indentationLevel;

    public IndentationLogger(Logger logger) {
        this.logger = logger;
    }

    public void setIndentationLevel(int indentationLevel) {
        this.indentationLevel = Math.max(0, indentationLevel);
    }

    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    public void trace(String format, Object... arguments) {
        if (logger.isTraceEnabled()) {
            logger.trace(INDENT.repeat(indentationLevel) + format, arguments);
        }
    }
}
