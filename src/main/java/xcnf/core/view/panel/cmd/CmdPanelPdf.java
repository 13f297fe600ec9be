/*
 * Adds optional buttons that export the selected row of the view model into a PDF form and import
 * a filled PDF form back into that row. Export runs as a cancellable background action: the row is
 * filled into the template resource using the form configuration, written to a temp file, and the
 * file is opened on the desktop. Import asks for a PDF path on the calling thread, then reads the
 * form fields and writes them into the row inside a task that shows a progress dialog. Subclasses
 * can veto an import through checkValuesToImport and can change the labels and the PDF name.
 */
package xcnf.core.view.panel.cmd;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.eclipse.collections.impl.block.factory.Functions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.OpenPdfUtils;
import xcnf.core.util.PdfFormConfiguration;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.ViewPanel;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportOpenFileDialog;

public abstract class CmdPanelPdf
  extends AbstractCmdPanel implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {
  private static final long serialVersionUID = 1L;

  private static final Logger logger = LoggerFactory.getLogger(CmdPanelPdf.class);

  private static final String CREATE_PDF_ACTION_LABEL = "Als PDF ausgeben";
  private static final String READ_PDF_ACTION_LABEL = "PDF-Formular einlesen";

  /**
   * Read only by init to decide which actions and buttons exist.
   */
  protected final boolean displayCreatePdfButton;
  protected final boolean displayReadPdfButton;
  private final String templateResourcePath;
  /**
   * Package-private form configuration used by export (maskToPdf) and by import
   * (createAllXcnfFieldsMap, writeInModel).
   */
  final PdfFormConfiguration openPdfConfig;

  protected CmdPanelPdf(final String inTemplateResourcePath,
    final boolean inDisplayCreatePdfButton, final boolean inDisplayReadPdfButton,
    final PdfFormConfiguration inOpenPdfConfig) {

    displayCreatePdfButton = inDisplayCreatePdfButton;
    displayReadPdfButton = inDisplayReadPdfButton;
    templateResourcePath = inTemplateResourcePath;

    openPdfConfig = inOpenPdfConfig;
  }

  @Override
  public void init() {
    // Each enabled action is registered with the view's action handler and also backs its own
    // button, so one Action instance serves both.
    if (displayCreatePdfButton) {
      final Action aCreatePdf = createWritePdfAction();
      getViewPanel().getActionHandler().add(aCreatePdf, 20, ActionHandler.Access.EXPORTABLE);
      add(new XJButton(aCreatePdf));
    }
    if (displayReadPdfButton) {
      final Action aReadPdf = createReadPdfAction();
      getViewPanel().getActionHandler().add(aReadPdf, ActionHandler.SELECTED, ActionHandler.Access.EDITABLE);
      add(new XJButton(aReadPdf));
    }
  }

  protected final Action createReadPdfAction() {
    return new AbstractAction(pdfReadActionLabel()) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(final ActionEvent e) {
        try {
          readPdf();
        } catch (final ExecutionException exc) {
          logger.error("PDF-Import fehlgeschlagen", exc);
        }
      }
    };
  }

  protected final Action createWritePdfAction() {
    return SwingWorkers.newCancellableBackgroundAction(pdfCreateActionLabel(), null,
      Functions.throwing((final Void unused) -> {
        createPdf();
        return null;
      }), throwable -> Global.err(getViewContext(),
        "PDF-Erstellung fehlgeschlagen", throwable));
  }

  private void createPdf() throws IOException {
    final ViewPanel viewPanel = getViewPanel();
    final ViewModel viewModel = viewPanel.getViewModel();
    final int selectedRow = JTables
      .selectedModelRowOf(viewPanel.getJTable());
    // A new temp file per export, prefixed with createPdfName(); File.createTempFile rejects
    // prefixes shorter than three characters with IllegalArgumentException.
    final File pdfFile = File.createTempFile(createPdfName(), ".pdf");
    OpenPdfUtils.maskToPdf(viewModel, selectedRow,
      openPdfConfig, loadTemplateResource(), pdfFile);
    // Desktop.open throws IOException when no application handles the file, and that reaches the
    // failure handler above.
    Desktop.getDesktop().open(pdfFile);
  }

  protected URL loadTemplateResource() {
    // Class.getResource resolves a path without a leading slash relative to the runtime subclass's
    // package and returns null when nothing is found.
    return getClass().getResource(templateResourcePath);
  }

  private void readPdf() throws ExecutionException {
    final String filePath = getFilePath();
    // A null path ends the import before any task starts, leaving the model untouched.
    if (null == filePath) {
      return;
    }
    final ViewPanel viewPanel = getViewPanel();
    final ViewModel viewModel = viewPanel.getViewModel();
    // Model and row are captured before the task starts, so the task works on the row selected
    // when the import began.
    final int selectedRow = JTables.selectedModelRowOf(viewPanel.getJTable());

    try {
      SwingWorkers.doInBackgroundVerboseCancellable(Functions.throwing((final ProgressTracker progressTracker) -> {
        final Map<String, String> valuesToImport =
          OpenPdfUtils.createAllXcnfFieldsMap(openPdfConfig, filePath);
        // Values are written only when the hook accepts them; the default accepts every map.
        if (checkValuesToImport(viewModel, selectedRow, valuesToImport)) {
          OpenPdfUtils.writeInModel(viewModel, selectedRow,
            openPdfConfig, valuesToImport, progressTracker);
        }
        return null;
      }), JDialogs.newVerboseCancellableProgressDialogFactory(getViewContext(), "PDF-Import"));
    } catch (final CancellationException exc) {
      logger.error("Import abgebrochen", exc);
    }
  }

  private String getFilePath() {
    final ExportFileDialog fileDialog = new ExportOpenFileDialog(getViewContext());
    // With the accept-all filter removed, the PDF filter is the only one offered.
    fileDialog.removeChoosableFileFilter(fileDialog.getAcceptAllFileFilter());
    fileDialog.addChoosableFileFilter(ExportFileDialog.PDF_FILE_FILTER);
    return fileDialog.getImportFilePath();
  }

  /**
   * Hook called inside the task passed to SwingWorkers, before anything is written; returning
   * false skips the write.
   */
  protected boolean checkValuesToImport(final ViewModel viewModel, final int selectedRow,
    final Map<String, String> valuesToImport) {
    return true;
  }

  protected String pdfCreateActionLabel() {
    return CREATE_PDF_ACTION_LABEL;
  }

  protected String pdfReadActionLabel() {
    return READ_PDF_ACTION_LABEL;
  }

  protected String createPdfName() {
    return getViewPanel().getViewName();
  }
}
