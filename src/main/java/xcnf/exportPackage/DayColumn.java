/*
 * Adds a derived string column holding the day of month of a date column, with two digits and a
 * trailing dot. parseParams supplies the date column's name, which makeValue resolves to an index
 * on first use. The column descriptor is built once and then shared.
 */
package xcnf.exportPackage;

import com.google.common.base.Suppliers;

import java.util.Calendar;
import java.util.Date;
import java.util.function.Supplier;

import xcnf.core.Global;
import xcnf.core.util.Dates;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.model.ViewModel;

public final class DayColumn implements IAddColumn {
	private static final String COLUMN_NAME = "$DayColumn";
	private final Supplier<AbstractColumnDesc> columnDescSupplier = Suppliers.memoize(() -> {
		final AbstractColumnDesc cd = new ColumnDescString(COLUMN_NAME);
		cd.columnLabel = cd.columnName;
		cd.maskLabel = cd.columnName;
		cd.parseParams();
		return cd;
	});

	private String myDateColumn;
	private int myDateColumnIndex = -1;

	@Override
	public void parseParams(final String params) {
		myDateColumn = params;
	}

	@Override
	public String getColumnName() {
		return COLUMN_NAME;
	}

	@Override
	public AbstractColumnDesc makeCd(final ViewModel dataModel) {
		return columnDescSupplier.get();
	}

	@Override
	public Object makeValue(final ViewModel dataModel, final int row) {
		final Object[][] data = dataModel.getData();
		final int valueIndex = dataModel.getValueIndex(row);
		return makeValue(dataModel, data[valueIndex], row);
	}

	@Override
	public Object makeValue(final ViewModel dataModel, final Object[] value, final int row) {
		// The index is cached after a successful lookup. While it stays -1, every call looks it up
		// again and reports the error.
		if (myDateColumnIndex == -1) {
			myDateColumnIndex = dataModel.findColumn(myDateColumn);
			if (myDateColumnIndex == -1) {
				Global.err(dataModel.getViewContext(), "can't find column " + myDateColumn);
				return null;
			}
		}

		// The referenced cell must hold a Date or null.
		final Date date = (Date) value[myDateColumnIndex];
		if (date == null) {
			return null;
		}

		final int day = Dates.newCalendar(date).get(Calendar.DAY_OF_MONTH);
		// Pads single digits: the 7th becomes "07." and the 23rd becomes "23.".
		return (day < 10 ? "0" : "") + String.valueOf(day) + ".";
	}
}
