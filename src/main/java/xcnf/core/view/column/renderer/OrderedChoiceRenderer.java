/*
 * Renders a string of integer keys, separated by whitespace or '|', as their keylist values joined
 * by " | " in input order. Key 0 is skipped. A token that is not an integer, or whose key has no
 * keylist value, makes the whole cell "ungültig: " followed by the input. The keylist comes from
 * init, and clones share it.
 */
package xcnf.core.view.column.renderer;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.awt.Component;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.core.keylist.Keylist;

public final class OrderedChoiceRenderer extends XcnfDefaultRenderer {

  private static final Logger logger = LoggerFactory.getLogger(OrderedChoiceRenderer.class);

  /**
   * stripTrailingDelimiter also subtracts this length, so both uses depend on the same constant.
   */
  private static final String DELIMITER = " | ";

  private Keylist keylist;

  public OrderedChoiceRenderer() {
    // NOP
  }

  private OrderedChoiceRenderer(final OrderedChoiceRenderer original) {
    super(original);
    init(original.keylist);
  }

  @Override
  public CellRenderer makeClone() {
    return new OrderedChoiceRenderer(this);
  }

  public final void init(final Keylist keylist) {
    this.keylist = keylist;
  }

  @Override
  public Component getModelCellRendererComponent(final IDataModel model, final Object value,
                                                 final int row, final int column) {

    setText(renderValue(value));
    return getLabel();
  }

  private String renderValue(final Object value) {

    // Null renders as ""; every non-string value is rendered as invalid.
    if (null == value) {
      return "";
    }

    if (value instanceof String) {
      return renderValue((String) value);
    } else {
      return renderInvalid(value);
    }
  }

  private String renderValue(final String value) {

    /* Positive Liste von Trennzeichen: Leerraum und '|'. */
    StringBuilder buf = new StringBuilder();
    // Example: "3|1 0 2" gives the tokens 3, 1, 0 and 2. With 1→A, 2→B and 3→C the result is "C |
    // A | B".
    final Iterator<String> delimitedValueIterator =
        Splitter.on(CharMatcher.whitespace().or(CharMatcher.is('|'))).omitEmptyStrings().split(value).iterator();
    while (delimitedValueIterator.hasNext()) {
      try {
        final Integer decimalKey = Integer.valueOf(delimitedValueIterator.next());
        // Zero adds no entry. A cell holding only "0" therefore renders as "".
        if (decimalKey == 0) {
          continue; // next iteration
        }
        buf.append(resolveKeyValue(decimalKey))
            .append(DELIMITER);
      } catch (NumberFormatException | NoSuchElementException exc) {
        /* Der ganze Zellentext wird als ungültig bezeichnet,
         * nicht nur die fehlenden Bestandteile.
         */
        logger.debug("", exc);
        return renderInvalid(value);
      }

    }

    // Letztes Trennzeichen entfernen, falls vorhanden:
    return stripTrailingDelimiter(buf).toString();
  }

  /**
   * Turns a missing value into NoSuchElementException, so the caller's single catch handles both
   * bad numbers and unknown keys.
   */
  private Object resolveKeyValue(final Integer key) throws NoSuchElementException {
    Object value = keylist.getValue(key);
    if (null == value) {
      throw new NoSuchElementException(key.toString());
    }
    return value;
  }

  private static String renderInvalid(final Object value) {
    return "ungültig: " + value;
  }

  private static StringBuilder stripTrailingDelimiter(StringBuilder builder) {
    /* Der abschließende Separator wird genau 1x vollständig entfernt. */
    if (builder.length() > 0) {
      // Every append adds DELIMITER, so a non-empty builder always ends with it, and exactly that
      // is cut off.
      builder.setLength(builder.length() - DELIMITER.length());
    }
    return builder;
  }
}
