package xcnf.basicPackage;

import xcnf.core.view.model.ViewModel;

/**
 * Data model for a select mask. It adds a settable modified flag and a switch that stops model
 * changes from reaching the table.
 */
public interface ISelectModel extends IDataModel {
	/** set modified state of select mask. */
	public void setModified(boolean flag);

	/**
	 * get the panel view model to be used for this mask.
	 * 
	 * @return the view model
	 */
	public ViewModel getViewModel();

	/**
	 * Control whether model changes shall be communicated to the table.
	 * 
	 * @param enable whether events are enabled
	 */
	public void enableEvents(boolean enable);
}
