package xcnf.core.view.column;

import xcnf.basicPackage.IMaskField;
import xcnf.core.view.form.builder.RcKeylistField;
import xcnf.core.view.form.builder.RdPanel;

/**
 * Description of a String Column with selectable Values. This column type behaves slightly different with
 * "goto values"
 */
public final class ColumnDescRcKeyList extends ColumnDescMultipleChoiceKeylist {

  /**
   * Class Version for Serialization.
   */
  private static final long serialVersionUID = 1L;

  private RdPanel myRp;

  @Override
  public IMaskField createDataField() {
    return new RcKeylistField(myRp);
  }

  /**
   * Delivers Report Definition to this Component, for goto-Handling.
   *
   * @param rp The Report Definition Panel
   */
  public void setRp(RdPanel rp) {
    myRp = rp;
  }
}
