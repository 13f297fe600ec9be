package xcnf.core.view.column.editor;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.IntStream;

import javax.swing.JCheckBox;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import xcnf.core.swing.JTables;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.SimpleViewTable;

/**
 * A table with choices.
 */
final class ChoiceTable extends SimpleViewTable {

	private static final long serialVersionUID = 1L;

	/** preferred with of the check box */
	private static final int PREFERRED_CHECK_BOX_WIDTH = new JCheckBox().getPreferredSize().width;

	/** full expanded table-columns */
	private TableColumn[] expandedTableColumns;
	
	/** short table-columns */
	private TableColumn[] reducedTableColumns;
	
	/** flag indicating if this table is expanded */
	private boolean expanded;
	
	/** preferred width of the text field */
	private final int preferredWidth;
	
	/** start index of the extra information */
	private final int startInfo;
	
	/** width list for the extra information */
	private final int[] infoWidth;
	
	/**
	 * @param theModel the model
	 * @param theWidth the preferred width for the label column
	 * @param theInfoStart index of first column to show
	 * @param theInfoWidth widths of the columns to be shown
	 */
	public ChoiceTable(final ViewModel theModel, final int theWidth, final int theInfoStart, final int[] theInfoWidth) {
		super(theModel, null);
		
		// startInfo, infoWidth and preferredWidth must be set before configureChoiceTable, because
		// it reads all three.
		startInfo = theInfoStart;
		// A null array counts as no info columns. The array is cloned.
		infoWidth = Objects.requireNonNullElseGet(theInfoWidth, () -> new int[]{}).clone();
		setDefaultRenderer(null);
		preferredWidth = theWidth;
		configureChoiceTable();
		setEditingClickCount(1);
		setSurrendersFocusOnKeystroke(false);
	}
	
	@Override
	public void setExpanded(final boolean theExpanded) {
		// The selected row is taken in model terms before the columns and the row order change.
		// showAll then receives it.
		int selectedRow = JTables.selectedModelRowOf(this);
		configure(theExpanded);
		((ChoiceModel) getModel()).showAll(theExpanded, selectedRow);
	}
	
	public final boolean isExpanded() {
        return expanded;
    }
	
	@Override
	public void upElement() {
        // Nothing happens without a selection. After the move, the element is selected again by
        // its new model row.
        if (getSelectionModel().isSelectionEmpty()) return;
        int row = getModel().upElement(JTables.selectedModelRowOf(this));
        JTables.selectModelRowOf(this, row, true);
    }
	
	@Override
	public void downElement() {
        if (getSelectionModel().isSelectionEmpty()) return;
        int row = getModel().downElement(JTables.selectedModelRowOf(this));
        JTables.selectModelRowOf(this, row, true);
    }
	
	/**
	 * Calls to configure() with no argument do nothing here. configure(boolean) switches between
	 * the column sets.
	 */
	@Override
	public void configure() {
		// use configureChoiceTable
	}
	
	/**
	 * Configure the table definition for the choice table.
	 */
	private void configureChoiceTable() {
		ViewModel model = getModel();
		AbstractColumnDesc[] tableColumnDescriptions = model.getAllColumnDescs();
		// Only nonzero widths give an info column. For example, with {80, 0, 40} and startInfo 3,
		// the descriptors 3 and 5 are shown. That makes 4 expanded columns and 3 reduced ones.
		int infoLength = (int) IntStream.of(infoWidth).filter(theInt -> theInt != 0).count();
		int columnCount = 2 + infoLength;
		expandedTableColumns = new TableColumn[columnCount];
		reducedTableColumns = new TableColumn[columnCount - 1];
		
		// configure the table columns
		expandedTableColumns[0] = new TableColumn(0);
		expandedTableColumns[0].setIdentifier(tableColumnDescriptions[0].columnName);
		expandedTableColumns[0].setHeaderValue(tableColumnDescriptions[0].columnLabel);
		expandedTableColumns[0].setPreferredWidth(PREFERRED_CHECK_BOX_WIDTH);
		expandedTableColumns[0].setMinWidth(PREFERRED_CHECK_BOX_WIDTH);
		expandedTableColumns[0].setMaxWidth(PREFERRED_CHECK_BOX_WIDTH);
		expandedTableColumns[0].setCellEditor(new BooleanEditor().getEditor(model.getViewContext(), tableColumnDescriptions[0]));
		
		// The label column shows model column 2, the symbol.
		expandedTableColumns[1] = new TableColumn(2);
		expandedTableColumns[1].setIdentifier(tableColumnDescriptions[2].columnName);
		expandedTableColumns[1].setHeaderValue(tableColumnDescriptions[2].columnLabel);
		expandedTableColumns[1].setPreferredWidth(preferredWidth);
		
		int count = 0;
		for (int i = 0; i < infoWidth.length; ++i) {
			if (infoWidth[i] != 0) {
				AbstractColumnDesc mcd = model.getColumnDesc(i + startInfo);
				expandedTableColumns[2 + count] = new TableColumn(mcd.columnIndex);
				expandedTableColumns[2 + count].setIdentifier(mcd.columnName);
				expandedTableColumns[2 + count].setHeaderValue(mcd.columnLabel);
				expandedTableColumns[2 + count].setPreferredWidth(infoWidth[i]);
				++count;
			}
		}
		// The reduced set is the expanded set without the check box column. Both sets share the
		// same TableColumn objects.
		for (int i = 1; i < columnCount; ++i) {
			reducedTableColumns[i - 1] = expandedTableColumns[i];
		}
		DefaultTableColumnModel dtcm = new DefaultTableColumnModel();
		addColumnsTo(dtcm, reducedTableColumns);
		setColumnModel(dtcm);
		// The table always starts in the reduced form.
		expanded = false;
	}
	
	/**
	 * Switch between the expanded column set (with check box column) and the reduced one.
	 */
	private void configure(final boolean theExpanded) {
		// A new column model is built on every switch. The shared label column gets its preferred
		// width back.
		DefaultTableColumnModel dtcm = new DefaultTableColumnModel();
		expandedTableColumns[0].setPreferredWidth(12);
		expandedTableColumns[1].setPreferredWidth(preferredWidth);
		addColumnsTo(dtcm, theExpanded ? expandedTableColumns : reducedTableColumns);
		setColumnModel(dtcm);
		expanded = theExpanded;
	}
	
	/**
	 * Add all the columns to the model as described.
	 */
	private static void addColumnsTo(final TableColumnModel tableColumnModel, final TableColumn[] columnsToAdd) {
		Arrays.stream(columnsToAdd).forEachOrdered(tableColumnModel::addColumn);
	}
	
	@Override
	public Editor<?> getBaseCellEditor(final int columnIndex) {
		// columnIndex counts within the set shown now. In the reduced form, 0 is the label column.
		// Only the check box column has an editor; the other columns return null.
		TableColumn[] columns = expanded ? expandedTableColumns : reducedTableColumns;
		return (Editor<?>) columns[columnIndex].getCellEditor();
	}
	
}
