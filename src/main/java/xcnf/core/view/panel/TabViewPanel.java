/*
 * Table panel whose up and down moves stay inside the group of rows sharing one FILTER_VALUE. Each
 * move reads the selected row's group value, then steps over neighbouring view rows one at a time,
 * moving the element once per step while the neighbour has the same value, up to the count from
 * rowsToMoveFor. Afterwards it scrolls to the row that was selected and notifies editor listeners.
 */
package xcnf.core.view.panel;

import java.awt.event.ActionEvent;

import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.ViewModels;

/**
 * ViewPanel für ein Tabview.
 *
 * <br> Dieses Panel entspricht weitgehend dem SimpleViewPanel, jedoch wurden die Funktionen doUp und doDown angepasst, daß
 * diese Funktionen nur <b>innerhalb einer Gruppe</b> von Zeilen mit gleichem FILTER_VALUE wirken. So kann man eine Gruppe nicht
 * aus Versehen verlassen.
 */
public final class TabViewPanel extends SimpleViewPanel {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doUp(ActionEvent event) {
        int count = rowsToMoveFor(event);
        int viewRowIndex = getJTable().getSelectedRow();
        // View indexes are converted to model indexes before reading FILTER_VALUE, because a
        // sorted table can order them differently.
        Integer filterValue = ViewModels.getValueAt(getViewModel(), getJTable().convertRowIndexToModel(viewRowIndex), "FILTER_VALUE", Integer.class);
        int prevViewRowIndex = viewRowIndex;
        // Example: count 3, selected view row 5, rows 4 and 3 in its group and row 2 not: the
        // element moves up twice and the loop stops at row 2.
        for (int i = 0; i < count; i++) {
            if (--prevViewRowIndex < 0) {
                break;
            }
            Integer prevFilterValue = ViewModels.getValueAt(getViewModel(), getJTable().convertRowIndexToModel(prevViewRowIndex), "FILTER_VALUE", Integer.class);
            if (filterValue.equals(prevFilterValue)) {
                getCnfTable().upElement();
            } else {
                break;
            }
        }
        // Scrolls to the cell at the index selected before the move, not to where the element
        // ended up.
        if (viewRowIndex != -1) {
            getJTable().scrollRectToVisible(getJTable().getCellRect(viewRowIndex, 0, true));
        }
        EditorControl.notifyListeners(false);
    }

    @Override
    protected void doDown(ActionEvent event) {
        int count = rowsToMoveFor(event);
        int viewRowIndex = getJTable().getSelectedRow();
        Integer filterValue = ViewModels.getValueAt(getViewModel(), getJTable().convertRowIndexToModel(viewRowIndex), "FILTER_VALUE", Integer.class);
        int succViewRowIndex = viewRowIndex;
        for (int i = 0; i < count; i++) {
            // Stops at the end of the rows, so a move never goes past the last row even when the
            // count is larger.
            if (++succViewRowIndex >= getViewModel().getRowCount()) {
                break;
            }
            Integer nextFilterValue = ViewModels.getValueAt(getViewModel(), getJTable().convertRowIndexToModel(succViewRowIndex), "FILTER_VALUE", Integer.class);
            if (filterValue.equals(nextFilterValue)) {
                getCnfTable().downElement();
            } else {
                break;
            }
        }
        if (viewRowIndex != -1) {
            getJTable().scrollRectToVisible(getJTable().getCellRect(viewRowIndex, 0, true));
        }
        // Notifies editor listeners once after all steps, not after each single move.
        EditorControl.notifyListeners(false);
    }

}
