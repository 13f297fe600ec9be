package xcnf.core.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Configuration for moving values between a view model and a PDF form. Every set and the field
 * mapping are copied in the builder. The import mapping functions are kept as the map that was
 * passed in.
 */
public class PdfFormConfiguration {

    private final Map<String,String> pdfXcnfExportMapping;

    private final Map<String, BiFunction<AbstractColumnDesc, String, Object>> mappingFunctions;

    private final Set<String> importExcludeColumns;

    protected final Set<String> exportColumns;

    private final Set<String> xcnfKeys;

    private final String checkboxExportValue;

    protected PdfFormConfiguration(Builder builder) {
        // These fields take over the builder's collections as they are. A later builder call swaps
        // the builder's reference and leaves this instance unchanged.
        pdfXcnfExportMapping = builder.pdfXcnfExportMapping;
        importExcludeColumns = builder.importExcludeColumns;
        exportColumns        = builder.exportColumns;
        xcnfKeys             = builder.xcnfKeyColumns;
        checkboxExportValue  = builder.checkboxExportValue;
        mappingFunctions     = builder.mappingFunctions;
    }

    /**
     * Checks if the values of all configured key columns in the model match the values in the allXcnfFields map.
     *
     * @param model The view model containing the current values.
     * @param row The row index to check in the model.
     * @param allXcnfFields A map containing all Xcnf fields with their values.
     * @param tracker A progress tracker to log any mismatches.
     * @return true if all keys match, false otherwise.
     */
    public boolean allKeysMatched(ViewModel model, int row, Map<String, String> allXcnfFields, ProgressTracker tracker) {
        // The loop does not stop at the first mismatch, so every differing key gets logged. With
        // no key columns configured the result is always true.
        boolean keysMatched = true;
        for (String xcnfKey : this.xcnfKeys) {
            Object xcnfValueObject = ViewModels.getValueAt(model, row, xcnfKey);
            // A null model value becomes the text "null". A key that is missing from allXcnfFields
            // gives null, which never equals a string, so it always counts as a mismatch.
            String xcnfValue = Objects.toString(xcnfValueObject);
            String fieldValue = allXcnfFields.get(xcnfKey);
            if (!xcnfValue.equals(fieldValue)) {
                tracker.info("Schlüssel: " + xcnfKey + " : " + xcnfValue + " stimmt nicht mit " + fieldValue + " überein");
                keysMatched = false;
            }
        }
        return keysMatched;
    }

    /**
     * Determines if a specific column in the model is importable based on configuration rules.
     *
     * @param importModel The model to check.
     * @param columnName The name of the column.
     * @return true if the column should be imported, false otherwise.
     */
    public boolean isColumnImportable(ViewModel importModel, String columnName) {
        // Excluded columns are rejected before the descriptor lookup. If no descriptor is found,
        // anyMatch on the empty stream returns false, so unknown columns are never importable.
        return !importExcludeColumns.contains(columnName) && ViewModels.findColumnDescQuitely(importModel, columnName).stream().anyMatch(EditDesc::isWriteable);
    }

    /**
     * Determines if a specific column in the model is exportable to PDF based on configuration rules.
     *
     * @param model The model to check.
     * @param row The row number to check in the model.
     * @param columnName The name of the column.
     * @return true if the column should be exported, false otherwise.
     */
    protected boolean isColumnExportable(ViewModel model, int row, String columnName) {
        // A null value is never exported. An empty exportColumns set means every column with a
        // value is exported.
        return ViewModels.getValueAtQuietly(model, row, columnName) != null && (exportColumns.isEmpty() || exportColumns.contains(columnName));
    }

    /**
     * Gets the Xcnf column name mapped to the given PDF field name.
     *
     * @param pdfFieldName The PDF field name.
     * @return The mapped Xcnf column name, or the PDF field name if no mapping exists.
     */
    public String getXcnfFieldName(String pdfFieldName) {
        // Names without a mapping pass through unchanged. For example, with a mapping of only "A"
        // to "B", "C" still returns "C".
        return this.pdfXcnfExportMapping.getOrDefault(pdfFieldName, pdfFieldName);
    }

    /**
     * Gets the value to use for exporting checkboxes in the PDF.
     *
     * @return The value to represent checked checkboxes in the PDF.
     */
    public String getCheckboxExportValue() {
        return checkboxExportValue;
    }

    /**
     * Converts a value from the PDF using the mapping function configured for the column.
     *
     * @param columnName   The name of the column.
     * @param columnDesc   The description of the column.
     * @param valueFromPdf The value from the PDF.
     * @return The converted value, or the unchanged value if no mapping function is configured.
     */
    public Object mapColumnForImport(String columnName, AbstractColumnDesc columnDesc, String valueFromPdf) {
        // Without a function the raw PDF string comes back unchanged and columnDesc is ignored.
        return mappingFunctions.getOrDefault(columnName, (columDesc, importValue) -> importValue).apply(columnDesc, valueFromPdf);
    }

    /**
     * Creates a new Builder instance for constructing a PdfFormConfiguration.
     *
     * @return A new Builder instance.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * No mapping, no exclusions, export of every non-null column, no key columns (so
     * allKeysMatched is always true), and "Yes" for checkboxes.
     */
    public static PdfFormConfiguration empty() {
        return builder().build();
    }

    /**
     * A Builder class for constructing a PdfFormConfiguration.
     */
    public static class Builder {

        Map<String,String> pdfXcnfExportMapping = Map.of();

        Set<String> importExcludeColumns = Set.of();

        Set<String> exportColumns = Set.of();

        Set<String> xcnfKeyColumns = Set.of();

        String checkboxExportValue = "Yes"; // Default value for checkbox export

        /**
         * This default is the only mutable collection the builder starts with.
         */
        Map<String, BiFunction<AbstractColumnDesc, String, Object>> mappingFunctions = new HashMap<>();

        // Prevent direct instantiation
        protected Builder() {
        }

        /**
         * Updates the PDF to Xcnf column mapping.
         *
         * @param pdfXcnfMapping The new mapping.
         * @return The builder instance.
         */
        public Builder pdfFieldToXcnfColumnMapping(Map<String, String> pdfXcnfMapping) {
            // Map.copyOf throws NullPointerException for a null map, null keys or null values.
            // Later changes to the argument are not seen.
            this.pdfXcnfExportMapping = Map.copyOf(pdfXcnfMapping);
            return this;
        }

        /**
         * Sets the importExcludeColumns.
         *
         * @param importExcludeColumns A set of column names to exclude from import.
         * @return The builder instance.
         */
        public Builder importExcludeColumns(Set<String> importExcludeColumns) {
            // Set.copyOf rejects a null set or null elements.
            this.importExcludeColumns = Set.copyOf(importExcludeColumns);
            return this;
        }

        /**
         * Sets the exportColumns.
         *
         * @param exportColumns A set of column names to include in the export.
         * @return The builder instance.
         */
        public Builder exportColumns(Set<String> exportColumns) {
            this.exportColumns = Set.copyOf(exportColumns);
            return this;
        }

        public Builder xcnfKeyColumns(Set<String> xcnfKeyColumns) {
            this.xcnfKeyColumns = Set.copyOf(xcnfKeyColumns);
            return this;
        }

        public Builder xcnfKeyColumns(String ...  xcnfKeyColumns) {
            // Set.of throws IllegalArgumentException on duplicate names and NullPointerException
            // on null names. The Set overload above cannot receive duplicates.
            this.xcnfKeyColumns = Set.of(xcnfKeyColumns);
            return this;
        }

        /**
         * Sets the value to use for exporting checkboxes.
         *
         * @param checkboxExportValue The value for checked checkboxes.
         * @return The builder instance.
         */
        public Builder checkboxExportValue(String checkboxExportValue) {
            // Any value is stored as given, including null.
            this.checkboxExportValue = checkboxExportValue;
            return this;
        }

        /**
         * Sets the mapping functions for transforming PDF values into Xcnf column values.
         *
         * @param importMappingFunctions A map of Xcnf column names to their mapping functions.
         * @return The builder instance.
         */
        public Builder importMappingFunctions(Map<String, BiFunction<AbstractColumnDesc, String, Object>> importMappingFunctions) {
            // The map is not copied, so later changes to it affect built configurations.
            this.mappingFunctions = importMappingFunctions;
            return this;
        }

        /**
         * Builds a new PdfFormConfiguration with the configured values.
         *
         * @return A new PdfFormConfiguration instance.
         */
        public PdfFormConfiguration build() {
            return new PdfFormConfiguration(this);
        }
    }
}
