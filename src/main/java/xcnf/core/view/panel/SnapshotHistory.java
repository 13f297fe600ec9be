package xcnf.core.view.panel;

import java.util.Date;
import java.util.Set;

/**
 * All calls of one history run must share the same recordedKeys set, date and user. A key already
 * in the set stops that row from being written again.
 */
public interface SnapshotHistory {
    /**
     * sets the histBemerkung to be used for all following calls of hist().
     *
     * @param histBemerkung a text given at hist
     */
    void setHistBemerkung(String histBemerkung);

    /**
     * history all selected rows via the given params or the xcnf_view.hist_spec.
     * All detail views, specified in the params, will be made too.
     * To ensure, that a ROW will be made only once even, when it occurs more than ones in the history,
     * we need the set contains of all made rows histories.
     * The recorded Keys of this history will be added in the recordedKeys set.
     * This method is recursive, so it calls himself for the detail views defined in the params.
     * Give null to select all rows of this view.
     *
     * @param selected     selected rows
     * @param params       specifies the hist view, if null, the default values will be used.
     * @param currentDate  must be the same for all made entries
     * @param benutzerNr   must be the same for all made entries
     * @param recordedKeys recorded keys of all made rows
     * @param commit       do commit.
     * @throws Exception from called methods.
     */
    void hist(ViewPanel viewPanel, int[] selected, String params, Date currentDate, Integer benutzerNr,
              Set<String> recordedKeys, boolean commit) throws Exception;
}
