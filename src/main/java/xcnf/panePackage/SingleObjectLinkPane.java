package xcnf.panePackage;

/**
 * Link pane that starts its view panel while the detail model is still empty.
 */
public final class SingleObjectLinkPane extends LinkPane {

    private static final long serialVersionUID = 1L;

    /**
     * With an empty detail model, the view panel is started and repainted before the inherited
     * fill runs. Non-empty models go straight to it.
     */
    @Override
    protected void fill(final int row, final boolean selectionChanged, final boolean refreshed) {
        if (myViewModel.getRowCount() == 0) {
            myViewPanel.start();
            repaint();
        }
        super.fill(row, selectionChanged, refreshed);
    }

}
