/*
 * Contract for key/value lookup tables backed by a view model. It covers reload control,
 * key-to-value, value-to-key and key-to-row lookup, the column and selector indices into the
 * model, and the row and value maps. Callers treat a getValidIndex of -1 as meaning there is no
 * valid column.
 */
package xcnf.core.keylist;

import java.util.Map;

import xcnf.core.view.model.ViewModel;

public interface Keylist {
	void setStaticReload(boolean rel);

	void setReload(boolean rel);

	boolean mustReload();

	void reload() throws Exception;

	void rehash();

	String getKeylistName();

	void init() throws Exception;

	Object getValue(Object anyKey);

	boolean containsKey(Object anyKey);

	Object getKey(Object anyValue);

	int getRow(Object anyKey);

	ViewModel getModel();

	ViewModel getBaseModel();

	int getValueIndex();

	int getKeyIndex();

	int getValidIndex();

	int getSelectorIndex();

	int getValidSelectorIndex();

	void setRowMap(Map<Object, Integer> rowMap);

	Map<Object, Integer> getRowMap();

	Map<String, Object> getValueMap();
}
