package xcnf.panePackage;

import xcnf.basicPackage.IMaskPane;

/**
 * The header shows data only when the master selection yields exactly one row.
 */
public final class HeaderLinkPane extends LinkPane
{
  private static final long serialVersionUID = 1L;

  @Override
  protected void reBuild (int[] sel)
  {
    // With no panel built yet, the build is deferred and nothing else runs.
    if (localLinkPaneViewPanel == null)
    {
      deferredBuild(null);
      return;
    }

    localLinkPaneViewModel.setMasterRows();
    localLinkPaneViewPanel.doRefresh(true);
    localLinkPaneViewPanel.start();

    int rows = localLinkPaneViewModel.getRowCount();
    // Zero or several rows leave the header empty.
    if (rows != 1)
    {
      localLinkPaneViewPanel.getViewModel().clear();
    }
  }

  public @Override void fill (int[] rows, IMaskPane.FillReason fillReason)
  {
    super.fill(rows, fillReason);

    if (localLinkPaneViewModel.getRowCount() != 1)
    {
    	localLinkPaneViewPanel.getViewModel().clear();
    }
  }
}
