/*
 * Fills a destination view model from a row cursor: rewind, then hasMore, the current row's values
 * and next, until the cursor ends or maxRows rows are inserted. Export columns are matched to
 * non-virtual destination columns by name, and each matched destination column takes the export
 * header, converted, as its label. Listeners of the destination are disabled while rows are
 * inserted. A GisViewModel destination also gets colors and alignment per cell.
 */
package xcnf.exportPackage;

import java.io.IOException;
import java.util.Arrays;

import xcnf.basicPackage.IExportModel;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.value.ValueAdapter;
import xcnf.core.view.model.ViewModel;

/**
 * Copies the rows of an export model into a destination view model.
 */
final class XcnfExport {
    /**
     * A progress line is sent to the tracker after each block of this many rows.
     */
    private static final int LIMIT = 1000;
    private final ProgressTracker tracker;
    private final ViewModel dstModel;
    private final IExportModel exportModel;
    private final int columnCount;

    /**
     * -1 means no row limit; set through setMaxRows before export.
     */
    private int maxRows = -1;

    public XcnfExport(IExportModel exportModel, ViewModel dstModel, ProgressTracker tracker) {
        this.tracker = tracker;
        this.dstModel = dstModel;
        this.exportModel = exportModel;
        columnCount = exportModel.getColumnCount();
    }

    void export(boolean sourceIsXcnf) throws IOException {
        int allCount = 0, count = 0, dstColumnCount;
        // Maps an export column index to a destination column index; -1 means the export column is
        // skipped.
        int[] map = new int[columnCount];

        println("Export-Start...");
        Arrays.fill(map, -1);
        dstModel.setListenersDisabled(true);
        dstColumnCount = dstModel.getColumnCount();
        for (int k = 0; k < dstColumnCount; k++) {
            AbstractColumnDesc columnDesc = dstModel.getColumnDesc(k);
            if (!columnDesc.virtual) {
                // If two destination columns find the same export column, the later one wins in
                // the map.
                int col = exportModel.findColumn(columnDesc.columnName);
                if (col != -1) {
                    String columnLabel = exportModel.getColumnHeader(col);
                    columnLabel = Utilities.convertLabel(columnLabel, true);
                    columnDesc.columnLabel = columnLabel;
                    map[col] = k;
                }
            }
        }
        exportModel.rewind();
        while (exportModel.hasMore()) {
            int newRow = dstModel.insertRow();
            for (int k = 0; k < columnCount; k++) {
                if (map[k] != -1) {
                    Object value;
                    if (sourceIsXcnf) {
                        // When getValDisplay returns 1 the original value is taken instead of the
                        // current one, and an adapter is unwrapped to its inner value.
                        value = (exportModel.getValDisplay(k) == 1) ? exportModel.getOriginalValue(k) : exportModel.getValueAt(k);
                        if (value instanceof ValueAdapter) {
                            value = ((ValueAdapter) value).getValue();
                        }
                    } else {
                        value = exportModel.getValueAt(k);
                    }
                    AbstractColumnDesc columnDesc = dstModel.getColumnDesc(map[k]);
                    if (!columnDesc.virtual) { // dont put into a virtual column
                        dstModel.setValueAt(value, newRow, map[k]);
                        if (dstModel instanceof GisViewModel) {
                            GisViewModel gisModel = (GisViewModel) dstModel;
                            // The colors and alignment come from the export model's current row
                            // and are applied to each mapped cell; the alignment is converted to a
                            // Swing constant first.
                            gisModel.setFgColor(exportModel.getForeGround(), newRow, map[k]);
                            gisModel.setTableColor(exportModel.getBackGround(), newRow, map[k]);
                            int alignment = exportModel.getAlignment();
                            alignment = ColumnDescs.alignToSwing(alignment);
                            gisModel.setAlignment(alignment, map[k]);
                        }
                    }
                }
            }
            allCount++;
            // E.g. after the 1000th row "Zeile 1000..." is reported and the block counter starts
            // again.
            if (++count >= LIMIT) {
                println("Zeile " + allCount + "...");
                count = 0;
            }
            // Checked before next, so with maxRows 5 exactly five rows are inserted.
            if (maxRows != -1 && allCount >= maxRows) {
                break;
            }
            exportModel.next();
        }
        dstModel.setListenersDisabled(false);
        println("Export-Ende");
    }

    private void println(String string) {
        tracker.info(string);
    }

    final void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }
}
