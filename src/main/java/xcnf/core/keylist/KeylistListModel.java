/*
 * Adapts a Keylist's FilterModel to a Swing list and can add a leading blank entry. While the user
 * edits, it narrows the rows through the model's selectors. startEditing switches off the
 * valid-row selector and, in distinct mode, adds a distinct selector. select applies the typed
 * text through the search selector, and deselect undoes all three changes and evaluates the model
 * again. addListener and removeListener mark when this model follows the table's changes.
 */
package xcnf.core.keylist;

import javax.swing.AbstractListModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.DistinctSelector;
import xcnf.core.view.model.filter.FilterModel;

public final class KeylistListModel extends AbstractListModel implements TableModelListener {
    private static final long serialVersionUID = 1L;

    private final Keylist    myKeylist;
    final         FilterModel myModel;

    private final int myValueIndex;
    private final int mySelectorIndex;
    private final int myValidSelectorIndex;
    private final boolean  myNotNull;
    private       boolean  myFiltered;

    /**
     * Distinct mode as requested at construction; setDistinctModusOn can only turn distinct mode
     * on when this is true.
     */
    private final boolean myDistinctSave;

    private boolean myDistinctModus;
    /**
     * Selector slot returned by addSelector in selectDistinct; deselectDistinct removes this same
     * slot, so the value only means something while the distinct selector is installed.
     */
    private int     myDistinctIndex;

    private final boolean mySelectModus;

    public KeylistListModel(final Keylist keylist, final boolean notNull, final boolean selectModus,
            final boolean distinctModus) {
        super();
        myKeylist = keylist;
        myNotNull = notNull;
        // Throws ClassCastException if the keylist's model is not a FilterModel.
        myModel = (FilterModel) myKeylist.getModel();
        myValueIndex = myKeylist.getValueIndex();
        mySelectorIndex = myKeylist.getSelectorIndex();
        myValidSelectorIndex = myKeylist.getValidSelectorIndex();
        mySelectModus = selectModus;
        myDistinctSave = distinctModus;
        myDistinctModus = false;
    }

    void addListener() {
        myModel.addTableModelListener(this);
    }

    @Override
    public void tableChanged(final TableModelEvent e) {
        // Reports the whole range as changed. With an empty model and notNull set the range is 0 to -1.
        fireContentsChanged(myModel, 0, getSize() - 1);
    }

    void removeListener() {
        myModel.removeTableModelListener(this);
    }

    @Override
    public int getSize() {
        // Without notNull a blank row is put in front: 3 model rows give a size of 4.
        return myNotNull ? myModel.getRowCount() : myModel.getRowCount() + 1;
    }

    @Override
    public Object getElementAt(final int index) {
        if (myNotNull) return myModel.getValueAt(index, myValueIndex);
        // Index 0 is the blank entry and later indices shift down by one, e.g. index 2 reads model
        // row 1.
        if (index == 0) return " ";
        return myModel.getValueAt(index - 1, myValueIndex);
    }

    void startEditing() {
        if (!mySelectModus) return;
        // Nothing changes unless a valid selector exists or distinct mode is on.
        if (myValidSelectorIndex == -1 && !myDistinctModus) return;

        // The valid selector is switched off here and switched back on in deselect.
        if (myValidSelectorIndex != -1) myModel.disableSelector(myValidSelectorIndex);

        if (myDistinctModus) selectDistinct();

        myModel.evaluate(-1, -1);
    }

    void select(final String filter) {
        myModel.enableSelectorEvaluate(mySelectorIndex, filter, -1);
        myFiltered = true;

        // The range uses the size after filtering, and the source is this list model rather than
        // the table model used in tableChanged.
        fireContentsChanged(this, 0, getSize() - 1);
    }

    void deselect() {
        // The search selector is disabled on every call, even when nothing else is restored.
        myModel.disableSelector(mySelectorIndex);

        // Repeats startEditing's guard and adds a pending filter, so the model is evaluated again
        // only when startEditing or select changed its selectors.
        if (myFiltered || mySelectModus && (myValidSelectorIndex != -1 || myDistinctModus)) {
            if (mySelectModus && myValidSelectorIndex != -1) myModel.enableSelector(myValidSelectorIndex, null);
            // Removes the distinct selector only if distinct mode is still on; turning it off
            // between startEditing and deselect leaves the selector installed.
            if (mySelectModus && myDistinctModus) deselectDistinct();

            myModel.evaluate(-1, -1);
            myFiltered = false;

            fireContentsChanged(this, 0, getSize() - 1);
        }
    }

    // Privates ----------------------------------------------------------------------------------------------------------------------------

    private void selectDistinct() {
        final int            index = myKeylist.getValueIndex();
        final AbstractSelector sel   = new DistinctSelector(myModel.getBaseModel(), index);
        myDistinctIndex = myModel.addSelector(index, sel, null);

        myModel.enableSelector(myDistinctIndex, null);
    }

    private void deselectDistinct() {
        myModel.removeSelector(myDistinctIndex);
    }

    // Properties --------------------------------------------------------------------------------------------------------------------------

    void setDistinctModusOn() {
        myDistinctModus = myDistinctSave;
    }

    void setDistinctModusOff() {
        myDistinctModus = false;
    }

    boolean isNull() {
        return !myNotNull;
    }

    int getRowCount() {
        return myModel.getRowCount();
    }
}
