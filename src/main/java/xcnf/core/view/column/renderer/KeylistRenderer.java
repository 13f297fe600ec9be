/*
 * Turns a cell value into the display text of a keylist entry. The keylist is set either by name
 * through setParams, which resolves it through the view context's KeylistManager, or directly
 * through init. One of the two must run before rendering, because getModelCellRendererComponent
 * uses the field without a null check. Rendering first reloads the keylist when it asks for it,
 * then branches on the value type. A parenthesised string in a select model goes through
 * parseMultiple and is shown in red. A plain string is read as alternating keys and operators, a
 * Set is joined with '|', and anything else is looked up as one key.
 */
package xcnf.core.view.column.renderer;

import com.google.common.base.Strings;

import java.awt.Color;
import java.awt.Component;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.ISelectModel;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescLong;
import xcnf.core.view.model.ViewModel;
import xcnf.xselectPackage.StructSelectModel;

/**
 * Rendert die int-Spalte in ein lesbares Keylist-Auswhl-Symbol um.
 */
public class KeylistRenderer extends XcnfDefaultRenderer {

  /**
   * Logger für Problemmeldungen.
   */
  private final transient Logger logger = LoggerFactory.getLogger(getClass());

  /**
   * Keylist used for every lookup; setParams and init are the only methods that assign it.
   */
  protected Keylist keylist;

  public KeylistRenderer() {
    // NOP
  }

  protected KeylistRenderer(final KeylistRenderer original) {
    super(original);
    // The clone refers to the same Keylist object, so a reload done through one renderer affects
    // the lookups of the other.
    keylist = original.keylist;
  }

  @Override
  public CellRenderer makeClone() {
    return new KeylistRenderer(this);
  }

  /**
   * True once a non-null keylist has been assigned by setParams or init.
   */
  public boolean isInit() {
    return keylist != null;
  }

  @Override
  public void setParams(String keylistName) {
    // Null and "" are rejected before the KeylistManager is asked.
    if (Strings.isNullOrEmpty(keylistName)) {
      throw new IllegalArgumentException("argument keylistName must not be null or empty");
    }

    keylist = getViewContext().getInstance(KeylistManager.class).getKeylist(keylistName);
  }

  public void init(final Keylist keylist) {
    this.keylist = keylist;
  }

  /**
   * Only for these models is a value starting with '(' read as a list of alternatives such as
   * "(1,2)".
   */
  private static boolean isSelectModel(final IDataModel model) {
    return model instanceof ISelectModel || model instanceof StructSelectModel;
  }

  @Override
  public Component getModelCellRendererComponent(final IDataModel model, final Object value,
                                                final int row, final int column) {

    // Reloading happens before any lookup, so the symbols shown come from the current keylist
    // content. A failing reload is wrapped in an unchecked exception, since this method declares
    // none.
    if (keylist.mustReload()) {
      try {
        keylist.reload();
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }

    // Stays empty when value is null, so null cells render as blank text.
    String valStr = "";

    if (value instanceof String) {
      String valueString = (String) value;
      if (valueString.startsWith("(") && isSelectModel(model)) {
        valStr = parseMultiple(valueString);
        // The red foreground marks a cell that holds several alternatives instead of a single key.
        getLabel().setForeground(Color.RED);
        setText(valStr);
        return getLabel();
      }
    }

    if (value != null) {

      // Prüft, ob die Keylist konfiguriert und ladbar ist.
      try {
        // Called only for its side effect. A misconfigured keylist throws NoSuchElementException
        // here, and its message is displayed instead of the value.
        keylist.getModel();
      } catch (NoSuchElementException keylistConfigurationError) {
        // Ein falscher Keylist-String bzw. eine falsch konfigurierte
        // Keylist führt immer zu dieser Exception, egal welchen Wert
        // die Zelle aufweisen mag!
        logger.debug("", keylistConfigurationError);
        setText(keylistConfigurationError.getMessage());

        // Fehler erkannt, daher hier beenden!
        return getLabel();
      }
      // Tokens alternate between keys and operators. Keys are converted by getKey and looked up;
      // the following token is copied with a blank on each side. Example: "1 or 2" with 1→A and
      // 2→"B C" gives "A or 'B C'". An unknown key adds nothing, but its operator is still
      // appended. A non-numeric key token makes getKey throw NumberFormatException.
      if (value instanceof String) { // für IntArray-Zellen
        StringBuilder buf = new StringBuilder();
        StringTokenizer tokenizer = new StringTokenizer((String) value);
        while (tokenizer.hasMoreTokens()) {
          String token = tokenizer.nextToken();
          Object key = getKey(token);
          Object keylistValue = keylist.getValue(key);
          if (keylistValue != null) {
            String symbol = keylistValue.toString();
            // A symbol containing a blank is quoted so that it still reads as one term next to the
            // operators.
            if (symbol.indexOf(' ') != -1) {
              buf.append('\'').append(symbol).append('\'');
            } else
              buf.append(symbol);
          }
          if (tokenizer.hasMoreTokens())
            buf.append(' ').append(tokenizer.nextToken()).append(' ');
        }
        valStr = buf.toString();
      } else if (value instanceof Set) {
        StringBuilder buf = new StringBuilder();
        // Each key gets a leading '|'. Example: {1, 2} builds "|A|B". A key without a value
        // appends "null".
        for (Object key : (Set<?>) value) {
          buf.append('|');
          buf.append(keylist.getValue(key));
        }
        // Drops the leading '|'. An empty set leaves valStr as "".
        if (buf.length() > 1)
          valStr = buf.substring(1);
      } else {
        // When the key has no display value, getRow tells two cases apart. A key that has a row
        // gives "Schlüssel: 7"; an unknown key gives "ungültig: 7".
        Object keylistValue = keylist.getValue(value);
        if (keylistValue != null)
          valStr = keylistValue.toString();
        else
          valStr = (keylist.getRow(value) != -1 ? "Schlüssel: " : "ungültig: ") + value;
      }

    }

    setText(valStr);
    return getLabel();
  }

  /**
   * Parses "(k1, k2, ...)" with the parser Stream and joins the looked-up values with " or ". It
   * returns null when the text does not open with '(' or the list is not closed by ')'.
   */
  protected String parseMultiple(final String spec) {
    Stream str = new Stream("");
    str.parse(spec);
    Symbol sym = str.nextSymbol();
    if (sym.getType() != Symbol.LPARENTH_SYM)
      return null;
    ViewModel baseModel = keylist.getBaseModel();
    // The key column type of the keylist's base model decides whether INT_SYM tokens become Long,
    // Integer or stay strings. This makes the lookup key match the stored key type.
    AbstractColumnDesc columnDesc = baseModel.getColumnDesc(keylist.getKeyIndex());
    boolean first = true;
    StringBuilder res = new StringBuilder();
    while (true) {
      sym = str.nextSymbol();
      if (sym.getType() != Symbol.INT_SYM)
        break;
      Object key;
      if (columnDesc instanceof ColumnDescLong)
        key = Long.valueOf(sym.getValue());
      else if (columnDesc instanceof ColumnDescInteger)
        key = Integer.valueOf(sym.getValue());
      else
        key = sym.getValue();
      // An unknown key yields null, which is appended as "null" below.
      Object value = keylist.getValue(key);
      if (first)
        first = false;
      else
        res.append(" or ");
      if (value != null && value.toString().indexOf(' ') != -1)
        res.append('\'').append(value).append('\'');
      else
        res.append(value);
      // A comma continues the list. Any other symbol ends it and must then be ')'.
      sym = str.nextSymbol();
      if (sym.getType() != Symbol.COMMA_SYM)
        break;
    }
    // Example: "(1,2)" with 1→A and 2→B returns "A or B". For "()" the loop breaks on ')' at once
    // and "" is returned.
    if (sym.getType() != Symbol.RPARENTH_SYM)
      return null;
    return res.toString();
  }

  /**
   * Token-to-key conversion used for string cells. The default parses an Integer and throws
   * NumberFormatException on non-numeric text; subclasses may override it.
   */
  protected Object getKey(final String token) {
    return Integer.valueOf(token);
  }

}
