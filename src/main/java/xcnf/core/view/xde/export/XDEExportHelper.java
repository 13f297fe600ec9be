/*
 * Static StAX helpers that write the viewExport XML format for both the main export and the
 * linked-view exporters. The element-start helpers open elements that the callers close
 * themselves. writeLinks creates LinkViewDataExport instances in a map the caller passes in, and
 * writeLinkedData feeds them. Each linked file is finished through endLinkedDocuments.
 */
package xcnf.core.view.xde.export;

import com.ctc.wstx.api.InvalidCharHandler;
import com.ctc.wstx.stax.WstxOutputFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import xcnf.core.view.link.LinkDesc;
import xcnf.report.helper.IViewRowModel;
import xcnf.report.helper.IViewTableModel;

/** Methods needed to export view data to xml. Mostly called by {@link ViewDataExport} */
final class XDEExportHelper {
	private static final String SCHEMA_LOCATION = "ViewExport.xsd";
	private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String XLINK_NAMESPACE = "http://www.w3.org/1999/xlink";

	private XDEExportHelper() {}

	public static XMLStreamWriter startDocument(OutputStream outputStream,
			char invalidCharacterReplacement) throws XMLStreamException {
		final XMLOutputFactory factory = new WstxOutputFactory();
		// The handler substitutes the given character for characters XML cannot hold, instead of
		// failing the write.
		factory.setProperty("com.ctc.wstx.outputInvalidCharHandler",
				new InvalidCharHandler.ReplacingHandler(invalidCharacterReplacement));
		final XMLStreamWriter writer = factory.createXMLStreamWriter(outputStream, "UTF-8");
		writer.writeStartDocument("UTF-8", "1.0");
		return writer;
	}

	public static void endDocument(XMLStreamWriter writer) throws XMLStreamException {
		// Under StAX, closing the writer leaves the underlying stream open, so callers close it
		// themselves.
		writer.writeEndDocument();
		writer.flush();
		writer.close();
	}

	public static void endLinkedDocuments(Collection<LinkViewDataExport> linkExporter)
			throws XMLStreamException, IOException {
		for (LinkViewDataExport link : linkExporter) {
			link.endDocument();
		}
	}

	public static void writeViewExportStartElement(XMLStreamWriter writer)
			throws XMLStreamException {
		// Opens the root element and declares its namespaces; the caller must close it with
		// writeEndElement.
		writer.writeStartElement("viewExport");
		writer.writeDefaultNamespace("http://iosb.fraunhofer.de/XCNF/ViewExport");
		writer.writeNamespace("xsi", XSI_NAMESPACE);
		writer.writeNamespace("xlink", XLINK_NAMESPACE);
		writer.writeAttribute(XSI_NAMESPACE, "schemaLocation",
				"http://iosb.fraunhofer.de/XCNF/ViewExport " + SCHEMA_LOCATION);
		writer.writeAttribute("version", "1.0");
	}

	public static void writeLink(XMLStreamWriter writer, String linkLocation)
			throws XMLStreamException {
		writer.writeStartElement("link");
		writer.writeAttribute(XLINK_NAMESPACE, "href", linkLocation);
		writer.writeAttribute(XLINK_NAMESPACE, "type", "simple");
		writer.writeEndElement();
	}

	public static void writeColumn(XMLStreamWriter writer, String columnName)
			throws XMLStreamException {
		// An empty element still takes attributes until the next write call, so the name lands on
		// this column tag.
		writer.writeEmptyElement("column");
		writer.writeAttribute("name", columnName);
	}

	public static void writeViewDataStartElement(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement("viewData");
		// Matches writeColumnData, which leaves out columns whose formatted value is empty.
		writer.writeComment("Contains only columns with not empty and not null values");
	}

	public static void writeViewStartElement(XMLStreamWriter writer, String viewName)
			throws XMLStreamException {
		writer.writeStartElement("view");
		writer.writeAttribute("viewName", viewName);
	}

	public static void writeColumnMetadata(XMLStreamWriter writer, IViewTableModel model,
			ExportConfig config) throws XMLStreamException {
		writer.writeStartElement("columnMetadata");
		for (String columnName : model.getColumnNames()) {
			// Only columns the config allows are listed, the same test used when row data is
			// written.
			if (config.isExportColumn(columnName)) {
				writeColumn(writer, columnName);
			}
		}
		writer.writeEndElement();
	}

	/**
	 * Calls {@link #writeLinks(javax.xml.stream.XMLStreamWriter, IViewTableModel, ExportConfig, Map, Path, char, ViewNameMapper)}
	 * with an empty {@link ViewNameMapper}.
	 */
	public static void writeLinks(XMLStreamWriter writer, IViewTableModel model,
			ExportConfig config, Map<String, LinkViewDataExport> linkExporterMap,
			Path outputDirectory, char invalidCharacterReplacement)
			throws XMLStreamException, IOException {
		writeLinks(writer, model, config, linkExporterMap, outputDirectory,
				invalidCharacterReplacement, new ViewNameMapper(null));
	}

	public static void writeLinks(XMLStreamWriter writer, IViewTableModel model,
			ExportConfig config, Map<String, LinkViewDataExport> linkExporterMap,
			Path outputDirectory, char invalidCharacterReplacement, ViewNameMapper mapper)
			throws XMLStreamException, IOException {
		final LinkDesc[] links = model.getLinkDescs();
		// With no link descriptions no links element is written; with links but none configured,
		// an empty one is.
		if (links.length == 0) {
			return;
		}
		writer.writeStartElement("links");
		for (LinkDesc link : links) {
			// Links without their own export config are skipped, both in the href list and as
			// exporters.
			if (hasLinkConfigFor(link.linkName, config)) {
				final String linkViewName = mapper.mapViewName(link.detailView);
				// The href comes from the mapped detail view name, e.g. detail view Orders mapped
				// to Ord gives Ord.xml#Ord.
				writeLink(writer, linkViewName + ".xml#" + linkViewName);

				// Only the first occurrence of a link name creates an exporter; its constructor
				// can recurse into this method for nested links, adding more entries to the same
				// map.
				if (!linkExporterMap.containsKey(link.linkName)) {
					linkExporterMap.put(link.linkName,
							new LinkViewDataExport(outputDirectory,
									model.getLinkedModel(link.linkName),
									config.getLinkExportConfig(link.linkName),
									invalidCharacterReplacement, mapper, linkExporterMap));
				}
			}
		}
		writer.writeEndElement(); // End links tag
	}

	public static void writeLinkedData(Map<String, LinkViewDataExport> linkExporter,
			IViewRowModel row, ExportConfig config) throws XMLStreamException, IOException {
		// Goes over every exporter in the shared map, including those of deeper levels, and feeds
		// only the link names this level's config has, taking the row's linked model for each.
		for (Map.Entry<String, LinkViewDataExport> entry : linkExporter.entrySet()) {
			if (hasLinkConfigFor(entry.getKey(), config)) {
				final IViewTableModel linkedModel = row.getLinkedModel(entry.getKey());
				entry.getValue().addData(linkedModel);
			}
		}
	}

	private static boolean hasLinkConfigFor(String linkname, ExportConfig config) {
		final ExportConfig linkConfig = config.getLinkExportConfig(linkname);
		return linkConfig != null;
	}

	public static void writeDataRow(XMLStreamWriter writer, IViewTableModel model,
			IViewRowModel row, ExportConfig config) throws XMLStreamException {
		writer.writeStartElement("row");
		writeRowData(writer, model, row, config);
		writer.writeEndElement();
	}

	private static void writeRowData(XMLStreamWriter writer, IViewTableModel model,
			IViewRowModel row, ExportConfig config) throws XMLStreamException {
		writer.writeStartElement("data");
		// Column names come from the row's full model, while formatting uses the given model's
		// column description.
		for (String columnName : row.getFullModel().getColumnNames()) {
			if (config.isExportColumn(columnName)) {
				writeColumnData(writer, model, row, columnName);
			}
		}
		writer.writeEndElement();
	}

	private static void writeColumnData(XMLStreamWriter writer, IViewTableModel model,
			IViewRowModel row, String columnName) throws XMLStreamException {
		final String value = model.getColumnDesc(columnName)
				.formatViewDataExportValue(row.getValueAt(columnName));
		// An empty formatted value produces no column element at all, so readers must treat a
		// missing column as empty.
		if (value.isEmpty()) {
			return;
		}
		writer.writeStartElement("column");
		writer.writeAttribute("name", columnName);
		writer.writeCharacters(value);
		writer.writeEndElement();
	}
}
