/*
 * Long column that uses a LovField as its data-entry field.
 */
package xcnf.core.view.column;

import xcnf.basicPackage.IMaskField;

public final class ColumnDescLovLong extends ColumnDescLong {
    private static final long serialVersionUID = 1L;

    @Override
    public IMaskField createDataField() {
        return new LovField();
    }
}
