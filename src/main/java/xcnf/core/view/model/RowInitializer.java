package xcnf.core.view.model;

import xcnf.core.view.column.value.generator.ValueGenerator;

/**
 * Fills the columns of a newly inserted row.
 */
public interface RowInitializer
{
    /**
     * Fills the row before it is linked to its master.
     */
    void initRow(ViewModel model, int row);

    /**
     * Fills the row after the link columns have their values.
     */
    void initRowAfterLinkInitialization(ViewModel model, int row);

    /**
     * Adds a column to fill: with the generator's value, or with the value when there is no
     * generator.
     */
    void setColumn(String column, ValueGenerator generator, Object value);

    /**
     * Changes how a column is filled, or adds it.
     */
    void updateColumn(String column, ValueGenerator generator, Object value);

    void removeColumn(String column);

    /**
     * @param excludeColumns indexes of the columns not to fill
     */
    void setExcludeColumns(int... excludeColumns);
}
