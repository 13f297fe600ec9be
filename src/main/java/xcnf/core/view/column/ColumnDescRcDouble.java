package xcnf.core.view.column;

import xcnf.basicPackage.IMaskField;
import xcnf.core.view.form.builder.RcEditField;
import xcnf.core.view.form.builder.RdPanel;

/**
 * Description of a Double Column . This column type behaves slightly different with "goto values"
 */
public final class ColumnDescRcDouble extends ColumnDescDouble {

  /**
   * Class Version for Serialization.
   */
  private static final long serialVersionUID = 1L;

  private RdPanel myRp;

  @Override
  public IMaskField createDataField() {
    return new RcEditField(myRp);

  }

  /**
   * Delivers Report Definition to this Component, for goto-Handling.
   * @param rp The Report Definition Panel.
   */
  public void setRp(RdPanel rp) {
    myRp = rp;
  }
}
