package xcnf.core.view.xde.imports;

import de.fraunhofer.iosb.xcnf.viewexport.DataColumnType;
import de.fraunhofer.iosb.xcnf.viewexport.DataType;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.xml.bind.JAXBElement;

import xcnf.core.context.ViewContext;

/**
 * Imports rows like ViewModelFiller and also keeps the last value of the chosen columns. Unlike
 * ColumnValuesReader, the values are not cleared when a new view starts.
 */
public final class ColumnValuesRowImporter extends ViewModelFiller {
    /**
     * NonNull-Map
     */
    private final Map<String, String> lastColumnValues = new HashMap<>();

    private final Set<String> columnNames;

    /**
     *
     * @param context
     *            the context for which the the importer is created
     * @param columnNames
     *            the column names whose last value should be stored
     */
    public ColumnValuesRowImporter(final ViewContext context, final String... columnNames) {
        super(context);
        // Set.of rejects duplicate or null names with an exception.
        this.columnNames = Set.of(columnNames);
    }

    @Override
    public void handleElement(final JAXBElement<DataType> element) throws XMLHandlingException {
        // The row is imported first, so a row that fails is not recorded.
        super.handleElement(element);

        for (final DataColumnType dataColumn : element.getValue().getColumn()) {
            if (columnNames.contains(dataColumn.getName())) {
                lastColumnValues.put(dataColumn.getName(), dataColumn.getValue());
            }
        }
    }

    /**
     *
     * @param columnName
     *            the name of one of the specified column for which the last value should be returned. Must be one of
     *            the specified columns.
     * @return the last value of the specified column or an emty Optional if the value is NULL.
     * @see #ColumnValuesRowImporter(ViewContext, String...)
     */
    public Optional<String> getLastColumnValueFor(final String columnName) {
        return Optional.ofNullable(lastColumnValues.get(columnName));
    }
}
