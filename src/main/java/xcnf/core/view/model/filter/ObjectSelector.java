/*
 * Keeps rows whose cell equals the filter value or, when the filter value is an Object[], equals
 * any of its elements. Comparison uses Objects.equals, so a null cell matches a null filter value
 * or a null element.
 */
package xcnf.core.view.model.filter;

import java.util.Arrays;
import java.util.Objects;

import xcnf.core.view.model.ViewModel;

public class ObjectSelector extends AbstractSelector {
    ObjectSelector() {
    }

    ObjectSelector(ViewModel model, int columnIndex) {
        super(model, columnIndex);
    }

    /** true, wenn row den Filterkriterien entspricht. */
    @Override
    public boolean rowSelected(Object val) {
        if (getVal() instanceof Object[]) {
            return Arrays.stream((Object[]) getVal()).anyMatch(element -> Objects.equals(val, element));
        }
        return Objects.equals(val, getVal());
    }

    @Override
    protected AbstractSelector makeEmptyClone() {
        return new ObjectSelector();
    }
}
