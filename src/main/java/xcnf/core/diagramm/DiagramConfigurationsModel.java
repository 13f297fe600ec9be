package xcnf.core.diagramm;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.ExtendedTableModel;

/**
 * A configuration row given as properties instead of a database row: one row whose columns are
 * those of the configuration view model ({@link #getViewModel()}) and whose values are the
 * properties, keyed by column index. A column without a property reads as null.
 */
public abstract class DiagramConfigurationsModel extends AbstractTableModel implements ExtendedTableModel {

	private static final long serialVersionUID = 1L;

	private final Map<Integer, Object> properties;

	protected DiagramConfigurationsModel(ViewContext viewContext, Map<Integer, Object> properties) {
		this.properties = properties == null ? new HashMap<>() : properties;
	}

	/**
	 * @return the view model giving the columns of the configuration
	 */
	protected abstract ViewModel getViewModel();

	@Override
	public int getRowCount() {
		return 1;
	}

	@Override
	public int getColumnCount() {
		return getViewModel().getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return getViewModel().getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return getViewModel().getColumnClass(column);
	}

	@Override
	public int findColumn(String columnName) {
		return getViewModel().findColumn(columnName);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return properties.get(columnIndex);
	}
}
