/*
 * Evaluates to a boolean telling whether the params' model reports unsaved changes, read from the
 * model on each call.
 */
package xcnf.xdip.func;

import xcnf.core.dip.DipValue;
import xcnf.core.dip.FunctionNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;
import xcnf.core.view.model.ViewModel;
import xcnf.xdip.XcnfParams;

/**
 * checks whether the model of the params is modified
 *
 */
@Deprecated(forRemoval = false)
public final class VmMod extends FunctionNode {
    public static final String NAME = "vmMod";
    private final IDipValue myValue = new DipValue(BOOLEAN_TYPE);

    public VmMod() {
        super(NAME, 0);
    }

    @Override
    public IDipValue evaluate(IParams params) {
        XcnfParams xparams = (XcnfParams) params;
        ViewModel model = xparams.getModel();
        boolean modified = model.isModified();
        myValue.setValue(Boolean.valueOf(modified));
        return myValue;
    }

    @Override
    public boolean isStatic() {
        return false;
    }

}
