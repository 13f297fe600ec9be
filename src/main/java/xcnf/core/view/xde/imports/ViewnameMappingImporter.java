package xcnf.core.view.xde.imports;

import com.google.common.base.Functions;

import de.fraunhofer.iosb.xcnf.viewexport.LinkType;
import de.fraunhofer.iosb.xcnf.viewexport.LinksType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import org.springframework.core.io.Resource;

import xcnf.core.context.ViewContext;

public class ViewnameMappingImporter extends ViewModelFiller {
    /**
     * A copy of the caller's map. computeIfAbsent later adds identity entries to it.
     */
    private final Map<String, String> viewnameMapping = new HashMap<>();

    /**
     * @see #ViewnameMappingImporter(ViewContext, boolean, Map)
     */
    public ViewnameMappingImporter(final ViewContext viewContext, final Map<String, String> viewnameMapping) {
        this(viewContext, false, viewnameMapping);
    }

    /**
     * @see #ViewnameMappingImporter(ViewContext, boolean, Map, String)
     */
    public ViewnameMappingImporter(final ViewContext context, final boolean linksDeferred,
            final Map<String, String> viewnameMapping) {
        this(context, linksDeferred, viewnameMapping, null);
    }

    /**
     * Creates a new instance that imports data according to a given mapping from the original views to other views.
     *
     * @param context
     *            the context for which the the importer is created
     * @param linksDeferred
     *            flag specifying if imports of links in the import data should be deferred until the end of the
     *            successive import of the view containing these links
     * @param viewnameMapping
     *            maps the names of the original viewnames as key to the name of the virtual views which should be
     *            imported instead
     * @param usernameColumnName
     *            the column name in which the username should be inserted
     */
    public ViewnameMappingImporter(final ViewContext context, final boolean linksDeferred,
            final Map<String, String> viewnameMapping, final String usernameColumnName) {
        super(context, linksDeferred, usernameColumnName);
        this.viewnameMapping.putAll(viewnameMapping);
    }

    @Override
    public void startNewView(final String viewname, final JAXBElement<ViewMetadataType> viewMetadata,
            final Resource importData) throws IOException {
        // A name without a mapping imports into the view of the same name. That identity entry is
        // stored, and link importers receive it with the map.
        super.startNewView(this.viewnameMapping.computeIfAbsent(viewname, Functions.identity()), viewMetadata,
                importData);
    }

    /**
     * Overridden so that linked files are read with the same name mapping.
     */
    @Override
    protected void handleLinks(final LinksType links, final Resource importData) throws IOException {
        if (links == null) {
            return;
        }

        for (final LinkType link : links.getLink()) {
            final String[] linkRef = link.getHref().split("#");
            // Same href rule as in ViewModelFiller: exactly one '#' with text after it.
            if (linkRef.length != 2) {
                continue;
            }

            // Passes on the mapping and the deferral flag, but not the username column.
            final RowImporter importer = new ViewnameMappingImporter(this.modelToFill.getViewContext(),
                    isLinksDeferred(), this.viewnameMapping);
            final ViewDataImport viewDataImport = new ViewDataImport(importer);
            viewDataImport.read(resolveLink(importData, linkRef[0]));
        }
    }

    /**
     * The same containment rule as ViewModelFiller.resolveLink, which is private there.
     */
    private static Resource resolveLink(final Resource importData, final String location) throws IOException {
        final Resource linked = importData.createRelative(location);
        // Files are compared by canonical path, so ".." and symbolic links are resolved first.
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

}
