/*
 * A lookup model with the column indices of its keys and values.
 */
package xcnf.report.helper;

public interface IViewKeyList {
    IViewTableModel getKeyListModel();

    int getKeyIndex();

    int getValueIndex();
}
