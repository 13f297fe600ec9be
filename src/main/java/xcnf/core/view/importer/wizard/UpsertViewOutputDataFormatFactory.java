/*
 * Builds the output format for the upsert import. It creates a prepared-statement output on the
 * view's data source, driven by the upsert context. That output is wrapped in a
 * HospitalOutputDataFormat, which handles failing data objects through processPatient.
 */
package xcnf.core.view.importer.wizard;

import iowizard.io.DataObject;
import iowizard.io.HospitalOutputDataFormat;
import iowizard.io.OutputDataFormat;

import java.io.IOException;

import xcnf.core.Global;
import xcnf.core.swing.dialog.JOptionPanes;
import xcnf.core.view.model.ViewModel;

final class UpsertViewOutputDataFormatFactory extends AbstractViewOutputDataFormatFactory {

    UpsertViewOutputDataFormatFactory(ViewModel viewModel) {
        super(viewModel);
    }

    public OutputDataFormat makeOutputDataFormat() throws IOException {
        DataSourceBackedSQLPreparedOutputDataFormat outputDataFormat = new DataSourceBackedSQLPreparedOutputDataFormat(
                new UpsertViewOutputDataFormatContext(getViewModel()),
                getViewModel().getViewContext().getDataSource()
        );

        return new HospitalOutputDataFormat<>(outputDataFormat) {

            // Stays true until the user answers YES_ALL; after that, failures are only logged,
            // without a prompt.
            protected boolean ask = true;

            protected void processPatient(DataObject dob, Exception cause) throws InterruptedException {
                // NO or CANCEL aborts the import by throwing InterruptedException; any other
                // answer lets it go on. Each failure that does not abort is reported through
                // Global.err.
                if (ask) {
                    JOptionPanes.Option option = JOptionPanes.ask(Global.getMainFrame(), "Soll der Fehler \u00fcbersprungen werden?",
                            "Fehler beim Einlesen", cause);
                    if (option == JOptionPanes.Option.YES_ALL) {
                        ask = false;
                    }
                    if (option == JOptionPanes.Option.NO
                            || option == JOptionPanes.Option.CANCEL) {
                        throw new InterruptedException();
                    }
                }

                Global.err(getViewModel().getViewContext(), cause);
            }

        };
    }

}
