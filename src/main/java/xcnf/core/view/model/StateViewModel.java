/*
 * Wraps a delegate view model, appends one column reporting each row's change state, and tints
 * modified cells of rows that are not new. configure takes the current column count as the new
 * column's index before adding it, so the state column sits after all delegate columns. getValueAt
 * answers that index from the row's deleted, new and modified flags and sends every other index to
 * the superclass getValue. The highlight color string is resolved lazily through a memoized
 * supplier.
 */
package xcnf.core.view.model;

import com.google.common.base.Suppliers;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import java.awt.Color;
import java.util.function.Supplier;

import xcnf.basicPackage.IViewModelX;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescState;
import xcnf.core.view.column.style.Colors;

/**
 * A model with a column with state information.
 *
 * @deprecated
 */
@Deprecated(since = "11.1", forRemoval = false)
public final class StateViewModel extends ConfigurableForwardingViewModel {

	@ConfigurableField(editor = EditorString.class, label = "State column name: ")
	@EditorString.EdOptsString(dflt = "STATE")
	private String stateColumnName;
	@ConfigurableField(editor = EditorString.class, label = "State column label: ")
	@EditorString.EdOptsString(dfltIsNull = true)
	private String stateColumnLabel;

	@ConfigurableField(editor = EditorString.class, label = "Modified color name or hex code, e.g. #ffc800: ")
	@EditorString.EdOptsString(dflt = "ORANGE")
	private String modifiedColor;
	/**
	 * The first get fixes the color from whatever modifiedColor holds at that moment, and later
	 * calls reuse it.
	 */
	private final Supplier<Color> modifiedColorSupplier = Suppliers.memoize(() -> Colors.colorOf(modifiedColor));

	/**
	 * Stays -1 until configure runs, so before that no column index matches and getValueAt
	 * forwards everything.
	 */
	private int stateColumnIndex = -1;

	@ConfigurableConstructor
	public StateViewModel(@ConfigurableParameter(jsonField = "delegate") IViewModelX delegate) {
		super(delegate);
	}

	@Override
	public void configure() {
		// Read before addColumns: with 5 delegate columns the state column gets index 5, the new
		// last position.
		stateColumnIndex = getColumnCount();
		ColumnDescState columnDescState = new ColumnDescState(stateColumnName, stateColumnLabel);
		addColumns(new AbstractColumnDesc[]{columnDescState});
		columnDescState.setAdded(true);
		super.configure();
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		// The checks below run in order, so a deleted row reports DELETED even if it is also new.
		// A new row that was edited still reports INSERTED.
		if (columnIndex != stateColumnIndex)
			return super.getValue(rowIndex, columnIndex);

		if (isDeleted(rowIndex))
			return ColumnDescState.State.DELETED;
		if (isNew(rowIndex))
			return ColumnDescState.State.INSERTED;
		if (isModified(rowIndex))
			return ColumnDescState.State.UPDATED;
		return null; //unchanged
	}

	@Override
	public Color getTableColor(int row, int col) {
		// Inserted rows never get the modified color. For other rows only cells flagged modified
		// get it, and all other cells use the superclass color.
		return !isNew(row) && isModified(row, col) ? modifiedColorSupplier.get() : super.getTableColor(row, col);
	}
}
