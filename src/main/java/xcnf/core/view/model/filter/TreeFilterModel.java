/*
 * A simple filter model that raises a flag on every remapping of rows to the base model, so
 * callers can see through hasMustRebuild that the rows changed. The model never clears the flag
 * itself; it stays set until setMustRebuild(false) is called.
 */
package xcnf.core.view.model.filter;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.view.model.ViewModel;

/**
 * Filter model for filtered tree views
 */
public final class TreeFilterModel extends SimpleFilterModel {

    private static final long serialVersionUID = 1L;

    private boolean mustRebuild;

    @Deprecated(forRemoval = true)
    public TreeFilterModel() {
    }

    /**
     * The view model to filter comes from the configuration field filteredViewModel.
     */
    @ConfigurableConstructor
    public TreeFilterModel(
            @ConfigurableParameter(jsonField = "filteredViewModel")
            ViewModel viewModelToFilter) {
        super(viewModelToFilter);
    }

    @Override
    protected void mapRowsToBase(int selectorIndex, int pos) {
        super.mapRowsToBase(selectorIndex, pos);
        mustRebuild = true;
    }

    public boolean hasMustRebuild() {
        return mustRebuild;
    }

    public void setMustRebuild(boolean b) {
        mustRebuild = b;
    }
}
