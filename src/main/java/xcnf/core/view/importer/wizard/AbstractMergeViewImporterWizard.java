package xcnf.core.view.importer.wizard;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * A view importer wizard that merges the records into the target view model by their state
 * column: deleted, updated (found by key) or new rows (cf. {@link MergeViewOutputDataFormat}).
 */
public abstract class AbstractMergeViewImporterWizard extends AbstractViewImporterWizard {

	protected AbstractMergeViewImporterWizard(final ViewPanel viewPanel) {

		super(viewPanel);

	}

	@Override
	protected ViewOutputDataFormatFactory makeViewOutputDataFormatFactory(final ViewModel viewModel) {

		return new MergeViewOutputDataFormatFactory(viewModel);

	}

}
