/*
 * Supplies data format properties for the upsert import: the key SQLStatement1 yields the merge
 * statement built for the view model, any other key yields null, and a null key throws
 * IllegalArgumentException.
 */
package xcnf.core.view.importer.wizard;

import xcnf.core.view.model.ViewModel;

final class UpsertViewOutputDataFormatContext extends AbstractViewDataFormatContext {

    public UpsertViewOutputDataFormatContext(ViewModel viewModel) {
        super(viewModel);
    }

    public Object getDataFormatProperty(String key) {
        if (null == key)
            throw new IllegalArgumentException("Illegal null key encountered.");
        switch (key) {
            case "SQLStatement1":
                return Utilities.upsertSQLStatementFor(getViewModel());
            default:
                return null;
        }
    }

}
