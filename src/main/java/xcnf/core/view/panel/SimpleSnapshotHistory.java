package xcnf.core.view.panel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.swing.table.TableColumn;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.parser.XmlIn;
import xcnf.core.swing.dialog.AreaDialog;
import xcnf.core.util.IndentationLogger;
import xcnf.core.view.column.value.generator.SequenceNumber;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.model.ViewModel;

/**
 * Writes snapshot rows of a view and its linked detail views into history views. One instance asks
 * for a single history number and a single remark, then reuses both for every row it writes.
 */
public class SimpleSnapshotHistory implements SnapshotHistory {

    final IndentationLogger log = new IndentationLogger(LoggerFactory.getLogger(getClass()));
    private String myHistBemerkung;
    /**
     * Separates "not asked yet" from "answered with empty text": an empty answer is stored as null
     * but still counts as set.
     */
    private boolean myBemSet;
    /**
     * Null until the first hist() call that has rows to capture, then kept for all later calls on
     * this instance.
     */
    protected Object myHistNr;

    private static class Link {
        String linkName;
        String params;
    }

    /**
     * fetches a history number from the sequence GEW_HIST_S, if none is set yet.
     */
    public void getHistNr(ViewPanel viewPanel) {
        // Fetched only once, so master and detail history rows made by this instance share the
        // same number.
        if (myHistNr == null) {
            try {
                SequenceNumber sequenceNumber = new SequenceNumber().newGenerator(viewPanel.getViewContext(),
                        "GEW_HIST_S Long");
                this.myHistNr = sequenceNumber.generateValue();
            } catch (SQLException exc) {
                throw new IllegalStateException("can't get hist_nr", exc);
            }
        }
    }

    /**
     * sets the histBemerkung to be used for all following calls of hist().
     * Once set, the user will no longer be asked for it.
     *
     * @param histBemerkung a text given at hist
     */
    @Override
    public void setHistBemerkung(String histBemerkung) {
        this.myHistBemerkung = histBemerkung;
        myBemSet = true;
    }

    /**
     * gets the current histBemerkung.
     * The user will be asked when histBemerkung is not set already.
     *
     * @return true if the user has canceld
     */
    public boolean getHistBemerkung(ViewPanel viewPanel) {
        if (!myBemSet) {
            // A null result means the dialog was cancelled; nothing is stored, so the next call
            // asks again.
            String result = AreaDialog.open(viewPanel.getComponent(), "Historie Bemerkung", 6, 40);
            if (result == null)
                return true;
            // Empty text becomes null in the remark column, and the user is still not asked again.
            if (result.isEmpty())
                result = null;
            setHistBemerkung(result);
        }
        return false;
    }


    /**
     * history all selected rows via the given params or the xcnf_view.hist_spec.
     * All detail views, specified in the params, will be made too.
     * To ensure, that a ROW will be made only once even, when it occurs more than ones in the history,
     * we need the recordedKeys of all made rows.
     * The recorded Keys of this history will be added in the recordedKeys set.
     * This method is recursive, so it calls himself for the detail views defined in the params.
     * Give null to select all rows of this view.
     *
     * @param viewPanel
     * @param selected     selected rows
     * @param params       specifies the hist view, default is "<h></h>".
     * @param currentDate  must be the same for all made entries
     * @param benutzerNr   must be the same for all made entries
     * @param recordedKeys recorded keys of all made rows
     * @param commit       do commit
     */
    @Override
    public void hist(ViewPanel viewPanel, int[] selected, String params, Date currentDate, Integer benutzerNr,
                        Set<String> recordedKeys, boolean commit) {
        hist(viewPanel, selected, params, currentDate, benutzerNr, recordedKeys, commit, 0);
    }

    /**
     * @param callDepths specifies the call depths of the recursive calls for indentation purposes
     */
    private void hist(ViewPanel viewPanel, int[] selected, String params, Date currentDate, Integer benutzerNr,
                        Set<String> recordedKeys, boolean commit, int callDepths) {
        // Asked before the row check, so the user is asked even when there is nothing to capture.
        // Cancelling stops before any transaction is begun.
        if (getHistBemerkung(viewPanel) ) {
            return;
        }

        int rowsToProcess = selected == null ? viewPanel.getViewModel().getRowCount() : selected.length;
        if (rowsToProcess == 0) {
            log.trace("Nothing to capture due to empty model or selection.");
            return;
        }

        // A sequence value is drawn only when at least one row will be captured.
        getHistNr(viewPanel);

        // h:hist <h></h> or null -> default values will be used.
        // h:hist <h><hist-spec></hist-spec></h> -> use xcnf_view.hist_spec.

        String paramsToUse = StringUtils.defaultString(params, "<h></h>");
        XmlIn xmlIn = new XmlIn(paramsToUse);
        // <h> must be the root tag.
        if (!xmlIn.checkStartTag("h")) {
            Global.err(viewPanel.getViewContext(), "missing tag <h>: " + paramsToUse);
            return;
        }
        String viewName = viewPanel.getViewName();

        String tag = xmlIn.nextStartTag();

        // check for hist-spec <hist-spec>
        if ("hist-spec".equals(tag)) {
            // The stored hist_spec replaces the params. It holds only the inner tags, because
            // "</h>" is appended below so the final end-tag check matches.
            String sql = "select hist_spec from xcnf_view where view_name=?";
            try {
                paramsToUse = SqlExecutor.selectOptionalValue(viewPanel.getViewContext().getDataSource(), sql, String.class, viewName).orElse(null);
            } catch (SQLException exc) {
                throw new IllegalStateException("can't select", exc);
            }
            // The given params must be exactly <h><hist-spec></hist-spec></h>; other tags beside
            // hist-spec are not read.
            if (!xmlIn.checkEndTag("hist-spec")) {
                throw new IllegalArgumentException("missing tag </hist-spec>: " + paramsToUse);
            }
            if (!xmlIn.checkEndTag("h")) {
                throw new IllegalArgumentException("missing tag </h>: " + paramsToUse);
            }
            xmlIn = new XmlIn(paramsToUse + "</h>");
            tag = xmlIn.nextStartTag();
        }

        // set default values
        boolean ignore = false;
        String histNrColumn = "HIST_NR";
        String histDateColumn = "HIST_DATUM";
        String histUsrColumn = "HIST_BENUTZER_NR";
        String histBemColumn = "HIST_BEMERKUNG";
        // For example, view ORDERS defaults to history view ORDERS_HIST.
        String histViewName = viewName + "_HIST";
        List<Link> links = new ArrayList<>();

        // parse the specification
        // <h><v>...</v><n>...</n><d>...</d></h> or the content of xcnf_view.hist_spec
        for (; tag != null; tag = xmlIn.nextStartTag()) {
            switch (tag) {
                // <i/> skips the master history only; the links are still processed.
                case "i":
                    ignore = true;
                    xmlIn.nextEndTag();
                    break;
                case "v":
                    histViewName = xmlIn.readContents();
                    xmlIn.nextEndTag();
                    break;
                case "n":
                    histNrColumn = xmlIn.readContents();
                    xmlIn.nextEndTag();
                    break;
                case "d":
                    histDateColumn = xmlIn.readContents();
                    xmlIn.nextEndTag();
                    break;
                case "u":
                    histUsrColumn = xmlIn.readContents();
                    xmlIn.nextEndTag();
                    break;
                case "b":
                    histBemColumn = xmlIn.readContents();
                    xmlIn.nextEndTag();
                    break;
                case "l":
                    // <l><t/><n>linkName</n><h></h></l>
                    Link link = new Link();
                    // Reads the link's children until no further start tag is found inside <l>.
                    // The closing </l> is consumed after the loop.
                    for (tag = xmlIn.nextStartTag(); tag != null; tag = xmlIn.nextStartTag()) {
                        switch (tag) {
                            case "t":
                                xmlIn.readContents();
                                xmlIn.nextEndTag();
                                break;
                            case "n":
                                link.linkName = xmlIn.readContents();
                                xmlIn.nextEndTag();
                                break;
                            // The nested content is wrapped in its own <h> root so the recursive
                            // call can parse it like top-level params.
                            case "h":
                                link.params = "<h>" + xmlIn.readXmlContents(tag) + "</h>";
                                break;
                            default:
                                throw new IllegalArgumentException("invalid tag <" + tag + ">: " + paramsToUse);
                        }
                    }

                    if (link.linkName == null) {
                        throw new IllegalArgumentException("missing link name: " + paramsToUse);
                    }

                    links.add(link);
                    xmlIn.nextEndTag();
                    break;
                default:
                    throw new IllegalArgumentException("invalid tag <" + tag + ">: " + paramsToUse);
            }
        }

        // A missing </h> is only reported; the history is still made.
        if (!xmlIn.checkEndTag("h")) {
            Global.err(viewPanel.getViewContext(), "missing tag </h>: " + paramsToUse);
        }

        XCNFDataSource xcnfDataSource = viewPanel.getViewContext().getDataSource();

        try {
            // Joins a transaction the caller already has. Recursive calls pass commit=false, so
            // one top-level call commits the whole tree at once.
            if (!xcnfDataSource.hasTransaction()) {
                xcnfDataSource.beginTransaction();
            }

            // make the master history
            if (!ignore) {
                // The master rows are written before the details, inside the same transaction.
                update(viewPanel, selected, histViewName, histNrColumn, histDateColumn, histUsrColumn, histBemColumn,
                        currentDate, benutzerNr, recordedKeys);
            }

            // make all detail history views
            for (Link link : links) {
                log.trace("About to capture snapshot for link '{}->{}'.", viewName, link.linkName);
                ViewPanel detail = getDetail(viewPanel, link.linkName);
                try {
                    int nbProcessed = 0;
                    // Each master row gets its own detail pass: the detail model is restricted to
                    // that row and refreshed, then all of its rows are captured recursively.
                    RowIterator rowIterator = new RowIterator(viewPanel.getViewModel(), selected);
                    while (rowIterator.hasNext()) {
                        int row = rowIterator.next();

                        detail.getViewModel().setMasterRows(new int[]{row});
                        detail.getViewModel().refresh(null);
                        if (detail.getJTable().getColumnCount() == 0) {
                            detail.getJTable().addColumn(new TableColumn());
                        }

                        // Raises the log indentation for the nested call and restores it
                        // afterwards.
                        log.setIndentationLevel(callDepths + 1);
                        hist(detail, null, link.params, currentDate, benutzerNr, recordedKeys, false, callDepths + 1);
                        log.setIndentationLevel(callDepths);
                        // The counter is kept only for the trace message.
                        if (log.isTraceEnabled()) {
                            ++nbProcessed;
                            log.trace("Captured snapshot for link '{}->{} row {}/{}'.", viewName, link.linkName, nbProcessed,
                                    rowsToProcess);
                        }
                    }
                } finally {
                    // Each detail panel is closed after its link is done, also on failure.
                    detail.close();
                }
                log.trace("Captured snapshot for link '{}->{}'.", viewName, link.linkName);
            }
            if (commit) {
                xcnfDataSource.commit();
            }
        } catch (Exception exc) {
            // The rollback also undoes work from a transaction the caller began, since the
            // transaction is shared. A nested failure is rolled back and wrapped again at each
            // level.
            xcnfDataSource.rollback();
            throw new IllegalStateException("can't make history", exc);
        }
    }

    private static ViewPanel getDetail(ViewPanel viewPanel, String linkName) {
        return ViewPanelGenerators.generateLinkedViewPanel(viewPanel, linkName);
    }

    /**
     * get the column index KEY in the given historie model.
     * a method to override for the case, that the key does not only exist in the history
     * but the given view.
     *
     * @return -1 (not existing) per default
     */
    protected int getHistKeyIndex(ViewModel historieModel) {
        // Rows are reused only when both this and getKeyIndex return a real index. With the
        // defaults every captured row is inserted.
        return -1;
    }

    /**
     * get the column index KEY in the given data model.
     * a method to override for the case, that the key does not only exist in the history
     * but the given view.
     *
     * @return -1 (not existing) per default
     */
    protected int getKeyIndex(ViewModel srcModel) {
        // Must be overridden together with getHistKeyIndex; one alone has no effect.
        return -1;
    }

    /**
     * get the ViewModel for the given VIEW_NAME.
     */
    protected ViewModel getHistorieModel(ViewContext ctx, String histViewName, String histNrColumn) {
        return ViewModelGenerators.generateViewModel(ctx, histViewName, true);
    }

    /**
     * history the selected rows of this view.
     * Give null to select all rows of this view.
     *
     * @param viewPanel
     * @param selected      selected rows
     * @param histViewName  used history view name
     * @param histNrColumn  used data column in history view
     * @param histDateColumn  used data column in history view
     * @param histUsrColumn  used data column in history view
     * @param histBemColumn  used data column in history view
     * @param currentDate   must be the same for all made entries
     * @param benutzerNr    must be the same for all made entries
     * @param recordedKeys  recorded keys of all made rows
     */
    private void update(ViewPanel viewPanel, int[] selected, String histViewName, String histNrColumn, String histDateColumn,
                        String histUsrColumn, String histBemColumn, Date currentDate, Integer benutzerNr,
                        Set<String> recordedKeys) throws Exception {
        // Both counters stay 0 unless trace logging is on; they are used only in log messages.
        int rowsToProcess = 0;
        int nbProcessed = 0;
        if (log.isTraceEnabled()) {
            rowsToProcess = selected == null ? viewPanel.getViewModel().getRowCount() : selected.length;
            log.trace("About to capture snapshot for view '{}' comprising {} row(s).",
                    viewPanel.getViewName(), rowsToProcess);
        }

        ViewModel model = viewPanel.getViewModel();
        ViewModel histModel = getHistorieModel(viewPanel.getViewContext(), histViewName, histNrColumn);

        // get the needed indices
        // get the column index HIST_NR in the models
        int histNrColumnIndex = histModel.findColumn(histNrColumn);
        // get the column index HIST_DATUM in the models
        int histDateColumnIndex = histModel.findColumn(histDateColumn);
        // get the column index HIST_BENUTZER in the models
        int histUsrColumnIndex = histModel.findColumn(histUsrColumn);
        // get the column index HIST_BEMERKUNG in the models
        int histBemColumnIndex = histModel.findColumn(histBemColumn);

        // get the column index KEY in the models
        int histKeyIndex = getHistKeyIndex(histModel);
        // In the history view only the remark column may be absent, since it alone is checked for
        // -1 below.
        int keyIndex = getKeyIndex(model);

        // make the mapping from model column to histModel column
        int[] map = makeColumnMap(model, histModel);

        RowIterator rowIterator = new RowIterator(model, selected);
        while (rowIterator.hasNext()) {
            int sourceRow = rowIterator.next();
            int targetRow = -1;
            boolean updateRow = false;
            // Scans all history rows for each source row. The source key must not be null, because
            // equals is called on it.
            if (keyIndex != -1 && histKeyIndex != -1) {
                // lookup for reusable row
                Object key = model.getValueAt(sourceRow, keyIndex);
                for (int i = 0; i < histModel.getRowCount(); i++) {
                    if (key.equals(histModel.getValueAt(i, histKeyIndex))) {
                        targetRow = i;
                        updateRow = true;
                        break;
                    }
                }
            }
            if (!updateRow) {
                // there was no reusable row, so insert new row.
                targetRow = histModel.insertRow();
            }
            // Number, date and user are overwritten even on a reused row.
            histModel.setValueAt(myHistNr, targetRow, histNrColumnIndex);
            histModel.setValueAt(currentDate, targetRow, histDateColumnIndex);
            histModel.setValueAt(benutzerNr, targetRow, histUsrColumnIndex);
            if (histBemColumnIndex != -1) {
                histModel.setValueAt(myHistBemerkung, targetRow, histBemColumnIndex);
            }
            for (int k = 0; k < map.length; k++) {
                if (map[k] != -1) {
                    Object value = model.getValueAt(sourceRow, k);
                    // On a reused row, null source values keep the stored history value; a new row
                    // takes every value, including null.
                    if (value != null || !updateRow) { // store non-null or if new record
                        histModel.setValueAt(value, targetRow, map[k]);
                    }
                }
            }
            // The key is read after all values are set. A row whose key is already in recordedKeys
            // is deleted again, so each history row is written once per run.
            if (!recordedKeys.add(getKey(histModel, targetRow))) {
                histModel.deleteRow(targetRow);
            }
            if (log.isTraceEnabled()) {
                ++nbProcessed;
                log.trace("Captured snapshot for view '{}' row {}/{}.", viewPanel.getViewName(), nbProcessed, rowsToProcess);
            }
        }

        // Saved once after all rows. The model is not used afterwards, so its listeners are
        // dropped.
        histModel.save(false);
        histModel.removeAllListeners();
        if (log.isTraceEnabled()) {
            log.trace("Captured snapshot for view '{}'.", viewPanel.getViewName());
        }
    }

    /**
     * For history view ORDERS_HIST with keys 7 and 3 the key is "ORDERS_HIST/7/3".
     */
    private static String getKey(ViewModel viewModel, int row) {
        StringBuilder key = new StringBuilder(64);
        key.append(viewModel.getViewDesc().getViewName());
        Object[] keys = viewModel.getKeys(row);
        for (Object key2 : keys) {
            key.append('/').append(key2);
        }
        return key.toString();
    }

    /**
     * makes a mapping of the columns where source column==target column, see code.
     *
     * @return array srcIndex->trgIndex of columns with same name, -1 if not existing in histModel
     */
    private static int[] makeColumnMap(ViewModel model, ViewModel histModel) {
        // Columns are matched by name. For example, source columns ID and NAME, with NAME at index
        // 4 and no ID in the history, give {-1, 4}.
        int columns = model.getColumnCount();
        int[] map = new int[columns];
        for (int k = 0; k < columns; k++) {
            String name = model.getColumnName(k);
            map[k] = histModel.findColumn(name);
        }
        return map;
    }

    // Iterates over the selected rows, or over all rows of the model if no selection is given.
    static final class RowIterator implements Iterator<Integer> {
        /**
         * Yields model row indexes: the selected values as given, or 0..rowCount-1. The row count
         * is fixed at construction, so rows added later are not visited.
         */
        private final int[] selected;
        private int pos;
        private final int max;

        /**
         * Constructor.
         */
        public RowIterator(ViewModel viewModel, int[] selected) {
            this.selected = selected;
            this.max = this.selected == null ? viewModel.getRowCount() : this.selected.length;
        }

        @Override
        public boolean hasNext() {
            return pos < max;
        }

        @Override
        public Integer next() {
            if (hasNext()) {
                int pos;
                if (selected == null) {
                    pos = this.pos++;
                } else {
                    pos = selected[this.pos++];
                }
                return pos;
            } else {
                throw new NoSuchElementException();
            }
        }
    }
}
