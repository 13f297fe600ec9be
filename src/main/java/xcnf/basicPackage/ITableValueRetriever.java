package xcnf.basicPackage;

/**
 * Read access to a single table cell by row and column.
 */
public interface ITableValueRetriever {
	/**
	 * read value from given table at chosen row.
	 * 
	 * @param row    the row to read
	 * @param column the colum to read
	 * @return the value at row and column
	 */
	public Object getValueAt(int row, int column);
}
