/*
 * Evaluates to the column description of the params' model as a struct value. It uses the column
 * named by the optional first argument, or otherwise the current column from XcnfParams.getColumn.
 * An unknown name or a column index of -1 raises a DipException.
 */
package xcnf.xdip.func;

import xcnf.core.dip.DipException;
import xcnf.core.dip.DipValue;
import xcnf.core.dip.FunctionNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.xdip.XcnfParams;

@Deprecated(forRemoval = false)
public final class Cd extends FunctionNode {
    public static final String NAME = "cd";
    /**
     * One holder per node is refilled and returned on each call, so a previously returned value
     * changes when the node is evaluated again.
     */
    private final IDipValue myValue = new DipValue();

    public Cd() {
        // use default name
        super(NAME, 1);
    }

    @Override
    public IDipValue evaluate(IParams params) throws DipException {
        XcnfParams p = (XcnfParams) params;
        int index;
        AbstractColumnDesc cdesc;

        if (args.length > 0 && args[0] != null) {
            // The argument must evaluate to a String; other value types fail this cast.
            String colName = (String) args[0].evaluate(params).getValue();
            index = p.getModel().findColumn(colName);
            if (index == -1) {
                throw new DipException("can't find column: " + colName);
            }
            cdesc = p.getModel().getColumnDesc(index);
        } else {
            index = p.getColumn();
            if (index == -1) {
                throw new DipException("ColumnIndex is -1");
            }
            cdesc = p.getModel().getColumnDesc(index);
        }

        myValue.setType(STRUCT_TYPE);
        myValue.setValue(cdesc);
        return myValue;
    }
}
