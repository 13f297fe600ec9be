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

import org.springframework.core.io.Resource;

/**
 * Writes nothing into any view. It only keeps, per chosen column, the value from the last row seen
 * in the current view.
 */
public final class ColumnValuesReader implements RowImporter {

    /**
     * NonNull-Map
     */
    private final Map<String, String> lastColumnValues = new HashMap<>();

    private final Set<String> columnNames;

    /**
     * @param columnNames
     *            the column names whose last value should be stored
     */
    public ColumnValuesReader(final String... columnNames) {
        super();
        // Set.of rejects duplicate or null names with an exception.
        this.columnNames = Set.of(columnNames);
    }

    @Override
    public void handleElement(final JAXBElement<DataType> element) throws XMLHandlingException {
        for (final DataColumnType dataColumn : element.getValue().getColumn()) {
            if (columnNames.contains(dataColumn.getName())) {
                // Later rows overwrite earlier ones. Columns outside columnNames are ignored.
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
     * @see #ColumnValuesReader(String...)
     */
    public Optional<String> getLastColumnValueFor(final String columnName) {
        // Returns empty both for a column never seen and for a column that was not requested.
        return Optional.ofNullable(lastColumnValues.get(columnName));
    }

    @Override
    public void startNewView(final String viewname, final JAXBElement<ViewMetadataType> viewMetadata,
            final Resource importData) throws IOException {
        // Cleared per view, so a value never carries over from the previous view.
        this.lastColumnValues.clear();
    }
}
