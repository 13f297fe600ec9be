/*
 * An integer column description whose data field and select field are each a fresh EmptyMaskField,
 * built anew on every call.
 */
package xcnf.core.view.column;

import xcnf.basicPackage.IMaskField;

public final class ColumnDescEmptyInteger extends ColumnDescInteger {
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public IMaskField createDataField() {
		return new EmptyMaskField();
	}
	
	@Override
	public IMaskField createSelectField() {
		return new EmptyMaskField();
	}
}
