package xcnf.core.view.importer.wizard;

import iowizard.io.DataFormatException;
import iowizard.io.DataObject;
import iowizard.io.OutputDataFormat;

import java.util.function.IntPredicate;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

/**
 * An output data format that writes into the view model of its context. Commit, rollback and
 * close do nothing here: the rows stay in the model until it is saved.
 */
public abstract class AbstractViewOutputDataFormat<T extends ViewDataFormatContext> implements OutputDataFormat {

    private final T viewOutputDataFormatContext;

    protected AbstractViewOutputDataFormat(final T viewOutputDataFormatContext) {
        this.viewOutputDataFormatContext = viewOutputDataFormatContext;
    }

    public final T getViewOutputDataFormatContext() {
        return viewOutputDataFormatContext;
    }

    /** Whether the column is one of the key columns of the view model. */
    protected final boolean isKeyIndex(final int columnIndex) {
        for (final int keyIndex : viewOutputDataFormatContext.getViewModel().getKeyIndizes()) {
            if (keyIndex == columnIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the record's values into the row of the view model, for the importable columns whose
     * index the predicate accepts.
     */
    protected final void writeToRow(final DataObject dob, final int rowIndex, final IntPredicate columnIndexPredicate) {
        final ViewModel viewModel = viewOutputDataFormatContext.getViewModel();
        for (final AbstractColumnDesc columnDesc : viewModel.getAllColumnDescs()) {
            if (columnDesc.importable && columnIndexPredicate.test(columnDesc.columnIndex)) {
                viewModel.setValueAt(dob.getObject(columnDesc.columnName), rowIndex, columnDesc.columnIndex);
            }
        }
    }

    @Override
    public void commit() throws DataFormatException {
        // nothing to do
    }

    @Override
    public void rollback() throws DataFormatException {
        // nothing to do
    }

    @Override
    public void close() {
        // nothing to do
    }

}
