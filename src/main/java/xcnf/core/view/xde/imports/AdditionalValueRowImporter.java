package xcnf.core.view.xde.imports;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;

import java.util.Map;

import javax.xml.bind.JAXBElement;

import xcnf.core.context.ViewContext;

/**
 * Type of {@link ViewModelFiller}, which can additionally fill a fixed specified column with data every time a new row
 * is filled.
 *
 * @param <T>
 *            the type of the column, in which the specified data is set
 * @see #columnName
 * @see #additionalValue
 */
public final class AdditionalValueRowImporter<T> extends ViewModelFiller {
    /**
     * The column name (of the view to import into), in which the {@link #additionalValue} should be inserted.<br>
     * The column must be present in the import-view (specified in {@link #startNewView(String, JAXBElement, Resource)}.
     */
    private final String columnName;
    /**
     * The value which should be inserted into the {@link #columnName column} every time a new row is imported.
     */
    private final T additionalValue;

    /**
     * @see #AdditionalValueRowImporter(ViewContext, String, Object, boolean)
     */
    public AdditionalValueRowImporter(final ViewContext viewContext, final String columnName,
            final T additionalValue) {
        // Links are not deferred by default.
        this(viewContext, columnName, additionalValue, false);
    }

    /**
     * @param context
     *            the context for which the the importer is created
     * @param columnName
     *            the column name of a column in which the {@code additionalValue} should be stored. <br>
     *            This column must be contained in every imported view.
     * @param additionalValue
     *            the value, which should be inserted into the {@code columnName} column every time a new row is
     *            imported
     * @param linksDeferred
     *            flag specifying if imports of links in the import data should be deferred until the end of the
     *            successive import of the view containing these links
     */
    public AdditionalValueRowImporter(final ViewContext context, final String columnName, final T additionalValue,
                                      final boolean linksDeferred) {
        // No username column is filled through this constructor.
        super(context, linksDeferred);
        this.columnName = columnName;
        this.additionalValue = additionalValue;
    }

    @Override
    protected Map<String, Object> buildDataMap(final JAXBElement<DataType> element) throws XMLHandlingException {
        final Map<String, Object> dataMap = super.buildDataMap(element);

        // Put after reading the row, so this value replaces any value the data holds for the same
        // column.
        dataMap.put(this.columnName, this.additionalValue);

        return dataMap;
    }

    @Override
    protected RowImporter createLinkImporter() {
        // Linked files get the same column and value, so their rows are tagged the same way.
        return new AdditionalValueRowImporter<T>(this.modelToFill.getViewContext(), this.columnName, this.additionalValue, isLinksDeferred());
    }

}
