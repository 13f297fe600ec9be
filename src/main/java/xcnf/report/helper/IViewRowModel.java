package xcnf.report.helper;

import java.awt.Color;
import java.io.IOException;
import java.util.Optional;

/**
 * Single data row from a viewtable.
 */
public interface IViewRowModel {
    /**
     * Get a related {@link IViewTableModel}.
     *
     * @param modelname The model name to get the related table.
     * @return The filled {@link IViewTableModel}.
     * @throws IOException When something went wrong with the data access.
     */
    IViewTableModel getLinkedModel(String modelname) throws IOException;

    /**
     * Get the index of this row.
     *
     * @return The row index in the model.
     */
    int getRowIndex();

    /**
     * Get the raw value of a field.
     *
     * @param field The field index pointing to the model.
     * @return The value of specified field.
     */
    Object getValueAt(int field);

    /**
     * Get the raw value of a field.
     *
     * @param field The field name pointing to the model.
     * @return The value of specified field.
     */
    Object getValueAt(String field);

    /**
     * Get the masked value of a field.
     *
     * @param field The field index pointing to the model.
     * @return The value of specified field.
     */
    String getRenderedValueAt(int field);

    /**
     * Get the masked value of a field.
     *
     * @param field The field name pointing to the model.
     * @return The value of specified field.
     */
    String getRenderedValueAt(String field);

    /**
     * Get the model without any rowfilter.
     *
     * @return The original model.
     */
    IViewTableModel getFullModel();

    /**
     * Get the font color of a field.
     *
     * @param field The field name pointing to the model.
     * @return The font color of specified field when defined.
     */
    Optional<Color> getForegroundColor(String field);

    /**
     * Get the font color of a field.
     *
     * @param field The field index pointing to the model.
     * @return The font color of specified field when defined.
     */
    Optional<Color> getForegroundColor(int field);

    /**
     * Get the table color of a field.
     *
     * @param field The field name pointing to the model.
     * @return The table color of specified field when defined.
     */
    Color getTableColor(String field);

    /**
     * Get the table color of a field.
     *
     * @param field The field index pointing to the model.
     * @return The table color of specified field when defined.
     */
    Color getTableColor(int field);

    /**
     * Key values of this row, as given by the table model for this row's index.
     */
    Object[] getKeyValues();
}
