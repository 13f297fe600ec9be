package xcnf.core.view.model;

/**
 * 
 * Enables a view to define its own sort order.
 */
public final class SpecialTabViewModel extends TabViewModel
{

	private static final long serialVersionUID = 1L;

	/**
	 * The rows are sorted by PANE_POSITION and then by FILTER_VALUE.
	 * Then the entries are traversed with the sorted row indices.
	 * Whenever a new FILTER_VALUE is encountered, PANE_POSITION numbering restarts from 0.
	 * 
	 * FILTER 	PANE_POSITION
	 * 1		0
	 * 1		1
	 * 1		2
	 * 2		0
	 * 2		1
	 * 3		0
	 */
	@Override
	public void adjustSortColumn()
	{
		// Each guard skips both the base adjustment and the renumbering.
		if (isSelectOn()) return; // no sorting in selection mode
		if (!canSort()) return;
		if (!isEditEnabled()) return;
		super.adjustSortColumn();

		final int rows = getRowCount();
		if (rows == 0) return;

		// Read before sorting. A change of filter value restarts numbering at 0, so filter values
		// 1, 1, 2 receive positions 0, 1, 0.
		Integer curFilterValue = ViewModels.getValueAt(this, 0, "FILTER_VALUE", Integer.class);
		ViewModels.sort(this, "PANE_POSITION", true);
		ViewModels.sort(this, "FILTER_VALUE", false);
		int pos = 0;
		for (int row = 0; row < rows; row++)
		{
			Integer filterValue = ViewModels.getValueAt(this, row, "FILTER_VALUE", Integer.class);
			if (!curFilterValue.equals(filterValue))
			{
				curFilterValue = filterValue;
				pos = 0;
			}
			ViewModels.setValueAt(this, pos++, row, "PANE_POSITION");
		}
	}

	@Override
	public boolean canSort()
	{
		return super.canSort() && !isSelectOn();
	}

}
