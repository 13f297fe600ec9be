/*
 * Builds a merge output format for the view model and wraps it so that each failing object prompts
 * the user. YES_ALL stops further prompts. NO aborts with InterruptedException. CANCEL first
 * refreshes the model with 1=0, dropping loaded rows, then aborts. Any other answer skips the
 * object and continues.
 */
package xcnf.core.view.importer.wizard;

import iowizard.io.DataObject;
import iowizard.io.HospitalOutputDataFormat;
import iowizard.io.OutputDataFormat;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.swing.dialog.JOptionPanes;
import xcnf.core.util.Loggers;
import xcnf.core.view.model.ViewModel;

final class MergeViewOutputDataFormatFactory extends AbstractViewOutputDataFormatFactory {

	private static final Logger logger = LoggerFactory.getLogger(MergeViewOutputDataFormatFactory.class);

	MergeViewOutputDataFormatFactory(final ViewModel viewModel) {

		super(viewModel);

	}

	@Override
	public OutputDataFormat makeOutputDataFormat() throws IOException {

		final MergeViewOutputDataFormat<DefaultViewDataFormatContext> outputDataFormat = new MergeViewOutputDataFormat<>(new DefaultViewDataFormatContext(this.getViewModel()));

		return new HospitalOutputDataFormat<>(outputDataFormat) {

			// Once cleared by YES_ALL, later failures are skipped without asking.
			boolean ask = true;

			@Override
			protected void processPatient(final DataObject patient, final Exception cause) throws InterruptedException {

				if (ask) {

					final JOptionPanes.Option option = JOptionPanes.ask(Global.getMainFrame(), "Soll der Fehler übersprungen werden?", "Fehler beim Einlesen", cause);

					if (option == JOptionPanes.Option.YES_ALL) {

						ask = false;

					} else if (option == JOptionPanes.Option.NO) {

						throw new InterruptedException();

					} else if (option == JOptionPanes.Option.CANCEL) {

						try {

							MergeViewOutputDataFormatFactory.this.getViewModel().refresh("1=0");

						} catch (final IOException ignored) {

							// A failed refresh is only logged, so the cancel still aborts.
							Loggers.logIgnoredThrowable(logger, ignored);

						}

						throw new InterruptedException();

					}

				}

			}

		};

	}

}
