package xcnf.core.view.panel;

/**
 * A view panel that writes a history without a HISTORY property; it names the history parameters
 * itself.
 */
public interface HistoryViewPanel {
    /**
     * @return the history parameters, as the HISTORY property would hold them (a leading ":"
     *         names a linked panel)
     */
    String getHistoryParams();
}
