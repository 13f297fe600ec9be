/*
 * Adds a duplicate of an existing column named "$C_" plus the source name, cloned from the
 * source's description, with each row's value read from the source column.
 */
package xcnf.exportPackage;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

public final class CopyColumn implements IAddColumn {

	private String columnName = "$C_";
	private AbstractColumnDesc columnDesc;
	private String copyColumnName;
	private int columnIndex;

	@Override
	public void parseParams(String params) {
		copyColumnName = params;
		columnName += copyColumnName;
	}

	@Override
	public String getColumnName() {
		return columnName;
	}

	@Override
	public AbstractColumnDesc makeCd(ViewModel model) {
		// The source index is looked up only here, so makeCd must run before makeValue; otherwise
		// the index stays 0.
		if (columnDesc == null) {
			columnIndex = model.findColumn(copyColumnName);
			columnDesc = model.getColumnDesc(columnIndex).makeClone();
			columnDesc.setColumnName(columnName);
		}
		return columnDesc;
	}

	@Override
	public Object makeValue(ViewModel model, int row) {
		return model.getValueAt(row, columnIndex);
	}

	@Override
	public Object makeValue(ViewModel model, Object[] value, int row) {
		return makeValue(model, row);
	}
}
