/*
 * Value generator that returns, for a cell, the value of a named column in the row selected in the
 * command panel's editing table, and otherwise keeps the cell's current value. One instance serves
 * as its own factory and stores the parameter string as that column name.
 */
package xcnf.core.diagramm;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

@SuppressWarnings("PackageAccessibility")
public final class ViewNameInit implements ValueGenerator, ValueGeneratorFactory {

    private String name;

    public ViewNameInit() {
        super();
    }

    /**
     * Each call overwrites name on this single instance, so every generator it has returned uses
     * the latest parameter.
     */
    @Override
    public ValueGenerator newGenerator(ViewContext ctx, String params) {
        name = params;
        return this;
    }

    @Override
    public Object makeValue(ViewModel model, int row, int column, Object value) {
        // The current cell value is the fallback for each early return below: no view panel, no
        // command panel, a data model that is not a ViewModel, or no selected row.
        Object ret = model.getValueAt(row, column);
        // Get the ViewModel view and if it's a view panel, get the cmd panel
        ViewPanel parentPanel = model.getViewPanel();
        if (parentPanel == null) {
            return ret;
        }
        AbstractCmdPanel cmd = parentPanel.getCmdPanel();
        if (cmd == null) {
            return ret;
        }
        IDataModel dataModel = cmd.getDataModel();
        if (!(dataModel instanceof ViewModel)) {
            return ret;
        }
        if (cmd.getEditingTable().getSelectedRowCount() == 0) {
            return ret;
        }
        int index = dataModel.findColumn(name);
        return dataModel.getValueAt(JTables.selectedModelRowOf(cmd.getEditingTable()), index);
    }

}
