/*
 * Adds an "Importieren" action that lets the user pick a file, offering only GIF and JPEG filters,
 * and writes the file's bytes into the image blob of the selected row. The row's TYPE_NR is then
 * set from the file's mime type and the model is saved. The action appears as a button and is also
 * registered with the view panel's action handler. doImport saves the selection, asks for a path,
 * and runs the database work in one transaction through ViewContexts.applyInTransaction. The
 * selection is restored afterwards whether the import succeeds or fails.
 */
package xcnf.core.view.panel.cmd;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportOpenFileDialog;

import xf.xt.MimeType;

/**
 * This class provides import feature for loading jpeg images or gifs to the db
 * image-table. The mime type of the imported file is evaluated to write the
 * type into db (image record type-nr). After finishing import action the data
 * is saved in db.
 *
 */
public final class CmdPanelImage extends AbstractCmdPanel implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

	private static final long serialVersionUID = 1L;

	@Override
	public void init() {
		setLayout(new BorderLayout());

		JPanel buttonPanel = new JPanel();

		final Action inportAction = new AbstractAction("Importieren") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent ev) {
				try {
					doImport();
				} catch (Exception exc) {
					// Any failure in the import, including database errors thrown through the
					// transaction, is reported to the user instead of escaping the event handler.
					Global.err(getViewContext(), "can't import", exc);
				}
			}
		};
		buttonPanel.add(new XJButton(inportAction));
		getViewPanel().getActionHandler().add(inportAction, 20);

		add(buttonPanel, BorderLayout.CENTER);
	}

	private void doImport() throws Exception {
		getViewPanel().saveSelection();
		try {
			final String filePath = getImportFilePath();
			if (filePath == null) {
				// A null path means the dialog closed without a choice, so nothing is written; the
				// finally block still runs and restores the selection.
				return;
			}
			ViewContexts.applyInTransaction(getViewContext(), ds -> {
				return doImport(filePath);
			});
		} finally {
			// restore selection to previous state
			getViewPanel().clearSelection();
			getViewPanel().restoreSelection();
		}
	}

	private Void doImport(final String filePath) throws Exception, IOException, SQLException {
		// save blob
		final ViewModel viewModel = this.getViewPanel().getViewModel();
		// Only one selected row is used, and the blob of the image record with that row's NR is
		// overwritten.
		final int row = JTables.selectedModelRowOf(getViewPanel().getJTable());
		final Object imageNr = ViewModels.getValueAt(viewModel, row, "NR");
		try (final InputStream inputStream = new BufferedInputStream(new FileInputStream(filePath))) {
			saveToDB(imageNr, inputStream);
		}
		// save changes of type_nr
		ViewModels.setValueAt(viewModel, null, row, "TYPE_NR");
		// The type key is derived from the file path's mime type, so it follows the chosen file
		// and not the bytes written.
		int key = MimeType.mimeTypeToKey(MimeType.getMime(filePath));
		ViewModels.setValueAt(viewModel, key, row, "TYPE_NR");
		viewModel.save(false);
		return null;
	}

	private String getImportFilePath() {
		final ExportFileDialog fileDialog = new ExportOpenFileDialog(getViewContext());
		fileDialog.removeChoosableFileFilter(fileDialog.getAcceptAllFileFilter());
		fileDialog.addChoosableFileFilter(ExportFileDialog.GIF_FILE_FILTER);
		fileDialog.addChoosableFileFilter(ExportFileDialog.JPEG_FILE_FILTER);

		return fileDialog.getImportFilePath();
	}

	private void saveToDB(final Object imageNr, final InputStream inputStream) throws SQLException, IOException {
		final ViewContext ctx = getViewContext();
		// insert empty blob object
		final String sql = "update xf_image set image=empty_blob() where nr=?";
		SqlExecutor.executeCmd(ctx, sql, imageNr);
		// reread blob object (and lock it!) to write the original content into
		final String cmd = "select image from xf_image where nr=? for update";
		// If no record with this NR exists, the optional is empty and the method returns without
		// writing anything.
		Blob blob = SqlExecutor.selectOptionalValue(ctx, cmd, Blob.class, imageNr).orElse(null);
		if (blob == null) {
			return;
		}
		// JDBC blob positions start at 1, so writing begins at the first byte of the freshly
		// emptied blob; the buffer spares the byte-by-byte loop below from calling the driver
		// stream once per byte.
		try (OutputStream outputStream = new BufferedOutputStream(blob.setBinaryStream(1))) {
			// copy the file content
			int dataByte;
			while ((dataByte = inputStream.read()) != -1) {
				outputStream.write(dataByte);
			}
		}
	}
}
