package xcnf.exportPackage.renderer;

import java.awt.Color;

import xcnf.core.view.model.SequentialViewModel;

/**
 * Renders values for a specific column to a String to be exported
 */
public interface IExportRenderer {
    /**
     * Sets the configuration string that defines how the exported column is rendered.
     *
     * @param configurationString - configuration String
     */
    void setConfigurationString(String configurationString);

    /**
     * @param model   - the model to render.
     * @param value   - the current value that should be rendered.
     * @param column  - the column that should be rendered.
     * @return The String that should be displayed in the exported file.
     */
    String renderString(SequentialViewModel model, Object value, int column);

    /**
     * Tells whether the value that is going to be rendered is going to be a number.
     *
     * @return true if the value is going to be a number.
     */
    boolean isNumber();

    /**
     * Should return the Excel data format of the cell.
     *
     * @param model   - the model holding the value that is going to be rendered.
     * @param value   - the value that is going to be rendered.
     * @param column  - the column to render.
     * @return String representing a data format
     */
    String getDataFormat(SequentialViewModel model, Object value, int column, boolean status);

    /**
     * @param model   - the model holding the value that is going to be rendered.
     * @param value   - the value that is going to be rendered.
     * @param column  - the column to render.
     * @return background color of the cell residing in row and column of the model
     */
    Color getBackground(SequentialViewModel model, Object value, int column);

    /**
     * @param model   - the model holding the value that is going to be rendered.
     * @param value   - the value that is going to be rendered.
     * @param column  - the column to render.
     * @return foreground color of the cell residing in row and column of the model
     */
    Color getForeground(SequentialViewModel model, Object value, int column);

    /**
     * @param model   - the model holding the value that is going to be rendered.
     * @param value   - the value that is going to be rendered.
     * @param column  - the column to render.
     * @return the text alignment of the cell residing in row and column of the model
     */
    int getAlignment(SequentialViewModel model, Object value, int column);
}
