package xcnf.basicPackage;

/**
 * Parser set up by a parameter string that turns an incoming cell value into its parsed form. Both
 * steps may throw.
 */
public interface IValueParser {
	/**
	 * Set up parser with the parameters.
	 * 
	 * @param params the parameter string for this parser
	 */
	public void setParams(final String params) throws Exception;

	/**
	 * Parse the given value to a correct value.
	 * 
	 * @param str   the incoming value
	 * @param model
	 * @param row   the row where the retrieved value must be placed in
	 * @param col   the column where the retrieved value must be placed in
	 * @return the parsed form of the value
	 * @throws Exception if something bad happens while parsing
	 */
	public Object parseValue(Object str, IDataModel model, int row, int col) throws Exception;
}
