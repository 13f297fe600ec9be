/*
 * Extends a grid column model whose rows are column descriptions with two Boolean columns that
 * edit each description's sort flags: index 16 ("desc") maps to sortDesc and index 17 ("ctrl")
 * maps to sortCtrl. Name, class and index lookups ask the superclass first and use these two
 * columns only when it answers -1 or null. Whether ctrl sorting is allowed, and whether the ctrl
 * cell can be edited, is decided by the attached view model, if there is one.
 */
package xcnf.core.view.model;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;

/**
 * Column model for sort grid.
 *
 */
public final class SortGridColumnModel extends GridColumnModel
{

	private static final long serialVersionUID = 1L;

	/**
	 * May be null. In that case ctrl sorting is allowed for every column and ctrl cells are
	 * editable.
	 */
	private ViewModel viewModel;

	/**
	 * Instantiates a sort grid column model.
	 * 
	 * @param ctx
	 *            	  the view context
	 * @param descs
	 *            view column description
	 * @param type
	 *            type of grid
	 */
	public SortGridColumnModel(ViewContext ctx, final AbstractColumnDesc[] descs, final Type type)
	{
		super(ctx, descs, type);
	}

	/**
	 * Attaching a model makes canCtrlSort and the ctrl column's editability depend on it; passing
	 * null allows both for every column again.
	 */
	public void setModel(final ViewModel viewModel)
	{
		this.viewModel = viewModel;
	}

	@Override
	public int getColumnCount()
	{
		return 6;
	}

	@Override
	public int findColumn(final String columnName)
	{
		final int superIdx = super.findColumn(columnName);
		// A superclass match wins, so "desc" and "ctrl" are only reached for names it does not
		// know.
		if (superIdx != -1) return superIdx;
		switch (columnName)
		{
			case "desc" :
				return 16;
			case "ctrl" :
				return 17;
			default :
				return -1;
		}
	}

	@Override
	public String getColumnName(final int columnIndex)
	{
		final String columnName = super.getColumnName(columnIndex);
		if (columnName != null) return columnName;
		switch (columnIndex)
		{
			case 16 :
				return "desc";
			case 17 :
				return "ctrl";
			default :
				return null;
		}
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex)
	{
		final Class<?> columnClass = super.getColumnClass(columnIndex);
		if (columnClass != null) return columnClass;
		switch (columnIndex)
		{
			case 16 :
			case 17 :
				return Boolean.class;
			default :
				return null;
		}
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		switch (columnIndex)
		{
			case 16 :
				return columnDescs[rowIndex].sortDesc;
			case 17 :
				return columnDescs[rowIndex].sortCtrl;
			default :
				return super.getValueAt(rowIndex, columnIndex);
		}
	}

	@Override
	public void setValue(final Object value, final int rowIndex, final int columnIndex)
	{
		switch (columnIndex)
		{
			case 16 :
				// Anything other than a Boolean, including null or the string "true", stores
				// false.
				columnDescs[rowIndex].sortDesc = (value instanceof Boolean && (Boolean) value);
				break;
			case 17 :
				columnDescs[rowIndex].sortCtrl = (value instanceof Boolean && (Boolean) value);
				break;
			default :
				super.setValue(value, rowIndex, columnIndex);
				break;
		}
	}

	@Override
	public boolean canCtrlSort(final int columnIndex)
	{
		return viewModel == null || viewModel.canCtrlSort(columnIndex);
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex)
	{
		switch (columnIndex)
		{
			case 16 :
				return true;
			case 17 :
				// Each row stands for columnDescs[rowIndex], so the row index is what the model's
				// canCtrlSort is asked about.
				return viewModel == null || viewModel.canCtrlSort(rowIndex);
			default :
				return super.isCellEditable(rowIndex, columnIndex);
		}
	}

}
