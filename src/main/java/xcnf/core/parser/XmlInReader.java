package xcnf.core.parser;

import java.io.IOException;
import java.io.Reader;

/**
 * <p>Simple pull parser to read XML from a reader, as written by {@link XmlOutWriter} or
 * {@link XmlOut}.</p>
 *
 * <p>The reader knows the structure it expects: it checks for and reads elements one after the
 * other. A tag is named by its first word, so attributes are ignored. Contents are returned with
 * <tt>&amp;lt;</tt>, <tt>&amp;gt;</tt> and <tt>&amp;amp;</tt> put back.</p>
 */
public final class XmlInReader {

  private final Reader myReader;

  /** The whole input, read on first use. */
  private String myBuffer;

  private int myPos;

  /**
   * @param reader the reader to read the XML from; it is read to its end on first use
   */
  public XmlInReader(Reader reader) {
    myReader = reader;
  }

  /**
   * @param tag the tag that was expected
   * @return the exception telling that the tag was expected
   */
  public static IOException newXmlInReaderExceptionTagExpected(String tag) {
    return new IOException("xml: <" + tag + "> expected");
  }

  /**
   * Reads a start tag with the given name, if it is the next tag.
   *
   * @param tag the tag name
   * @return true if the tag was read, false if the next tag is another one (nothing is read)
   * @throws IOException if the input cannot be read
   */
  public boolean checkStartTag(String tag) throws IOException {
    return checkTag(tag, false);
  }

  /**
   * Reads an end tag with the given name, if it is the next tag.
   *
   * @param tag the tag name, without '/'
   * @return true if the tag was read, false if the next tag is another one (nothing is read)
   * @throws IOException if the input cannot be read
   */
  public boolean checkEndTag(String tag) throws IOException {
    return checkTag(tag, true);
  }

  private boolean checkTag(String tag, boolean end) throws IOException {
    Tag next = peekTag();
    if (next == null || next.end != end || !next.name.equals(tag)) {
      return false;
    }
    myPos = next.after;
    return true;
  }

  /**
   * Tells whether the next tag is a start tag with the given name, without reading it.
   *
   * @param tag the tag name
   * @return true if the next tag is that start tag
   * @throws IOException if the input cannot be read
   */
  public boolean tryStartTag(String tag) throws IOException {
    return tag.equals(getStartTag());
  }

  /**
   * Gives the name of the next tag if it is a start tag, without reading it.
   *
   * @return the name of the next start tag, null if the next tag is an end tag or the input ends
   * @throws IOException if the input cannot be read
   */
  public String getStartTag() throws IOException {
    Tag next = peekTag();
    return next == null || next.end ? null : next.name;
  }

  /**
   * Reads the next tag, skipping any contents before it.
   *
   * @return the name of the tag, "/name" for an end tag, null at the end of the input
   * @throws IOException if the input cannot be read
   */
  public String getTag() throws IOException {
    Tag next = peekTag();
    if (next == null) {
      myPos = myBuffer.length();
      return null;
    }
    myPos = next.after;
    return next.end ? "/" + next.name : next.name;
  }

  /**
   * Reads the contents up to the next tag.
   *
   * @return the contents, empty if a tag or the end of input follows
   * @throws IOException if the input cannot be read
   */
  public String getContents() throws IOException {
    load();
    int end = myBuffer.indexOf('<', myPos);
    if (end == -1) {
      end = myBuffer.length();
    }
    String contents = myBuffer.substring(myPos, end);
    myPos = end;
    return unescape(contents);
  }

  /**
   * Reads the next element, from its start tag to its end tag.
   *
   * @return the contents of the element
   * @throws IOException if no element follows or it has no end tag
   */
  public String readXml() throws IOException {
    Tag start = peekTag();
    if (start == null || start.end) {
      throw new IOException("xml: start tag expected");
    }
    Tag end = findEndTag(start);
    String contents = myBuffer.substring(start.after, end.start);
    myPos = end.after;
    return unescape(contents);
  }

  /**
   * Reads elements as they are written, tags and contents unaltered.
   *
   * @param withTags true to keep the elements' own start and end tags, false for their contents only
   * @param level the nesting level of the elements in the layout they belong to (the elements'
   *        ends are found by their tags, so the level is not needed to read them)
   * @param count the number of elements to read
   * @return the raw XML read
   * @throws IOException if fewer elements follow or one has no end tag
   */
  public String getXmlRawContents(boolean withTags, int level, int count) throws IOException {
    StringBuilder buf = new StringBuilder();
    for (int i = 0; i < count; i++) {
      Tag start = peekTag();
      if (start == null || start.end) {
        throw new IOException("xml: start tag expected");
      }
      Tag end = findEndTag(start);
      buf.append(withTags
                 ? myBuffer.substring(start.start, end.after)
                 : myBuffer.substring(start.after, end.start));
      myPos = end.after;
    }
    return buf.toString();
  }

  /** Finds the end tag that closes the given start tag, counting nested tags of the same name. */
  private Tag findEndTag(Tag start) throws IOException {
    int depth = 0;
    for (Tag tag = tagAt(start.after); tag != null; tag = tagAt(tag.after)) {
      if (tag.name.equals(start.name)) {
        if (!tag.end) {
          depth++;
        } else if (depth == 0) {
          return tag;
        } else {
          depth--;
        }
      }
    }
    throw newXmlInReaderExceptionTagExpected("/" + start.name);
  }

  private Tag peekTag() throws IOException {
    load();
    return tagAt(myPos);
  }

  /** The first complete tag from the given position on, or null. */
  private Tag tagAt(int pos) {
    int start = myBuffer.indexOf('<', pos);
    if (start == -1) {
      return null;
    }
    int close = myBuffer.indexOf('>', start);
    if (close == -1) {
      return null;
    }
    Tag tag = new Tag();
    tag.start = start;
    tag.after = close + 1;
    String text = myBuffer.substring(start + 1, close).trim();
    tag.end = text.startsWith("/");
    if (tag.end) {
      text = text.substring(1).trim();
    }
    int space = 0;
    while (space < text.length() && !Character.isWhitespace(text.charAt(space))) {
      space++;
    }
    tag.name = text.substring(0, space);
    return tag;
  }

  private void load() throws IOException {
    if (myBuffer != null) {
      return;
    }
    StringBuilder buf = new StringBuilder();
    char[] chars = new char[8192];
    int length;
    while ((length = myReader.read(chars)) != -1) {
      buf.append(chars, 0, length);
    }
    myBuffer = buf.toString();
  }

  private static String unescape(String str) {
    return str.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
  }

  /** A tag found in the input: where it starts, where it ends, its name and kind. */
  private static final class Tag {
    int start;
    int after;
    String name;
    boolean end;
  }
}
