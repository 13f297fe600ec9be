package xcnf.core.view.model;

/**
 * A sorter a view model hands its Ctrl-sorting to.
 */
public interface Sortable
{
    /**
     * @param params the sorter's parameters
     */
    void setParams(String params);

    void setSrcModel(ViewModel srcModel);

    void setDstModel(ViewModel dstModel);

    /**
     * @return whether the column can be Ctrl-sorted
     */
    boolean canCtrlSort(ViewModel model, int columnIndex);

    /**
     * @return whether the model was sorted
     */
    boolean sort(ViewModel model, int columnIndex, boolean ascending);
}
