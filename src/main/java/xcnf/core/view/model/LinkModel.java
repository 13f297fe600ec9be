/*
 * Mirrors edits made in this model into the master model's base row. parseParams stores a column
 * mapping spec. On a cell write, updateMaster first needs both a master and a non-negative base
 * row, and then lets ColumnMapper turn the spec into parallel source and destination index arrays.
 * copyValues then forwards the value of the edited column to its mapped master column.
 */
package xcnf.core.view.model;

import xcnf.cnfViewPackage.ColumnMapper;

public class LinkModel extends SimpleViewModel {

	private static final long serialVersionUID = 1L;

	private String myParams;
	private int[] mySrcIndices;
	private int[] myDstIndices;

	@Override
	public void parseParams(final String params) {
		myParams = params;
	}

	@Override
	public void setValueAt(final Object value,
		final int rowIndex,
		final int columnIndex) {
		super.setValueAt(value, rowIndex, columnIndex);
		updateMaster(columnIndex);
	}

	private void getIndexes(final ViewModel master) {
		final ColumnMapper.ColumnMap columnMap = ColumnMapper.map(this, master, myParams);
		mySrcIndices = columnMap.getSrcIndex();
		myDstIndices = columnMap.getDstIndex();
	}

	///////////////////////////////////
	// Datenaktualisierung //
	///////////////////////////////////
	private void updateMaster(final int columnIndex) {
		final ViewModel master = getMasterModel();
		if (master == null) {return;}

		final int row = getMasterBaseRow();
		if (row < 0) {return;}

		// The index arrays are computed on the first write that reaches a master and are reused
		// afterwards.
		if (mySrcIndices == null) {getIndexes(master);}

		copyValues(master, row, columnIndex);
	}

	private void copyValues(final ViewModel master, final int row,
		final int column) {
		for (int i = 0; i < mySrcIndices.length; i++) {
			if (column == mySrcIndices[i]) {
				// The value is always read from row 0 of this model, whatever row was edited, and
				// only the first matching source index is copied.
				final Object value = getValueAt(0, mySrcIndices[i]);
				master.setValueAt(value, row, myDstIndices[i]);
				break;
			}
		}
	}
}
