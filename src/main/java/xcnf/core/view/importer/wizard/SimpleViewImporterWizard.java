/*
 * Configurable importer wizard that plugs a SimpleViewOutputDataFormatFactory into the abstract
 * importer flow and does no follow-up work after the import finishes.
 */
package xcnf.core.view.importer.wizard;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * The view importer wizard imports data objects by means of a
 * {@link SimpleViewOutputDataFormatFactory}.
 *
 */
public final class SimpleViewImporterWizard extends AbstractViewImporterWizard {

	/**
	 * Deprecated no-argument constructor that delegates with a null view panel.
	 */
	@Deprecated(since = "11.1", forRemoval = true)
	protected SimpleViewImporterWizard() {

		this(null);

	}

	/**
	 * The view panel arrives from the configurable framework as runtime context.
	 */
	@ConfigurableConstructor
	public SimpleViewImporterWizard(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) final ViewPanel viewPanel) {

		super(viewPanel);

	}

	@Override
	protected ViewOutputDataFormatFactory makeViewOutputDataFormatFactory(final ViewModel viewModel) {

		return new SimpleViewOutputDataFormatFactory(viewModel);

	}

	@Override
	protected void doAfterFinished(final ViewModel viewModel) {

		// Nothing to do after the import.

	}

}
