/*
 * Sorter view model that never reports itself as modified.
 */
package xcnf.core.view.model;

public final class SilentSorterViewModel extends SorterViewModel {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean isModified() {
        return false;
    }
}
