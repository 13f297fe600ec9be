package xcnf.core.view.xde.imports;

import de.fraunhofer.iosb.xcnf.viewexport.DataColumnType;
import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

/**
 * Parent class of View importers
 */
public abstract class AbstractRowImporter implements RowImporter {
    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    protected ViewModel modelToFill;
    private final ViewContext context;
    /**
     * Column name from the import metadata to its index in modelToFill, or -1 where the model has
     * no such column. Misses are cached as well.
     */
    private final Map<String, Integer> columnIndexMap = new HashMap<>();
    /**
     * The column name of a column in which the information about the user who imported the view is stored. <br>
     * {@code null} if no such column should be filled
     */
    private final String usernameColumnName;

    /**
     * @see #AbstractRowImporter(ViewContext, String)
     */
    protected AbstractRowImporter(final ViewContext context) {
        this(context, null);
    }

    /**
     * @param context
     *            the context for which the the importer is created
     * @param usernameColumnName
     *            the column name of a column in which the information about the user who imported the view is stored.
     *            {@code null} if no such column should be filled
     * @see #usernameColumnName
     */
    protected AbstractRowImporter(final ViewContext context, final String usernameColumnName) {
        this.context = context;
        this.usernameColumnName = usernameColumnName;
    }

    @Override
    public void startNewView(final String viewname, final JAXBElement<ViewMetadataType> viewMetadata,
            final Resource importData) throws IOException {
        // The generated model gets no sort column.
        this.modelToFill = ViewModelGenerators.generateViewModel(this.context, viewname, true,
                (viewContext, viewDesc) -> viewDesc.setSortColumn(null));

        // Must run after modelToFill is replaced, because the indices are looked up in the new
        // model.
        initalizeColumnIndexMap(viewMetadata);
    }

    protected final ViewContext getViewContext() {
        return this.context;
    }

    protected final void initalizeColumnIndexMap(final JAXBElement<ViewMetadataType> viewMetadata) {
        // Clearing drops the indices of the previous view, which belonged to another model.
        this.columnIndexMap.clear();

        viewMetadata.getValue().getColumnMetadata().getColumn()
                .forEach(column -> columnIndexMap.put(column.getName(), modelToFill.findColumn(column.getName())));
    }

    protected final int getColumnIndex(final String columnName) {
        // Names outside the metadata are looked up on first use and cached too, including a -1
        // result.
        return this.columnIndexMap.computeIfAbsent(columnName, key -> this.modelToFill.findColumn(key));
    }

    protected final Set<String> getColumnNames() {
        // The live key set, so it grows when getColumnIndex caches a new name.
        return this.columnIndexMap.keySet();
    }

    /**
     *
     * @param element
     *            a previously read XML data-Element
     * @return the read data represented as a mapping from column-name to read value.
     */
    protected Map<String, Object> buildDataMap(final JAXBElement<DataType> element) throws XMLHandlingException {
        final Map<String, Object> dataMap = new HashMap<>();

        // The user id goes in first, so a data column of the same name that exists in the model
        // overwrites it.
        Optional.ofNullable(this.usernameColumnName)
                .ifPresent(columnName -> dataMap.put(columnName, ViewContexts.getUserIdFor(getViewContext())));

        for (final DataColumnType column : element.getValue().getColumn()) {
            final int columnIndex = this.getColumnIndex(column.getName());
            // A column the target view lacks is skipped with a warning instead of failing the row.
            if (columnIndex == -1) {
                if (logger.isWarnEnabled()) {
                    logger.warn("Missing column in Import-View ({}): {}",
                            this.modelToFill.getViewDesc().getViewName(), column.getName());
                }
                continue;
            }
            dataMap.put(column.getName(),
                    this.modelToFill.getColumnDesc(columnIndex).readViewDataImportValue(column.getValue()));
        }

        return dataMap;
    }

}
