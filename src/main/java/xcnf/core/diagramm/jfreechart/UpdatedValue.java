package xcnf.core.diagramm.jfreechart;

/**
 * One changed value of a curve for undo and redo: the value before and after the change, the
 * item (row) and series (column) of the source, and the modified flag the value had before.
 */
public final class UpdatedValue {

	private final Number oldValue;
	private final Number newValue;
	private final XYKurvenSource source;
	private final Integer row;
	private final Integer column;
	private final boolean modifiedState;

	public UpdatedValue(Number oldValue, Number newValue, XYKurvenSource source, Integer row, Integer column,
			boolean modifiedState) {
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.source = source;
		this.row = row;
		this.column = column;
		this.modifiedState = modifiedState;
	}

	public Number getOldValue() {
		return oldValue;
	}

	public Number getNewValue() {
		return newValue;
	}

	public XYKurvenSource getSource() {
		return source;
	}

	public Integer getRow() {
		return row;
	}

	public Integer getColumn() {
		return column;
	}

	public boolean getModifiedState() {
		return modifiedState;
	}
}
