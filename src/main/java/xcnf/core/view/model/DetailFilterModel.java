package xcnf.core.view.model;

import java.util.Optional;

import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.filter.SimpleFilterModel;

/**
 * Master-detail linked detail table model <BR>
 * <UL>
 * The short form is "Fld",<BR>
 * </UL>
 *
 * <PRE>
 * table view xcnvtDB.xcnvtDATATYPE Fld
 * </PRE>
 */
public class DetailFilterModel extends SimpleFilterModel {

    private static final long serialVersionUID = 1L;

    /**
     * the selector for master-detail selection depending on table properties
     */
    private Optional<Integer> selectorIndex = Optional.empty();

    /**
     * count of rows after the last refresh
     */
    private int linkedBaseRowCount;

    @Override
    public void setMasterModel(final ViewModel masterModel, final int masterRow, final LinkDesc linkDesc) {
        // A selector is added only for a link with link columns; otherwise any earlier selector
        // index is dropped.
        super.setMasterModel(masterModel, masterRow, linkDesc);
        // add a link selector if the link has link columns
        selectorIndex = linkDesc != null && linkDesc.linkColumn.length != 0 ? Optional.of(addSelector(-1, 20, null)) : Optional.empty();
    }

    /**
     * Query row count as received from DB
     *
     * @return Row count
     */
    @Override
    public int getLinkedBaseRowCount() {
        // Zero until the first refresh, then the row count recorded right after it.
        return linkedBaseRowCount;
    }

    /**
     * do not refresh row
     *
     * @param rowIndex index of row to refresh
     */
    @Override
    public void refreshRow(final int rowIndex) {
    }

    /**
     * do not refresh value
     *
     * @param rowIndex    index of row to refresh
     * @param columnIndex column index
     */
    @Override
    public void refresh(final int rowIndex, final int columnIndex) {
    }

    /**
     * not supported
     *
     * @param whereTerm search condition
     */
    @Override
    public final void refreshByTerm(final String whereTerm) {
    }

    /**
     * Query link rows, depending on master rows of the higher level model/table
     *
     * @param whereTerm must be null, otherwise an IllegalArgumentException is thrown
     */
    @Override
    public final void refresh(final String whereTerm) {
        // Only a null term is accepted; rows come from the master link, not from a term.
        if (whereTerm != null) {
            throw new IllegalArgumentException("Refresh with whereTerm not supported");
        }
        // re-load datarows
        selectorIndex.ifPresent(index -> enableSelector(index, null));
        // The selector is reset and the rows remapped before the count is recorded. The count is
        // set before listeners are notified, so they read the new value.
        mapRowsToBase(-1, -1);
        linkedBaseRowCount = getRowCount();
        fireTableDataChanged();
    }

}
