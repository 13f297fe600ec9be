/*
 * Keeps rows whose cell value is contained in the filter value when that is a Set, or equals it
 * otherwise; a null cell matches a null filter value.
 */
package xcnf.core.view.model.filter;

import java.util.Objects;
import java.util.Set;

import xcnf.core.view.model.ViewModel;

/**
 * Selektiert mehrere Werte
 */
public final class ListSelector extends AbstractSelector {
    ListSelector() {
    }

    ListSelector(ViewModel model, int columnIndex) {
        super(model, columnIndex);
    }

    /** true, wenn row den Filterkriterien entspricht. */
    @Override
    public boolean rowSelected(Object val) {
        if (getVal() instanceof Set) {
            return ((Set<?>) getVal()).contains(val);
        }
        return Objects.equals(val, getVal());
    }

    @Override
    protected AbstractSelector makeEmptyClone() {
        return new ListSelector();
    }
}
