package xcnf.core.view.column;

import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.PasswordRenderer;

/**
 * Describes how to handle a column that has a String, that is a obfuscated as a password.
 */
public final class ColumnDescPassword extends ColumnDescString {

  private static final long serialVersionUID = 1L;

  /**
   * Mask the Password Field.
   */
  @Override
  public CellRenderer getRenderer() {
    if (getCellRenderer() == null) {
      setCellRenderer(new PasswordRenderer());
    }
    return getCellRenderer();
  }

}
