/*
 * Same as DipCheckFilter, except the selector registered on column 0 is a DipDialogSelector built
 * from the parsed spec.
 */
package xcnf.core.view.panel.filter;

import xcnf.xdip.DipDialogSelector;

@Deprecated(forRemoval = false)
public final class DipDialogCheckFilter extends DipCheckFilter {

  private static final long serialVersionUID = 1L;

  public DipDialogCheckFilter(String col) {
    super(col);
  }

  @Override
  protected int addSelector() {
    myDs = new DipDialogSelector(filterModel.getBaseModel(), 0);
    myDs.parseParams(myDipSpec);
    myDs.setVgl(value);

    return filterModel.addSelector(0, myDs, null);
  }

}
