package xcnf.core.view.importer.wizard;

import iowizard.io.DataFormatException;
import iowizard.io.DataObject;
import iowizard.io.HospitalOutputDataFormat;
import iowizard.io.OutputDataFormat;

import java.io.IOException;

import xcnf.core.Global;
import xcnf.core.view.model.ViewModel;

/**
 * Inserts each record straight into the view's table (importable columns) in one transaction; a
 * record that can't be inserted is reported and left out. After the commit the view model is
 * reloaded.
 */
public final class SimpleViewOutputDataFormatFactory extends AbstractViewOutputDataFormatFactory {

    public SimpleViewOutputDataFormatFactory(final ViewModel viewModel) {
        super(viewModel);
    }

    @Override
    public OutputDataFormat makeOutputDataFormat() throws IOException {
        final DataSourceBackedSQLPreparedOutputDataFormat outputDataFormat = new DataSourceBackedSQLPreparedOutputDataFormat(
                new DefaultViewDataFormatContext(getViewModel()), getViewModel().getViewContext().getDataSource());

        return new HospitalOutputDataFormat<>(outputDataFormat) {

            @Override
            protected void processPatient(final DataObject dob, final Exception cause) {
                Global.err(getViewModel().getViewContext(), "Datensatz nicht importiert: " + dob.dump(), cause);
            }

            @Override
            public void commit() throws DataFormatException {
                super.commit();
                try {
                    getViewModel().refresh(null);
                } catch (final IOException failure) {
                    throw new DataFormatException(null, failure);
                }
            }
        };
    }

}
