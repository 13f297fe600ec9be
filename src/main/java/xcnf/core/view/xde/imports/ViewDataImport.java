/*
 * Streams an exported view XML resource with StAX and feeds it to one RowImporter. A view element
 * sets the current view name, each viewMetadata element is unmarshalled and passed to
 * startNewView, and each data element is unmarshalled and passed to handleElement. The importer
 * thus gets startNewView before that view's rows, and finish once the stream is read to its end.
 * The path and loader overloads only resolve a resource and delegate to read(Resource).
 */
package xcnf.core.view.xde.imports;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

import xcnf.core.xml.XMLElementHandler;
import xcnf.core.xml.XMLUtils;

/**
 * Importer for exported view data.
 */
public final class ViewDataImport {
    /**
     * @see #resourceNameOf(String)
     */
    public static final String FILE_EXTENSION = "xml";

    /**
     * the importer which holds together with this instance the import strategy
     */
    private final RowImporter importer;

    /**
     *
     * @param importer
     *            the importer delegate to which the data reading should be delegated
     */
    public ViewDataImport(final RowImporter importer) {
        super();
        this.importer = importer;
    }

    public void read(final Path inputDirectory, final String rootViewname) throws ImportException {
        // Resolves each location against inputDirectory and rebuilds it as a scheme:rest string
        // from the file URI, so the base loader is handed a file URL rather than a bare relative
        // path.
        read(new FileSystemResourceLoader() {
            @Override
            public Resource getResource(final String location) {
                final URI locationURI = inputDirectory.resolve(location).toUri();
                final String pathToLocation = locationURI.getScheme() + ":" + locationURI.getRawSchemeSpecificPart();
                return super.getResource(pathToLocation);
            }
        }, resourceNameOf(rootViewname));
    }

    /**
     * For example, rootViewname "orders" gives the resource name "orders.xml".
     */
    private static String resourceNameOf(final String viewname) {
        return viewname + '.' + FILE_EXTENSION;
    }

    public void read(final ResourceLoader resourceLoader, final String pathToImportData) throws ImportException {
        read(resourceLoader.getResource(pathToImportData));
    }

    public void read(final Resource importData) throws ImportException {

        // Declared outside the try so the error message can name the view that was being read; it
        // stays null if the failure comes before any view element.
        String currentViewname = null;
        try (InputStream inStream = new BufferedInputStream(importData.getInputStream())) {
            final XMLStreamReader reader = XMLUtils.newXmlStreamReader(inStream);

            while (reader.hasNext()) {
                // step-into the next start-element
                if (reader.next() != XMLStreamConstants.START_ELEMENT) {
                    continue;
                }

                switch (reader.getName().getLocalPart()) {
                case "view":
                    // Only records the name; the importer receives it with the viewMetadata
                    // element that follows.
                    currentViewname = reader.getAttributeValue(null, "viewName");
                    break;

                case "viewMetadata":
                    final JAXBElement<ViewMetadataType> metadata = XMLUtils.readJAXBeanFromStream(reader,
                            ViewMetadataType.class);
                    this.importer.startNewView(currentViewname, metadata, importData);
                    break;

                case "data":
                    final JAXBElement<DataType> dataRow = XMLUtils.readJAXBeanFromStream(reader, DataType.class);
                    this.importer.handleElement(dataRow);
                    break;

                default:
                    break;
                }
            }

            // Reached only when the whole stream was read without error; a failure skips finish.
            this.importer.finish();

        } catch (final IOException | XMLStreamException | JAXBException | XMLElementHandler.XMLHandlingException
                | ExecutionException exc) {
            // Stream, unmarshalling and handler failures all surface as one ImportException that
            // keeps the cause.
            throw new ImportException("Error while importing into view " + currentViewname, exc);
        }
    }

    /**
     * Being an IOException, it can pass through methods declared to throw IOException, such as the
     * filler's handleLinks, which calls read for linked files.
     */
    public static final class ImportException extends IOException {
        private static final long serialVersionUID = 1L;

        public ImportException(final String message, final Throwable cause) {
            super(message, cause);
        }

        public ImportException(final Throwable cause) {
            super(cause);
        }

        public ImportException(final String message) {
            super(message);
        }
    }
}
