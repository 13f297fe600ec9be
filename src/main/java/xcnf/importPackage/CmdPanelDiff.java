/*
 * Swing command panel that compares an import model with a master model through three actions.
 * Comparing writes Boolean $NO_MATCH and $EQUAL flags into the base rows of both models. Details
 * marks the differing columns of the selected import row and selects its master row. Transfer
 * copies the selected import rows into the master, inserting rows that have no match and
 * overwriting matched rows. Rows are matched by a string built from the match-key columns, and the
 * master base rows are indexed by that string in a HashMap built on first use. Set-up order is
 * setModels, then setMatchKey, then setImportIndex, because setImportIndex reads both the models
 * and myMatchKey.
 */
package xcnf.importPackage;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.renderer.DiffRenderer;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.table.ViewTable;

/**
 * Commandpanel des Views fuer die XD.
 */
public final class CmdPanelDiff extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;
    
    /**
     * Results of compareRow: equal in every present column, key found but some present column
     * differs, or no master row has the key.
     */
    private static final int IS_EQUAL = 1;
    private static final int IS_MATCHING = 2;
    private static final int IS_NEW = 3;
    /**
     * Boolean flag columns that compare writes into both base models.
     */
    private static final String EQUAL_COLUMN = "$EQUAL";
    private static final String NO_MATCH_COLUMN = "$NO_MATCH";

    private ViewModel masterModel;
    private ViewModel importModel;
    
    /** 
     * Indices der master-Spalten, in die die Werte der Importdatensaetze des
     * Models <code>inputModel</code> nach der Uebernahme geschrieben werden.
     */
    private int[] myInsertIndex;
    
    /**
     * Column indices that make up the match key; a private copy is kept.
     */
    private int[] myMatchKey;

    /**
     * Per-column difference buffer, created on first use with master column count minus 2 entries
     * and reused after that.
     */
    private boolean[] myDiff;
    
    /**
     * Match-key string mapped to master base-row index; filled by hashMaster and extended by
     * insert.
     */
    private Map<String, Integer> myHt;
    
    public CmdPanelDiff() {
        super(new BorderLayout());
    }

    @Override
    public void init() {
        final JPanel buttonPanel = new JPanel();
        JButton diffButton = new XJButton("Vergleichen");
        diffButton.addActionListener(e -> {
            doDiff();
        });
        Action detailAction = new AbstractAction("Details") {

			private static final long serialVersionUID = 1L;

			@Override
            public void actionPerformed(ActionEvent e) {
                doDetails();
            }
        };
        getViewPanel().getActionHandler().add(detailAction, ActionHandler.SELECTED);
        JButton transferButton = new XJButton();
        transferButton.setText("\u00dcbernehmen");
        transferButton.addActionListener(e -> {
            doTransfer();
        });
        
        buttonPanel.add(diffButton);
        buttonPanel.add(new XJButton(detailAction));
        buttonPanel.add(transferButton);
        add(buttonPanel, BorderLayout.CENTER);
    }

    void setModels(ViewModel masterModel, ViewModel inputModel) {
        this.masterModel = masterModel;
        this.importModel = inputModel;
    }

    /**
     * Legt die Indices der Spalten fest, in die die Werte der einzelnen
     * Importdatensaetze uebernommen werden.
     *
     * @param importIndex
     */
    void setImportIndex(int[] importIndex) {
        // Null means take over the first columnCount - 2 master columns in order; for example, 7
        // columns give {0,1,2,3,4}.
        if (importIndex == null) {
            importIndex = new int[masterModel.getColumnCount() - 2];
            for (int k = 0; k < importIndex.length; k++) {
                importIndex[k] = k;
            }
        }
        int[][] index = new int[2][];
        index[0] = myMatchKey;
        index[1] = importIndex;
        // The result is searched with Arrays.binarySearch below, which only finds entries in an
        // ascending array.
        myInsertIndex = Utilities.mergeIndizes(index, masterModel.getColumnCount());
        // Columns not taken from the file are not present in the import: neither compared nor taken over
        for (int c = 0; c < masterModel.getColumnCount() - 2; c++) {
            importModel.getColumnDesc(c).columnPresent &= Arrays.binarySearch(myInsertIndex, c) >= 0;
        }
    }

    void setMatchKey(int[] matchKey) {
        // Cloned so that later changes to the caller's array leave the keys unchanged.
        myMatchKey = matchKey.clone();
    }
    
    /**
     * Vergleichen.
     */
    private void doDiff() {
        // Captured before initialCompare writes flags, so confirm runs only when the master had no
        // pending edits of its own and those edits stay pending otherwise.
        boolean masterModified = masterModel.isModified();
        initialCompare();
        if (!masterModified) masterModel.confirm();
        importModel.confirm();
    }

    private void doDetails() {
        final ViewPanel masterPanel = masterModel.getViewPanel();
        final ViewTable masterTable = masterPanel.getCnfTable();
        final ViewTable detailTable = this.getViewPanel().getCnfTable();
        final int importRow = JTables.selectedModelRowOf(detailTable.getComponent());
        // Returns the view row of the matching master row, or -1.
        int masterRow = details(masterTable, detailTable, importRow);
        // If no master row can be selected, the selection is cleared so that no unrelated row
        // stays highlighted.
        if (!JTables.selectModelRowOf(masterTable.getComponent(), masterRow, true)) {
            masterTable.getComponent().clearSelection();
        }
    }

    /**
     * Diffs herausarbeiten
     */
    private int details(final ViewTable masterTable, final ViewTable detailTable, int importRow) {
        int m = findMasterRow(importRow);
        if (m != -1) {
            int masterRow = masterModel.getInverseRow(m);
            if (myDiff == null) myDiff = new boolean[masterModel.getColumnCount() - 2];
            getDiff(myDiff, importRow, m);
            ((DiffRenderer) masterTable.getDefaultRenderer()).setDiff(masterRow, myDiff);
            ((DiffRenderer) detailTable.getDefaultRenderer()).setDiff(importRow, myDiff);
            if (masterRow != -1) return masterRow;
        }
        return -1;
    }
    
    private void getDiff(boolean[] diff, int importRow, int m) {
        final ViewModel master = masterModel.getBaseModel();
        
        for (int i = 0; i < diff.length; i++) {
            Object iValue = importModel.getValueAt(importRow, i);
            Object mValue = master.getValueAt(m, i);
            // Absent columns are never flagged; Objects.equals also treats two nulls as equal.
            diff[i] = importModel.getColumnDesc(i).columnPresent && !java.util.Objects.equals(iValue, mValue);
        }
    }
    
    /**
     * Die ausgesuchten Importdatensaetze in die Masterdaten uebernehmen.
     */
    private void doTransfer() {
        JTable masterTable = masterModel.getViewPanel().getJTable();
        masterTable.clearSelection();
        final ViewModel master = masterModel.getBaseModel();
        // Listeners are turned off for the whole loop and turned on again only after the master
        // selection has been read back.
        master.setListenersDisabled(true);
        
        // Selektierte importdatensaetze
        int[] selected = JTables.selectedModelRowsOf(this.getViewPanel().getJTable());
        for (int s : selected) {
            Boolean isNew = ViewModels.getValueAt(importModel, s, NO_MATCH_COLUMN, Boolean.class);
            // $NO_MATCH comes from the last compare: true means no master row had the key, so a
            // row is inserted.
            if (isNew) {
                insert(masterTable, s);
            } else {
                update(masterTable, s);
            }
            // diff in Master und Import darstellen
            details(masterModel.getViewPanel().getCnfTable(), this.getViewPanel().getCnfTable(), s);
        }
        // insert and update add their master view rows to the selection; those rows are read here
        // and selected again once listeners are back on.
        selected = JTables.selectedModelRowsOf(masterTable);
        master.setListenersDisabled(false);
        for (int s : selected) {
            masterTable.addRowSelectionInterval(s, s);
        }
        if (selected.length > 0) {
            // Scrolls to the first selected master row.
            masterTable.scrollRectToVisible(masterTable.getCellRect(selected[0], 0, true));
        }
    }

    /**
     * Fuegt einen neuen Datensatz in <code>master</code> ein und traegt die Daten
     * des Datensatzes <code>row</code> im <code>inpuModell</code> um, wobei
     * <code>myInsertIndex</code> fest, welche zu den Masterdaten zu fuellen
     * sind.
     * 
     * @param table
     * @param row
     */
    private void insert(final JTable table, int row) {
        // r is a view row; each import column in myInsertIndex is copied to the same column index
        // in the master.
        int r = masterModel.insertRow();
        for (int i : myInsertIndex) {
            Object value = importModel.getValueAt(row, i);
            masterModel.setValueAt(value, r, i);
        }
        String key = getKey(masterModel, r);
        // The new row is registered under its key with its base-row index, so later lookups match
        // it rather than treating the import row as new again.
        myHt.put(key, masterModel.getBaseRow(r));
        table.addRowSelectionInterval(r, r);
    }

    /**
     * Updated einen bestehenden Datensatz
     * 
     * @param table
     * @param importRow
     */
    private void update(final JTable table, int importRow) {
        final ViewModel master = masterModel.getBaseModel();
        // Writes go to the base model at base row m, copying only the columns marked present up to
        // import column count minus 1.
        int m = findMasterRow(importRow);
        final int columns = this.importModel.getColumnCount() - 1;
        for (int k = 0; k < columns; k++) {
            if (importModel.getColumnDesc(k).columnPresent) {
                Object value = importModel.getValueAt(importRow, k);
                master.setValueAt(value, m, k);
            }
        }
        // Converts the base row to a view row for the selection; rows without a view row are not
        // selected.
        int r = masterModel.getInverseRow(m);
        if (r != -1) {
            table.addRowSelectionInterval(r, r);
        }
    }

    /**
     * Liefert die zu suchenden Modelrowindex der Master-Daten, die mit dem
     * Datensatz <code>importRow</code> des <code>importModels</code>
     * uebereinstimmen.
     *
     * @param importRow
     * @return
     */
    private int findMasterRow(int importRow) {
        if (myHt == null) this.hashMaster();
        String key = getKey(this.importModel, importRow);
        Integer masterRow = myHt.get(key);
        // -1 when no master row has the key of this import row.
        return masterRow != null ? masterRow.intValue() : -1;
    }

    /**
     * Die Masterdatensaetze mit Hilfe der Hashtable indizieren.
     *
     */
    private void hashMaster() {
        final ViewModel master = masterModel.getBaseModel();
        myHt = new HashMap<>();
        final int rows = master.getRowCount();
        for (int i = 0; i < rows; i++) {
            // With duplicate keys, the later master row overwrites the earlier one, so the last
            // row with a key wins.
            myHt.put(this.getKey(master, i), Integer.valueOf(i));
        }
    }

    /**
     * Erzeugt aus den Spalten, uber die ein Datensatz gematcht wird einen
     * String. Beide Viewmodel (Eingabedaten, Mastervie) haben dieselbe
     * Spaltenstruktur.
     *
     * @param m ViewModel
     * @param r Row
     * @return
     */
    private String getKey(final ViewModel m, int r) {
        // Each key value is joined with "/" and null becomes "$null"; for example, key {0,2} with
        // values "A" and null gives "A/$null". An empty key yields null, which then serves as the
        // single key shared by all rows in the HashMap.
        return myMatchKey.length == 0 ? null
                : Arrays.stream(myMatchKey).mapToObj(i -> m.getValueAt(r, i))
                        .map(s -> Objects.toString(s, "$null")).collect(Collectors.joining("/"));
    }
    
    /**
     * First marks every master row as unmatched and not equal, so master rows that no import key
     * reaches keep $NO_MATCH true after compare.
     */
    void initialCompare() {
        
        if (myHt == null) hashMaster();

        final ViewModel master = masterModel.getBaseModel();
        final ViewModel importModel2 = importModel.getBaseModel();
        master.setListenersDisabled(true);
        importModel2.setListenersDisabled(true);
        int m;
        final int rows = master.getRowCount();
        for (m = 0; m < rows; m++) {
            ViewModels.setValueAt(master, Boolean.TRUE, m, NO_MATCH_COLUMN);
            ViewModels.setValueAt(master, Boolean.FALSE, m, EQUAL_COLUMN);
        }
        // Compares every row of the import base model.
        compare(0, importModel2.getRowCount());
        importModel2.setListenersDisabled(false);
        master.setListenersDisabled(false);
    }

    private void compare(final int fromImportRow, final int toImportRow) {
        final ViewModel master = masterModel.getBaseModel();
        final ViewModel importModel2 = importModel.getBaseModel();
        for (int r = fromImportRow; r < toImportRow; r++) {
            int compareResult = IS_NEW;
            int m = -1;
            String key = getKey(importModel2, r);
            Integer masterRow = myHt.get(key);
            if (masterRow != null) {
                // es gibt die Daten bereits
                m = masterRow.intValue();
                compareResult = compareRow(r, m);
            }
            // In the IS_NEW case m stays -1, so only the import row is flagged and the master is
            // not touched.
            switch(compareResult) {
                case IS_EQUAL:
                    ViewModels.setValueAt(importModel2, Boolean.FALSE, r, NO_MATCH_COLUMN);
                    ViewModels.setValueAt(importModel2, Boolean.TRUE, r, EQUAL_COLUMN);
                    ViewModels.setValueAt(master, Boolean.FALSE, m, NO_MATCH_COLUMN);
                    ViewModels.setValueAt(master, Boolean.TRUE, m, EQUAL_COLUMN);
                    break;
                case IS_MATCHING:
                    ViewModels.setValueAt(importModel2, Boolean.FALSE, r, NO_MATCH_COLUMN);
                    ViewModels.setValueAt(importModel2, Boolean.FALSE, r, EQUAL_COLUMN);
                    ViewModels.setValueAt(master, Boolean.FALSE, m, NO_MATCH_COLUMN);
                    ViewModels.setValueAt(master, Boolean.FALSE, m, EQUAL_COLUMN);
                    break;
                case IS_NEW:
                    ViewModels.setValueAt(importModel2, Boolean.TRUE, r, NO_MATCH_COLUMN);
                    ViewModels.setValueAt(importModel2, Boolean.FALSE, r, EQUAL_COLUMN);
                    break;
            }
        }
    }

    /**
     * Vergleicht die vorhandenen Spalten eines Import- und eines Masterdatensatzes.
     */
    private int compareRow(final int importRow, final int masterRow) {
        final ViewModel master = masterModel.getBaseModel();
        final ViewModel importModel2 = importModel.getBaseModel();
        int retValue = IS_EQUAL;
        // Only columns marked present in the import model are compared, and the first difference
        // ends the loop with IS_MATCHING.
        final int columns = master.getColumnCount() - 2;
        for (int c = 0; c < columns; c++) {
            final AbstractColumnDesc desc = importModel2.getColumnDesc(c);
            if (!desc.columnPresent) {
                continue;
            }
            Object iValue = importModel2.getValueAt(importRow, c);
            Object mValue = master.getValueAt(masterRow, c);
            if (!Objects.equals(iValue, mValue)) {
                retValue = IS_MATCHING;
                break;
            }
        }
        return retValue;
    }
}
