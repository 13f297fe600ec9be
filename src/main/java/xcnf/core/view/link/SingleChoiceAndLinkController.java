package xcnf.core.view.link;

import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;

/**
 * Controller for several links with single choices on the same column.
 */
public final class SingleChoiceAndLinkController
	extends SingleChoiceLinkController
	{

	/** Values, presented as bit mask, for links enabling. */
	private long	enablingBitmasks[];


	/*
	 * @see xcnf.core.view.link.SingleChoiceLinkController#parseParams(java.lang.String)
	 */
	@Override // SingleChoiceLinkController
	public final void parseParams(String params)
		{
		super.parseParams(params);
		transformEnablingValuesToBitmasks();
		}


	/**
	 * Transform values for link enabling to long bit mask.
	 */
	private final void transformEnablingValuesToBitmasks()
		{
		// Each enabling value must parse as a decimal long, otherwise parseParams throws
		// NumberFormatException; the strings are cleared so only the masks count afterwards.
		enablingBitmasks = enablingValues.stream().mapToLong(Long::parseLong).toArray();
		enablingValues.clear();
		}


	/*
	 * @see xcnf.core.view.link.SingleChoiceLinkController#checkConditionOnSelectedRows()
	 */
	@Override // SingleChoiceLinkController
	protected boolean checkConditionOnSelectedRows()
		{
		final ViewModel viewModel = getControllingViewPanel().getViewModel();
		for (int row : JTables.selectedModelRowsOf(getControllingViewPanel().getJTable()))
			{
			final Object key = viewModel.getValueAt(row, myColumnIndex);
			// A null or non-numeric cell counts as 0 and never matches. Example: value 6 matches
			// mask 4 or 2, but not 1.
			final long keyValue = (key instanceof Number) ? ((Number) key).longValue() : 0L;
			for (long bitmask : enablingBitmasks)
				{
				if ((keyValue & bitmask) != 0)
					{
					return true;
					}
				}
			}
		return false;
		}
	}
