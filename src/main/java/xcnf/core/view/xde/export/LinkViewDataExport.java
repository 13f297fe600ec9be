/*
 * Writes one linked view to its own XML file and collects rows into it from many parent rows. The
 * constructor writes everything up to an open viewData element and may build further exporters for
 * nested links in the shared map. addData appends rows, and endDocument must come last to close
 * the elements and the stream.
 */
package xcnf.core.view.xde.export;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import xcnf.report.helper.IViewRowModel;
import xcnf.report.helper.IViewTableModel;

class LinkViewDataExport {

	private final OutputStream outStream;
	private final XMLStreamWriter writer;
	/** Stores key values of rows already written to the export file */
	private final Set<String> keyValues = new HashSet<>();
	/**
	 * Shared with the top-level export and every nested exporter and keyed by link name, so each
	 * link name gets one file.
	 */
	private final Map<String, LinkViewDataExport> linkExporters;
	private final ExportConfig config;
	private final Path outDirectory;
	private final char invalidCharacterReplacement;
	private final ViewNameMapper viewNameMapper;

	public LinkViewDataExport(Path outDirectory, IViewTableModel viewModel, ExportConfig config,
			char invalidCharacterReplacement, ViewNameMapper mapper,
			Map<String, LinkViewDataExport> linkExporters) throws IOException, XMLStreamException {
		this.config = config;
		this.outDirectory = outDirectory;
		this.invalidCharacterReplacement = invalidCharacterReplacement;
		this.linkExporters = linkExporters;
		this.viewNameMapper = mapper;
		final Path outFile = this.outDirectory.resolve(mapper.getViewNameFor(viewModel) + ".xml");
		this.outStream = Files.newOutputStream(outFile);
		try {
			this.writer = XDEExportHelper.startDocument(this.outStream, invalidCharacterReplacement);
			writeXml(viewModel);
		} catch (Throwable e) {
			try {
				this.outStream.close();
			} catch (IOException closeFailure) {
				e.addSuppressed(closeFailure);
			}
			throw e;
		}
	}

	private void writeXml(IViewTableModel model) throws XMLStreamException, IOException {
		XDEExportHelper.writeViewExportStartElement(writer);
		XDEExportHelper.writeViewStartElement(writer, viewNameMapper.getViewNameFor(model));
		writer.writeStartElement("viewMetadata");
		XDEExportHelper.writeLinks(writer, model, config, linkExporters, outDirectory, invalidCharacterReplacement,
				viewNameMapper);
		XDEExportHelper.writeColumnMetadata(writer, model, config);
		writer.writeEndElement(); // End viewMetadata tag
		XDEExportHelper.writeViewDataStartElement(writer);
	}

	public void addData(IViewTableModel viewModel) throws XMLStreamException, IOException {
		for (IViewRowModel row : viewModel) {
			final Object[] keys = row.getKeyValues();
			// Export rows without keys or so far unwritten rows
			if (keys.length == 0 || keyValues.add(Arrays.toString(keys))) {
				XDEExportHelper.writeDataRow(writer, viewModel, row, config);
				XDEExportHelper.writeLinkedData(linkExporters, row, config);
			}
		}
	}

	public void endDocument() throws XMLStreamException, IOException {
		// Closes the three elements writeXml left open, innermost first; closing the writer does
		// not close the stream, hence the explicit close.
		writer.writeEndElement(); // viewData
		writer.writeEndElement(); // view
		writer.writeEndElement(); // viewExport
		XDEExportHelper.endDocument(writer);
		outStream.close();
	}
}
