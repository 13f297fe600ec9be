/*
 * Keylist column that uses a MultipleChoiceKeylistField as its data-entry field.
 */
package xcnf.core.view.column;

import xcnf.basicPackage.IMaskField;

public class ColumnDescMultipleChoiceKeylist extends ColumnDescKeylist {
    private static final long serialVersionUID = 1L;

    @Override
    public IMaskField createDataField() {
        return new MultipleChoiceKeylistField();
    }
}
