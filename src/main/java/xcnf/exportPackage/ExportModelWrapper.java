/*
 * Adapts a ViewModel to the row-cursor export interface. A cursor moves over the rows, and
 * getValueAt records the column it read. The foreground, background and alignment getters then use
 * that recorded row and column, so read a cell's value before asking for its styling.
 */
package xcnf.exportPackage;

import java.awt.Color;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.model.ViewModel;

/**
 * Export Model which wraps a ViewModel.
 */
public final class ExportModelWrapper extends AbstractExportModel {

    private final ViewModel myModel;
    /**
     * Returned for every column; the one-argument constructor sets it to 1.
     */
    private final int valDisplay;
    /**
     * Row cursor; starts at 0, so the first row is readable before any rewind.
     */
    private int current;
    private int myColumn;

    public ExportModelWrapper(final ViewModel _model, final int _valDisplay) {
        myModel = _model;
        valDisplay = _valDisplay;
    }

    public ExportModelWrapper(final ViewModel _model) {
        this(_model, 1);
    }

    @Override
    public int getColumnCount() {
        return myModel.getColumnCount();
    }

    @Override
    public int getRowCount() {
        return myModel.getRowCount();
    }

    @Override
    public int findColumn(final String _columnName) {
        return myModel.findColumn(_columnName);
    }

    @Override
    public String getColumnHeader(final int index) {
        return myModel.getColumnDesc(index).columnName;
    }

    @Override
    public AbstractColumnDesc getColumnDesc(final int column) {
        return myModel.getColumnDesc(column);
    }

    @Override
    public void rewind() {
        current = 0;
    }

    @Override
    public boolean hasMore() {
        return current < myModel.getRowCount();
    }

    /**
     * Advances while rows remain and reports whether a further row follows. With 3 rows, cursor 0
     * moves to 1 and returns 1 < 2, true; from 1 it moves to 2 and returns false, leaving the
     * cursor on the last row. With 0 rows it stays at 0 and returns false.
     */
    @Override
    public boolean next() {
        if (hasMore()) {
            current++;
        }
        return current < (myModel.getRowCount() - 1);
    }

    @Override
    public Object getValueAt(final int col) {
        myColumn = col;
        return myModel.getValueAt(current, col);
    }

    @Override
    public Color getForeGround() {
        // Falls back to black when the model supplies no foreground color.
        return myModel.getForegroundColor(current, myColumn).orElse(Color.BLACK);
    }

    @Override
    public Color getBackGround() {
        return myModel.getTableColor(current, myColumn);
    }

    @Override
    public int getAlignment() {
        return ColumnDescs.getUsrAlign(myModel.getAlignment(myColumn));
    }

    @Override
    public String getDataFormat(final boolean forXLSX) {
        return null;
    }

    /**
     * Reads like getValueAt but leaves the recorded styling column unchanged.
     */
    @Override
    public Object getOriginalValue(final int col) {
        return myModel.getValueAt(current, col);
    }

    @Override
    public int getValDisplay(final int col) {
        return valDisplay;
    }

}
