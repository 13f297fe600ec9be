/*
 * Displays string cell values by looking them up as keys of the keylist given to init. In select
 * models a value that starts with a quote is parsed as a chain such as 'a' or 'b', and each key is
 * replaced by its quoted keylist text. An unknown key or any connector other than "or" marks the
 * whole cell as invalid. Other strings are trimmed and looked up directly, non-strings use
 * toString, and null shows as empty.
 */
package xcnf.core.view.column.renderer;

import java.awt.Component;
import java.util.Objects;

import xcnf.basicPackage.IDataModel;
import xcnf.core.keylist.Keylist;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.xselectPackage.GeneralSelectModel;
import xcnf.xselectPackage.SelectModel;

/**
 * Versteht Strings als Elementbezeichnungen der Keyliste.
 */
public final class KeylistStringRenderer extends XcnfDefaultRenderer {

  /**
   * Assigned only by init; it must be set before a string value is rendered.
   */
  private Keylist myKeylist;

  public KeylistStringRenderer() {
    // NOP
  }

  protected KeylistStringRenderer(final KeylistStringRenderer original) {
    super(original);
    myKeylist = original.myKeylist;
  }

  @Override
  public CellRenderer makeClone() {
    return new KeylistStringRenderer(this);
  }

  @Deprecated(forRemoval = true)
  public final void init(final Keylist keylist) {
    myKeylist = keylist;
  }

  /**
   * Shows the whole trimmed input as invalid, not just the failing part.
   */
  private Component err(final String v) {
    setText("ungültig: " + v);
    return getLabel();
  }

  @Override
  public Component getModelCellRendererComponent(final IDataModel model,
                                                 final Object value,
                                                 final int row,
                                                 final int column) {
    if (value != null) {
      if (value instanceof String) {
        String trimmedValue = ((String) value).trim();
        if (trimmedValue.startsWith("'")
            && (model instanceof SelectModel || model instanceof GeneralSelectModel)) {

          Stream str = new Stream("");
          str.parse(trimmedValue);

          StringBuilder buf = new StringBuilder();
          boolean second = false;
          Symbol sym = str.nextSymbol();
          // Example: "'a' or 'b'" with a→X and b→Y yields "'X' or 'Y'".
          while (sym.getType() == Symbol.STRING_SYM) {
            //quoted string
            String key = sym.getValue().substring(1, sym.getValue().length() - 1);
            Object text = myKeylist.getValue(key);
            if (text == null)
              return err(trimmedValue);
            if (second)
              buf.append(" or ");
            buf.append('\'').append(text).append('\'');
            second = true;
            sym = str.nextSymbol();
            // On EOF, continue re-tests the loop condition; it fails because EOF is not
            // STRING_SYM, so the loop ends.
            if (sym.getType() == Symbol.EOF_SYM)
              continue;
            // The word "or" is the only connector allowed between two keys.
            if (!("or".equals(sym.getValue()))) {
              return err(trimmedValue);
            }
            sym = str.nextSymbol();
          }

          setText(buf.toString());

        } else {
          // For an unknown key, Objects.toString turns the null result into "ungültig: " followed
          // by the value.
          Object text = myKeylist.getValue(trimmedValue);
          setText(Objects.toString(text, "ungültig: " + trimmedValue));
        }

      } else {
        setText(value.toString());
      }

    } else {
      setText("");
    }

    return getLabel();
  }

}
