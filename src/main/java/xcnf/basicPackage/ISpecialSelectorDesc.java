package xcnf.basicPackage;

import xcnf.core.view.select.Selector;

/**
 * Named descriptor that supplies special values by key and a selector for each sub field.
 */
public interface ISpecialSelectorDesc {
	/**
	 * Method to return name of the special selector desc.
	 * 
	 * @return name of the special desc.
	 */
	public String getName();

	/**
	 * Implementation returns the value of the given name.
	 * 
	 * @param key name of variable
	 * @return the special value
	 */
	public String getSpecialValue(String key);

	/**
	 * Implementation returns the sub selector for field with subFieldName.
	 * 
	 * @param subFieldName the base field to be selected
	 * @return the parameterized Selector object.
	 */
	public Selector getSelector(String subFieldName);
}
