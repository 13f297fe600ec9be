package xcnf.core.view.column;

import xcnf.basicPackage.IMaskField;

/**
 * Keylist Column Description, that uses a Tree Selection of all possible Values.
 */
public final class ColumnDescTreelist extends ColumnDescKeylist {

  private static final long serialVersionUID = 1L;

  @Override
  public IMaskField createDataField() {
    return new LovField();
  }

}
