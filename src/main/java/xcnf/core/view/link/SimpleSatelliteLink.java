/*
 * Records which master key tuples of a view satellite are matched by detail rows. The constructor
 * sizes the flag array by the satellite's base row count. setMasterIndex must run before
 * findMasterLink, since it captures the detail link columns, the master key positions and the key
 * tuples. Each findMasterLink call flags every key tuple that equals the given detail values on
 * all key-linked columns, and counts each tuple only once.
 */
package xcnf.core.view.link;

import java.util.Objects;

import xcnf.core.view.model.ViewModel;

/**
 * Implementation of {@link SatelliteLink}.
 */

public final class SimpleSatelliteLink
	implements SatelliteLink
	{

	/** ViewSatellite for which this is a SatelliteLink. */
	private final ViewSatellite		viewSatellite;

	/** The findings. */
	private final boolean			myFoundIndizes[];

	/** Counter for fulfilled searches. */
	private int						myFillCount;

	private int						myDetailMasterIndex[];

	private int						myMasterLinkIndex[];

	private Object					myMasterKey[][];


	/**
	 * Binds this to a view satellite.
	 *
	 * @param viewSatellite
	 * 	The viewSatellite.
	 */
	public SimpleSatelliteLink(ViewSatellite viewSatellite)
		{
		this.viewSatellite = viewSatellite;
		final int size = viewSatellite.getBaseRowIndizes().length;
		myFoundIndizes = new boolean[size];
		for (int i = 0; i < size; i++)
			{
			myFoundIndizes[i] = false;
			}
		myFillCount = 0;
		}


	/*
	 * @see xcnf.core.view.link.SatelliteLink#setMasterIndex()
	 */
	@Override // SatelliteLink
	public void setMasterIndex()
		{
		final ViewModel detailModel = viewSatellite.getDetailModel();
		myDetailMasterIndex = detailModel.getDetailIndex();
		myMasterLinkIndex = viewSatellite.getMasterLinkIndex();
		if (myMasterLinkIndex == null)
			{
			throw new IllegalStateException("can't get master key index");
			}
		myMasterKey = viewSatellite.getKeys();
		}


	/*
	 * @see xcnf.core.view.link.SatelliteLink#getFoundIndizes()
	 */
	@Override // SatelliteLink
	public boolean[] getFoundIndizes()
		{
		return myFoundIndizes;
		}


	/*
	 * @see xcnf.core.view.link.SatelliteLink#findMasterLink(java.lang.Object[])
	 */
	@Override // SatelliteLink
	public void findMasterLink(Object[] detailValue)
		{
		viewSatellite.getBaseRowIndizes();
		for (int i = 0; i < myMasterKey.length; i++)
			{
			boolean found = true;

			for (int j = 0; j < myDetailMasterIndex.length; j++)
				{
				// A value of -1 marks a link column that is not a key link, so it is skipped and
				// never blocks a match.
				if (myMasterLinkIndex[j] != -1)
					{
					if (!Objects.equals(detailValue[myDetailMasterIndex[j]], myMasterKey[i][myMasterLinkIndex[j]]))
						{
						found = false;
						break;
						}
					}
				}
			if (found)
				{
				if (!myFoundIndizes[i])
					{
					myFoundIndizes[i] = true;
					myFillCount++;
					// The scan stops once the count reaches the number of flags, since no further
					// match can add to it.
					if (myFillCount >= myFoundIndizes.length)
						break;
					}
				}
			}
		}
	}
