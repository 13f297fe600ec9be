/*
 * Keeps only the detail rows that are linked to master rows, in one of two modes. In automatic
 * mode, the satellite's selected base rows are compared with each row over the key link columns.
 * In fixed mode, one key entry, picked by an index from the parameters, is compared over the
 * satellite's master link columns. prepare must run before rowSelected, so that an out-of-range
 * fixed index becomes -1, which lets every row through.
 */
package xcnf.core.view.model.filter;

import java.util.List;
import java.util.Objects;

import xcnf.core.view.link.LinkColumnDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;

/**
 * Selektor für Verknüpfungen von Views
 */
public final class LinkSelector extends AbstractSelector {
    /**
     * Index into the satellite's key rows. Once prepare sets it to -1, it stays -1 until setParams
     * supplies a new index.
     */
    private int myLinkIndex;
    private boolean automaticLink;

    LinkSelector() {
    }

    LinkSelector(ViewModel model, int columnIndex) {
        super(model, columnIndex);
        automaticLink = true;
    }

    @Override
    public void setParams(List<?> params) {
        // A non-null list switches to fixed mode and must hold an Integer at position 0; a null
        // list restores automatic mode.
        if (params != null) {
            myLinkIndex = (Integer) params.get(0);
            automaticLink = false;
        } else {
            automaticLink = true;
        }
    }

    @Override
    public void prepare() {
        if (automaticLink) {
            return;
        }
        final ViewSatellite master = getModel().getSatellite();
        final int[] links = master.getBaseRowIndizes();
        if (links == null || myLinkIndex >= links.length) {
            myLinkIndex = -1;
        }
    }

    @Override
    public boolean rowSelected(int row) {
        boolean result = true;
        if (automaticLink) {
            final int[] selRows = getModel().getSatellite().getBaseRowIndizes();
            if (selRows == null || selRows.length == 0) {
                return false;
            }
            final ViewModel master = getModel().getMasterModel().getBaseModel();
            final int[] masterIndex = getModel().getMasterIndex();
            final int[] detailIndex = getModel().getDetailIndex();
            final LinkColumnDesc[] linkColumnDescs = getModel().getLinkDesc().linkColumn;
            // A row passes if any selected master row agrees with it on every key link column,
            // compared with Objects.equals. For example, with selection {3, 7} a row is kept when
            // master row 3 or master row 7 holds equal values.
            for (int selRow : selRows) {
                // A -1 entry ends the check with false, unless an earlier master row has already
                // matched.
                if (selRow == -1) {
                    return false;
                }
                result = true;
                for (int k = 0; k < detailIndex.length; k++) {
                    if (linkColumnDescs[k].keyLink) {
                        final Object mmasterValue = master.getValueAt(selRow, masterIndex[k]);
                        final Object detailValue = getModel().getValueAt(row, detailIndex[k]);
                        if (!Objects.equals(mmasterValue, detailValue)) {
                            result = false;
                            break;
                        }
                    }
                }
                if (result) {
                    return result;
                }
            }
            return result;
        }
        if (myLinkIndex == -1) {
            return result;
        }
        final ViewSatellite master = getModel().getSatellite();
        final Object[] keys = master.getKeys()[myLinkIndex];
        final int[] masterLinkIndex = master.getMasterLinkIndex();
        final int[] detailIndex = getModel().getDetailIndex();
        for (int k = 0; k < detailIndex.length; k++) {
            if (masterLinkIndex[k] != -1) {
                final Object detailValue = getModel().getValueAt(row, detailIndex[k]);
                final Object mmasterValue = keys[masterLinkIndex[k]];
                if (!Objects.equals(detailValue, mmasterValue)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    protected AbstractSelector makeEmptyClone() {
        final LinkSelector selector = new LinkSelector();
        selector.myLinkIndex = myLinkIndex;
        selector.automaticLink = automaticLink;
        return selector;
    }
}
