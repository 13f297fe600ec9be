/*
 * Double column that uses a MultipleChoiceEditField as its data-entry field.
 */
package xcnf.core.view.column;

import xcnf.basicPackage.IMaskField;

public final class ColumnDescMultipleChoiceDouble extends ColumnDescDouble {
    private static final long serialVersionUID = 1L;

    @Override
    public IMaskField createDataField() {
        return new MultipleChoiceEditField();
    }
}
