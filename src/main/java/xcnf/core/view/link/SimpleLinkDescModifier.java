/*
 * Applies a whitespace-separated script of link name, attribute and value triples to an array of
 * link descriptors, setting their public fields through reflection. modifyLinkDescs tokenizes the
 * params with delimiters returned, skips whitespace tokens to find each of the three words, and
 * passes each complete triple to modifyValue. A value may be quoted to contain whitespace, may
 * follow a token starting with "+" to append to an existing string, or may be "$null" to clear the
 * field; the attribute "-" renames the link to "$deleted".
 */
package xcnf.core.view.link;

import com.google.common.base.MoreObjects;

import java.lang.reflect.Field;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

public final class SimpleLinkDescModifier implements LinkDescModifier {

  private static final Logger logger = LoggerFactory.getLogger(SimpleLinkDescModifier.class);

  /**
   * Used only to convert the script text into the type of the field being set.
   */
  private static final AbstractColumnDesc CD_BOOLEAN = new ColumnDescBoolean();
  private static final AbstractColumnDesc CD_INTEGER = new ColumnDescInteger();
  private static final AbstractColumnDesc CD_STRING = new ColumnDescString();

  private final String params;

  public SimpleLinkDescModifier(String params) {
    logger.trace("Parameters: '{}'", params);
    this.params = params;
  }

  @Override
  public void modifyLinkDescs(String viewName, LinkDesc[] lds) {
    // Delimiters are returned as tokens so a quoted value can be rebuilt with its original
    // spacing.
    StringTokenizer tokenizer = new StringTokenizer(this.params, " \t\n\r\f", true);
    while (tokenizer.hasMoreTokens()) {

      // linkName
      String linkName = null;
      boolean linkNameFound = false;
      // Skips whitespace tokens until the first word; the attribute and value loops below do the
      // same.
      while ((tokenizer.hasMoreTokens()) && (!linkNameFound)) {
        linkName = tokenizer.nextToken();
        switch (linkName.charAt(0)) {
        case ' ':
        case '\t':
        case '\n':
        case '\r':
        case '\f':
          break;
        default:
          linkNameFound = true;
        }
      }

      // attribute
      String attribute = null;
      boolean attributeFound = false;
      while ((tokenizer.hasMoreTokens()) && (!attributeFound)) {
        attribute = tokenizer.nextToken();
        switch (attribute.charAt(0)) {
        case ' ':
        case '\t':
        case '\n':
        case '\r':
        case '\f':
          break;
        default:
          attributeFound = true;
        }
      }

      // value
      String value = null;
      boolean valueFound = false;
      boolean add = false;
      while ((tokenizer.hasMoreTokens()) && (!valueFound)) {
        value = tokenizer.nextToken();
        switch (value.charAt(0)) {
        case ' ':
        case '\t':
        case '\n':
        case '\r':
        case '\f':
          break;

        // A token starting with "+" switches to append mode and is not itself used as the value;
        // the loop continues to the next word.
        case '+':
          add = true;
          break;

        case '\"':
          value = joinStringValueFrom(tokenizer, value);
          valueFound = true;
          break;

        default:
          valueFound = true;
          break;
        }
      }

      // Running out after a link name, or before any word, ends quietly; a name and attribute
      // without a value is an error.
      if ((linkNameFound) && (attributeFound)) {
        if (valueFound) {
          modifyValue(linkName, lds, attribute, value, add);
        } else {
          throw new IllegalArgumentException("can't modify with "
              + this.params + "  attribute: '" + attribute + "'");
        }
      } else {
        // this means: we have parsed to the end!
        break; // !!!
      }
    }
  }

  /**
   * Example: tokens "\"a", " ", "b\"" give "a b"; a single token "\"ab\"" gives "ab". A lone quote
   * token has length 1 and goes to the joining loop, and a missing closing quote throws.
   */
  private static String joinStringValueFrom(StringTokenizer tokenizer, String startOfStringValue) {
    // quoted value without whitespace is a single token
    if (startOfStringValue.length() > 1 && startOfStringValue.endsWith("\"")) {
      return startOfStringValue.substring(1, startOfStringValue.length() - 1);
    }
    StringBuilder buf = new StringBuilder();
    buf.append(startOfStringValue.substring(1)); // skip first "
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      buf.append(token);
      if (token.endsWith("\"")) {
        buf.setLength(buf.length() - 1); // remove last "
        return buf.toString();
      }
    }
    throw new IllegalArgumentException("missing end-of-string");
  }

  @SuppressWarnings("boxing")
  private void modifyValue(String linkName, LinkDesc[] lds, String attribute, String value, boolean append) {
    LinkDesc linkDesc = LinkDesc.getByName(lds, linkName);
    if (linkDesc == null) {
      throw new NoSuchElementException("can't find link " + linkName);
    } else if ("-".equals(attribute)) {
      // declare as deleted
      linkDesc.linkName = "$deleted";
    } else {
      try {
        Field field = linkDesc.getClass().getField(attribute);

        Object oldValue = field.get(linkDesc);
        Object newValue = "$null".equals(value)? null : value;
        if (newValue != null) {
          final AbstractColumnDesc columnDesc;
          if (oldValue instanceof Boolean) {
            columnDesc = CD_BOOLEAN;
          } else if (oldValue instanceof Integer) {
            columnDesc = CD_INTEGER;
          } else if ((oldValue == null) || (oldValue instanceof String)) {
            columnDesc = CD_STRING;
          } else {
            columnDesc = null;
          }
          if (columnDesc != null) {
            Object valueToLoad = (oldValue instanceof String) && append? (String) oldValue + " " + newValue : newValue;
            newValue = columnDesc.loadInitialValue(valueToLoad);
          }
        }
        logger.debug("{}: set attribute {} to {}", this, attribute, newValue);
        field.set(linkDesc, newValue);
      } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException failure) {
        // Reflection failures, including setting null on a primitive field, surface as
        // IllegalStateException.
        throw new IllegalStateException(failure);
      }
    }
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("params", this.params).addValue('@').addValue(Integer.toHexString(hashCode())).toString();
  }

}
