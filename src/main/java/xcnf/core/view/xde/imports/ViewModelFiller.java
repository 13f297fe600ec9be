package xcnf.core.view.xde.imports;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.LinkType;
import de.fraunhofer.iosb.xcnf.viewexport.LinksType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import org.springframework.core.io.Resource;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;

/**
 * Inserts or updates one row per data element, matched on the model's key columns. Files linked
 * from the metadata are imported through new importers.
 */
public class ViewModelFiller extends AbstractRowImporter {
    private static final String AND = " AND ";

    protected static final int LINK_FILE = 0;

    private boolean linksDeferred;
    private LinksType savedLinks;
    private Resource savedImportData;

    /**
     * @see #ViewModelFiller(ViewContext, boolean)
     */
    public ViewModelFiller(final ViewContext context) {
        this(context, false);
    }

    /**
     * @see #ViewModelFiller(ViewContext, boolean, String)
     */
    public ViewModelFiller(final ViewContext context, final boolean linksDeferred) {
        this(context, linksDeferred, null);
    }

    /**
     *
     * @param context
     *            the context for which the the importer is created
     * @param linksDeferred
     *            flag specifying if imports of links in the import data should be deferred until the end of the
     *            successive import of the view containing these links
     * @param usernameColumnName
     *            the column name of a column in which the information about the user who imported the view is stored.
     *            {@code null} if no such column should be filled
     */
    public ViewModelFiller(final ViewContext context, final boolean linksDeferred, final String usernameColumnName) {
        super(context, usernameColumnName);
        setLinksDeferred(linksDeferred);
    }

    /**
     *
     * @return flag specifying if imports of links in the import data should be deferred until the end of the successive
     *         import of the view containing these links
     */
    public final boolean isLinksDeferred() {
        return this.linksDeferred;
    }

    /**
     *
     * @param linksDeferred
     *            flag specifying if imports of links in the import data should be deferred until the end of the
     *            successive import of the view containing these links
     */
    public final void setLinksDeferred(final boolean linksDeferred) {
        this.linksDeferred = linksDeferred;
    }

    @Override
    public void startNewView(final String viewname, final JAXBElement<ViewMetadataType> viewMetadata,
            final Resource importData) throws IOException {
        // Deferred links of the previous view are imported before the next view starts. So linked
        // data always follows the view that referenced it.
        if (linksDeferred && savedLinks != null) {
            handleLinks(savedLinks, savedImportData);
            savedLinks = null;
            savedImportData = null;
        }

        // Must run before handleLinks, because createLinkImporter reads modelToFill.
        super.startNewView(viewname, viewMetadata, importData);

        if (linksDeferred) {
            savedLinks = viewMetadata.getValue().getLinks();
            savedImportData = importData;
        } else {
            handleLinks(viewMetadata.getValue().getLinks(), importData);
        }
    }

    @Override
    public void finish() throws IOException {
        // savedLinks is only set when links are deferred, so this covers the last view's links.
        if (savedLinks != null) {
            handleLinks(savedLinks, savedImportData);
            savedLinks = null;
            savedImportData = null;
        }
    }

    protected final int retrieveRowIndex() throws XMLHandlingException {
        int rowIndex = -1;

        // number of rows to update
        switch (modelToFill.getRowCount()) {
        case 0: // we are going to insert a new row
            rowIndex = modelToFill.insertRow();
            break;

        // we are going to update an existing row
        case 1:
            rowIndex = 0;
            break;

        default:
            throw new XMLHandlingException("KeyIndex values not distinct for view " + modelToFill.getViewDesc().getViewName());
        }

        return rowIndex;
    }

    protected void fillDataIntoModel(final Map<String, Object> dataMap) throws XMLHandlingException, IOException {
        final String whereTerm = buildWhereTerm(dataMap);
        // Narrows the model to rows whose key columns equal this row's key values.
        modelToFill.refreshByTerm(whereTerm);

        final int rowIndex = retrieveRowIndex();
        // Fill in the data
        for (final Map.Entry<String, Object> data : dataMap.entrySet()) {
            final int columnIndex = getColumnIndex(data.getKey());
            if (columnIndex >= 0) {
                modelToFill.setValueAt(data.getValue(), rowIndex, columnIndex);
            }
        }
    }

    @Override
    public void handleElement(final JAXBElement<DataType> element) throws XMLHandlingException {
        try {
            final Map<String, Object> dataMap = buildDataMap(element);

            // we only import the data if we have some data
            if (dataMap.isEmpty()) {
                // no data
                return;
            }

            fillDataIntoModel(dataMap);

            // Saved once per row.
            modelToFill.save(false);
        } catch (final XMLHandlingException exc) {
            throw exc;

        } catch (final Exception exc) {
            throw new XMLHandlingException(exc);
        }

    }

    /**
     * @return the importer used to import linked files. Should be a new instance of the calling class that can be
     *         reused for import of different files.
     */
    protected RowImporter createLinkImporter() {
        // Only the deferral flag is passed on. A username column is not filled in linked files.
        return new ViewModelFiller(modelToFill.getViewContext(), linksDeferred);
    }

    /**
     * Import all files linked by the specified {@code links} block.
     *
     * @param links
     *            the links branch from the exported XML,
     * @param importData
     *            the {@link Resource resource} whose content contains the view to import (currently only used to derive
     *            the relative locations of links to other views in the same project)
     * @throws IOException
     *             if the import of a linked file fails with an I/O Exception
     */
    protected void handleLinks(final LinksType links, final Resource importData) throws IOException {
        if (links == null) {
            return;
        }

        for (final LinkType link : links.getLink()) {
            // The href must have exactly one '#' with text after it. Only the part before it is
            // used, for example "other.xml#x" gives "other.xml". "a.xml#" splits into one part and
            // is skipped.
            final String[] linkRef = link.getHref().split("#");
            if (linkRef.length != 2) {
                continue;
            }

            final RowImporter importer = createLinkImporter();
            final ViewDataImport viewDataImport = new ViewDataImport(importer);
            // Each linked file gets its own importer.
            viewDataImport.read(resolveLink(importData, linkRef[0]));
        }
    }

    private static Resource resolveLink(final Resource importData, final String location) throws IOException {
        // The linked file must stay inside the directory of importData. Files are compared by
        // canonical path, which resolves ".." and symbolic links.
        final Resource linked = importData.createRelative(location);
        if (importData.isFile() && linked.isFile()) {
            final Path directory = importData.getFile().getCanonicalFile().toPath().getParent();
            if (directory != null && linked.getFile().getCanonicalFile().toPath().startsWith(directory)) {
                return linked;
            }
        } else if (!location.contains(":") && !location.contains("%") && !location.startsWith("/")
                && !location.startsWith("\\") && Arrays.stream(location.split("[/\\\\]")).noneMatch(".."::equals)) {
            return linked;
        }
        throw new ViewDataImport.ImportException("Linked file outside of the import directory: " + location);
    }

    protected final String buildWhereTerm(final Map<String, Object> dataMap) throws XMLHandlingException {
        final StringBuilder whereTerm = new StringBuilder();
        // Every key column of the model must have a value in dataMap. With two keys the term has
        // the form "T.A=v1 AND T.B=v2".
        for (final int keyColumnIndex : modelToFill.getKeyIndizes()) {
            final AbstractColumnDesc colDesc = modelToFill.getColumnDesc(keyColumnIndex);
            final Object value = dataMap.get(colDesc.columnName);
            if (value == null) {
                throw new XMLHandlingException("No value for key column (" + colDesc.columnName + ")");
            }

            whereTerm.append(colDesc.tableSyn).append('.')
                    .append(colDesc.dbColumn != null ? colDesc.dbColumn : colDesc.columnName).append('=')
                    .append(colDesc.storeValue(value));
            whereTerm.append(AND);
        }
        // Strips the trailing " AND ". With no key columns the term stays empty.
        if (whereTerm.indexOf(AND) >= 0) {
            whereTerm.setLength(whereTerm.length() - AND.length());
        }
        return whereTerm.toString();
    }

}
