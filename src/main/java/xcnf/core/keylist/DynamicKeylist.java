/*
 * Keylist holding those rows of another keylist whose keys currently appear in one column of a
 * source view. setListen names the original keylist, the source model and the key column, and
 * subscribes to that model; addListen subscribes to further models. Table events are merged into a
 * single rebuild on the Swing event thread, which empties this list and copies the matching rows
 * from the original.
 */
package xcnf.core.keylist;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

/**
 * Schlüsselliste , deren Werte sich mit den Daten eines anderen Views ändern können.
 */
public final class DynamicKeylist extends ExternalKeylist implements TableModelListener {

    private Keylist myOriginalKl;
    private ViewModel mySrcModel;
    private int mySrcIndex;

    /**
     * Counts events since the last rebuild. Only the event that finds it at 0 schedules a rebuild,
     * and the rebuild resets it.
     */
    private int myCount;

    DynamicKeylist(ViewContext ctx, String source, ViewModel model, String keyCol, String valueCol, String validCol) {
        super(ctx, source, model, keyCol, valueCol, validCol);
    }

    @Override
    public void reload() {
        myDataModel.clear();
        super.rehash();
    }

    void setListen(Keylist kl, ViewModel model, int index) {
        myOriginalKl = kl;
        mySrcModel = model;
        mySrcIndex = index;

        // Removing first keeps the listener from being registered twice when setListen is called
        // again.
        model.removeTableModelListener(this);
        model.addTableModelListener(this);
    }


    //-------------------------------------------------------------------------------------
    // TableModelListener
    //-------------------------------------------------------------------------------------

    public void addListen(ViewModel dstModel) {
        dstModel.removeTableModelListener(this);
        dstModel.addTableModelListener(this);
    }

    /**
     * Events from any other model, such as those added by addListen, always schedule a rebuild, as
     * do events while the source model is empty.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        // changes of a single row in other columns than the source column are ignored
        if (e.getSource() != mySrcModel
                || e.getFirstRow() != e.getLastRow()
                || mySrcModel.getRowCount() <= 0
                || e.getColumn() == -1
                || e.getColumn() == mySrcIndex) {

            if (myCount++ == 0) {
                // first time in line
                SwingUtilities.invokeLater(() -> {
                    rebuild();

                    myCount = 0;
                });
            }
        }
    }

    private void rebuild() {
        rebuild(mySrcModel, mySrcIndex, this, myOriginalKl);
    }

    static void rebuild(ViewModel srcModel, int sourceIndex, DynamicKeylist destList, Keylist originalKl) {
        destList.reload();

        ViewModel destModel = destList.getBaseModel();
        ViewModel originalModel = originalKl.getBaseModel();

        int rowCount = srcModel.getRowCount();

        // Example: source keys 5, null, 9, with the original list knowing only 5, give one copied
        // row. Null keys, keys unknown to the original and keys already in this list are skipped.
        for (int r = 0; r < rowCount; r++) {
            Object key = srcModel.getValueAt(r, sourceIndex);

            if (key != null) {
                int sourceRow = originalKl.getRow(key);

                if (sourceRow != -1) {
                    if (destList.getRow(key) == -1) {
                        // originalRow kopieren
                        int destRow = destModel.insertRow();

                        copy(originalModel, sourceRow, destModel, destRow);
                        destList.fillRowTable(destModel, destRow);
                    }
                }
            }
        }

        destList.getModel().remap(true);
    }

    private static void copy(ViewModel src, int srcr, ViewModel trg, int trgr) {
        int count = src.getColumnCount();
        for (int c = 0; c < count; c++) {
            Object value = src.getValueAt(srcr, c);
            trg.setValueAt(value, trgr, c);
        }
    }

}
