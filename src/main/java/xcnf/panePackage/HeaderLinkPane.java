/*
 * A link pane that keeps its linked rows only when exactly one row matches, clearing the panel's
 * model after a rebuild or fill otherwise.
 */
package xcnf.panePackage;

import xcnf.basicPackage.IMaskPane;

public final class HeaderLinkPane extends LinkPane
{
  private static final long serialVersionUID = 1L;

  @Override
  protected void reBuild (int[] sel)
  {
    if (myViewPanel == null)
    {
      // With no panel yet, the build is deferred instead of refreshed.
      deferredBuild(null);
      return;
    }

    myViewModel.setMasterRows();
    myViewPanel.doRefresh(true);
    myViewPanel.start();

    int rows = myViewModel.getRowCount();
    if (rows != 1)
    {
      myViewPanel.getViewModel().clear();
    }
  }

  public @Override void fill (int[] rows, IMaskPane.FillReason fillReason)
  {
    super.fill(rows, fillReason);

    if (myViewModel.getRowCount() != 1)
    {
    	myViewPanel.getViewModel().clear();
    }
  }
}
