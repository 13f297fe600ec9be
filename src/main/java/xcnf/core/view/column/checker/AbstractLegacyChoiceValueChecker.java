/*
 * Base for value checkers that ignore their parameters and accept every value unchanged;
 * subclasses override checkValue. setLastValue only stores the value in lastValue, for subclasses
 * to use.
 */
package xcnf.core.view.column.checker;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;

public abstract class AbstractLegacyChoiceValueChecker implements LegacyChoiceValueChecker {

    protected Object lastValue;

    @Override
    public void setParams(String params) {
    }

    @Override
    public Object checkValue(ViewContext ctx, Object value, IDataModel model, int row, int col) throws Exception {
        return value;
    }

    @Override
    public void setLastValue(Object value) {
        lastValue = value;
    }
}
