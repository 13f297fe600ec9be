/*
 * Imports rows the way its parent filler does, but first passes one column's value through a
 * string mapping. buildDataMap looks up the text of that column's value and rejects any value that
 * has no mapping. A row mapped to DO_NOT_IMPORT comes back as an empty map, which handleElement
 * skips. Any other mapped text is stored as an Integer before fillDataIntoModel writes the row
 * into the single matching or newly inserted row.
 */
package xcnf.core.view.xde.imports;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import xcnf.core.context.ViewContext;

public class MappingImporter extends ViewModelFiller {
    public static final String DO_NOT_IMPORT = "DO_NOT_IMPORT";

    private final Map<String, String> mapping;
    private final String mappingColumn;

    public MappingImporter(final ViewContext context, final Map<String, String> mapping, final String mappingColumn) {
        super(context);
        this.mapping = mapping;
        this.mappingColumn = mappingColumn;
    }

    @Override
    protected Map<String, Object> buildDataMap(final JAXBElement<DataType> element) throws XMLHandlingException {
        final Map<String, Object> dataMap = super.buildDataMap(element);

        final String mappedValue = this.mapping.get(dataMap.get(mappingColumn).toString());
        if (mappedValue == null) {
            throw new XMLHandlingException(
                    "Could not map " + this.mappingColumn + " (Value to map: " + dataMap.get(mappingColumn) + ")");
        }

        if (DO_NOT_IMPORT.equals(mappedValue)) {
            return new HashMap<>();
        }

        // For example, with mapping {"A" -> "7"} a row holding A stores 7; mapped text that is not
        // numeric makes Integer.valueOf throw, and handleElement wraps that failure.
        dataMap.put(this.mappingColumn, Integer.valueOf(mappedValue));

        return dataMap;
    }

    @Override
    protected void fillDataIntoModel(final Map<String, Object> dataMap) throws XMLHandlingException, IOException {
        final String whereTerm = buildWhereTerm(dataMap);
        modelToFill.refreshByTerm(whereTerm);

        final int rowIndex = retrieveRowIndex();
        // Unlike the parent, this loops over every known column name rather than the map's
        // entries, so a known column missing from the row map is set to null.
        for (final String columnName : getColumnNames()) {
            final int columnIndex = getColumnIndex(columnName);
            if (columnIndex >= 0) {
                modelToFill.setValueAt(dataMap.get(columnName), rowIndex, columnIndex);
            }
        }
    }
}
