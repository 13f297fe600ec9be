package xcnf.core.view.link;

import java.sql.SQLException;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

/**
 * Binds a detail view model to rows of its master view model.
 */
public interface ViewSatellite
{
    /**
     * Starts watching the master for deletions.
     */
    void register();

    /**
     * Stops watching the master.
     */
    void deregister();

    int findColumn(String columnName);

    AbstractColumnDesc getColumnDesc(int columnIndex);

    AbstractColumnDesc[] getAllColumnDescs();

    /**
     * @return the value of the first linked master row
     */
    Object getValueAt(int columnIndex);

    void setValueAt(Object value, int columnIndex);

    boolean isModified(int columnIndex);

    /**
     * @return per link column, its position among the master key columns, -1 if it is no key link
     */
    int[] getMasterLinkIndex();

    /**
     * Stores values into the master row of a link index.
     */
    void storeSetValue(int linkIndex, int[] columnIndex, Object[] value) throws SQLException;

    /**
     * @return a value of the master base model
     */
    Object getValueAt(int rowIndex, int columnIndex);

    void setValueAt(Object value, int rowIndex, int columnIndex);

    /**
     * @return the first linked master base row, -1 if none
     */
    int getBaseRowIndex();

    /**
     * @return the linked master base rows that still exist
     */
    int[] getBaseRowIndizes();

    void setBaseRowIndizes(int... rowIndex);

    /**
     * @return the master base row a detail row belongs to, -1 if none
     */
    int resolveBaseRowIndex(int detailRowIndex);

    ViewModel getMasterModel();

    ViewModel getMasterBaseModel();

    ViewModel getDetailModel();

    /**
     * @return the key values of each linked master row
     */
    Object[][] getKeys();

    /**
     * @return whether detail rows may be inserted: a master row is linked and none is new
     */
    boolean canInsert();

    SatelliteLink createSatelliteLink();

    /**
     * @return a satellite binding another detail model to the same master rows
     */
    ViewSatellite makeClone(ViewModel detailViewModel);
}
