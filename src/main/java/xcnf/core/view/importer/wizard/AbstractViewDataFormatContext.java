/*
 * Keeps the view model given at construction and returns it from a final getter, so subclasses
 * supply only the rest of the context.
 */
package xcnf.core.view.importer.wizard;

import xcnf.core.view.model.ViewModel;

public abstract class AbstractViewDataFormatContext implements ViewDataFormatContext {

    private final ViewModel viewModel;

    protected AbstractViewDataFormatContext(final ViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final ViewModel getViewModel() {
        return viewModel;
    }

}
