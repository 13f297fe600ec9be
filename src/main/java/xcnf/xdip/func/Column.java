/*
 * Evaluates to the current column index held by XcnfParams as an integer value, which is -1 when
 * no column is set.
 */
package xcnf.xdip.func;

import xcnf.core.dip.DipValue;
import xcnf.core.dip.FunctionNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;
import xcnf.xdip.XcnfParams;

@Deprecated(forRemoval = false)
public final class Column extends FunctionNode {
    public static final String NAME = "column";
    private final IDipValue myValue = new DipValue();

    public Column() {
        // use default name
        super(NAME);
    }

    @Override
    public IDipValue evaluate(IParams params) {
        XcnfParams p = (XcnfParams) params;
        myValue.setType(INTEGER_TYPE);
        myValue.setValue(p.getColumn());
        return myValue;
    }

    @Override
    public boolean isStatic() {
        return false;
    }
}
