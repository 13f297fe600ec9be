/*
 * One node of an export format tree: the link and view descriptors, the columns to write, the
 * child formats of linked views and the panel that shows the view. saveSelection and
 * restoreSelection walk the tree from this node down, so each level is restored after its parent.
 */
package xcnf.exportPackage;

import java.io.IOException;

import xcnf.core.swing.JTables;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;

public final class XMLExportFormat {
    public LinkDesc ld;
    public ViewDesc vd;
    public AbstractColumnDesc[] cds;
    public XMLExportFormat[] format;

    public ViewPanel viewPanel;
    /**
     * Tab index saved by saveSelection; -1 when the panel has no tabbed panel.
     */
    public int mySelectedIndex;

    public void saveSelection() {
        TabbedViewPanel tvp = viewPanel.getTabbedViewPanel();
        mySelectedIndex = (tvp != null) ? tvp.getSelectedIndex() : -1;
        viewPanel.saveSelection();
        if (format != null) {
            for (XMLExportFormat element : format) {
                element.saveSelection();
            }
        }
    }

    public void restoreSelection(int[] selectedRows) throws IOException {
        // For child nodes the parent's restored selection is passed in; the model takes it as its
        // master rows and is refreshed before its own selection is restored.
        if (selectedRows != null) {
            ViewModel viewModel = viewPanel.getViewModel();
            viewModel.setMasterRows();
            viewModel.refresh(null);
        }
        viewPanel.restoreSelection(false);
        TabbedViewPanel tvp = viewPanel.getTabbedViewPanel();
        if (tvp != null && mySelectedIndex != -1) {
            tvp.setSelIndex(mySelectedIndex);
            tvp.setSelectionChanged(false);
        }
        // Model rows selected after restoring become the children's master rows.
        selectedRows = JTables.selectedModelRowsOf(viewPanel.getJTable());
        if (format != null) {
            for (XMLExportFormat element : format) {
                element.restoreSelection(selectedRows);
            }
        }
    }
}
