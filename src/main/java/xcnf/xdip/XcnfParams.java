/*
 * Resolves variable references in DIP expressions against one view model at a current row, keyed
 * by an escape character. A name with '$' is passed to resolveProperty. A name with '@' or ' ' is
 * first turned into a column index by resolveHandle and then read at myRow through the
 * handle-based resolveVariable. Callers set the model, row and column before evaluation, and
 * function nodes such as Cd and Column read them back through the getters.
 */
package xcnf.xdip;

import xcnf.core.dip.DipException;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.IDipValue;
import xcnf.core.view.model.ViewModel;

@Deprecated(forRemoval = false)
public class XcnfParams extends AbstractParams {
    /**
     * A value of -1 means no current column is set, and Cd rejects it with a DipException.
     */
    private int myColumn = -1;
    private ViewModel myModel;
    /**
     * Protected so XcnfParamsExt can read the row directly; -1 means no current row and makes '@'
     * and ' ' lookups yield null.
     */
    protected int myRow = -1;

    public XcnfParams(ViewModel model) {
        myModel = model;
    }

    @Override
    public final ViewModel getModel() {
        return myModel;
    }

    public final void setModel(ViewModel model) {
        myModel = model;
    }

    public final void setColumn(int column) {
        myColumn = column;
    }

    public final int getColumn() {
        return myColumn;
    }

    public final void setRow(int row) {
        myRow = row;
    }

    public final int getRow() {
        return myRow;
    }

    @Override
    public IDipValue resolveVariable(char esc, int type, String name, IDipValue tl) throws DipException {
        IDipValue tmp;
        // '$' skips handle resolution entirely, since resolveHandle gives it -1 and the
        // handle-based overload throws for '$'.
        if (esc == '$')	//property-access
            tmp = resolveProperty(name, tl);
        else {
            int index = resolveHandle(esc, type, name);
            tmp = resolveVariable(esc, type, index, tl);
        }
        return tmp;
    }

    @Override
    public int resolveHandle(char esc, int type, String name) throws DipException {
        int index;
        switch (esc) {
            case '@':
            case ' ':
                // Both escapes use the same model here, and the subclass splits them; a -1 result
                // is not treated as an error but as a missing value later.
                index = myModel.findColumn(name);
                break;
            case '$':
                index = -1;
                break;
            default:
                throw new DipException("unknown escape char: " + esc);
        }
        return index;
    }

    @Override
    public IDipValue resolveVariable(char esc, int type, int handle, IDipValue tl) throws DipException {
        Object value;
        int itype;
        switch (esc) {
            case '@':
            case ' ':
                // With no row or no resolved column the value is null rather than an exception,
                // e.g. myRow of -1 gives null for any handle.
                if (myRow != -1 && handle != -1)
                    value = myModel.getValueAt(myRow, handle);
                else
                    value = null;
                // The type is derived from the runtime value, and the caller's holder tl is filled
                // in place and returned.
                itype = DipParser.getDipType(value);
                tl.setType(itype);
                tl.setValue(value);
                return tl;
            default:
                throw new DipException("unknown escape char: " + esc);
        }
    }
}
