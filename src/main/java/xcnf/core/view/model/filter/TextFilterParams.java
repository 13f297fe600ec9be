/*
 * Resolves the variables of a DIP expression used by a text filter. '@x' yields the string set
 * with setX, and a name without an escape yields the cell of that column in the current row.
 * resolveHandle first maps a name to a handle, and resolveVariable then turns that handle into a
 * typed value.
 */
package xcnf.core.view.model.filter;

import xcnf.core.dip.DipException;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.IDipNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.view.model.ViewModel;
import xcnf.xdip.XcnfParams;

/**
 * Parameter für DIP-fähige Textfilter
 */
public final class TextFilterParams extends XcnfParams {
    private String myX;

    /**
     * @see XcnfParams#XcnfParams
     */
    TextFilterParams(ViewModel viewModel) {
        super(viewModel);
    }

    @Override
    public int resolveHandle(char escape, int src, String name) throws DipException {
        switch (escape) {
        case '@':
            if ("x".equals(name)) {
                return 0;
            }
            throw new DipException("invalid variable name: " + name);
        case '$':
            return -1;
        case ' ':
            // The handle is the model's column index for the name. resolveVariable reads the cell
            // at the inherited myRow with it and takes the DIP type from the value itself.
            return getModel().findColumn(name);
        default:
            throw new DipException("unknown escape char: " + escape);
        }
    }

    @Override
    public IDipValue resolveVariable(char escape, int src, int handle, IDipValue dipValue) throws DipException {
        switch (escape) {
        case '@':
            dipValue.setType(IDipNode.STRING_TYPE);
            dipValue.setValue(myX);
            return dipValue;
        case ' ':
            final Object val = getModel().getValueAt(myRow, handle);
            final int type = DipParser.getDipType(val);
            dipValue.setType(type);
            dipValue.setValue(val);
            return dipValue;
        default:
            throw new DipException("unknown escape char: " + escape);
        }
    }

    public void setX(String val) {
        myX = val;
    }
}
