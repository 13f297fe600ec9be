package xcnf.core.view.table;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * The table of a view panel: shows the rows of a {@link ViewModel} in the columns of a
 * {@link GridColumnModel}.
 */
public interface ViewTable
{
    /**
     * @return the Swing component of this table
     */
    JTable getComponent();

    ViewModel getModel();

    ViewPanel getViewPanel();

    void setViewPanel(ViewPanel viewPanel);

    /**
     * Builds the columns from the grid column model.
     */
    void configure();

    /**
     * Sets the grid column model and builds the columns from it.
     *
     * @param columnModel the grid column model
     */
    void configure(GridColumnModel columnModel);

    void layoutDataTable();

    void resetHeader();

    void setNoSort();

    void optSize(boolean full);

    void setExpanded(boolean expand);

    void upElement();

    void downElement();

    void setTcNull();

    void setDefaultRenderer(XcnfRenderer renderer);

    XcnfRenderer getDefaultRenderer();

    Editor<?> getBaseCellEditor(int column);

    void setSwitchRendering(boolean switchRendering, int mode);

    int getEditingClickCount();

    void setEditingClickCount(int count);

    void setViewOnly(boolean viewOnly);

    void setPreviewTable(boolean previewTable);

    ListSelectionModel getSelectionModel();

    void setSurrendersFocusOnKeystroke(boolean surrendersFocusOnKeystroke);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    int getSelectedRow();

    int[] getSelectedRows();

    int getSelectedRowCount();

    int getSelectedColumn();

    int getRowCount();

    boolean isEditing();

    void clearSelection();

    void requestFocus();

    int convertColumnIndexToModel(int viewColumnIndex);

    int convertColumnIndexToView(int modelColumnIndex);
}
