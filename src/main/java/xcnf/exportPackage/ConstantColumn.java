/*
 * Adds a string column that returns one fixed value for every row; the name and the value come
 * from the parameter string.
 */
package xcnf.exportPackage;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.model.ViewModel;

public final class ConstantColumn implements IAddColumn {

	private String columnName = "$ConstantColumn";
	private AbstractColumnDesc myCd;
	private Object myValue;

	@Override
	public void parseParams(String params) {
		// Text before the first space, trimmed, becomes the name and the rest is the value: "TAG a
		// b" gives column TAG with value "a b". With no space the whole text is the value and the
		// default name stays; null gives an empty value.
		if (params != null) {
			int pos = params.indexOf(' ');
			if (pos != -1) {
				columnName = params.substring(0, pos).trim();
				myValue = params.substring(pos + 1);
			} else {
				myValue = params;
			}
		} else {
			myValue = "";
		}
	}

	@Override
	public String getColumnName() {
		return columnName;
	}

	@Override
	public AbstractColumnDesc makeCd(ViewModel viewModel) {
		// Built once and cached; both labels copy the name.
		if (myCd == null) {
			myCd = new ColumnDescString(columnName);
			myCd.columnLabel = myCd.columnName;
			myCd.maskLabel = myCd.columnName;
		}
		return myCd;
	}

	@Override
	public Object makeValue(ViewModel viewModel, int row) {
		return myValue;
	}

	@Override
	public Object makeValue(ViewModel viewModel, Object[] value, int row) {
		return myValue;
	}
}
