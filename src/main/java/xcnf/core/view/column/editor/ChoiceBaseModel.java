/*
 * Table model of choices copied from a keylist's base model, with fixed column slots: SEL marks
 * selection, SELECTED_SORT holds selection order, then SYMBOL and KEY, then the optional
 * DEFAULT_SORT, VALID and LEAF, followed by any info columns. setInfoColumns has to be called
 * before setKeylistModel for info columns to be included. setKeylistModel builds the column
 * descriptors, pairs source columns with target slots and pastes the keylist rows. setValueAt
 * keeps selection order gapless whenever SEL changes, unless setFixed was called, which also turns
 * sort into a no-op.
 */
package xcnf.core.view.column.editor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescLong;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;

/**
 * Base model holding the choices taken from a keylist.
 */
public class ChoiceBaseModel extends SimpleViewModel {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(ChoiceBaseModel.class);

	public static final int SEL = 0;
	public static final int SELECTED_SORT = 1;
	public static final int SYMBOL = 2;
	public static final int KEY = 3;
	public static final int DEFAULT_SORT = 4;
	public static final int VALID = 5;
	public static final int LEAF = 6;
	protected AbstractColumnDesc[] myCd;
	protected boolean hasSortColumn;
	protected boolean hasKeyColumn;
	private String[] infoColumns;
	private int startInfo;
	private boolean fixed;
	protected boolean hasValidColumn;
	protected boolean hasLeafColumn;

	public ChoiceBaseModel(ViewContext viewContext) {
		super(viewContext);
	}

	public void setInfoColumns(String[] infoColumn) {
		// The array is cloned, so later changes to the caller's array do not affect the model.
		infoColumns = infoColumn.clone();
	}

	/**
	 * Initializes the data model from the keylist named {@code keylist}.
	 */
	public void setKeylistModel(String keylist, String sortColumn, String validColumn, String leafColumn) {
		hasKeyColumn = true;
		hasSortColumn = sortColumn != null;
		hasValidColumn = validColumn != null;
		hasLeafColumn = leafColumn != null;
		// s starts at 4 and gains one per configured optional column; after the later subtraction
		// of 2 it equals the number of mapped fixed columns, e.g. sort and valid configured gives
		// 6, then 4.
		int s = 4;
		if (hasSortColumn) {
			s++;
		}
		if (hasValidColumn) {
			s++;
		}
		if (hasLeafColumn) {
			s++;
		}
		int v = 0;
		if (infoColumns != null) {
			v = infoColumns.length;
		}
		// All seven fixed slots always exist, whatever is configured, followed by one slot per
		// info column.
		myCd = new AbstractColumnDesc[LEAF + 1 + v];
		Keylist kl = getViewContext().getInstance(KeylistManager.class).getKeylist(keylist);
		ViewModel m = kl.getBaseModel();

		myCd[SEL] = new ColumnDescBoolean();
		myCd[SEL].columnName = "SEL";
		myCd[SEL].columnLabel = myCd[SEL].columnName;
		myCd[SEL].maskLabel = myCd[SEL].columnName;
		myCd[SEL].editable = 2;
		myCd[SEL].columnPosition = SEL;
		myCd[SEL].columnIndex = SEL;
		myCd[SEL].initParams = "false";

		myCd[SELECTED_SORT] = new ColumnDescInteger();
		myCd[SELECTED_SORT].columnName = "SelectedSort";
		myCd[SELECTED_SORT].columnPosition = SELECTED_SORT;
		myCd[SELECTED_SORT].columnIndex = SELECTED_SORT;
		// -1 is the same value setValueAt writes to SELECTED_SORT when a row is deselected.
		myCd[SELECTED_SORT].initParams = "-1";

		myCd[SYMBOL] = new ColumnDescString();
		myCd[SYMBOL].columnName = "Symbol";
		myCd[SYMBOL].columnLabel = "Symbol";
		myCd[SYMBOL].columnPresent = true;
		myCd[SYMBOL].columnPosition = SYMBOL;
		myCd[SYMBOL].columnIndex = SYMBOL;

		if (sortColumn != null) {
			int i = m.findColumn(sortColumn);
			if (i != -1) {
				// DEFAULT_SORT keeps a string type when the source column is a string and becomes
				// an integer for any other type.
				boolean isString = m.getColumnDesc(i) instanceof ColumnDescString;
				myCd[DEFAULT_SORT] = isString ? new ColumnDescString() : new ColumnDescInteger();
				myCd[DEFAULT_SORT].columnName = "DefaultSort";
				myCd[DEFAULT_SORT].columnPosition = DEFAULT_SORT;
				myCd[DEFAULT_SORT].columnIndex = DEFAULT_SORT;
			} else {
				// A missing sort column leaves this slot null, so the placeholder loop fills it;
				// the mapping below still reports the error again.
				LOGGER.error("Configured sort column '{}' not found in keylist '{}'.", sortColumn, kl);
			}
		}

		// KEY follows the source key type: long stays long, anything else becomes integer.
		boolean isKeyLong = m.getColumnDesc(kl.getKeyIndex()) instanceof ColumnDescLong;
		myCd[KEY] = isKeyLong ? new ColumnDescLong() : new ColumnDescInteger();
		myCd[KEY].columnName = "Key";
		myCd[KEY].columnPosition = KEY;
		myCd[KEY].columnIndex = KEY;

		if (validColumn != null) {
			myCd[VALID] = new ColumnDescBoolean();
			myCd[VALID].columnName = "Valid";
			myCd[VALID].columnPosition = VALID;
			myCd[VALID].columnIndex = VALID;
		}
		if (leafColumn != null) {
			myCd[LEAF] = new ColumnDescBoolean();
			myCd[LEAF].columnName = "Leaf";
			myCd[LEAF].columnPosition = LEAF;
			myCd[LEAF].columnIndex = LEAF;
		}
		// An optional column that isn't configured keeps its slot with an empty placeholder.
		for (int i = DEFAULT_SORT; i <= LEAF; i++) {
			if (myCd[i] == null) {
				myCd[i] = new ColumnDescBoolean();
				myCd[i].columnName = "Unused" + i;
				myCd[i].columnPosition = i;
				myCd[i].columnIndex = i;
			}
		}

		// The sort index 1 is SELECTED_SORT, so rows are ordered by selection order.
		mySortIndex = 1;

		s -= 2;
		// l holds source column indexes and mi the target slots, paired by position: the keylist's
		// value column goes to SYMBOL and its key column to KEY.
		int[] l = new int[s + v];
		int[] mi = new int[s + v];
		l[0] = kl.getValueIndex();
		mi[0] = SYMBOL;
		l[1] = kl.getKeyIndex();
		mi[1] = KEY;
		int n = 2;
		// Optional columns fill positions from 2 in the order sort, valid, leaf, so n ends equal
		// to s.
		if (sortColumn != null) {
			l[n] = m.findColumn(sortColumn);
			if (l[n] == -1) {
				Global.err(getViewContext(), "can't find column " + sortColumn);
			}
			mi[n++] = DEFAULT_SORT;
		}
		if (validColumn != null) {
			l[n] = m.findColumn(validColumn);
			if (l[n] == -1) {
				Global.err(getViewContext(), "can't find column " + validColumn);
			}
			mi[n++] = VALID;
		}
		if (leafColumn != null) {
			l[n] = m.findColumn(leafColumn);
			if (l[n] == -1) {
				Global.err(getViewContext(), "can't find column " + leafColumn);
			}
			mi[n++] = LEAF;
		}
		startInfo = LEAF + 1;
		for (int i = 0; i < v; i++) {
			// Info columns follow at positions s+i and land in slots LEAF+1+i, e.g. two info
			// columns go to slots 7 and 8, with read-only clones of the source descriptors.
			l[s+i] = m.findColumn(infoColumns[i]);
			if (l[s+i] == -1) {
				Global.err(getViewContext(), "can't find column " + infoColumns[i]);
			}
			mi[s + i] = LEAF + 1 + i;
			myCd[LEAF + 1 + i] = m.getColumnDesc(l[s + i]).makeClone();
			myCd[LEAF + 1 + i].columnIndex = LEAF + 1 + i;
			myCd[LEAF + 1 + i].editable = 0;
		}
		// Descriptors must be in place and the model initialised before paste copies rows into the
		// slots.
		setColumnDesc(null, myCd);
		init(0);
		paste(m, null, l, mi, true, false);
	}

	public boolean hasSortColumn() {
		return hasSortColumn;
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// The old value is read before the write so that an unchanged SEL value returns without
		// touching the order.
		Object old = getValueAt(rowIndex, columnIndex);
		super.setValueAt(value, rowIndex, columnIndex);
		if (columnIndex == SEL && (!fixed)) {
			if (value.equals(old)) {
				return;
			}
			boolean add = (Boolean) value;
			if (add) {
				// add entry (set sort index to maximum of all existing entries +1)
				int s = -1;
				int rows = getRowCount();
				for (int i = 0; i < rows; i++) {
					Boolean b = (Boolean) getValueAt(i, SEL);
					if (b) {
						Integer z = (Integer) getValueAt(i, SELECTED_SORT);
						if (z > s) {
							s = z;
						}
					}
				}
				// This write targets SELECTED_SORT, not SEL, so the recursive call skips the
				// selection logic.
				setValueAt(s + 1, rowIndex, SELECTED_SORT);
			} else {
				// delete entry
				Integer oldSort = (Integer) getValueAt(rowIndex, SELECTED_SORT);
				// Deselecting shifts every higher order down by one, closing the gap, e.g.
				// removing order 1 from 0, 1, 2 leaves 0 and 1; the row itself is then reset to
				// -1.
				int s = oldSort;
				int rows = getRowCount();
				for (int i = 0; i < rows; i++) {
					Boolean b = (Boolean) getValueAt(i, SEL);
					if (b) {
						Integer z = (Integer) getValueAt(i, SELECTED_SORT);
						if (z > s) {
							setValueAt(z - 1, i, SELECTED_SORT);
						}
					}
				}
				setValueAt(-1, rowIndex, SELECTED_SORT);
			}
		}
	}

	public int getStartInfo() {
		return startInfo;
	}

	public void setFixed() {
		fixed = true;
	}

	@Override
	public boolean sort(int sortColumn, boolean ascend) {
		// A fixed model keeps its row order and reports success without sorting.
		if (fixed) {
			return true;
		}
		return super.sort(sortColumn, ascend);
	}
}
