package xcnf.core.parser;

/**
 * Builds an XML text in a string, to be read back by {@link XmlIn} or {@link XmlInReader}.
 */
public final class XmlOut {

    private final StringBuilder myBuffer = new StringBuilder();

    /**
     * @param tag the tag to start, written as {@code <tag>}
     */
    public void putStartTag(String tag) {
        myBuffer.append('<').append(tag).append('>');
    }

    /**
     * Puts the text with <tt>&amp;</tt>, <tt>&lt;</tt> and <tt>&gt;</tt> escaped; null puts nothing.
     *
     * @param contents the text to put
     */
    public void putContents(String contents) {
        if (contents != null) {
            myBuffer.append(contents.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
    }

    /**
     * @param tag the tag to end, written as {@code </tag>}
     */
    public void putEndTag(String tag) {
        myBuffer.append("</").append(tag).append('>');
    }

    /**
     * @return the XML text put so far
     */
    public String getResult() {
        return myBuffer.toString();
    }
}
