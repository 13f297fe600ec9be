/*
 * Builds a simple view table over a model and column model for export. When the model belongs to a
 * view panel, it reuses the default renderer of that panel's table.
 */
package xcnf.exportPackage;

import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.SimpleViewTable;

public final class ExportDataTable extends SimpleViewTable
{
    private static final long serialVersionUID = 1L;

    // constructor =============================================================
    public ExportDataTable(final ViewModel model, final GridColumnModel columnModel) {
        super(model, columnModel);

        final ViewPanel parentPanel = model.getViewPanel();
        // A model without a view panel keeps the superclass's default renderer.
        if (parentPanel != null) {
            setDefaultRenderer(parentPanel.getCnfTable().getDefaultRenderer());
        }
    }
}
