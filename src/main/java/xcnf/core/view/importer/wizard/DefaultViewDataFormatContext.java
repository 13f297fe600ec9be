package xcnf.core.view.importer.wizard;

import xcnf.core.view.model.ViewModel;

/**
 * "SQLStatement1" is the insert of the importable columns into the view's table.
 */
public final class DefaultViewDataFormatContext extends AbstractViewDataFormatContext {

    public DefaultViewDataFormatContext(final ViewModel viewModel) {
        super(viewModel);
    }

    @Override
    public Object getDataFormatProperty(final String key) {
        if (null == key)
            throw new IllegalArgumentException("Illegal null key encountered.");
        return "SQLStatement1".equals(key) ? Utilities.importSQLStatementFor(getViewModel()) : null;
    }

}
