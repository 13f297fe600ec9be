package xcnf.xdip.func;

import xcnf.core.dip.DipValue;
import xcnf.core.dip.FunctionNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;
import xcnf.core.view.ViewDesc;
import xcnf.xdip.XcnfParams;

/**
 * retrieves the {@link xcnf.core.view.ViewDesc} of the model of the params;
 * the value is determined on the first evaluation and then reused.
 *
 */
@Deprecated(forRemoval = false)
public final class Vd extends FunctionNode {
    public static final String NAME = "vd";
    private IDipValue myValue;

    /**
     * The literal equals NAME.
     */
    public Vd() {
        super("vd", 0);
    }

    @Override
    public IDipValue evaluate(IParams params) {
        // Filled on the first call only. Later calls return the same holder, even with other
        // params or a changed model.
        if (myValue == null) {
            myValue = new DipValue();
            XcnfParams p = (XcnfParams) params;
            ViewDesc vd = p.getModel().getViewDesc();
            myValue.setType(STRUCT_TYPE);
            myValue.setValue(vd);
        }
        return myValue;
    }

}
