package xcnf.core.parser;

import java.util.Objects;
import java.util.StringTokenizer;

/**
 * <p>Simple pull parser / scanner to read XML from a string.</p>
 *
 * <p>The processing supposes, that an XML structure is known. It pulls data
 * from an input string.</p>
 */
public final class XmlIn {
  private final char[] myBuffer;
  private int          myPos;

 /**
 * Simple XML pull parser, reading from a string.
 *
 * @param instr The string to be parsed.
 */
  public XmlIn(String instr) {
    int length = instr.length();
    myBuffer = new char[length + 1];
    instr.getChars(0, length, myBuffer, 0);

    myBuffer[length] = (char)-1;
  }

  /**
   * Read the next start tag. Accept any start tag that occurs.
   *
   * @return The name of the start tag (without brackets)
   */
  public String nextStartTag() {
    // hasMore also skips leading white space.
    if(!hasMore())
      return null;

    char nextChar;
    //find the open bracket
    for(nextChar = nextChar(); nextChar != '<' && nextChar != (char)-1; nextChar = nextChar())
      ;

    if(nextChar == (char)-1) {
      pushb();
      return null;  //nothing more
    }

    int startPos = myPos;
    nextChar = nextChar();

    //a start tag must not be </ ...
    if(nextChar == '/') { //no, it aint...
      // Two steps back put the position on the '<', so nextEndTag can read this end tag. Text
      // before the '<' stays consumed.
      pushb();
      pushb();
      return null;
    }

    for(;nextChar != '>' && nextChar != (char)-1; nextChar = nextChar())
      ;

    if(nextChar == (char)-1) {
      // Stepping back leaves the position on the end marker, so later reads see the end again.
      pushb();
      return null;
    } else
      return String.valueOf(myBuffer, startPos, myPos - startPos - 1);
  }

  // Read the next start tag and return its name only, without attributes.
  private String nextStart() {
    String startTag = nextStartTag();

    if(startTag == null)
      return null;

    //the tag may contain attributes, get and return the tag only
    StringTokenizer tokenizer = new StringTokenizer(startTag);
    // Splits on white space. An empty tag "<>" has no token, and nextToken throws
    // NoSuchElementException.
    return tokenizer.nextToken();
  }

  /**
   * Read the plain contents up to the next start tag.
   *
   * @return : The read contents.
   */
  public String readContents() {
    int startPos = myPos;
    char nextChar;
    for(nextChar = nextChar(); nextChar != '<' && nextChar != (char)-1; nextChar = nextChar())
      ;

    // Leaves the position on '<' or on the end marker.
    pushb();  //do not eat the open bracket
    String instr = String.valueOf(myBuffer, startPos, myPos - startPos);

    //Put in back escaped brackets and & !
    return instr.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
  }

  /**
   * Read all the raw XML contents until the end tag.<br/><br/>
   *
   * NOTE WELL, THAT, EVEN if an end tag is looked for, a level based means is
   * used to find out, if the reader is elligible to return the read contents. So,
   * even if an end tag of the expected type is found, the start tag of the same
   * type may occur meanwhile. If NO end tag is found, <tt>null</tt> is returned.
   *
   * @param endTag : The terminator tag for the request.
   * @return : The read contents, including tags.
   */
  public String readXmlContents(String endTag) {
    int startPos = myPos;
    //Level based scanner
    int level = 0;

    while(hasMore()) {
      String tag;
      // The recursive call consumes the nested element up to its matching end tag.
      if((tag = nextStart()) != null)  //an open tag
        readXmlContents(tag); /* read up to the tag end */
      else {
        //not a start tag, something else.
        //some contents?
        readContents();
        int contentsEndPos = myPos;
        if((tag = nextEndTag()) != null) {  /* an end tag */
          if(Objects.equals(endTag, tag)) {
            //A descendant end tag is no problem: They are not identified as descendants
            //and must not be closed up before!
            if(level == 0)
              return String.copyValueOf(myBuffer, startPos, contentsEndPos - startPos);  //done.
            //some end tag, close up.
            else
              --level;
          }

          continue;
        } else
          //check for an identical start tag, checkStartTag restores the position
          if(checkStartTag(endTag))
            ++level;
          else
            //skip the next start tag
            nextStartTag();
      }
    } //end while has more.

    return null;
  }

  /**
   * Read the next end tag.
   *
   * @return The name of the end tag, if an end tag is detected, <tt>null</tt> otherwise. If
   * a start tag occurs, it is pushed back, and null is returned!
   */
  public String nextEndTag() {
    if(!hasMore())
      return null;

    char nextChar;

    //find the open bracket
    for(nextChar = nextChar();nextChar != '<' && nextChar != (char)-1; nextChar = nextChar())
      ;

    if(nextChar == (char)-1)
      return null;  //nothing more

    nextChar = nextChar();
    //not an end tag, push back
    if(nextChar != '/') {
      pushb();
      pushb();
      return null;
    }

    int startPos = myPos;
    for(nextChar = nextChar();nextChar != '>' && nextChar != (char)-1; nextChar = nextChar())
      ;

    //unterminated end tag
    if(nextChar == (char)-1) {
      pushb();
      return null;
    } else
      return new String(myBuffer, startPos, myPos - startPos - 1);
  }

  /**
   * Detect an end tag, restoring the position if not found.
   *
   * @param tagValue : The Tag to be detected.
   * @return : <tt>true</tt>, if the tag following is the one sought, <tt>false</tt> otherwise.
   */
  public boolean checkEndTag(String tagValue) {
    return checkTag(tagValue, false);
  }

  private boolean checkTag(String tagValue, boolean isStart) {
    assert tagValue != null;
    // On a match the position stays after the tag; otherwise it is restored exactly.
    int keepPos = myPos;
    String endTag = isStart
                  ? nextStartTag()
                  : nextEndTag();

    if(!tagValue.equals(endTag)) {
      myPos = keepPos;
      return false;
    } else
      return true;
  }

  /**
   * Detect a start tag, restoring the position if not found.
   *
   * @param tagValue : The Tag to be detected.
   * @return : <tt>true</tt>, if the tag following is the one sought, <tt>false</tt> otherwise.
   * The whole start tag text, including attributes, is compared.
   */
  public boolean checkStartTag(String tagValue) {
    return checkTag(tagValue, true);
  }

  private char getChar() {
    return myBuffer[myPos];
  }

  private char nextChar() {
    return myBuffer[myPos++];
  }

  private void pushb() {
    if(myPos > 0)
      myPos--;
  }

  private void skipWhiteSpace() {
    char nextChar = getChar();

    for(;nextChar != (char)-1;) {
      if(nextChar == ' ' || nextChar == '\n' || nextChar == '\r' || nextChar == '\t')
        myPos++;
      else {
        return;
      }

      nextChar = getChar();
    }
  }

  /**
   * Check if any input other than white space is left.
   *
   * @return <tt>true</tt> is returned if more input is available, <tt>false</tt> otherwise.
   * Leading white space is skipped.
   */
  public boolean hasMore() {
    // Once the end marker has been read, myPos equals the buffer length, and getChar would go out
    // of bounds.
    if(myPos >= myBuffer.length)
      return false;

    //skip white spaces and fetch
    skipWhiteSpace();
    //check for any input left at all
    return getChar() != (char)-1;
  }
}
