/*
 * Evaluates to the index of the column named by its single argument in the params' model, as an
 * integer value. A non-string argument gives -1 without consulting the model, e.g. the number 3
 * yields -1 rather than column 3.
 */
package xcnf.xdip.func;

import xcnf.core.dip.DipException;
import xcnf.core.dip.DipValue;
import xcnf.core.dip.FunctionNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;
import xcnf.core.view.model.ViewModel;
import xcnf.xdip.XcnfParams;

@Deprecated(forRemoval = false)
public final class FindColumn extends FunctionNode {
    public static final String NAME = "findColumn";
    private final IDipValue myValue = new DipValue(INTEGER_TYPE);

    public FindColumn() {
        // use default name
        super(NAME, 1);
    }

    @Override
    public IDipValue evaluate(IParams params) throws DipException {
        IDipValue value = args[0].evaluate(params);
        // only string arguments can name a column
        if (value.getType() != STRING_TYPE) {
            myValue.setValue(Integer.valueOf(-1));
            return myValue;
        }
        XcnfParams p = (XcnfParams) params;
        ViewModel model = p.getModel();
        // The model's findColumn result passes through unchanged, so an unknown name yields
        // whatever the model returns for a miss.
        myValue.setValue(model.findColumn((String) value.getValue()));
        return myValue;
    }
}
