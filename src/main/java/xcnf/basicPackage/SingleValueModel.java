package xcnf.basicPackage;

import java.util.Objects;
import java.util.function.Consumer;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.Dbi;
import xcnf.core.jdbc.MassDbi;
import xcnf.core.view.ViewModelAdapter;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.SelectorDesc;

/**
 * Special model for single value.
 */
public final class SingleValueModel extends ViewModelAdapter {
	private static final long serialVersionUID = 1L;

	/**
	 * Specialized local DBI.
	 */
	private final Dbi dbi = new MassDbi(false);

	/** my column desc. */
	private AbstractColumnDesc myCd;

	/** my select desc. */
	private SelectorDesc mySd;

	/** my current value. */
	private Object myValue;

	/** my modified state. */
	private boolean myModified;

	/**
	 * setup an empty model instance.
	 * 
	 * @param ctx the view context to be used
	 */
	public SingleValueModel(final ViewContext ctx) {
		// The context is set at construction because this model has no other owner that supplies
		// it.
		setViewContext(ctx);
	}

	/**
	 * Get the Dbi as preset.
	 * 
	 * @return the DBI object used
	 */
	@Override
	public Dbi getDbi() {
		return dbi;
	}

	/**
	 * Actually setDbi on this object is not allowed.
	 */
	@Override
	@Deprecated(forRemoval = false)
	public void setDbi(final Dbi _dbi) {
		// The Dbi is fixed when the model is built and cannot be replaced.
		throw new UnsupportedOperationException();
	}

	/**
	 * Set column desc for this model.
	 */
	public void setColumnDesc(AbstractColumnDesc cd) {
		myCd = cd;
	}

	/**
	 * Set select desc for this model.
	 */
	public void setSelectorDesc(SelectorDesc sd) {
		mySd = sd;
	}

	@Override
	public EditDesc getEditDesc(int x) {
		// A selector descriptor, when set, takes precedence over the column descriptor for
		// editing.
		if (mySd != null) {
			return mySd;
		}
		return myCd;
	}

	@Override
	public AbstractColumnDesc getColumnDesc(int x) {
		// The column index is ignored; there is only one descriptor.
		return myCd;
	}

	@Override
	public void confirm(Consumer<Void> onConfirmBeforeFire) {
		// The callback runs before the flag is cleared and always receives null.
		onConfirmBeforeFire.accept(null);
		myModified = false;
	}

	@Override
	public boolean isModified(int row, int col) {
		// Every cell reports the model's single modified flag.
		return isModified();
	}

	@Override
	public boolean isModified() {
		return myModified;
	}

	/**
	 * Get column count - only one.
	 * 
	 * @see xcnf.core.view.table.ExtendedTableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return 1;
	}

	/**
	 * Get row count - also one.
	 * 
	 * @see xcnf.core.view.table.ExtendedTableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		return 1;
	}

	/**
	 * @see xcnf.core.view.table.ExtendedTableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int col) {
		// setColumnDesc must have been called first; a null myCd fails here and in getColumnClass.
		return myCd.getColumnName();
	}

	/**
	 * @see xcnf.core.view.table.ExtendedTableModel#getColumnClass(int)
	 */
	@Override
	public Class<?> getColumnClass(int col) {
		return myCd.getColumnClass();
	}

	@Override
	public Object getValueAt(int row, int col) {
		// The column is ignored. Rows 1 to 3 match IMaskField's ENABLED, NEGATED and MODIFIER and
		// answer fixed values: never enabled, never negated, no modifier. Row 0 and any other row
		// return the value.
		switch (row) {
		case 1: // fall through
		case 2:
			return Boolean.FALSE;
		case 3:
			return null;
		default:
			return myValue;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		// Only row 0 can be written; other rows are silently ignored. Writing an equal value,
		// compared null-safely, neither marks the model modified nor fires an event.
		if (row == 0) {
			if (!Objects.equals(myValue, value)) {
				myValue = value;
				myModified = true;
				fireTableCellUpdated(0, 0);
				return;
			}
		}
	}

	/**
	 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Every cell claims to be editable, but setValueAt keeps writes to row 0 only.
		return true;
	}

	@Override
	public void resetModified() {
		// Clears the flag without running a callback, unlike confirm.
		myModified = false;
	}
}
