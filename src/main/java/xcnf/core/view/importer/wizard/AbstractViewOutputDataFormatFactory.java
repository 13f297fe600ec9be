package xcnf.core.view.importer.wizard;

import iowizard.io.OutputDataFormat;

import java.io.IOException;

import xcnf.core.view.model.ViewModel;

/**
 * An output data format factory for an import into a view model.
 */
public abstract class AbstractViewOutputDataFormatFactory implements ViewOutputDataFormatFactory {

    private final ViewModel viewModel;

    protected AbstractViewOutputDataFormatFactory(final ViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public final ViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public abstract OutputDataFormat makeOutputDataFormat() throws IOException;

}
