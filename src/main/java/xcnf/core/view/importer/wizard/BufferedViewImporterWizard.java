/*
 * Imports data objects into the import buffer view of a view model under an import session number,
 * then opens a frame that shows only that session's rows. The factory builds an SQL output format
 * on the view context's data source. Its transaction setup fetches the session number and stores
 * it in the wizard's session field. doAfterFinished later reads that field to filter the generated
 * frame, so it relies on the output format having been initialized first. When bestEffort is set,
 * failed attribute reads become nulls. Objects passed to processPatient are recorded through a
 * separate SQL statement.
 */
package xcnf.core.view.importer.wizard;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;

import iowizard.io.DataFormatException;
import iowizard.io.DataObject;
import iowizard.io.DataObjectDecorator;
import iowizard.io.HospitalOutputDataFormat;
import iowizard.io.OutputDataFormat;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.util.Loggers;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * The view importer wizard imports data objects into the import buffer view of
 * the caller's view model (cf.
 * {@link Utilities#importBufferViewNameFor(ViewModel)}). After the import, the
 * entries of the current import session are opened in a newly generated view
 * frame.
 * 
 */
public final class BufferedViewImporterWizard extends AbstractViewImporterWizard {

	private static final Logger logger = LoggerFactory.getLogger(BufferedViewImporterWizard.class);
	/**
	 * When true, write wraps each object so that an exception from reading an attribute is logged
	 * and replaced by null instead of propagating. The label text says these errors are then
	 * skipped and no longer reported.
	 */
	@ConfigurableField(editor = EditorBoolean.class, optional = true, jsonField = "bestEffort", label = "Best-Effort: ", description = "<html>Soweit möglich werden Fehler beim Import übersprungen,<br>im Gegenzug aber auch nicht mehr explizit berichtet.</html>")
	@EditorBoolean.EdOptsBool
	private boolean bestEffort;

	/**
	 * Session number of the running import, written by initInTransaction and read by
	 * doAfterFinished. It keeps Java's default 0 if no output format was ever initialized.
	 */
	int session;

	/**
	 * Deprecated no-argument constructor that delegates with a null view panel.
	 */
	@Deprecated(since = "11.1", forRemoval = true)
	protected BufferedViewImporterWizard() {

		this(null);

	}

	/**
	 * The view panel is injected by the configurable framework as runtime context.
	 */
	@ConfigurableConstructor
	public BufferedViewImporterWizard(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) final ViewPanel viewPanel) {

		super(viewPanel);

	}

	@Override
	protected ViewOutputDataFormatFactory makeViewOutputDataFormatFactory(final ViewModel viewModel) {

		return new BufferViewOutputDataFormatFactory(viewModel);

	}

	@Override
	protected void doAfterFinished(final ViewModel viewModel) {

		ViewFrame viewFrame = null;

		try {

			// The frame is generated in the view model's own context and targets the buffer view
			// name derived from that model.
			final ViewFrameGenerator generator = ViewFrameGenerator.generator(viewModel.getViewContext());
			generator.viewName(Utilities.importBufferViewNameFor(viewModel));
			
			// Stops the generated view from selecting its first row automatically.
			generator.viewModifier((final ViewContext viewContext, final ViewDesc viewDesc) -> viewDesc.setSelectFirst(false));

			// Adds an SQL equality term on the session so the frame lists only entries of this
			// import, not earlier buffer contents.
			generator.andWhere(Utilities.sessionSQLEqualTermFor(this.session));

			viewFrame = generator.generateViewFrame();
			viewFrame.setVisible(true);

		} catch (final Exception exc) {

			// Any failure while generating or showing the frame is reported with the session
			// number. The finally block still runs after this return.
			Global.err(viewModel.getViewContext(), "Beim Öffnen des Importstapels (Vorgang Nr. " + this.session + ") ist ein Fehler aufgetreten.", exc);
			return;

		} finally {

			// Dispose the frame if it could not be shown:
			if (null != viewFrame && !viewFrame.isVisible()) {

				// Runs on success and failure alike; a frame that was generated but never became
				// visible (for example because setVisible threw) is disposed so it does not
				// linger.
				viewFrame.dispose();

			}

		}

	}

	protected final class BufferViewOutputDataFormatFactory extends AbstractViewOutputDataFormatFactory {

		public BufferViewOutputDataFormatFactory(final ViewModel viewModel) {

			super(viewModel);

		}

		@Override
		public OutputDataFormat makeOutputDataFormat() throws IOException {

			// Writes through the context's SQLStatement1 property, the import buffer statement,
			// against the view context's data source.
			final DataSourceBackedSQLPreparedOutputDataFormat outputFormat = new DataSourceBackedSQLPreparedOutputDataFormat(new BufferViewOutputDataFormatContext(this.getViewModel()), this.getViewModel().getViewContext().getDataSource()) {

				@Override
				protected void initInTransaction() throws SQLException {

					// Called inside the output format's transaction. It obtains the buffer import
					// session for this view model (passing true) and publishes it to the enclosing
					// wizard.
					BufferedViewImporterWizard.this.session = Utilities.getBufferViewImportSessionFor(BufferViewOutputDataFormatFactory.this.getViewModel(), true);

				}

				@Override
				public void write(final DataObject dob) throws DataFormatException {

					// With bestEffort off the object is written unchanged; otherwise it is wrapped
					// in a decorator that absorbs read failures.
					super.write(!BufferedViewImporterWizard.this.bestEffort ? dob : new DataObjectDecorator(dob) {

						private static final long serialVersionUID = 1L;

						@Override
						public Object getObject(final String attributeName) {

							try {

								return super.getObject(attributeName);

							} catch (final Exception errorOnValueRetrieval) {

								Loggers.logHandledThrowable(logger, errorOnValueRetrieval);
								// Null stands in for the unreadable value so the write can
								// continue with the remaining attributes.
								return null;

							}

						}

					});

				}

			};

			// The hospital wrapper calls processPatient with an object and the exception that
			// accompanied it.
			return new HospitalOutputDataFormat<>(outputFormat) {

				@Override
				protected void processPatient(final DataObject dob, final Exception cause) {

					// Builds one SQL statement from the view model, the object and its cause.
					final String sql = Utilities.patientImportBufferSQLStatementFor(BufferViewOutputDataFormatFactory.this.getViewModel(), dob, cause);

					// Uses the wrapped output format's connection; try-with-resources closes the
					// statement even when execution fails.
					try (Statement stmt = this.getOutputDataFormat().getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE)) {

						stmt.execute(sql);

					} catch (final SQLException ignoredExceptionOnPatientProcessing) {

						// SQL failures here are only logged as warnings, so the import goes on.
						logger.warn("Ignored exception on patient processing.", ignoredExceptionOnPatientProcessing);

					}

				}

			};

		}

	}

	/**
	 * Format context whose single meaningful property is the import buffer SQL statement.
	 */
	private static final class BufferViewOutputDataFormatContext extends AbstractViewDataFormatContext {

		public BufferViewOutputDataFormatContext(final ViewModel viewModel) {

			super(viewModel);

		}

		@Override
		public Object getDataFormatProperty(final String key) {

			if (null == key) {

				throw new IllegalArgumentException("Illegal null key encountered.");

			} else {

				// Only the key SQLStatement1 yields a value, the buffer statement for this model;
				// any other non-null key yields null.
				return "SQLStatement1".equals(key) ? Utilities.importBufferSQLStatementFor(this.getViewModel()) : null;

			}

		}

	}

}
