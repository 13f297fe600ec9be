package xcnf.basicPackage;

import java.awt.Color;
import java.util.Optional;
import java.util.function.Consumer;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.table.ExtendedTableModel;

/**
 * Table model with the editing, validation and colouring hooks that mask fields rely on. confirm()
 * ends one round of changes. checkValueAt reports a problem as a message, or null if there is
 * none. checkValue instead returns the parsed value and signals problems by throwing.
 */
public interface IDataModel extends ExtendedTableModel {
	/**
	 * Retrieve view context to which this model belongs.
	 * 
	 * @return the required view context
	 */
	public ViewContext getViewContext();

	/**
	 * Set editable state for this model.
	 * 
	 * @param editable the editable status
	 */
	public void setEditable(boolean editable);

	/**
	 * Get edit description for the given column.
	 * 
	 * @param column the column index
	 * @return the corresponding EditDesc object
	 */
	public EditDesc getEditDesc(int column);

	/**
	 * Sets the editing status.
	 * 
	 * @param on     the editing status
	 * @param onInit whether called on initialization
	 */
	public void setEditing(boolean on, boolean onInit);

	/**
	 * Indicate whether a field has been modified during this edit session.
	 * 
	 * @return whether modified
	 */
	public boolean isModified();

	/**
	 * Confirm current editing status, i.e. make next modifications independent of
	 * the current ones.
	 */
	public default void confirm() {
		// The callback ignores its argument. A Consumer<Void> can only ever be given null, since
		// Void has no instances.
		confirm(unused -> {
			// Do nothing
		});
	}

	/**
	 * Confirm current editing status, i.e. make next modifications independent of
	 * the current ones.
	 * 
	 * @param onConfirmBeforeFireCallback the callback to be executed just before
	 *                                    the affected cells are notified of the
	 *                                    change.
	 */
	public void confirm(Consumer<Void> onConfirmBeforeFireCallback);

	/**
	 * Check a potential new value for a certain cell.
	 * 
	 * @param obj      the value to be checked
	 * @param rowIndex the row index
	 * @param colIndex the column index
	 * @return an error message or null if the value is ok
	 */
	public String checkValueAt(Object obj, int rowIndex, int colIndex);

	/**
	 * Retrieve whether the value at the given position must not be null.
	 * 
	 * @param rowIndex the row index
	 * @param colIndex the column index
	 * @return true if the field must not be null.
	 */
	public boolean isNotNull(int rowIndex, int colIndex);

	/**
	 * Check a potential new value for a certain cell and return parsed value.
	 * 
	 * @param obj      the value to be checked
	 * @param rowIndex the row index
	 * @param colIndex the column index
	 * @return the parsed form of the incoming value
	 * @throws Exception needed to signal error
	 */
	public Object checkValue(Object obj, int rowIndex, int colIndex) throws Exception;

	/**
	 * Retrieve the background color of a certain position.
	 * 
	 * @param rowIndex the row index
	 * @param colIndex the column index
	 * @return Color object or null for no specific color
	 */
	public Color getTableColor(int rowIndex, int colIndex);

	/**
	 * Retrieve the background color of the mask field at certain position.
	 * 
	 * @param rowIndex the row index
	 * @param colIndex the column index
	 * @return Color object or null for no specific color
	 */
	public Color getMaskColor(int rowIndex, int colIndex);

	/**
	 * Retrieve the fore color of the mask field at a given position.
	 * 
	 * @param rowIndex the row index
	 * @param colIndex the column index
	 * @return Optional of Color object or empty optional for no specific color
	 */
	public default Optional<Color> getForegroundColor(final int rowIndex, final int colIndex) {
		// Empty means no specific foreground colour. Implementations override this only when they
		// supply one, unlike getMaskColor, which uses null for the same case.
		return Optional.empty();
	}

	/**
	 * Return the alignment for the given column.
	 * 
	 * @param col the column index
	 * @return the alignment
	 */
	public int getAlignment(int col);

	/**
	 * Mark column: some value of this column shall force the given status-field.
	 * 
	 * @param col   the index of the 'state' column
	 * @param color the color to be set
	 */
	public void setSwitchColumn(int col, Color color);

	/**
	 * Get the switch column.
	 * 
	 * @return the index of the 'state' column for this model
	 * @see #setSwitchColumn
	 */
	public int getSwitchColumn();
}
