/*
 * A package-private sort view that passes false as the last constructor argument to CnfView and
 * builds its grid model lazily, on the first call: an ExtendedFilterModel over the column model,
 * wrapped in a collapsed SimpleFilterModel.
 */
package xcnf.core.view.panel;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.ExtendedFilterModel;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.model.filter.SimpleFilterModel;

/**
 * Default sort view.
 */
class CnfViewSort extends CnfView
{
    public CnfViewSort(ViewModel srcModel, ViewModel model, int tabFilter, String viewName)
    {
        super(viewName, srcModel, model, tabFilter, false);
    }
    
    @Override
    public ViewModel getGridModel()
    {
        if (myGridModel == null) {
            myGridModel = new ExtendedFilterModel(getColumnModel(), "POS", "Attribut", "P", "desc",null);
            FilterModel filterModel = new SimpleFilterModel(myGridModel);
            filterModel.setExpanded(false);
            // The wrapper replaces the inner model in myGridModel, so this call and every later
            // one return the SimpleFilterModel.
            myGridModel = filterModel;
        }
        return myGridModel;
    }
}
