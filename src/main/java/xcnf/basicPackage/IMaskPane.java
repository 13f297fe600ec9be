package xcnf.basicPackage;

import javax.swing.JComponent;

import xcnf.core.view.Viewlet;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.TabbedPane;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * An interface to implement a style for a column model based information part.
 */
public interface IMaskPane extends Viewlet {

	/**
	 * Helper enumeration to explain why the mask pane should be filled.
	 */
	public enum FillReason {
		/**
		 * Passed to fill() so an implementation can react differently to each cause of a refill.
		 * MaskPaneAdapter.fill ignores it.
		 */
		UNDEFINED, TABLE_DATA_CHANGED, TABLE_STRUCTURE_CHANGED, TABLE_ROW_INSERTED, TABLE_ALL_ROWS_UPDATED,
		TABLE_CURRENT_ROW_UPDATED, OTHER_TABLE_CHANGES, SELECTION_CHANGED, TAB_CHANGED, LOAD_PANE, CLEAR_PANE, TBD
	}

	/**
	 * Parse the given parameter string. How to parse it is up to the implementation
	 * class.
	 * 
	 * @param mask  the mask string
	 * @param model the data model
	 */
	public void parseParams(String mask, IDataModel model);

	/**
	 * Set the view panel for later use.
	 * 
	 * @param viewPanel the view panel
	 */
	public void setViewPanel(final ViewPanel viewPanel);

	/**
	 * Set the column model for later use.
	 * 
	 * @param columnModel the column model for this mask pane
	 */
	public void setColumnModel(ViewModel columnModel);

	/**
	 * Set the command panel for later use.
	 * 
	 * @param cmdPanel the cmd panel
	 */
	public void setCmdPanel(final AbstractCmdPanel cmdPanel);

	/**
	 * Build the mask pane.
	 * 
	 * @param name      the name of the mask pane
	 * @param columns   the number of columns
	 * @param viewPanel the view panel
	 */
	public void build(String name, int columns, ViewPanel viewPanel);

	/**
	 * Get the empty state of the mask pane.
	 * 
	 * @param row the row index
	 * @return whether the mask pane is empty
	 */
	public boolean isEmpty(int row);

	/**
	 * Fill in the current values of the given row(s) into the mask pane.
	 * 
	 * @param rows     the row to display
	 * @param fillMode the reason to fill data
	 */
	public void fill(int[] rows, FillReason fillMode);

	/**
	 * Clear all fields.
	 */
	public void clear();

	/**
	 * Get the component of this mask pane.
	 * 
	 * @return the component to be displayed.
	 */
	public JComponent getMaskPane();

	/**
	 * Display this mask to the connected tab pane at the given index.
	 * 
	 * @param tabPane the connected tab pane
	 * @param index   the index at which to place the mask pane
	 */
	public void connect(final TabbedPane tabPane, int index);

	/**
	 * Tells if the mask pane also displays the given panel.
	 * 
	 * @param viewPanel
	 * @return true if the panel is in the mask
	 */
	public boolean showPanel(ViewPanel viewPanel);

	/**
	 * Method to get one of the detail panels linked to this panel
	 * 
	 * @param viewPanel name of the linked panel
	 * @return ViewPanel or null when not found
	 */
	public ViewPanel getDetailPanel(final String viewPanel);

	/**
	 * Method to find out if given column is displayed.
	 * 
	 * @param cd column description to test
	 * @return true if column is displayed here
	 */
	public boolean containsColumn(final AbstractColumnDesc cd);

	/**
	 * Save selection of current LOV
	 */
	public void saveSelection();

	/**
	 * Perform restore selection of current LOV
	 */
	public void restoreSelection();

	/**
	 * Method to determine whether to transfer the selected row.
	 * 
	 * @return true if must transfer row.
	 */
	public boolean mustTransfer();

	/**
	 * Enable or disable mask fields
	 * 
	 * @param status the enable status for mask fields
	 * @return true if there is any enabled
	 */
	public boolean enableStatus(int status);

	/**
	 * Set focus to next mask-item containing or attached to given column.
	 * 
	 * @param col the column to focus by default
	 */
	public void setFocusAt(int col);

	/**
	 * Get the mask field at the given column.
	 * 
	 * @param col the column index
	 * @return the mask field
	 */
	public IMaskField getFieldAt(int col);

	/**
	 * Close the mask pane by freeing its resources.
	 */
	public void close();

	/**
	 * Call-back method for opening the tab.
	 */
	public void openTab();
}
