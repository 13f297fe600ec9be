/*
 * Edit checker that ignores its parameters and answers editability from the model's edit
 * description at the given column index; the row is not consulted.
 */
package xcnf.core.view.column.checker;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;

public abstract class AbstractLegacyEditChecker implements LegacyEditChecker {

    @Override
    public void setParams(String params) {
    }

    @Override
    public int getEditable(ViewContext ctx, IDataModel model, int row, int col) {
        return model.getEditDesc(col).editable;
    }
}
