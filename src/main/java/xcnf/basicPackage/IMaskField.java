package xcnf.basicPackage;

import java.awt.Color;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.select.Selector;

/**
 * A mask field connects an field object for a certain column with an data
 * model. It shall be able to load the values from and to store the values to
 * the model.
 *
 */
public interface IMaskField {
	/**
	 * Indices for the four parts of a field's state: value, enabled flag, negation flag and
	 * modifier. They match the mode arguments of setMode and ICriteriaSaveModel.
	 * SingleValueModel.getValueAt answers these same numbers as row indices.
	 */
	public static final int VALUE = 0;
	public static final int ENABLED = 1;
	public static final int NEGATED = 2;
	public static final int MODIFIER = 3;

	/**
	 * Set the model.
	 * 
	 * @param model  the data model to be used.
	 * @param column the column index to be used in the data model.
	 */
	public void setModel(IDataModel model, int column);

	/**
	 * Set the used select dialog panel.
	 * 
	 * @param dialogPanel the dialog panel currently in use
	 */
	public default void setSelectDialogPanel(final ISelectDialogPanel dialogPanel) {
		// may be implemented only in a few outstanding cases
	}

	/**
	 * Set or reset select mode for this field.
	 * 
	 * @param mode turns select mode on for true
	 */
	public void setSelectMode(boolean mode);

	/**
	 * Set the background color.
	 * 
	 * @param bg background color
	 */
	public default void setColor(final Color bg) {
		// may be implemented only in a few outstanding cases
	}

	/**
	 * Set the background edit mode color.
	 * 
	 * @param bg background edit mode color
	 */
	public default void setEditColor(final Color bg) {
		// may be implemented only in a few outstanding cases
	}

	/**
	 * Get the swing component for this mask field.
	 * 
	 * @return the swing component
	 */
	public JComponent getComponent();

	/**
	 * Get the number of lines that this field needs.
	 * 
	 * @return the number of lines
	 */
	public default int getLines() {
		// One line unless a field needs more height.
		return 1;
	}

	/**
	 * Load the value from the given row into the field.
	 * 
	 * @param row the row of the model to be loaded
	 */
	public void loadValue(int row);

	/**
	 * Get the empty state of the field.
	 * 
	 * @param row the row index
	 * @return whether the mask field is empty
	 */
	public boolean isEmpty(int row);

	/**
	 * Clear the displayed value.
	 */
	public void clearValue();

	/**
	 * Register mouse listener.
	 * 
	 * @param listener listener to add
	 */
	public void addMListener(MouseListener listener);

	/**
	 * Register editor for editing on this field.
	 * 
	 * @param editor editor to be used
	 */
	public default void setEditor(Editor<?> editor) {
		// may be implemented only in a few outstanding cases
	}

	/**
	 * Gets the column index for this field in the model.
	 * 
	 * @return the column index
	 */
	public int getColumn();

	/**
	 * Gets the row index for this field in the model.
	 * 
	 * @return the row index
	 */
	public int getRow();

	/**
	 * Gets the model for this field.
	 * 
	 * @return the data model for this field
	 */
	public IDataModel getDataModel();

	/**
	 * Gets the selector for this field.
	 * 
	 * @return the table selector
	 */
	public Selector getSelector();

	/**
	 * Set the selector button for this field.
	 * 
	 * @param button the selector button
	 */
	public void setButton(final AbstractButton button);

	/**
	 * Get the introspective field value.
	 * 
	 * @return field value from mask field
	 */
	public Object getXValue();

	/**
	 * Set the field value from structured value.
	 * 
	 * @param xValue mask field value
	 */
	public void setXValue(Object xValue);

	/**
	 * Get the introspective enabled state.
	 * 
	 * @return enabled state
	 */
	public boolean isXEnabled();

	/**
	 * Get the introspective negation state.
	 * 
	 * @return negation state
	 */
	public boolean isXNegated();

	/**
	 * Get the introspective modifier.
	 * 
	 * @return modifier
	 */
	public String getXModifier();

	/**
	 * Set the introspective modes.
	 * 
	 * @param enabled Enabled State
	 * @param negated Negation State
	 * @param modifer Modifier
	 */
	public void setMode(boolean enabled, boolean negated, String modifer);

	/**
	 * Set the multiple edit state.
	 * 
	 * @param multiEdit true or false
	 */
	public void setMultipleEdit(boolean multiEdit);

	/**
	 * Get an array with modifier for this field, if any.
	 * 
	 * @return An array with possible modifier values; null if there are no
	 *         modifiers
	 */
	public default String[] getModifiers() {
		// Null, not an empty array, means the field has no modifiers, so callers must check for
		// null.
		return null;
	}

	/**
	 * Tells whether the not null color setting is applicable depending on the value
	 * passed.
	 * 
	 * @param val    value
	 * @param select is select mode on
	 * @return true if non null mark color should be used instead of normal color
	 */
	public default boolean requireNotNullColor(Object val, boolean select) {
		// The not-null mark applies only to an editable field that is neither editing nor in
		// select mode. In that case an empty value takes it, or any value when
		// XCNFSettings.isUisBw() is true. The mark is used only if the model flags the cell as not
		// null. Every other case returns false.
		if (isEditable()) {
			if (!isEditing() && !select) {
				if (val == null || XCNFSettings.getInstance().isUisBw()) {
					return getDataModel().isNotNull(getRow(), getColumn());
				}
			}
		}
		return false;
	}

	/**
	 * Sets the modifier for this mask field.
	 * 
	 * @param modifier the modifier to set
	 */
	public default void setModifier(String modifier) {
		// may be implemented only in a few outstanding cases
	}

	/**
	 * set focus on this field.
	 */
	public void setFocus();

	/**
	 * Check whether field is editable.
	 * 
	 * @return true if editable
	 */
	public boolean isEditable();

	/**
	 * Check whether field is in editing mode.
	 * 
	 * @return true if it is in editing mode
	 */
	public boolean isEditing();

	/**
	 * Put focus on the given mask field. If the component already has the focus,
	 * the focus is first transferred up one cycle.
	 * 
	 * @param comp the JComponent of the mask field
	 */
	public static void requestEditFocusFor(JComponent comp) {
		// The focus is moved away first, so the request below is a real focus change rather than a
		// request for focus the component already holds.
		if (comp.hasFocus()) {
			comp.transferFocusUpCycle();
		}
		comp.requestFocusInWindow();
	}
}
