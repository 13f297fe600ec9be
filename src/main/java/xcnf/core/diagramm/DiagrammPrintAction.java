package xcnf.core.diagramm;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEvent;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.JTables;
import xcnf.core.swing.dialog.ProgressDialog;
import xcnf.core.util.Loggers;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportSaveFileDialog;

/**
 * Ein {@link AbstractAction}, welche ein Diagramm ausdruckt.
 *
 */
public final class DiagrammPrintAction extends AbstractAction {
	/**
	 * Die Standard ID für die Serialisierung.
	 */
	private static final long serialVersionUID = 1L;

	/** Logging. */
	private static final Logger logger = LoggerFactory.getLogger(DiagrammPrintAction.class);

	/** Facktor für die Größe des Pdf´s. */
	private static final int SCALE = 2;
	/** Das View-Panel dessen Diagramm verwendet werden soll. */
	private final ViewPanel viewPanel;

	/** Die Nummer der BDO-Art mit der das Diagramm verknüpft ist. */
	private final Long diagrammBdoNr;

	/**
	 * Falls <code>true</code> wird jedes Objekt auf ein neues Diagramm
	 * protokolliert.
	 */
	private final boolean oneDiagrammPerSelection;

	/**
	 * Erzeugt die {@link AbstractAction} mit einem ViewPanel, einer Diagramm-Bdo-Nr.
	 * sowie der Auswahl des Exportformates: &quot;Ein Diagramm für jedes
	 * Objekt&quot; oder &quot;Ein Diagramm für alle ausgewählten
	 * Objekte&quot;;
	 *
	 * @param name
	 *            Der Name der Exportaktion
	 * @param viewPanel
	 *            Das View-Panel dessen Diagramm verwendet werden soll
	 * @param diagrammBdoNr
	 *            Die Bdo-Nr des Diagrammes
	 * @param oneDiagrammPerSelection
	 *            Falls <code>true</code> wird jedes Objekt auf ein neues
	 *            Diagramm protokolliert.
	 */
	public DiagrammPrintAction(String name, ViewPanel viewPanel, Long diagrammBdoNr,
			boolean oneDiagrammPerSelection) {
		super(name);
		this.viewPanel = viewPanel;
		this.diagrammBdoNr = diagrammBdoNr;
		this.oneDiagrammPerSelection = oneDiagrammPerSelection;
	}

	/** {@inheritDoc} */
	@Override
	public void actionPerformed(ActionEvent event) {
		JTable jtable = viewPanel.getJTable();
		final int selectedRowCount = jtable.getSelectedRowCount();
		// Nothing is selected, so there is nothing to export; this returns before any dialog
		// opens.
		if (selectedRowCount == 0) {
			return;
		}

		final ExportFileDialog saveFileDialog = new ExportSaveFileDialog(
				viewPanel.getViewContext());
		saveFileDialog.removeChoosableFileFilter(saveFileDialog.getAcceptAllFileFilter());
		saveFileDialog.setFileFilter(ExportFileDialog.PDF_FILE_FILTER);
		final String exportFileName = saveFileDialog.getExportFilePath();
		if (exportFileName == null) {
			return;
		}
		final ViewModel viewModel = viewPanel.getViewModel();

		final ProgressDialog<Void> processDialog = new ProgressDialog<Void>("Schreiben von Pdf");

		final SwingWorker<Void, Object> worker = new SwingWorker<Void, Object>() {
			@Override
			protected Void doInBackground() throws Exception {
				// The maximum is the number of selected rows. In per-row mode each row moves the
				// bar one step; in combined mode done() sets the bar to full.
				SwingUtilities.invokeLater(
						() -> processDialog.getProgressBar().setMaximum(selectedRowCount));
				// The stream is opened first, so it is closed after the document. Closing the
				// document writes the PDF ending into the stream while the stream is still open.
				try (FileOutputStream fileOutputStream = new FileOutputStream(exportFileName)) {
					try (Document document = new Document()) {
						// This runs on the worker thread. It sits inside the outer try so that the
						// finally block resets the cursor on every outcome.
						XCursor.setWaitCursor(Global.getMainFrame());
						final PdfWriter writer = PdfWriter.getInstance(document,
								fileOutputStream);
						// The footer listener must be set before open(), otherwise the first page
						// gets no footer.
						writer.setPageEvent(new WriteFooter());

						document.open();

						final int[] selectedRows = JTables.selectedModelRowsOf(jtable);

						final Diagramm diagramm = DiagrammUtilities.makeDiagramm(
								viewPanel.getViewContext(), diagrammBdoNr, null);
						try {
							if (oneDiagrammPerSelection) {
								int nb = 0;
								for (int row : selectedRows) {
									// Cancellation is checked once per row, so a row already being
									// rendered still finishes. Returning here closes the document with
									// the pages written so far. done() then receives a
									// CancellationException.
									if (isCancelled()) {
										return null;
									}
									// The pre-increment makes the count 1-based, for example "1 von
									// 3".
									final String line = "\nDiagramm (" + diagramm.getName() + "):" + ++nb
											+ " von " + selectedRowCount;
									final int value = nb;
									SwingUtilities.invokeLater(() -> {
										processDialog.getTaskOutput().append(line);
										processDialog.getProgressBar().setValue(value);
									});

									// The previous visualization is discarded before the next
									// single-row copy is loaded, so each page shows only its own row.
									diagramm.disposeDiagrammVisualization();
									ViewModel clone = viewModel.copy(new int[] { row }, false, true);
									DiagrammUtilities.refreshExternal(diagramm, clone);

									addImage(document, diagramm, SCALE);
								}
							} else {
								// All selected rows go into one diagram, which becomes one image.
								ViewModel clone = viewModel.copy(selectedRows, false, true);
								DiagrammUtilities.refreshExternal(diagramm, clone);

								addImage(document, diagramm, SCALE);
							}
						} finally {
							diagramm.destroy();
						}
					}
				} finally {
					XCursor.setDefaultCursor();
				}
				try {
					// Opening the file is best effort. A failure is only logged and the
					// export still counts as successful.
					Desktop.getDesktop().open(new File(exportFileName));
				} catch (IOException ignoreOpenFailure) {
					Loggers.logIgnoredThrowable(logger, ignoreOpenFailure);
				}
				return null;
			}

			@Override
			protected void done() {
				// get() rethrows a failure from doInBackground as ExecutionException. On success
				// the bar is set to full.
				try {
					get();
					processDialog.getProgressBar()
							.setValue(processDialog.getProgressBar().getMaximum());
				} catch (InterruptedException exc) {
					String msg = "Die Erzeugung des Pfd-Dokumentes wurde unterbochen";
					Global.err(viewPanel.getViewContext(), msg, exc);
					processDialog.getTaskOutput().append(msg);

					// Restores the interrupt flag that catching InterruptedException cleared.
					Thread.currentThread().interrupt();
				} catch (ExecutionException exc) {
					String msg = "Die Erzeugung des Pfd-Dokumentes ist fehlgeschlagen";
					Global.err(viewPanel.getViewContext(), msg, exc);
					processDialog.getTaskOutput().append(msg);
				} catch (CancellationException exc) {
					// Cancelling is a user choice, so it is logged at debug level only.
					logger.debug("", exc);
					processDialog.getCancelAction().setEnabled(false);
				} finally {
					// The dialog is disposed on every outcome, and the cursor is reset once more
					// on the event thread.
					processDialog.dispose();
					XCursor.setDefaultCursor();
				}
			}

		};
		// The dialog gets the worker so that its cancel action can stop it.
		processDialog.setFuture(worker);
		processDialog.getCancelAction().setEnabled(true);
		worker.execute();
		processDialog.setVisible(true);
	}

	/**
	 * Erzeugt ein {@link Image} aus dem Diagramm für den Export in
	 * ein Pdf.
	 * 
	 * @param diagramm
	 *            Das darzustellende Diagramm
	 * @param scale
	 *            Der Skalierungsfaktor des Bildes für die Erzeugung des Pdf
	 * @return Das {@link Image}
	 * @throws IOException
	 *             das Diagramm kann nicht geschrieben werden
	 */
	private static Image getItexImage(Diagramm diagramm, int scale) throws IOException {
		// The bitmap is rendered in memory. Image.getInstance detects the image format from the
		// bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		diagramm.getBitmap(out, scale);
		byte[] imageData = out.toByteArray();
		return Image.getInstance(imageData);
	}

	/**
	 * Führt das eigentlich Diagramm in das Pdf-Document {@link Document
	 * itex-pdf} ein.
	 * 
	 * @param doc
	 *            Das Pdf-Dokument
	 * @param diagramm
	 *            Das darzustellende Diagramm
	 * @param scale
	 *            Der Skalierungsfaktor des Bildes
	 */
	private static void addImage(Document doc, Diagramm diagramm, int scale) {
		try {
			Image img = getItexImage(diagramm, scale);
			Rectangle pageSize = doc.getPageSize();
			// This is the printable area inside the margins, with 15 points less height. Example
			// with the iText default A4 page (595 x 842) and 36-point margins: width 523, height
			// 842 - 72 - 15 = 755.
			float width = pageSize.getWidth() - doc.leftMargin() - doc.rightMargin();
			float height = pageSize.getHeight() - doc.topMargin() - doc.bottomMargin()
					- 15.0f;
			// Keeps the aspect ratio; the image is scaled up or down to fit the box.
			img.scaleToFit(width, height);
			doc.add(img);
		} catch (IOException ignored) {
			Loggers.logIgnoredThrowable(logger, ignored);
		}
	}

	/**
	 * This {@link PdfPageEvent listener} fügt den Dokumenten-Footer hinzu.
	 */
	private static class WriteFooter implements PdfPageEvent {

		@Override
		public void onOpenDocument(PdfWriter writer, Document document) {
			// do nothing
		}

		@Override
		public void onStartPage(PdfWriter writer, Document document) {
			// do nothing
		}

		@Override
		public void onEndPage(PdfWriter writer, Document document) {
			int page = document.getPageNumber();
			// With page 0 no page has been started, so no footer is drawn.
			if (page == 0) {
				return;
			}
			// The date is read each time a page ends.
			LocalDate today = LocalDate.now();
			DateTimeFormatter dateFormat = XCNFSettings.getDateFormatter();
			PdfContentByte cb = writer.getDirectContent();
			Phrase footer = new Phrase("erzeugt am " + dateFormat.format(today)
					+ "       Seite " + page);
			// x is the middle between the margins: with A4 defaults, (559 - 36) / 2 + 36 = 297.5.
			// y is 10 points below the bottom margin line, so 26.
			ColumnText.showTextAligned(cb, Element.ALIGN_CENTER, footer,
					(document.right() - document.left()) / 2 + document.leftMargin(),
					document.bottom() - 10, 0);
		}

		@Override
		public void onCloseDocument(PdfWriter writer, Document document) {
			// do nothing
		}

		@Override
		public void onParagraph(PdfWriter writer, Document document, float paragraphPosition) {
			// do nothing
		}

		@Override
		public void onParagraphEnd(PdfWriter writer, Document document,
				float paragraphPosition) {
			// do nothing
		}

		@Override
		public void onChapter(PdfWriter writer, Document document, float paragraphPosition,
				Paragraph title) {
			// do nothing
		}

		@Override
		public void onChapterEnd(PdfWriter writer, Document document,
				float paragraphPosition) {
			// do nothing
		}

		@Override
		public void onSection(PdfWriter writer, Document document, float paragraphPosition,
				int depth, Paragraph title) {
			// do nothing
		}

		@Override
		public void onSectionEnd(PdfWriter writer, Document document,
				float paragraphPosition) {
			// do nothing
		}

		@Override
		public void onGenericTag(PdfWriter writer, Document document, Rectangle rect,
				String text) {
			// do nothing
		}
	}
}
