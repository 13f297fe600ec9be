/*
 * Applies the object match to non-null cells. A null cell is kept only when no row in the whole
 * model holds a value equal to the filter value. With filter "A" and column {null, "B"}, the null
 * row stays; adding an "A" row drops it.
 */
package xcnf.core.view.model.filter;

import java.util.Objects;
import java.util.stream.IntStream;

import xcnf.core.view.model.ViewModel;

/**
 * Selektor für Objekte; testet auf Null
 */
public final class NullObjectSelector extends ObjectSelector {
    NullObjectSelector() {
    }

    NullObjectSelector(ViewModel model, int columnIndex) {
        super(model, columnIndex);
    }

    /** true, wenn row den Filterkriterien entspricht. */
    @Override
    public boolean rowSelected(int row) {
        final Object val = getModel().getValueAt(row, getColumnIndex());
        if (val != null) {
            return rowSelected(getModel().getValueAt(row, getColumnIndex()));
        }
        return IntStream.range(0, getModel().getRowCount()) //
                        .mapToObj(i -> getModel().getValueAt(i, getColumnIndex())) //
                        .noneMatch(v -> Objects.equals(v, getVal()));
    }

    @Override
    protected AbstractSelector makeEmptyClone() {
        return new NullObjectSelector();
    }
}
