/*
 * Holds one row per column of a view for the column chooser: a selected flag, a selection order
 * and the column label. setColumnDescs must run before use. It rebuilds the three column
 * descriptions, fills every row with FALSE, its own index as the order and its label, and then
 * announces a structure change. The setValueAt override keeps the orders of flagged rows packed
 * when flags change, and it ignores writes to the label column.
 */
package xcnf.core.view.column.editor;

import java.util.Objects;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

/**
 * A base model for column choosing.
 */
public final class ColumnBaseModel extends ChoiceBaseModel {

	/** serial version id */
	private static final long serialVersionUID = 1L;

	/**
	 * @param viewContext the view context
	 */
	public ColumnBaseModel(final ViewContext viewContext) {
		super(viewContext);
	}
	
	/**
	 * Initialize the model.
	 */
	public void setColumnDescs(final AbstractColumnDesc[] theCds) {
		hasKeyColumn = false;
		hasSortColumn = false;
		hasValidColumn = false;
		hasLeafColumn = false;
		
		// columns are
		//   0 flag (Boolean)
		//   1 sort (Integer)
		//   2 symbol (String)
		
		myCd = new AbstractColumnDesc[3];
		
		myCd[0] = new ColumnDescBoolean();
		myCd[0].columnName = "SEL";
		myCd[0].columnLabel = myCd[0].columnName;
		myCd[0].maskLabel = myCd[0].columnName;
		myCd[0].editable = 2;
		myCd[0].columnPosition = 0;
		myCd[0].columnIndex = 0;
		myCd[0].initParams = "false";

		myCd[1] = new ColumnDescInteger();
		myCd[1].columnName = "SelectedSort";
		myCd[1].columnPosition = 1;
		myCd[1].columnIndex = 1;
		myCd[1].initParams = "-1";

		myCd[2] = new ColumnDescString();
		myCd[2].columnName = "Symbol";
		myCd[2].columnLabel = "Symbol";
		myCd[2].columnPresent = true;
		myCd[2].columnPosition = 2;
		myCd[2].columnIndex = 2;

		mySortIndex = 1;
		
		setColumnDesc(null, myCd);
		init(0);
		
		// load data into model
		int aSize = getRowCount();
		for (int i = 0; i < aSize; i++) {
			// super.setValueAt bypasses the renumbering below, so rows start unflagged with an
			// order equal to their index. Row i reads theCds[i], so the row count must not exceed
			// theCds.length.
			super.setValueAt(Boolean.FALSE, i, 0);
			super.setValueAt(Integer.valueOf(i), i, 1);
			super.setValueAt(theCds[i].columnLabel, i, 2);
		}
		// notify
		fireTableStructureChanged();
	}

	@Override
	public void setValueAt(final Object theVal, final int theRow, final int theCol) {
		Object aOldVal = getValueAt(theRow, theCol);
		if (Objects.equals(aOldVal, theVal)) {
			return;
		}
		
		switch (theCol) {
		case 0:
			super.setValueAt(theVal, theRow, theCol);
			boolean aAddFlag = ((Boolean) theVal).booleanValue();
			// A newly flagged row gets one more than the highest order among flagged rows, itself
			// included. With orders 0 and 1 flagged and the row at -1, it gets 2.
			if (aAddFlag) {
				int aMaxVal = -1;
				int aRowCount = getRowCount();
				for (int i = 0; i < aRowCount; i++) {
					Boolean aFlag = (Boolean) getValueAt(i, 0);
					if (aFlag.booleanValue()) {
						Integer aSortVal = (Integer) getValueAt(i, 1);
						if (aSortVal.intValue() > aMaxVal) {
							aMaxVal = aSortVal.intValue();
						}
					}
				}
				setValueAt(Integer.valueOf(aMaxVal + 1), theRow, 1);
			} else {
				// Clearing a flag shifts every flagged row ordered after this one down by one,
				// then sets this row to -1. Clearing order 1 of 0, 1, 2 leaves 0, 1.
				int aSortVal = ((Integer) getValueAt(theRow, 1)).intValue();
				int aRowCount = getRowCount();
				for (int i = 0; i < aRowCount; i++) {
					Boolean aFlag = (Boolean) getValueAt(i, 0);
					if (aFlag.booleanValue()) {
						Integer aSort = (Integer) getValueAt(i, 1);
						if (aSort.intValue() > aSortVal) {
							setValueAt(Integer.valueOf(aSort.intValue() - 1), i, 1);
						}
					}
				}
				setValueAt(Integer.valueOf(-1), theRow, 1);
			}
			break;
		case 1:
			super.setValueAt(theVal, theRow, theCol);
			break;
		default:
		}
	}
}
