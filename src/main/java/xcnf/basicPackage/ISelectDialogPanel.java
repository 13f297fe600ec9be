package xcnf.basicPackage;

import java.awt.Dimension;

import xcnf.core.view.ViewDescModel;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.ViewPanel;
import xcnf.xselectPackage.ISelectPane;

/**
 * Interface to be implemented for custom select mask panel.
 */
public interface ISelectDialogPanel {
	/** Name of the modified property. */
	public static final String MODIFIED_PROPERTY = "modified";

	/**
	 * Sets the context of the mask panel. The key can be used to identify which
	 * record is to show in the mask pane.
	 * 
	 * @param key       the key to use
	 * @param forInsert whether to set up empty mask for insertion
	 * @return whether the context was set
	 */
	public boolean setContext(long key, boolean forInsert);

	/**
	 * load current parts of mask.
	 * 
	 * @return whether load was successful
	 */
	public boolean load();

	/**
	 * Stores the currently entered fields to the select model.
	 */
	public void save();

	/**
	 * Restore the currently entered fields to the select model.
	 */
	public void restore();

	/**
	 * Save last set of values.
	 */
	public void saveLastValues();

	/**
	 * Get selection from the selector.
	 */
	public void select();

	/**
	 * Reload the panel.
	 */
	public void reload();

	/**
	 * Update the panel.
	 */
	public void update();

	/**
	 * Tells whether this panel is on.
	 * 
	 * @return whether this panel is active currently.
	 */
	public boolean isOn();

	/**
	 * Returns the select model.
	 * 
	 * @return the model of this panel
	 */
	public ISelectModel getSelectModel();

	/**
	 * Returns the view description model of this panel.
	 * 
	 * @return view description model
	 */
	public ViewDescModel getViewDescModel();

	/**
	 * Enable/disable this panel for editing.
	 * 
	 * @param on to be editable
	 */
	public void setEditable(boolean on);

	/**
	 * Method to see if the given table is part of the selector hierarchie.
	 * 
	 * @param tableName the table name
	 * @return true if the table is part of the selector hierarchie
	 */
	public boolean isInHierarchie(String tableName);

	/**
	 * Method to make a LinkSelectPane.
	 * 
	 * @param linkDesc the corresponding link description
	 * @return a new instance of LinkSelectPane
	 */
	public ISelectPane makeLinkSelectPane(LinkDesc linkDesc);

	/**
	 * Returns the view panel connected with this mask.
	 * 
	 * @return view panel object
	 */
	public ViewPanel getViewPanel();

	/**
	 * Returns the size of the panel.
	 * 
	 * @return size dimensions
	 */
	public Dimension getSize();

	/**
	 * Sets the preferred size of this panel.
	 * 
	 * @param dim size dimensions
	 */
	public void setPreferredSize(Dimension dim);

	/**
	 * Returns true if queries are case sensitive.
	 * 
	 * @return case sensitivity status
	 */
	public boolean isCaseSensitive();
}
