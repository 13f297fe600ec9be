/*
 * Evaluates to a struct value wrapping one SimpleViewModel, created with a null view context when
 * the node is constructed. Every evaluation of the same node returns that same model instance, so
 * changes made to it persist between evaluations.
 */
package xcnf.xdip.func;

import xcnf.core.dip.DipValue;
import xcnf.core.dip.FunctionNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;
import xcnf.core.view.model.SimpleViewModel;

/**
 * returns a value holding an own, context-less view model
 *
 */
@Deprecated(forRemoval = false)
public final class Vm extends FunctionNode {
    public static final String NAME = "vm";
    private final SimpleViewModel myModel = new SimpleViewModel(null);
    private final IDipValue myValue = new DipValue();

    public Vm() {
        // use default name
        super(NAME, 0);
    }

    @Override
    public IDipValue evaluate(IParams params) {
        myValue.setType(STRUCT_TYPE);
        myValue.setValue(myModel);
        return myValue;
    }

    @Override
    public boolean isStatic() {
        return false;
    }
}
