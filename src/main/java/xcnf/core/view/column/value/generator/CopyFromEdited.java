/*
 * Supplies a column value copied from the row currently selected in the table that a LOV command
 * panel is editing. newGenerator stores the source column name and returns this same instance.
 * makeValue walks from the view model to its panel, then its command panel, editing table and data
 * model, and gives null as soon as any step is missing.
 */
package xcnf.core.view.column.value.generator;

import javax.swing.JTable;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.cmd.LovCmdPanel;

public final class CopyFromEdited implements ValueGeneratorFactory, ValueGenerator {

	private String myColumnName;

	@Override
	public ValueGenerator newGenerator(final ViewContext ctx, final String params) {
		this.myColumnName = params;
		return this;
	}

	@Override
	public Object makeValue(final ViewModel vm, final int row, final int col, final Object value) {

		final Object parent = vm.getViewPanel();
		if (!(parent instanceof ViewPanel)) {
			return null;
		}

		final ViewPanel vp = (ViewPanel) parent;
		final AbstractCmdPanel cmd = vp.getCmdPanel();
		if (!(cmd instanceof LovCmdPanel)) {
			return null;
		}

		final JTable table = cmd.getEditingTable();
		// With no selection there is no row to copy from.
		if (table.getSelectionModel().isSelectionEmpty()) {
			return null;
		}

		final IDataModel dm = cmd.getDataModel();
		if (dm == null) {
			return null;
		}

		// The column is looked up by name in the data model, not in the view model passed in.
		final int column = dm.findColumn(myColumnName);
		if (column == -1) {
			return null;
		}

		final int modelRow = JTables.selectedModelRowOf(table);
		return dm.getValueAt(modelRow, column);
	}
}
