package xcnf.core.view.importer.wizard;

import xcnf.core.view.model.ViewModel;

/**
 * The view model an output data format writes to, and its properties (such as the SQL statement
 * "SQLStatement1").
 */
public interface ViewDataFormatContext {

    ViewModel getViewModel();

    Object getDataFormatProperty(String key);

}
