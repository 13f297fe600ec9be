package xcnf.basicPackage;

import xcnf.core.view.model.ViewModel;

/**
 * Stores saved criteria sets. Each row holds one mask field's value, enabled and negated state and
 * modifier under a parent reference gid. Rows are created with insertRow and changed through
 * updateRow.
 */
public interface ICriteriaSaveModel extends ViewModel {
	/**
	 * Insert row with the given values.
	 * 
	 * @param name     user entered name reference for retrieval
	 * @param user     user name to which the set belongs
	 * @param gid      reference to parent
	 * @param value    description string that shall be set
	 * @param enabled  mask field enabled state
	 * @param negated  mask field negation state
	 * @param modifier mask field modifier
	 */
	public void insertRow(String name, String user, long gid, String value, boolean enabled, boolean negated,
			String modifier);

	/**
	 * Update row with given index.
	 * 
	 * @param row      row to use
	 * @param value    description string that shall be set
	 * @param enabled  mask field enabled state
	 * @param negated  mask field negation state
	 * @param modifier mask field modifier
	 */
	public void updateRow(int row, String value, boolean enabled, boolean negated, String modifier);
}
