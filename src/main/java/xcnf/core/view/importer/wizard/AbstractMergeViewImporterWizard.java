package xcnf.core.view.importer.wizard;

import iowizard.io.DataObjectMetaData;

import xcnf.core.view.column.ColumnDescState;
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
	protected DataObjectMetaData makeTargetMetaData(final ViewModel invokerViewModel) {

		// the state column is a target field too: it tells each record's merge
		return new SimpleViewModelDataObjectMetaData(invokerViewModel, columnDesc -> columnDesc.importable || columnDesc instanceof ColumnDescState);

	}

	@Override
	protected ViewOutputDataFormatFactory makeViewOutputDataFormatFactory(final ViewModel viewModel) {

		return new MergeViewOutputDataFormatFactory(viewModel);

	}

}
