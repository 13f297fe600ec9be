package xcnf.panePackage;

import java.util.Objects;
import java.util.StringTokenizer;
import java.util.stream.IntStream;

import xcnf.core.Global;
import xcnf.core.swing.JTables;
import xcnf.core.view.panel.SimpleViewPanel;

/**
 * Detail view panel for a single linked object. If the detail has no data, an empty row is inserted and
 * saved. Optional params: &lt;Column Name&gt; &lt;Column Value&gt;+ restrict this to master rows whose
 * column holds one of the given values.
 */
public final class SingleObjectViewPanel extends SimpleViewPanel {

    /** Version number de rigueur */
    private static final long serialVersionUID = 1L;

    /** optional column for detail requirements */
    private String myColumnName;

    /** optional column value for detail requirements */
    private Number[] myKeys;

    /**
     * The params remaining after parseParams4Parents decide the restriction. With no tokens, no
     * restriction applies. One token throws. Every value must parse as an Integer. For example,
     * "STATUS 1 3" gives myColumnName STATUS and myKeys {1, 3}.
     */
    @Override
    public void parseParams(final String params) {
        final String parsedParams = parseParams4Parents(params);
        StringTokenizer tokenizer = new StringTokenizer(parsedParams);
        int count = tokenizer.countTokens();

        // The number of parameters was specified incorrectly
        if (count == 1) {
            final String msg = "Requires at least 2 parameters,  <Column Name> <Column Value>+";
            throw new IllegalArgumentException(msg);
        }

        if (count >= 2) {
            myColumnName = tokenizer.nextToken();
            count--; // without <Column Name>
            // The keys are Integers, so Objects.equals only matches master values that are
            // Integers too. A Long 1 does not equal Integer 1.
            myKeys = new Integer[count];
            for (int i = 0; i < count; i++) {
                myKeys[i] = Integer.valueOf(tokenizer.nextToken());
            }
        } else {
            myColumnName = null;
        }
    }

    /**
     * The panel counts as linked only when a master model exists and exactly one master index is
     * set.
     */
    @Override
    public void start() {
        // is usable as detail form
        boolean isLinked = false;
        if (getViewModel().getMasterModel() != null) {
            int[] linkIndex = getViewModel().getMasterIndex();
            if (linkIndex.length == 1) {
                isLinked = true; // single object
            }
        }
        boolean isEnabled = true;
        if (myColumnName != null && isLinked) {
            // object is real linked
            int columnIndex = getMaster().getViewModel().findColumn(myColumnName);
            if (columnIndex == -1) {
                Global.err(getViewContext(), "can't find column " + myColumnName);
                // An unknown column reports an error and returns before super.start(), so the
                // panel is not started.
                return;
            } else {
                int[] selected = JTables.selectedModelRowsOf(getMaster().getJTable());
                isEnabled = false;
                // With no selected master row, or several, the panel stays disabled.
                if (selected.length == 1) {
                    Object key = getMaster().getViewModel().getValueAt(selected[0], columnIndex);
                    for (int i = myKeys.length; i-- > 0;) {
                        if (Objects.equals(key, myKeys[i])) {
                            isEnabled = true;
                            break;
                        }
                    }
                }
            }
        }
        // An empty row is inserted only when enabled, linked, master row 0 is not new and the
        // detail model is empty.
        if (isEnabled && isLinked && !getViewModel().getMasterModel().isNew(0) && getViewModel().getRowCount() == 0) {
            // If a detail form has no data, creates an empty row
            int newRow = getViewModel().insertRow();
            // The inserted row is saved only if no not-null column is empty; otherwise it stays
            // unsaved. A failed save is reported and start continues.
            boolean commit = canCommit(newRow);
            if (commit) {
                try {
                    getViewModel().save(true);
                } catch (Exception exc) {
                    Global.err(getViewContext(), "can't save detail model", exc);
                }
            }
        }
        super.start();
    }

    /**
     * Methode zur Überprüfung der Bedingungen für einen Commit.
     * 
     * @param row
     *        Zeile deren Einträge gecommitet werden sollen.
     * @return <i>true</i>, wenn keine Pflichtspalte der Zeile leer ist.
     */
    private boolean canCommit(final int row) {
        return !IntStream.range(0, getViewModel().getColumnCount()).anyMatch(column -> {
            return getViewModel().isNotNull(row, column)
                    && getViewModel().getValueAt(row, column) == null;
        });
    }

}
