/*
 * Adds a second "ext" model with its own row and column to the single-model resolution. '@' names
 * are looked up and read in the ext model at myExtRow, ' ' names use the inherited model at myRow,
 * and '$' stays a property access with no handle. isStatic marks only '$' references as static, so
 * column values are read again on each evaluation. setExtModel must be called before any '@'
 * reference is resolved, because the ext model field starts out null.
 */
package xcnf.xdip;

import xcnf.core.dip.DipException;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.IDipValue;
import xcnf.core.view.model.ViewModel;

@Deprecated(forRemoval = false)
public final class XcnfParamsExt extends XcnfParams {
    private ViewModel myExtModel;
    private int myExtRow = -1;
    /**
     * Read by InViewTable as the column to search in the ext model's base model.
     */
    private int myExtColumn = -1;

    public XcnfParamsExt(ViewModel model) {
        super(model);
    }

    public final void setExtModel(ViewModel emodel) {
        myExtModel = emodel;
    }

    public ViewModel getExtModel() {
        return myExtModel;
    }

    public void setExtColumn(int extColumn) {
        myExtColumn = extColumn;
    }

    public int getExtColumn() {
        return myExtColumn;
    }

    public final void setExtRow(int extRow) {
        myExtRow = extRow;
    }

    public int getExtRow() {
        return myExtRow;
    }

    @Override
    public int resolveHandle(char esc, int type, String name) throws DipException {
        int index;
        switch (esc) {
            case '@':
                index = myExtModel.findColumn(name);
                break;
            case ' ':
                index = getModel().findColumn(name);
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
                // The handle must come from resolveHandle with the same escape: '@' handles index
                // the ext model and ' ' handles index the main model, so mixing them reads an
                // unrelated column.
                value = myExtModel.getValueAt(myExtRow, handle);
                break;
            case ' ':
                value = getModel().getValueAt(myRow, handle);
                break;
            default:
                throw new DipException("unknown escape char: " + esc);
        }
        itype = DipParser.getDipType(value);
        tl.setType(itype);
        tl.setValue(value);
        return tl;
    }

    @Override
    public boolean isStatic(char esc, int type, int handle) throws DipException {
        switch (esc) {
            case '@':
            case ' ':
                // Column references depend on the current row, which changes between evaluations,
                // so their results must not be cached.
                return false;
            case '$':
                return true;
            default:
                throw new DipException("unknown escape char: " + esc);
        }
    }


}
