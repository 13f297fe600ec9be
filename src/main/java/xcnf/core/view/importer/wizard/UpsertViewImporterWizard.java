package xcnf.core.view.importer.wizard;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.io.IOException;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public final class UpsertViewImporterWizard extends AbstractViewImporterWizard {

    /**
     * Creates an importer for data rows. The line identified by the key
     * indices will be updated. If the specified line does not exist it will be
     * inserted.
     *
     * @deprecated For internal use only.
     */
    @Deprecated(since = "11.1", forRemoval = true)
    protected UpsertViewImporterWizard() {
        // Passes a null view panel to the configurable constructor.
        this(null);
    }

    @ConfigurableConstructor
    public UpsertViewImporterWizard(
            @ConfigurableParameter(type =
     ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT)
            ViewPanel viewPanel) {
        super(viewPanel);
    }

    /**
     * Rows whose key columns match an existing row are updated; all other rows are inserted.
     */
    @Override
    protected ViewOutputDataFormatFactory makeViewOutputDataFormatFactory(ViewModel viewModel) {
        return new UpsertViewOutputDataFormatFactory(viewModel);
    }

    /**
     * Reloads the view after the import so the written rows show up. An IOException from the
     * refresh is rethrown unchecked.
     */
    @Override
    protected void doAfterFinished(ViewModel viewModel) {
        try {
            viewModel.refresh(null);
        } catch (IOException exc) {
            throw new IllegalStateException(exc);
        }
    }

}
