/*
 * Checks whether the main model's value at the current row and column appears anywhere in the ext
 * column of the ext model's base model, and evaluates to a boolean. It needs an XcnfParamsExt
 * whose row, column, ext model and ext column are all set.
 */
package xcnf.xdip.func;

import java.util.Objects;

import xcnf.core.dip.DipValue;
import xcnf.core.dip.FunctionNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;
import xcnf.core.view.model.ViewModel;
import xcnf.xdip.XcnfParamsExt;

/**
 * checks the value of the current column and row against the
 * base table of the ext param of the params
 *
 */
@Deprecated(forRemoval = false)
public final class InViewTable extends FunctionNode {
    public static final String NAME = "inViewTable";
    private final IDipValue myValue = new DipValue();

    public InViewTable() {
        super(NAME, 0);
    }

    @Override
    public IDipValue evaluate(IParams params) {
        myValue.setType(BOOLEAN_TYPE);
        XcnfParamsExt xparams = (XcnfParamsExt) params;
        Object value1 = xparams.getModel().getValueAt(xparams.getRow(), xparams.getColumn());
        ViewModel model = xparams.getExtModel().getBaseModel();
        int column = xparams.getExtColumn();
        // Linear scan that stops at the first match, and an empty base model yields false.
        // Objects.equals lets two nulls match, so a null current value is found in any row whose
        // ext column is null.
        for (int row = 0, rowCount = model.getRowCount(); row < rowCount; ++row) {
            Object value2 = model.getValueAt(row, column);
            if (Objects.equals(value1, value2)) {
                myValue.setValue(Boolean.TRUE);
                return myValue;
            }
        }
        myValue.setValue(Boolean.FALSE);
        return myValue;
    }

    @Override
    public boolean isStatic() {
        return false;
    }

}
