/*
 * Integer column whose data field is an XtEditField built on the panel stored by setRp.
 */
package xcnf.core.view.column;

import xcnf.basicPackage.IMaskField;
import xcnf.core.view.form.builder.RdPanel;
import xcnf.core.view.form.builder.XtEditField;

/**
 * Integer-column of XtEnder.
 */
public final class ColumnDescXtInteger extends ColumnDescInteger {

  private static final long serialVersionUID = 1L;

  public ColumnDescXtInteger() {
    super();
  }

  @Override
  public IMaskField createDataField() {
    // Uses whatever panel setRp stored last, or null if setRp was never called.
    return new XtEditField(myRp);
  }

  private RdPanel myRp;

  /**
   * setRp
   * @param rdPanel rdPanel
   */
  public void setRp(RdPanel rdPanel) {
    myRp = rdPanel;
  }

}
