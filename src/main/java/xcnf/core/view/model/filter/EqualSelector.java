/*
 * Selects rows whose cell equals the selector's value, comparing two numbers by their double
 * values and anything else with Objects.equals.
 */
package xcnf.core.view.model.filter;

import java.util.Objects;

import xcnf.core.view.model.ViewModel;

/**
 * Matches cells equal to the filter value; numbers are compared by their value, so 1 equals 1.0.
 */
public final class EqualSelector extends AbstractSelector {
    EqualSelector() {
    }

    public EqualSelector(ViewModel model, int columnIndex) {
        super(model, columnIndex);
    }

    @Override
    public boolean rowSelected(Object val) {
        Object filterValue = getVal();
        if (val instanceof Number && filterValue instanceof Number) {
            // Double.compare gives 0 for Integer 1 and Double 1.0, treats NaN as equal to NaN, and
            // treats 0.0 and -0.0 as different.
            return Double.compare(((Number) val).doubleValue(), ((Number) filterValue).doubleValue()) == 0;
        }
        // A null cell matches only a null filter value.
        return Objects.equals(val, filterValue);
    }

    @Override
    protected AbstractSelector makeEmptyClone() {
        return new EqualSelector();
    }
}
