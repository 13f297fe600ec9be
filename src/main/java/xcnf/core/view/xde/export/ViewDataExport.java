package xcnf.core.view.xde.export;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.view.model.ViewModel;
import xcnf.report.helper.IViewRowModel;
import xcnf.report.helper.IViewTableModel;
import xcnf.report.helper.ViewTableModel;

/**
 * Entry point of the XML view export. The main view goes to one file, and each configured link
 * gets a LinkViewDataExport writing a file of its own. All parent rows of a link feed the same
 * exporter, so a link file collects rows from the whole run.
 */
public final class ViewDataExport {

	public static final class ExportException extends Exception {
		private static final long serialVersionUID = 1L;

		public ExportException(String message, Throwable cause) {
			super(message, cause);
		}

		public ExportException(Throwable cause) {
			super(cause);
		}
	}

	/**
	 * Written in place of any character that XML 1.0 cannot hold.
	 */
	private static final char DEFAULT_INVALID_CHARACTER_REPLACEMENT = ' ';

	private final Path outputDirectory;
	private final char invalidCharacterReplacement;
	/**
	 * Keyed by link name, not view name. It starts empty and is filled by writeLinks while the
	 * metadata is written. The same map is handed to every LinkViewDataExport, so nested links end
	 * up here as well.
	 */
	private final Map<String, LinkViewDataExport> linkExporter = new HashMap<>();
	private final ExportConfig config;
	private final ViewNameMapper viewNameMapper;

	/**
	 * Each public export call builds a fresh instance, so the link exporters of one run never mix
	 * with another's. A null viewNameMapping means no renaming.
	 */
	private ViewDataExport(Path outputDirectory, ExportConfig config,
			char invalidCharacterReplacement, Map<String, String> viewNameMapping) {
		this.outputDirectory = outputDirectory;
		this.invalidCharacterReplacement = invalidCharacterReplacement;
		this.config = config;
		this.viewNameMapper = new ViewNameMapper(viewNameMapping);
	}

	/**
	 * Export a single view with all views referenced over links in this main view.
	 *
	 * @param viewModel
	 *            The view to be exported.
	 * @param viewFileName
	 *            The output filename of this main view.
	 * @param tracker Tracks progress.
	 */
	private void exportModel(IViewTableModel viewModel, String viewFileName,
			ProgressTracker tracker) throws IOException, XMLStreamException {
		final Path outFile;
		// A null or empty name falls back to the mapped view name, e.g. view "Orders" mapped to
		// "Ord" gives Ord.xml. A given name is only the stem, so "main" gives main.xml.
		if (viewFileName == null || viewFileName.isEmpty()) {
			outFile = outputDirectory.resolve(viewNameMapper.getViewNameFor(viewModel) + ".xml");
		} else {
			outFile = outputDirectory.resolve(viewFileName + ".xml");
		}
		// The main stream is closed here even on failure. Link files are closed by
		// endLinkedDocuments inside writeXml.
		try (OutputStream outStream = Files.newOutputStream(outFile)) {
			writeXml(outStream, invalidCharacterReplacement, viewModel, tracker);
			outStream.flush();
		}
	}

	/**
	 * Exports basically the complete view, or only a part defined by selectedRows.
	 * Rows will be exported as referenced by the view rows, so the order may be different from "selectedRows"!
	 */
	private static void export(IViewTableModel view, ExportConfig config, Path outputDirectory,
			char invalidCharacterReplacement, Map<String, String> viewNameMap, String viewFileName,
			ProgressTracker tracker) throws ExportException {
		final ViewDataExport exporter = new ViewDataExport(outputDirectory, config,
				invalidCharacterReplacement, viewNameMap);
		try {
			exporter.exportModel(view, viewFileName, tracker);
		} catch (IOException | XMLStreamException exc) {
			throw new ExportException("Export failed", exc);
		}
	}

	/**
	 * Exports basically the complete view, or only a part defined by selectedRows.
	 * Rows will be exported as referenced by the view rows, so the order may be different from "selectedRows"!
	 */
	public static void export(ViewModel view, int[] selectedRows, ExportConfig config,
			Path outputDirectory) throws ExportException {
		// No renaming, and the file is named after the view.
		export(view, selectedRows, config, outputDirectory, null, null);
	}

	/**
	 * Exports basically the complete view, or only a part defined by selectedRows.
	 * Rows will be exported as referenced by the view rows, so the order may be different from "selectedRows"!
	 * @param tracker Tracks progress.
	 */
	public static void export(ViewModel view, int[] selectedRows, ExportConfig config,
			Path outputDirectory, ProgressTracker tracker) throws ExportException {
		// No renaming, and the file is named after the view.
		export(view, selectedRows, config, outputDirectory, null, null, tracker);
	}

	/**
	 * Exports basically the complete view, or only a part defined by selectedRows.
	 * Rows will be exported as referenced by the view rows, so the order may be different from "selectedRows"!
	 *
	 * @param view See {@link ViewModel}
	 * @param selectedRows An array with selected row numbers.
	 * @param config XML export configuration {@link ExportConfig}
	 * @param outputDirectory Xml files will be written into this directory.
	 * @param viewNameMap Maps view names to exported view names. May be null.
	 * @param viewFileName The outputfilename of the view to be exported.
	 * @param tracker Tracks progress.
	 */
	public static void export(ViewModel view, int[] selectedRows, ExportConfig config,
			Path outputDirectory, Map<String, String> viewNameMap, String viewFileName,
			ProgressTracker tracker) throws ExportException {
		// ViewTableModel limits the rows to selectedRows. Output order follows the view, not the
		// array.
		export(new ViewTableModel(view, selectedRows), config, outputDirectory,
				DEFAULT_INVALID_CHARACTER_REPLACEMENT, viewNameMap, viewFileName, tracker);
	}

	/**
	 * Exports basically the complete view, or only a part defined by selectedRows.
	 * Rows will be exported as referenced by the view rows, so the order may be different from "selectedRows"!
	 *
	 * @param view See {@link ViewModel}
	 * @param selectedRows An array with selected row numbers.
	 * @param config XML export configuration {@link ExportConfig}
	 * @param outputDirectory Xml files will be written into this directory.
	 * @param viewNameMap Maps view names to exported view names. May be null.
	 * @param viewFileName The outputfilename of the view to be exported.
	 */
	public static void export(ViewModel view, int[] selectedRows, ExportConfig config,
			Path outputDirectory, Map<String, String> viewNameMap, String viewFileName)
			throws ExportException {
		// The idle tracker means no progress is reported.
		export(view, selectedRows, config, outputDirectory, viewNameMap, viewFileName, ProgressTracker.idle());
	}

	/**
	 * Exports basically the complete view, or only a part defined by selectedRows.
	 * Rows will be exported as referenced by the view rows, so the order may be different from "selectedRows"!
	 *
	 * @param view See {@link ViewModel}
	 * @param selectedRows An array with selected row numbers.
	 * @param config XML export configuration {@link ExportConfig}
	 * @param outputDirectory Xml files will be written into this directory.
	 * @param viewNameMap Maps view names to exported view names. May be null.
	 */
	public static void export(ViewModel view, int[] selectedRows, ExportConfig config,
			Path outputDirectory, Map<String, String> viewNameMap) throws ExportException {
		export(view, selectedRows, config, outputDirectory, viewNameMap, null);
	}

	/**
	 * Exports an entire view, with all related linked views.
	 *
	 * @param outputDirectory Xml files will be written into this directory.
	 */
	public static void export(ViewModel view, Path outputDirectory) throws ExportException {
		// An empty map: no view is renamed.
		export(view, outputDirectory, Map.of());
	}

	/**
	 * Exports an entire view, with all related linked views.
	 *
	 * @param outputDirectory Xml files will be written into this directory.
	 * @param viewNameMap See {@link #export(ViewModel, int[], ExportConfig, Path, Map)}
	 */
	public static void export(ViewModel view, Path outputDirectory,
			Map<String, String> viewNameMap) throws ExportException {
		final IViewTableModel model = new ViewTableModel(view);
		// The config is built from the view name alone, so the columns and links exported depend
		// on ExportConfig's defaults for that name.
		export(model, new ExportConfig(model.getViewName()), outputDirectory,
				DEFAULT_INVALID_CHARACTER_REPLACEMENT, viewNameMap, null, ProgressTracker.idle());
	}

	private void writeXml(OutputStream outStream, char invalidCharacterReplacement,
			IViewTableModel view, ProgressTracker tracker) throws XMLStreamException, IOException {
		final XMLStreamWriter writer = XDEExportHelper.startDocument(outStream, invalidCharacterReplacement);
		try {
			writeViewExport(writer, view, tracker);
			XDEExportHelper.endDocument(writer);
		} finally {
			// Must follow the main document, because writing the main rows is what feeds the link
			// files. Ending them earlier would leave rows unwritten.
			XDEExportHelper.endLinkedDocuments(linkExporter.values());
		}
	}

	private void writeViewExport(XMLStreamWriter writer, IViewTableModel view, ProgressTracker tracker)
			throws XMLStreamException, IOException {
		XDEExportHelper.writeViewExportStartElement(writer);
		writeView(writer, view, tracker);
		writer.writeEndElement(); // End viewExport tag
	}

	private void writeView(XMLStreamWriter writer, IViewTableModel model, ProgressTracker tracker)
			throws XMLStreamException, IOException {
		XDEExportHelper.writeViewStartElement(writer, viewNameMapper.getViewNameFor(model));
		// Metadata must come before data. writeLinks creates the link exporters that writeViewData
		// then feeds. With the order swapped, the map would still be empty and no linked rows
		// would be exported.
		writeViewMetadata(writer, model);
		writeViewData(writer, model, tracker);
		writer.writeEndElement(); // End view tag
	}

	private void writeViewData(XMLStreamWriter writer, IViewTableModel model,
			ProgressTracker tracker) throws XMLStreamException, IOException {
		XDEExportHelper.writeViewDataStartElement(writer);
		// One step per main row. Linked rows are not counted.
		tracker.setMaximum(model.getRowCount());
		for (IViewRowModel row : model) {
			XDEExportHelper.writeDataRow(writer, model, row, config);
			// Each row's linked rows go to the link files right after the row itself.
			XDEExportHelper.writeLinkedData(linkExporter, row, config);
			tracker.increaseValue();
		}
		writer.writeEndElement(); // End viewData tag
	}

	private void writeViewMetadata(XMLStreamWriter writer, IViewTableModel model)
			throws XMLStreamException, IOException {
		writer.writeStartElement("viewMetadata");
		XDEExportHelper.writeLinks(writer, model, config, linkExporter,
				outputDirectory, invalidCharacterReplacement, viewNameMapper);
		XDEExportHelper.writeColumnMetadata(writer, model, config);
		writer.writeEndElement(); // End metadata tag
	}
}
