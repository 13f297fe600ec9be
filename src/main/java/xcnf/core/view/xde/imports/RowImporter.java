package xcnf.core.view.xde.imports;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

import java.io.IOException;

import javax.xml.bind.JAXBElement;

import org.springframework.core.io.Resource;

import xcnf.core.xml.XMLElementHandler;

/**
 * One startNewView per view before that view's data rows. finish is called once, after the whole
 * input has been read successfully.
 */
public interface RowImporter extends XMLElementHandler<DataType> {

    /**
     *
     * @param viewname
     *            the name of the view which should be imported
     * @param viewMetadata
     *            the read meta data of the new view which should be imported
     * @param importData
     *            information about the resource where the meta data has been read
     * @throws IOException
     *             if the import into the new view fails
     */
    void startNewView(final String viewname, final JAXBElement<ViewMetadataType> viewMetadata, final Resource importData) throws IOException;

    /**
     * Optional call to close up resources.
     *
     * @throws IOException
     *             if anything could not be closed
     */
    default void finish() throws IOException {
        // nothing per default
    }
}
