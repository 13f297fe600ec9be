package xcnf.core.parser;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.Writer;
import java.util.Objects;

/**
 * <p/>
 * The class XmlOutWriter serves to printout data in an XML format.
 * It provides functionality to put a start tag without finishing it
 * (the missing '>').
 */
public final class XmlOutWriter implements Closeable, Flushable {
  /**
   * Closing this object closes the target writer.
   */
  private final Writer writer;
  private final String newline;
  private int level;
  private boolean insertNewLine;

  /**
   * Convenience constructor using the line separator of the current system for the putput.
   *
   * @param target The target to write the resulting structure to.
   */
  public XmlOutWriter(Writer target) {
    this(target, System.getProperty("line.separator"));
  }

  /**
   * Creates a writer for the given target.
   *
   * @param target The target to write the resulting structure to.
   * @param newline The line separator used to create the newlines
   */
  public XmlOutWriter(Writer target, String newline) {
    this.writer = Objects.requireNonNull(target);
    this.newline = newline;
  }

  /**
   * Flush the underlying writer.
   */
  @Override
  public void flush() throws IOException {
    writer.flush();
  }
 
  /**
   * Close the underlying writer.
   */
  @Override
  public void close() throws IOException {
    writer.close();
  }

  /**
   * Open a start tag without closing it, so that
   * further attributes may be set to it.
   *
   * @param tagValue The XML tag
   * @throws IOException If an I/O error occurs.
   */
  public void openSTag(String tagValue) throws IOException {
    indent();
    writer.write('<');
    writer.write(tagValue);
    // The level rises here, so every openSTag needs a matching putETag to lower it again.
    push();
  }
  
  /**
   * Set attributes to a previously open tag. The attributes are set
   * in the format <tt>name="value"</tt>. It is the caller's responsibility
   * to supply unique attribute names for the tag currently open.
   *
   * @param name The name of the attribute.
   * @param value The value of the attribute.
   * @throws IOException If an I/O error occurs.
   */
  public void setAttribute(String name, String value) throws IOException {
    // The name is written verbatim. The value is escaped like putContents, and quotes as well.
    writer.write(' ');
    writer.write(name);
    writer.write('=');
    writer.write('"');
    writer.write(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
    writer.write('"');
  }

  /**
   * Close a start tag previously opened with {@link #openSTag(String)}.
   *
   * @throws IOException If an I/O error occurs.
   */
  public void closeSTag() throws IOException {
    writer.write('>');
    // Clearing the flag keeps the next end tag on the same line without indentation.
    insertNewLine = false;
  }

  /**
   * Put an XML tag to the stream
   *
   * @param tagValue The tag to be put.
   * @throws IOException If an I/O error occurs.
   */
  public void putSTag(String tagValue) throws IOException {
    indent();

    writer.write('<');
    writer.write(tagValue);
    writer.write('>');
    push();
    insertNewLine = false;
  }

  private String cleanupNewlines(String str) {
    // All \r are dropped, so a lone \r disappears. Example: "a\r\nb\rc" becomes "a\nbc", and with
    // a "\r\n" separator it becomes "a\r\nbc".
    String noR = str.replace("\r", "");
    //Only if the special case of \r\n - combination as line separator
    //it must be reinserted.
    return "\r\n".equals(newline)
         ? noR.replace("\n", "\r\n")
         : noR;
  }

  /**
   * Put a generic, plain object's text as String to the stream, with newlines
   * normalized and <tt>&amp;</tt>, <tt>&lt;</tt> and <tt>&gt;</tt> escaped.
   *
   * @param contents The object to be put
   * @throws IOException If an I/O error occurs.
   */
  public void putContents(Object contents) throws IOException {
    if(contents != null) {
      String cleanedContents = cleanupNewlines(contents.toString());

      // & must be replaced first, or the & inside the "&lt;" and "&gt;" produced below would be
      // escaped again. Example: "<" becomes "&lt;", not "&amp;lt;".
      cleanedContents = cleanedContents.replace("&", "&amp;");
      cleanedContents = cleanedContents.replace("<", "&lt;");
      cleanedContents = cleanedContents.replace(">", "&gt;");

      writer.write(cleanedContents);
    }

    insertNewLine = false;
  }

  /**
   * Put unaltered contents to the writer, with newlines normalized to the
   * line separator of this object.
   *
   * @param contents The string to be put
   * @throws IOException If an I/O error occurs.
   */
  public void putRawContents(Object contents) throws IOException {
    if(contents != null)
      writer.write(cleanupNewlines(contents.toString()));

    insertNewLine = false;
  }

  /**
   * Put unaltered contents to the writer, with newlines normalized to the
   * line separator of this object. Every line is prefixed with the offset.
   *
   * @param contents The string to be put
   * @param offset The offset to be added to the original contents.
   * @throws IOException If an I/O error occurs.
   */
  public void putRawContents(Object contents, String offset) throws IOException {
    if(contents != null) {
      String str = offset + contents.toString();
      // The offset prefixes the first line and each following one. A trailing newline leaves a
      // lone offset at the end.
      str = str.replace("\n", "\n" + offset);
      writer.write(cleanupNewlines(str));
    }

    insertNewLine = false;
  }

  /**
   * Put an XML end tag
   *
   * @param tagValue The XML tag
   * @throws IOException If an I/O error occurs.
   */
  public void putETag(String tagValue) throws IOException {
    // The level drops before indenting, so the end tag lines up with its start tag.
    pop();

    // Only an end tag that starts a fresh line is indented. After contents it follows on the same
    // line.
    if(insertNewLine) {
      indent();
    }

    writer.write("</");
    writer.write(tagValue);
    writer.write('>');
    writer.write(newline);
    insertNewLine = true;
  }

  /**
   * Push the stack one level deep.
   */
  public void push() {
    ++level;
  }

  private void indent() throws IOException {
    // A level below zero indents nothing.
    for(int i = 0;i < level;i++)
      writer.write(' ');
  }

  /**
   * Pop the stack up one level.
   */
  public void pop() {
    --level;
  }

  /**
   * Insert a newline.
   *
   * @throws IOException If an I/O error occurs.
   */
  public void nl()
    throws IOException {
    writer.write(newline);
    insertNewLine = true;
  }

  /**
   * Send a complete XML tag to the stream, with <b>content</b>, and advance to a new line.
   *
   * @param beginTag The begin tag to be sent.
   * @param content If not null, this content is inserted between the tags.
   * @throws IOException If an I/O error occurs.
   */
  public void writeXml(String beginTag, String content) throws IOException {
    putSTag(beginTag);
    // A null content gives an empty element, for example "<a></a>".
    putContents(content);
    putETag(beginTag);
  }

  /**
   * Returns a String that represents the value of this object.
   *
   * @return a string representation of this object.
   */
  @Override
  public String toString() {
    // The text depends on the target. A StringWriter, for example, returns everything written so
    // far.
    return writer.toString();
  }
}
