/*
 * Static helpers that address a FilterModel by column name: each method turns the name into a
 * column index with ViewModels.findColumn and passes it, with its other arguments, to the matching
 * FilterModel method, returning that method's result.
 */
package xcnf.core.view.model;

import java.util.List;

import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;

/**
 * Auswahlmethoden für FilterModels
 */
public final class FilterModels {

    private FilterModels() {
    }

    public static int addSelector(FilterModel filterModel, String name, AbstractSelector
            select, List<?> params) {
        return filterModel.addSelector( ViewModels.findColumn( filterModel, name), select, params);
    }

    public static int addSelector(FilterModel filterModel, String name, int type, List<?> params) {
        return filterModel.addSelector( ViewModels.findColumn( filterModel, name), type, params);
    }

    public static int findSelectorIndex(FilterModel filterModel, String name) {
        return filterModel.getSelectorIndex(ViewModels.findColumn(filterModel, name));
    }

}
