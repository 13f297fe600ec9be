package xcnf.core.view.model.filter;

import java.util.Objects;

import xcnf.core.view.model.ViewModel;

/**
 * Selektor für Objekte; wählt alle Zeilen, deren Wert ungleich dem Filterwert ist
 */
public final class NegObjectSelector extends AbstractSelector {
    NegObjectSelector() {
    }

    NegObjectSelector(ViewModel model, int columnIndex) {
        super(model, columnIndex);
    }

    /** true, wenn row den Filterkriterien entspricht. */
    @Override
    public boolean rowSelected(Object val) {
        // Pure negation of equality. A null filter selects every non-null cell, and a non-null
        // filter lets null cells pass.
        return !Objects.equals(val, getVal());
    }

    @Override
    protected AbstractSelector makeEmptyClone() {
        return new NegObjectSelector();
    }
}
