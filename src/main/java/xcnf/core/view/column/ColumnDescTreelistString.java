package xcnf.core.view.column;

import xcnf.basicPackage.IMaskField;

/**
 * Character Keylist Column Description, that uses a Tree Selection of all possible Values.
 */
public final class ColumnDescTreelistString extends ColumnDescKeylistString {

  private static final long serialVersionUID = 1L;

  @Override
  public IMaskField createDataField() {
    return new LovField();
  }
}
