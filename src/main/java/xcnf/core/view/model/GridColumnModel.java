package xcnf.core.view.model;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;
import java.util.stream.IntStream;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.Dbi;
import xcnf.core.jdbc.MassDbi;
import xcnf.core.view.ViewModelAdapter;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescVirtual;

/**
 * A model whose rows are the columns of a view: for each column, whether it is present and where,
 * in the table, the sort, the export or the filter (the {@link Type} of the grid). The values are
 * read from and written to the column descriptions themselves.
 */
public class GridColumnModel extends ViewModelAdapter
{
	private static final long serialVersionUID = 1L;

	/** Type value of the table grid. */
	public static final int COLUMN_TYPE = 0;
	/** Type value of the sort grid. */
	public static final int SORT_TYPE = 1;
	/** Type value of the export grid. */
	public static final int EXPORT_TYPE = 2;
	/** Type value of the filter grid. */
	public static final int FILTER_TYPE = 3;

	/**
	 * What a grid configures.
	 */
	public enum Type
	{
		COLUMN(COLUMN_TYPE), SORT(SORT_TYPE), EXPORT(EXPORT_TYPE), FILTER(FILTER_TYPE);

		private final int value;

		Type(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}

	/** Column indexes. */
	public static final int P = 0, POS = 1, WIDTH = 2, VIEWABLE = 3, COLUMN = 4, ATTRIBUT = 5,
			MASK_PANE = 6, MASK_POSITION = 7, SELECT_PANE = 8, SELECT_POSITION = 9, TABLE_LABEL = 10,
			MASK_LABEL = 11, DATA_TYPE = 12, IS_VIRTUAL_COLUMN = 13, IS_DEPENDENT_COLUMN = 14, SLAVE = 15;

	/** The label column under the name the mask dialogs ask for (16 and 17 are SortGridColumnModel's). */
	public static final int ATT = 18;

	private static final String[] COLUMN_NAMES = { "P", "POS", "WIDTH", "VIEWABLE", "COLUMN", "Attribut",
			"MASK_PANE", "MASK_POSITION", "SELECT_PANE", "SELECT_POSITION", "TABLE_LABEL", "MASK_LABEL",
			"DATA_TYPE", "IS_VIRTUAL_COLUMN", "IS_DEPENDENT_COLUMN", "SLAVE" };

	private static final Class<?>[] COLUMN_CLASSES = { Boolean.class, Integer.class, Integer.class,
			Boolean.class, String.class, String.class, String.class, Integer.class, String.class,
			Integer.class, String.class, String.class, String.class, Boolean.class, Boolean.class,
			Boolean.class };

	/** The view's columns; row i of this model is columnDescs[i]. */
	protected final AbstractColumnDesc[] columnDescs;

	private final Type type;

	private boolean myMod;

	/** Each grid owns its dbi, and setDbi refuses to replace it. */
	private final Dbi dbi = new MassDbi(false);

	/**
	 * @param ctx
	 *            the view context
	 * @param descs
	 *            the columns of the view
	 * @param type
	 *            what the grid configures
	 */
	public GridColumnModel(ViewContext ctx, final AbstractColumnDesc[] descs, final Type type)
	{
		this.columnDescs = Objects.requireNonNull(descs);
		this.type = Objects.requireNonNull(type);
		setViewContext(ctx);
	}

	public final Type getType()
	{
		return type;
	}

	@Override
	public Dbi getDbi()
	{
		return dbi;
	}

	@Override
	public void setDbi(Dbi dbi)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Numbers the positions of the present columns of this grid's type anew, 0, 1, ... in their
	 * order; the others keep theirs (a filter grid shifts them when it expands).
	 */
	@Override
	public void init()
	{
		final Integer[] rows = IntStream.range(0, columnDescs.length).filter(row -> isPresent(columnDescs[row]))
				.boxed().toArray(Integer[]::new);
		Arrays.sort(rows, Comparator.comparingInt(row -> getPosition(columnDescs[row])));
		for (int pos = 0; pos < rows.length; pos++)
		{
			setPosition(columnDescs[rows[pos]], pos);
		}
		fireTableDataChanged();
	}

	/**
	 * @param row
	 *            a row of this model
	 * @return the column description the row stands for
	 */
	public final AbstractColumnDesc getColumnDescOfRow(int row)
	{
		return columnDescs[row];
	}

	/**
	 * @return the column descriptions the rows stand for
	 */
	public final AbstractColumnDesc[] getColumnDescs()
	{
		return columnDescs;
	}

	@Override
	public int getRowCount()
	{
		return columnDescs.length;
	}

	/** The rows can be moved up and down. */
	@Override
	public boolean canSort()
	{
		return true;
	}

	/** A row is identified by its column name. */
	@Override
	public int[] getKeyIndizes()
	{
		return new int[] { COLUMN };
	}

	@Override
	public int getColumnCount()
	{
		return COLUMN_NAMES.length;
	}

	@Override
	public int findColumn(final String columnName)
	{
		return "Att".equals(columnName) ? ATT : Arrays.asList(COLUMN_NAMES).indexOf(columnName);
	}

	@Override
	public String getColumnName(final int columnIndex)
	{
		if (columnIndex == ATT)
			return "Att";
		return (columnIndex >= 0 && columnIndex < COLUMN_NAMES.length) ? COLUMN_NAMES[columnIndex] : null;
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex)
	{
		if (columnIndex == ATT)
			return String.class;
		return (columnIndex >= 0 && columnIndex < COLUMN_CLASSES.length) ? COLUMN_CLASSES[columnIndex] : null;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		final AbstractColumnDesc cd = columnDescs[rowIndex];
		switch (columnIndex)
		{
			case P :
				return isPresent(cd);
			case POS :
				return getPosition(cd);
			case WIDTH :
				return (type == Type.EXPORT) ? cd.columnExportWidth : cd.columnWidth;
			case VIEWABLE :
				return cd.viewable;
			case COLUMN :
				return cd.columnName;
			case ATTRIBUT :
			case ATT :
				return (cd.columnCnfLabel != null) ? cd.columnCnfLabel : cd.getColumnLabel();
			case MASK_PANE :
				return cd.maskPane;
			case MASK_POSITION :
				return cd.maskPosition;
			case SELECT_PANE :
				return cd.selectPane;
			case SELECT_POSITION :
				return cd.selectPosition;
			case TABLE_LABEL :
				return cd.getColumnLabel();
			case MASK_LABEL :
				return cd.getMaskLabel();
			case DATA_TYPE :
				return cd.dataType;
			case IS_VIRTUAL_COLUMN :
				return cd.virtual;
			case IS_DEPENDENT_COLUMN :
				return cd.dependent;
			case SLAVE :
				return cd.slave;
			default :
				return null;
		}
	}

	@Override
	public void setValue(final Object value, final int rowIndex, final int columnIndex)
	{
		final AbstractColumnDesc cd = columnDescs[rowIndex];
		switch (columnIndex)
		{
			case P :
				// a column taken in comes after the present ones
				if (Boolean.TRUE.equals(value) && !isPresent(cd))
					setPosition(cd, columnDescs.length);
				setPresent(cd, Boolean.TRUE.equals(value));
				// the table shows only present columns numbered 0, 1, ... without a gap
				init();
				break;
			case POS :
				setPosition(cd, ((Integer) value).intValue());
				break;
			case WIDTH :
				if (type == Type.EXPORT)
					cd.setColumnExportWidth(((Integer) value).intValue());
				else
					cd.setColumnWidth(((Integer) value).intValue());
				break;
			case MASK_PANE :
				cd.setMaskPane((String) value);
				break;
			case MASK_POSITION :
				cd.setMaskPosition(((Integer) value).intValue());
				break;
			default :
				return;
		}
		myMod = true;
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex)
	{
		switch (columnIndex)
		{
			case P :
			case POS :
			case MASK_PANE :
			case MASK_POSITION :
				return true;
			case WIDTH :
				return type == Type.COLUMN || type == Type.EXPORT;
			default :
				return false;
		}
	}

	/** Writes the changed mask panes and positions of the columns (as CriteriaModel does for criteria). */
	@Override
	public void save(boolean dataChanged) throws Exception
	{
		for (final AbstractColumnDesc cd : columnDescs)
		{
			cd.save(getViewContext());
		}
		myMod = false;
	}

	@Override
	public boolean isModified()
	{
		return myMod;
	}

	/**
	 * Takes the columns depending on the virtual column of the row out of this grid.
	 *
	 * @param rowIndex
	 *            a row of a virtual column
	 */
	public void setDependentOff(final int rowIndex)
	{
		for (int k = rowIndex + 1; k < columnDescs.length && columnDescs[k] != null && !columnDescs[k].virtual
				&& columnDescs[k].dependent; k++)
		{
			setPresent(columnDescs[k], false);
		}
	}

	/**
	 * Puts the columns depending on the virtual column of the row back into this grid, after it.
	 *
	 * @param rowIndex
	 *            a row of a virtual column
	 */
	public void setDependentOn(final int rowIndex)
	{
		if (columnDescs[rowIndex] instanceof ColumnDescVirtual && (type == Type.COLUMN || type == Type.EXPORT))
		{
			final AbstractColumnDesc cd = columnDescs[rowIndex];
			((ColumnDescVirtual) cd).setPosDependent(type.getValue(), columnDescs, rowIndex, getPosition(cd) + 1,
					isPresent(cd));
		}
	}

	private boolean isPresent(final AbstractColumnDesc cd)
	{
		switch (type)
		{
			case SORT :
				return cd.sortPresent;
			case EXPORT :
				return cd.exportPresent;
			case FILTER :
				return cd.filterPresent;
			default :
				return cd.columnPresent;
		}
	}

	private void setPresent(final AbstractColumnDesc cd, final boolean present)
	{
		switch (type)
		{
			case SORT :
				cd.sortPresent = present;
				break;
			case EXPORT :
				cd.setExportPresent(present);
				break;
			case FILTER :
				cd.filterPresent = present;
				break;
			default :
				cd.setColumnPresent(present);
				break;
		}
	}

	private int getPosition(final AbstractColumnDesc cd)
	{
		switch (type)
		{
			case SORT :
				return cd.sortPosition;
			case EXPORT :
				return cd.exportPosition;
			case FILTER :
				return cd.filterPosition;
			default :
				return cd.columnPosition;
		}
	}

	private void setPosition(final AbstractColumnDesc cd, final int pos)
	{
		switch (type)
		{
			case SORT :
				cd.setSortPosition(pos);
				break;
			case EXPORT :
				cd.setExportPosition(pos);
				break;
			case FILTER :
				cd.setFilterPosition(pos);
				break;
			default :
				cd.setColumnPosition(pos);
				break;
		}
	}
}
