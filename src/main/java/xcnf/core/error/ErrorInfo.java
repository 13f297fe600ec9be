package xcnf.core.error;

import com.ctc.wstx.api.InvalidCharHandler;
import com.ctc.wstx.api.WstxOutputProperties;
import com.ctc.wstx.stax.WstxOutputFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

import xcnf.core.util.Loggers;
import xcnf.core.util.Throwables;

/**
 * {@link org.jdesktop.swingx.error.ErrorInfo} implementation.
 *
 */
public final class ErrorInfo extends org.jdesktop.swingx.error.ErrorInfo {

    private static final Logger LOGGER = LoggerFactory.getLogger(ErrorInfo.class);

    /**
     * Masks values written as "pass" plus up to four characters and "=". For example,
     * "password=secret " becomes "password=******** ". The value ends at the first whitespace or at
     * the end of the text, and group 3 keeps that whitespace, if any.
     */
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("(pass.{0,4}=)(.*?)(\\s|$)");
    /**
     * Characters that may not appear in XML output are replaced by this space rather than making
     * the writer fail.
     */
    private static final char DEFAULT_INVALID_CHARACTER_REPLACEMENT = ' ';
    private static final String HTML_TAG = "html";
    private static final String HTML_START_TAG = '<' + HTML_TAG + '>';
    private static final String HTML_END_TAG = "</" + HTML_TAG + '>';

    /**
     * Constructor.
     *
     * @param title              Title.
     * @param basicErrorMessage  Message.
     * @param detailErrorMessage Optional detailed message.
     * @param cause              Optional cause.
     */
    public ErrorInfo(final String title, final String basicErrorMessage, final String detailErrorMessage, final Throwable cause) {
        // Only the title, the messages and the cause reach the superclass; all its other arguments
        // are null.
        super(title, basicErrorMessage, detailErrorMessage, null, cause, null, null);
    }

    /**
     * Bean factory method.
     *
     * @param title              Title.
     * @param basicErrorMessage  Message.
     * @param cause              Throwable that caused this error.
     * @param masked             State entries to show, with passwords masked.
     * @return An new ErrorInfo object.
     */
    public static ErrorInfo of(final String title, final String basicErrorMessage,
                        final Throwable cause, final Map<Object, Object> masked) {
        // The level is always ERROR. The masked map only feeds the HTML detail message.
        return new ErrorInfo(title, basicErrorMessage,
                htmlDetailMessageOf(title, basicErrorMessage, cause, Level.ERROR, masked), cause);
    }

    /**
     * Generate an HTML-formatted detailed message.
     *
     * @param title              Title to display.
     * @param basicErrorMessage  Error message.
     * @param cause              Cause of error.
     * @param level              Log-Level.
     * @param state              State.
     * @return An HTML-document as {@link java.lang.String}.
     * @see javax.swing.JEditorPane
     * @see javax.swing.text.html.HTMLEditorKit
     */
    public static String htmlDetailMessageOf(final String title, final String basicErrorMessage,
                                      final Throwable cause, final Level level,
                                      final Map<Object, Object> state) {
        try (StringWriter sw = new StringWriter()) {
            final XMLOutputFactory xOF = new WstxOutputFactory();
            // The replacing handler lets titles, messages and stack traces with control characters
            // be written without an XMLStreamException.
            xOF.setProperty(WstxOutputProperties.P_OUTPUT_INVALID_CHAR_HANDLER,
                    new InvalidCharHandler.ReplacingHandler(DEFAULT_INVALID_CHARACTER_REPLACEMENT));
            final XMLStreamWriter xsw = xOF.createXMLStreamWriter(sw);

            // Heading

            xsw.writeStartElement(HTML_TAG); {
                xsw.writeStartElement("h2");
                xsw.writeCharacters(title);
                xsw.writeEndElement();

                // Written raw into the StringWriter, bypassing escaping, because the
                // attribute-less noshade is not valid XML; what xsw buffered goes out first.
                xsw.flush();
                sw.append("<HR size='1' noshade>");
                xsw.writeEmptyElement("div");

                // Message

                xsw.writeStartElement("b");
                xsw.writeCharacters("Message:");
                xsw.writeEndElement();

                xsw.writeStartElement("pre");
                // The tab indents the text inside pre. plainMessageOf strips a leading html
                // wrapper so its tags are not shown escaped.
                xsw.writeCharacters('\t' + plainMessageOf(basicErrorMessage, cause));
                xsw.writeEndElement();

                // Log-Level

                xsw.writeStartElement("b");
                xsw.writeCharacters("Level:");
                xsw.writeEndElement();

                xsw.writeStartElement("pre");
                xsw.writeCharacters("\t" + level);
                xsw.writeEndElement();

                // Stack-Trace

                xsw.writeStartElement("b");
                xsw.writeCharacters("Stacktrace:");
                xsw.writeEndElement();

                // Without a cause, the Stacktrace heading is still written but no pre block
                // follows it.
                if (cause != null) {
                    xsw.writeStartElement("pre");
                    // The stack trace is routed through the XML writer so every character is
                    // escaped. close and flush do nothing, so xsw stays usable for the following
                    // sections.
                    cause.printStackTrace(new PrintWriter(new Writer() {
                        @Override
                        public void close() {/**/}

                        @Override
                        public void flush() {/**/}

                        @Override
                        public void write(final char[] cb, final int off, final int len) throws IOException {
                            try {
                                xsw.writeCharacters(cb, off, len);
                            } catch (XMLStreamException e) {
                                // Writer.write may only throw IOException. PrintWriter catches it
                                // and sets its error flag, so this never reaches the catch below.
                                throw new IOException(e);
                            }
                        }
                    }));
                    xsw.writeEndElement();
                }

                // State

                xsw.writeStartElement("b");
                xsw.writeCharacters("State:");
                xsw.writeEndElement();

                xsw.writeStartElement("pre");
                xsw.writeCharacters("\tLocalDateTime.now: " + LocalDateTime.now() + '\n');
                xsw.writeCharacters("\tSwingUtilities.isEventDispatchThread(): " + SwingUtilities.isEventDispatchThread() + '\n');
                xsw.writeCharacters("\tRuntime.getRuntime().freeMemory(): " + Runtime.getRuntime().freeMemory() + '\n');
                xsw.writeCharacters("\tRuntime.getRuntime().totalMemory(): " + Runtime.getRuntime().totalMemory() + '\n');
                xsw.writeCharacters("\tRuntime.getRuntime().maxMemory(): " + Runtime.getRuntime().maxMemory() + '\n');
                xsw.writeCharacters("\t...\n");
                for (final var e : state.entrySet()) {
                    final var value = PASSWORD_PATTERN.matcher(Objects.toString(e.getValue())).replaceAll("$1********$3");
                    // Keys containing "pass" (case-sensitive) hide the whole value. Other keys
                    // show the pattern-masked value, and null keys print as "null".
                    xsw.writeCharacters("\t" + e.getKey() + '=' + (String.valueOf(e.getKey()).contains("pass") ? "********" : value) + '\n');
                }
                xsw.writeEndElement();
            }
            // Closes the open html element and writes out what xsw buffered.
            xsw.close();
            return sw.toString();
        } catch (XMLStreamException | IOException ex) {
            Loggers.logMaskedThrowable(LOGGER, ex);
        }
        // Returned when writing fails. of then builds an ErrorInfo without a detail message.
        return null;
    }

    /**
     * Get plain message. HTML-Root-Element will be removed ...
     *
     * @param message Message to get plain Representation of.
     * @return Plain message.
     */
    private static String plainMessageOf(final String message, final Throwable cause) {
        // A null message falls back to the cause's message. With neither, the pre block shows
        // "\tnull".
        if (message == null) {
            return cause == null ? null : cause.getMessage();
        }
        // Precondition: a message starting with <html> also ends with </html>, because that many
        // characters are cut from the end. For example, "<html>Hi</html>" becomes "Hi".
        return message.startsWith(HTML_START_TAG)
                ? message.substring(HTML_START_TAG.length(), message.length() - HTML_END_TAG.length())
                : message;
    }

    /**
     * Performs a inspection and outputs a meaningful message as well as some information from the throwable
     * hierarchy.
     *
     * @param e Throwable.
     * @return Meaningful message.
     */
    public static String dresserr(final Throwable e) {
        // Every path without a more specific match returns this prefix followed by a period.
        final var prefix = "Es ist ein Problem aufgetreten";
        if (e == null) {
            return prefix + '.';
        }

        // Handle exceptions that could be caused indirectly by the JVM ...

        if (Throwables.isCausedBy(e, OutOfMemoryError.class)) {
            final var runtime = Runtime.getRuntime();
            // Advice to close the application is added when free memory is below 5% of maxMemory.
            // For example, 40 MB free of 1024 MB max is about 3.9%.
            final var needsGC = ((double) runtime.freeMemory() / (double) runtime.maxMemory()) < 0.05;
            return "Zu wenig Speicherplatz!" + (needsGC ? "\n\nEs wird empfohlen die Anwendung zu beenden." : "");
        }

        Optional<SQLException> causalCause;
        // Looks for an SQLException anywhere in the cause chain. Only one vendor error code gets
        // its own text; other codes fall through to the generic message.
        if ((causalCause = Throwables.getCausalCause(e, SQLException.class)).isPresent()) {
            final var sqle = causalCause.get();
            switch (sqle.getErrorCode()) {
                case 0x4402:
                    return "Die Verbindung wurde abgebrochen.\nMöglicherweise war eine Abfrage (Datenselektion) zu komplex.\nWarscheinlich wurden zu viele Master-Datensätze markiert?";
            }
        }
        return prefix + '.';
    }
}
