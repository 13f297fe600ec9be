/*
 * A sort view that matches its parent except for the grid model, whose ExtendedFilterModel gets
 * "ctrl" as its last argument where the parent passes null.
 */
package xcnf.core.view.panel;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.ExtendedFilterModel;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.model.filter.SimpleFilterModel;

/**
 * Sort view using the "ctrl" filter.
 */
public final class CnfViewSortCtrl
        extends CnfViewSort
{
    public CnfViewSortCtrl(ViewModel srcModel, ViewModel model, int tabFilter, String viewName)
    {
        super(srcModel, model, tabFilter, viewName);
    }
    
    @Override
    public ViewModel getGridModel()
    {
        // This replaces the parent's lazy build and never calls it, so whichever override runs
        // first fills the shared myGridModel field.
        if (myGridModel == null) {
            myGridModel = new ExtendedFilterModel(getColumnModel(), "POS", "Attribut", "P", "desc","ctrl");
            FilterModel filterModel = new SimpleFilterModel(myGridModel);
            filterModel.setExpanded(false);
            myGridModel = filterModel;
        }
        return myGridModel;
    }
}
