/*
 * Column description for ValueAdapter cells, each of which carries its own column description and
 * inner value. Every operation unwraps the adapter and delegates to that inner description. This
 * lets one column hold values of different kinds, each stored, formatted, sorted and written out
 * by its own rules.
 */
package xcnf.core.view.column;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.column.value.ValueAdapter;

public abstract class ColumnDescAdapter extends AbstractColumnDesc {

	private static final long serialVersionUID = 1L;

	@Override
	public final Class<?> getColumnClass() {
		return ValueAdapter.class;
	}

	/**
	 * Only this method accepts null, which it hands to the base class.
	 */
	@Override
	public String storeValue(final Object value) {
		if (value == null) {
			return super.storeValue(value);
		}
		// Any other non-null type fails with ClassCastException, as in the methods below.
		final ValueAdapter valueAdapter = (ValueAdapter) value;
		final AbstractColumnDesc columnDesc = valueAdapter.getColumnDesc();
		return columnDesc.storeValue(valueAdapter.getValue());
	}

	@Override
	public String formatValue(final Object value) {
		final ValueAdapter valueAdapter = (ValueAdapter) value;
		final AbstractColumnDesc columnDesc = valueAdapter.getColumnDesc();
		return columnDesc.formatValue(valueAdapter.getValue());
	}

	/**
	 * The delegate receives the same column index together with the unwrapped value.
	 */
	@Override
	public Object getValueForSort(final int columnIndex, final Object value) {
		final ValueAdapter valueAdapter = (ValueAdapter) value;
		final AbstractColumnDesc columnDesc = valueAdapter.getColumnDesc();
		return columnDesc.getValueForSort(columnIndex, valueAdapter.getValue());
	}

	@Override
	public String genVal(final Object value) {
		final ValueAdapter valueAdapter = (ValueAdapter) value;
		final AbstractColumnDesc columnDesc = valueAdapter.getColumnDesc();
		return columnDesc.genVal(valueAdapter.getValue());
	}

	/**
	 * The model, row and convert flag are passed through unchanged, so only the value is
	 * unwrapped.
	 */
	@Override
	public String xmlValue(final IDataModel model, final int row, final Object value, final boolean convert) {
		final ValueAdapter valueAdapter = (ValueAdapter) value;
		final AbstractColumnDesc columnDesc = valueAdapter.getColumnDesc();
		return columnDesc.xmlValue(model, row, valueAdapter.getValue(), convert);
	}

}
