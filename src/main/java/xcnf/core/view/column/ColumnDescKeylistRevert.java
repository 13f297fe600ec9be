/*
 * Maps incoming text to keylist keys on load. parseParams splits the type parameters into a
 * keylist name and an optional map specification. Without a specification, the trimmed text is
 * looked up in the keylist. With one, the specification is parsed into a map on the first load,
 * and the map is tried before the keylist.
 */
package xcnf.core.view.column;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.parser.XmlIn;

/**
 * Maps text values to keylist keys, optionally through a map specification of synonyms.
 */

public final class ColumnDescKeylistRevert extends ColumnDescKeylist {

  private static final long serialVersionUID = 1L;

  private static final Logger logger = LoggerFactory.getLogger(ColumnDescKeylistRevert.class);

  private String myMapSpec;
  // key : lower-case text
  // value: keylist key
  private Map<String, Integer> myMap;

  @Override
  public boolean check() {
    return false; // this column maps from text to key
  }

  @Override
  public void parseParams() {
    String params = parseClasses();

    int pos = params.indexOf(':');
    if (pos != -1) {
      // - keylist name, then the map specification
      myMapSpec = typeParams.substring(pos + 2);
      typeParams = typeParams.substring(0, pos - 1);
    }
    setKeylistName(typeParams);
    keylistName = typeParams;
  }

  @Override
  public Object loadValue(Object value) {
    if (value == null) {
      return null;
    }

    Object result;
    if (myMapSpec == null) {
      String val = ((String) value).trim();
      result = getKeyList().getKey(val);
    } else {
      if (myMap == null) {
        mapSpec();
      }

      // Lowercasing and trimming let "Open " match the entry "open". The keylist fallback uses the
      // original, untrimmed value.
      String val = ((String) value).toLowerCase().trim();
      result = myMap.get(val);
      if (result == null) {
        result = getKeyList().getKey(value);
      }
    }

    if (result == null) {
      // Unmapped text is logged and loaded as null.
      logger.info("{}: can't map {}", columnName, value);
    }

    return result;
  }

  private void mapSpec() {
    myMap = new HashMap<>();
    XmlIn xmlIn = new XmlIn(myMapSpec);

    // Each pair is text inside an "s" element followed by an element holding an integer key, and
    // the loop ends at the first start tag that is not "s". A key that is not numeric makes
    // Integer.valueOf throw, and a repeated text keeps the last key.
    while (xmlIn.checkStartTag("s")) {
      String value = xmlIn.readContents();
      xmlIn.nextEndTag();

      xmlIn.nextStartTag();
      String keyStr = xmlIn.readContents();

      Integer key = Integer.valueOf(keyStr);
      value = value.toLowerCase();

      myMap.put(value, key);
      xmlIn.nextEndTag();
    }
  }
}
