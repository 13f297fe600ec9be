package xcnf.basicPackage;

import javax.swing.Action;

import xcnf.core.view.panel.ViewPanel;

/**
 * Interface to be implemented for custom menu entries.
 */
public interface IMenuEntryFactory {
	/**
	 * Set parameters for this factory.
	 *
	 * @param params the parameter string
	 */
	public void setParams(final String params);

	/**
	 * Set the view panel for later use.
	 * 
	 * @param viewPanel the view panel
	 */
	public void setViewPanel(final ViewPanel viewPanel);

	/**
	 * Get the action with the given name.
	 * 
	 * @param name the action name
	 * @return returns the action
	 */
	public Action getAction(final String name);
}
