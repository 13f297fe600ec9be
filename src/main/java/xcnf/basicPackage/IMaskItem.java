package xcnf.basicPackage;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * A mask item contains a mask field, a label and some auxiliary information.
 * This item is to be used by a mask pane to layout its mask fields.
 */
public interface IMaskItem {
	/**
	 * Set item specific parameters.
	 * 
	 * @param params the parameter string
	 */
	public default void setParams(String params) {
		// may be implemented only in a few outstanding cases
	}

	/**
	 * Set the model.
	 * 
	 * @param model the data model to be used
	 * @param col   the column index to be used in the data model
	 */
	public void setModel(IDataModel model, int col);

	/**
	 * Set the used select dialog panel.
	 * 
	 * @param dialogPanel the dialog panel currently in use
	 */
	public void setSelectDialogPanel(ISelectDialogPanel dialogPanel);

	/**
	 * Set the background edit mode color.
	 * 
	 * @param bg background edit mode color
	 */
	public void setEditColor(final Color bg);

	/**
	 * Get the swing component for this mask item label.
	 * 
	 * @return the swing component
	 */
	public JComponent getLabel();

	/**
	 * Get the mask field for this mask item.
	 * 
	 * @return the mask field
	 */
	public IMaskField getMaskField();

	/**
	 * Get the swing component for this mask field.
	 * 
	 * @return the swing component
	 */
	public default JComponent getField() {
		// By default the item's field is exactly its mask field's component. getMaskField() must
		// therefore not return null unless this is overridden. The label is separate and comes
		// from getLabel().
		return getMaskField().getComponent();
	}

	/**
	 * Gets the vertical size in lines occupied by the mask field.
	 * 
	 * @return the vertical size
	 */
	public int getLines();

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
	 * Clear the displayed label and field.
	 */
	public void clearItem();

	/**
	 * Reload the mask modes.
	 */
	public default void reloadMode() {
		// may be implemented only in a few outstanding cases
	}

	/**
	 * Gets the column index for this field in the model.
	 * 
	 * @return the column index
	 */
	public int getColumn();

	/**
	 * Gets the model for this field.
	 * 
	 * @return the data model for this field
	 */
	public IDataModel getDataModel();

	/**
	 * loads a criteria set.
	 * 
	 * @param criteriaModel the model containing the sets
	 */
	public void loadCriteria(ICriteriaSaveModel criteriaModel);

	/**
	 * Save the criteria to the given model.
	 * 
	 * @param criteriaModel the model containing the sets
	 * @param key           key value
	 */
	public void saveCriteria(ICriteriaSaveModel criteriaModel, long key);

	/**
	 * Set mode values for this field.
	 * 
	 * @param enabled enabled state
	 * @param negated negation state
	 * @param modifer modifier string
	 * @see IMaskField
	 */
	public default void setMode(boolean enabled, boolean negated, String modifer) {
		// may be implemented only in a few outstanding cases
	}

	/**
	 * Set or reset select mode for this item.
	 * 
	 * @param sel turns select mode on for true
	 */
	public default void setSelectMode(final boolean sel) 
	{
		// may be implemented only in a few
		// outstanding cases
	}

	/**
	 * Set focus to this mask-item.
	 */
	public void setFocus();

	/**
	 * Set read only mask item
	 */
	public default void setReadOnly() 
	{
		// may be implemented only in a few
		// outstanding cases
	}
}
