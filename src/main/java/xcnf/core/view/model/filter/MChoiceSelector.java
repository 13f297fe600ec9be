/*
 * Treats the filter value and the cell values as bit masks and keeps a row when they share a bit:
 * filter 6 keeps cell 4 (4 & 6 = 4) but not cell 1. A null cell matches only a null filter value.
 */
package xcnf.core.view.model.filter;

import xcnf.core.view.model.ViewModel;

/**
 * Selektor für Multi-Choice
 */
public final class MChoiceSelector extends AbstractSelector {
    MChoiceSelector() {
    }

    MChoiceSelector(ViewModel model, int columnIndex) {
        super(model, columnIndex);
    }

    /** true, wenn row den Filterkriterien entspricht. */
    @Override
    public boolean rowSelected(Object obj) {
        if (obj == null) {
            return getVal() == null;
        }
        if (getVal() == null) {
            return false;
        }
        if (getVal() instanceof Integer && (((Number) obj).intValue() & (Integer) getVal()) != 0) {
            return true;
        }
        return getVal() instanceof Long && (((Number) obj).longValue() & (Long) getVal()) != 0L;
    }

    @Override
    protected AbstractSelector makeEmptyClone() {
        return new MChoiceSelector();
    }
}
