package xcnf.core.view.importer.wizard;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 (RFC 4648 alphabet with padding). Encoded text is broken into lines of the
 * line length (rounded down to a multiple of 4); a line length of 0 gives one line. Decoding
 * ignores line breaks.
 */
final class Base64 {

    private int lineLength;

    void setLineLength(final int lineLength) {
        this.lineLength = lineLength;
    }

    String encode(final byte[] data) {
        final java.util.Base64.Encoder encoder = lineLength >= 4
                ? java.util.Base64.getMimeEncoder(lineLength, "\r\n".getBytes(StandardCharsets.US_ASCII))
                : java.util.Base64.getEncoder();
        return encoder.encodeToString(data);
    }

    byte[] decode(final String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }

}
