package xcnf.panePackage;

/**
 * Link pane that resets its master key when its tab is opened.
 */
public final class RefreshLinkPane extends LinkPane {

    private static final long serialVersionUID = 1L;

    /**
     * This replaces the inherited openTab; only the master key is reset here.
     */
    @Override
    public void openTab() {
        // an empty key no longer matches the master selection, so the detail data is loaded again
        masterKey = EMPTY_KEY;
    }

}
