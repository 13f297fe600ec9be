/*
 * Keeps a row only when its cell value is not yet in a set of values seen so far, and prepare
 * empties that set.
 */
package xcnf.core.view.model.filter;

import java.util.HashSet;
import java.util.Set;

import xcnf.core.view.model.ViewModel;

/**
 * Keeps the first row of each distinct value of the column.
 */
public final class DistinctSelector extends AbstractSelector {

    private final Set<Object> seenValues = new HashSet<>();

    DistinctSelector() {
    }

    public DistinctSelector(ViewModel model, int columnIndex) {
        super(model, columnIndex);
    }

    @Override
    public void prepare() {
        seenValues.clear();
    }

    @Override
    public boolean rowSelected(Object val) {
        // add returns false for a value already in the set, so only the first row of each value
        // passes, and null counts as one value.
        return seenValues.add(val);
    }

    @Override
    protected AbstractSelector makeEmptyClone() {
        return new DistinctSelector();
    }
}
