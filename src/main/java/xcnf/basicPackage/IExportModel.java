package xcnf.basicPackage;

import java.awt.Color;
import java.io.IOException;

import xcnf.core.view.column.AbstractColumnDesc;

/**
 * The interface to be implemented by a model to export its data.
 */
public interface IExportModel {
	/**
	 * Get the column count.
	 * 
	 * @return the number of columns in the table
	 */
	public int getColumnCount();

	/**
	 * Get the row count.
	 * 
	 * @return the number of rows in the table
	 */
	public int getRowCount();

	/**
	 * Find column by column name (or alias).
	 * 
	 * @param headerLabel the column header or alias to be searched
	 * @return the column index
	 */
	public int findColumn(String headerLabel);

	/**
	 * Get the column header for the given column index.
	 *
	 * @param columnIndex index of given column
	 * @return the column header
	 */
	public String getColumnHeader(int columnIndex);

	/**
	 * Retrieve the internal column desc.
	 * 
	 * @param columnIndex index of given column
	 * @return column desc
	 */
	public AbstractColumnDesc getColumnDesc(int columnIndex);

	/**
	 * Rewind the cursor.
	 * 
	 * @throws IOException
	 */
	public void rewind() throws IOException;

	/**
	 * Check if more records.
	 * 
	 * @return true if more records are available
	 */
	public boolean hasMore();

	/**
	 * Advance the cursor.
	 * 
	 * @return true if moved to row, false otherwise
	 */
	public boolean next();

	/**
	 * Get the value for the given column at the current cursor position.
	 * 
	 * @param columnIndex the column index of the cell being queried
	 * @return the value
	 */
	public Object getValueAt(int columnIndex);

	/**
	 * method returns the current foreground color
	 * 
	 * @return foreground color of current row
	 */
	public Color getForeGround();

	/**
	 * method returns the current background color
	 * 
	 * @return background color of current row
	 */
	public Color getBackGround();

	/**
	 * method returns the current alignment
	 * 
	 * @return alignment for the current row
	 */
	public int getAlignment();

	/**
	 * method returns the data format
	 * 
	 * @param forExcel whether the format is for Excel
	 * @return the data format
	 */
	public String getDataFormat(boolean forExcel);

	/**
	 * Get the original value for the current row.
	 * 
	 * @param colIndex the column index
	 * @return original value
	 */
	public Object getOriginalValue(int colIndex);

	/**
	 * Method to check if cell is of type number.
	 * 
	 * @param columnIndex the column index of the cell
	 * @return true if cell is of type number
	 */
	public boolean isNumber(int columnIndex);

	/**
	 * Determine how the cell value is displayed.
	 * 
	 * @param columnIndex the column index of the cell to handle
	 * @return the display kind
	 */
	public int getValDisplay(int columnIndex);
}
