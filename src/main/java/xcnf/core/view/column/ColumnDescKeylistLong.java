/*
 * Variant of the keylist column whose keys are Long. loadInitialValue, loadSelectValue and
 * xmlObject yield Long values where the parent yields Integer, and the renderer is a
 * KeylistLongRenderer bound to the keylist when it is created.
 */
package xcnf.core.view.column;

import com.google.common.base.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.KeylistLongRenderer;
import xcnf.core.view.column.renderer.KeylistRenderer;

/**
 * Special column type for keylists (mapping of long keys to names)
 */

public class ColumnDescKeylistLong extends ColumnDescKeylist {

  private static final long serialVersionUID = 1L;

  private static final Logger logger = LoggerFactory.getLogger(ColumnDescKeylistLong.class);

  @Override
  public Object loadInitialValue(Object value) {
    // a keylist value is resolved to its key, anything else is taken as long
    if (value == null) {
      return null;
    }
    Object key = getKeyList().getKey(value);
    if (key != null) {
      return key;
    }
    return loadLongValueOf(value);
  }

  @Override
  public Object xmlObject(String value) {
    return Strings.isNullOrEmpty(value) ? null : Long.valueOf(value);
  }

  @Override
  public boolean loadSelectValue(String value) {
    if (value != null) {
      // Numeric text such as "42" becomes Long 42. A keylist name is replaced by its key. Any
      // other text is kept as a string, so the parent getSql can still read a parenthesized list
      // such as "(1,2)".
      try {
        selectValue = Long.valueOf(value);
      } catch (NumberFormatException exc) {
        logger.debug("", exc);
        selectValue = getKeyList().getKey(value);
        if (selectValue == null) {
          selectValue = value;
        }
      }
    } else {
      selectValue = null;
    }
    return false;
  }

  @Override
  public CellRenderer getRenderer() {
    if (getCellRenderer() == null) {
      KeylistRenderer renderer = new KeylistLongRenderer();
      renderer.setViewContext(getViewContext());
      // The renderer is initialized once, at creation; after setKeylistName clears it, the next
      // call builds a new one over the current keylist.
      renderer.init(getKeyList());
      setCellRenderer(renderer);
    }
    return getCellRenderer();
  }

}
