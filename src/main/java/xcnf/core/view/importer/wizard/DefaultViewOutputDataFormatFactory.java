package xcnf.core.view.importer.wizard;

import iowizard.io.DataObject;
import iowizard.io.HospitalOutputDataFormat;
import iowizard.io.OutputDataFormat;

import java.io.IOException;

import xcnf.core.Global;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

/**
 * Writes each record as a new row of the view model (importable columns only); the rows are
 * stored when the view is saved. A record that can't be written is reported and left out.
 */
public final class DefaultViewOutputDataFormatFactory extends AbstractViewOutputDataFormatFactory {

    public DefaultViewOutputDataFormatFactory(final ViewModel viewModel) {
        super(viewModel);
    }

    @Override
    public OutputDataFormat makeOutputDataFormat() throws IOException {
        final AbstractViewOutputDataFormat<DefaultViewDataFormatContext> outputDataFormat = new AbstractViewOutputDataFormat<>(
                new DefaultViewDataFormatContext(getViewModel())) {

            @Override
            public void write(final DataObject dob) {
                final ViewModel viewModel = getViewOutputDataFormatContext().getViewModel();
                // The values are read before the row is inserted, so a value that can't be
                // converted leaves no half-filled row behind.
                final AbstractColumnDesc[] columnDescs = viewModel.getAllColumnDescs();
                final Object[] values = new Object[columnDescs.length];
                for (final AbstractColumnDesc columnDesc : columnDescs) {
                    if (columnDesc.importable) {
                        values[columnDesc.columnIndex] = dob.getObject(columnDesc.columnName);
                    }
                }
                final int row = viewModel.insertRow();
                for (final AbstractColumnDesc columnDesc : columnDescs) {
                    if (columnDesc.importable) {
                        viewModel.setValueAt(values[columnDesc.columnIndex], row, columnDesc.columnIndex);
                    }
                }
            }
        };

        return new HospitalOutputDataFormat<>(outputDataFormat) {

            @Override
            protected void processPatient(final DataObject dob, final Exception cause) {
                Global.err(getViewModel().getViewContext(), "Datensatz nicht importiert: " + dob.dump(), cause);
            }
        };
    }

}
