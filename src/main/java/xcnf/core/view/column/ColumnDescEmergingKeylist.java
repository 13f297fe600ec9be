package xcnf.core.view.column;

import xcnf.basicPackage.IMaskField;
import xcnf.core.view.column.field.EmergingKeylistField;

/**
 * <p> Description of a keylist-column, which uses an {@link EmergingKeylistField} as data field.
 *
 */
@Deprecated( forRemoval=false, since="11.1")
public final class ColumnDescEmergingKeylist extends ColumnDescKeylist {
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public IMaskField createDataField() {
		// The second argument is true only if the column is neither not-null nor user-not-null;
		// init runs before the field is returned.
		EmergingKeylistField<Object> maskField= new EmergingKeylistField<Object>( getKeyList(), !isNotNull() && !isUsrNotNull() );
		maskField.init();
		return maskField;
	}
}
