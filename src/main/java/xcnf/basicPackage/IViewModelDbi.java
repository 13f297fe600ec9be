package xcnf.basicPackage;

import java.util.List;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.Dbi;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.validator.Validator;

/**
 * This interface provide an access to the view model via {@code Dbi}.
 *
 */
public interface IViewModelDbi {
	/**
	 * Sets the specific parameter string.
	 * 
	 * @param params parameters
	 */
	public void parseParams(String params);

	/**
	 * Sets the Dbi object.
	 * 
	 * @param dbi the dbi to be used
	 */
	public void setDbi(Dbi dbi);

	/**
	 * Makes preliminary initialization.
	 */
	public void preInit();

	/**
	 * Initializes the model for the number of records given.
	 * 
	 * @param count the number of records of this model
	 */
	public void init(int count);

	/**
	 * Modifies the current size for the data model.
	 * 
	 * @param size the new size
	 */
	public void resize(int size);

	/**
	 * Perform final configuration.
	 */
	public void configure();

	/**
	 * Set the view description in use.
	 * 
	 * @param viewDesc view desc to use for this model.
	 */
	public void setViewDesc(ViewDesc viewDesc);

	/**
	 * Initialize column description for the columns of the table.
	 * 
	 * @param ctx     the context of this view
	 * @param colDesc the column descriptions
	 */
	public void setColumnDesc(final ViewContext ctx, final AbstractColumnDesc[] colDesc);

	/**
	 * Get the column description for given column.
	 * 
	 * @param col the column index
	 * @return AbstractColumnDesc object
	 */
	public AbstractColumnDesc getColumnDesc(int col);

	/**
	 * Get the column desc array.
	 * 
	 * @return column desc array
	 */
	public AbstractColumnDesc[] getAllColumnDescs();

	/**
	 * Sets the SelectorDesc objects.
	 * 
	 * @param selectord the SelectorDesc objects
	 */
	public void setSelectorDesc(SelectorDesc selectord[]);

	/**
	 * Informs the data model about a master model and the corresponding link
	 * description.
	 * 
	 * @param mm   the master model
	 * @param id   the index used for this link
	 * @param lnkd the corresponding link desc object
	 */
	public void setMasterModel(ViewModel mm, int id, LinkDesc lnkd);

	/**
	 * Informs the data model about a master model and the corresponding link
	 * description.
	 *
	 * @param mm   the master model that holds the link information
	 * @param lnkd the corresponding link desc object
	 */
	public void setMasterModel(ViewModel mm, LinkDesc lnkd);

	/**
	 * Sets the display items according to the given object.
	 * 
	 * @param dbObj the db stored value
	 * @param row   the actual row to display at
	 * @param col   the actual column to display at
	 */
	public void loadValue(Object dbObj, int row, int col);

	/**
	 * Gets the storing object as string for the given row and column.
	 * 
	 * @param row the actual row
	 * @param col the actual column
	 * @return the storing object as string
	 */
	public String storeValue(int row, int col);

	/**
	 * Get the array of invalid data for this model.
	 * 
	 * @return the array of invalid data
	 */
	public boolean[] getInvalid();

	/**
	 * Returns the 1-dimensional array of deleted table rows for this model.
	 * 
	 * @return the 1-dimensional array of deleted entries
	 */
	public boolean[] getDeleted();

	/**
	 * Returns the 2-dimensional array of modified table cells for this model.
	 * 
	 * @return the 2-dimensional array of modified cells
	 */
	public boolean[][] getModified();

	/**
	 * Method to get insert index.
	 * 
	 * @return the insert index
	 */
	public int getInsertIndex();

	/**
	 * Method to get insert base index.
	 * 
	 * @return the insert base index
	 */
	public int getInsertBase();

	/**
	 * Method to set insert base index.
	 * 
	 * @param insertBase the index base for inserts
	 */
	public void setInsertBase(int insertBase);

	/**
	 * Sets the keys.
	 * 
	 * @param keys - array of key values
	 */
	public void setKeys(int keys[]);

	/**
	 * Gets the data 2-d array.
	 * 
	 * @return data as Object array
	 */
	public Object[][] getData();

	/**
	 * Set data starting at the given row.
	 * 
	 * @param row  the row
	 * @param data the data values
	 */
	public void setData(int row, Object[][] data);

	/**
	 * Fill data model with given rowlist.
	 * 
	 * @param rowList data to set.
	 */
	@Deprecated(forRemoval = true)
	public void setRowList(List<Object[]> rowList);

	/**
	 * Sets the where clause.
	 * 
	 * @param where specifying where clause
	 */
	public void setWhere(String where);

	/**
	 * Gets the validator.
	 * 
	 * @return the validator
	 */
	public Validator getValidator();

	/**
	 * Method to return the key for the given row.
	 * 
	 * @param val selected row
	 * @return identified key
	 */
	public Object[] getDbiKey(int val);

	/**
	 * Method to remove rows.
	 * 
	 * @param rows  to delete
	 * @param force
	 */
	public void removeRows(int[] rows, boolean force);

	/**
	 * Returns the name for dbi usage.
	 * 
	 * @return name of the underlying model
	 */
	public String getName();

	/**
	 * Copy key values of the given row.
	 * 
	 * @param row model row
	 */
	public void copyKeyValues(int row);

	/**
	 * Get the view context for this view.
	 * 
	 * @return context of the current view
	 */
	public ViewContext getViewContext();

	/**
	 * Set view context for this view.
	 * 
	 * @param viewContext to use
	 */
	public void setViewContext(final ViewContext viewContext);
}
