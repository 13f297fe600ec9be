package xcnf.core.view.link;

import com.google.common.base.MoreObjects;

import java.beans.PropertyVetoException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;
import java.util.stream.IntStream;

import javax.sql.DataSource;
import javax.swing.JInternalFrame;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.AccessDesc;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Binds a detail view model to rows of a master view model.
 */

public final class SimpleViewSatellite
	implements ViewSatellite
	{

	/**
	 * Logger for use in {@linkplain SimpleViewSatellite}.
	 */
	private final transient Logger		logger				= LoggerFactory.getLogger(getClass());

	/** View model of the link master. */
	private final ViewModel				masterViewModel;

	private final ViewModel				detailViewModel;

	/** Array for indices of the master link if exists and -1 if not. */
	private int							rowIndices[];

	/**
	 * Key values of each linked master row, parallel to rowIndices; update() uses them to find
	 * each row again in the master base model.
	 */
	private Object						keyTuples[][];

	/**
	 * Per link column, its position among the master key indices, or -1 for a link column that is
	 * not a key link; built on first request.
	 */
	private int							masterLinkIndeces[];

	/**
	 * Listener on the master model, set by register and cleared by deregister; registered tells
	 * whether it is attached, and makeClone copies that state.
	 */
	private TableModelListener			masterViewModelSurveillant;

	private boolean						registered;


	/**
	 * Binds details to a master.
	 *
	 * @param masterViewModel
	 * 	The ViewModel of the Master.
	 * @param detailViewModel
	 * 	The ViewModel of the Details.
	 */
	public SimpleViewSatellite(ViewModel masterViewModel, ViewModel detailViewModel)
		{
		// Links to a newly inserted master row.
		this(masterViewModel, masterViewModel.insertRow(), detailViewModel);
		}

	/**
	 * Binds details to a master.
	 *
	 * @param masterViewModel
	 * 	The ViewModel of the Master.
	 * @param rowIndex
	 * 	The initial row in the Master ViewModel, can be set to -1.
	 * @param detailViewModel
	 * 	The ViewModel of the Details.
	 */
	public SimpleViewSatellite(ViewModel masterViewModel, int rowIndex, ViewModel detailViewModel)
		{
		// -1 gives an empty link with no master row.
		this(masterViewModel, (rowIndex == -1) ? new int[] {} : new int[] { rowIndex }, detailViewModel);
		}

	/**
	 * Binds details to a master.
	 *
	 * @param masterViewModel
	 * 	The ViewModel of the Master.
	 * @param rowIndices
	 * 	The initial rows in the Master ViewModel, can be set to -1.
	 * @param detailViewModel
	 * 	The ViewModel of the Details.
	 */
	public SimpleViewSatellite(ViewModel masterViewModel, int[] rowIndices, ViewModel detailViewModel)
		{
		// Null indices throw before any other field is set.
		setRowIndices(rowIndices);
		this.masterViewModel = masterViewModel;
		this.detailViewModel = detailViewModel;
		init();
		}


	/**
	 * Rewrites the given array in place from view rows to base-model rows and records each row's
	 * keys so it can be resolved again later.
	 */
	private final void init()
		{
		if (rowIndices != null)
			{
			keyTuples = new Object[rowIndices.length][];
			for (int i = 0; i < rowIndices.length; i++)
				{
				rowIndices[i] = masterViewModel.getBaseRow(rowIndices[i]);
				keyTuples[i] = getMasterBaseModel().getKeys(rowIndices[i]);
				}
			}
		}

	/*
	 * @see xcnf.core.view.link.ViewSatellite#register()
	 */
	@Override // ViewSatellite
	public void register()
		{
		// A listener still attached means register ran twice without deregister; it is removed so
		// only one stays on the master.
		if (masterViewModelSurveillant != null)
			{
			logger.error("Potential memory leak encountered, i.e. missing invocation of sibling method 'deregister'.");
			masterViewModel.removeTableModelListener(masterViewModelSurveillant); // try it
			}
		masterViewModelSurveillant = (event) ->
			{
			if (event.getType() == TableModelEvent.DELETE)
				{
				// Check if the Satellite must be deleted (questionable)
				checkDelete();
				}
			};
		masterViewModel.addTableModelListener(masterViewModelSurveillant);
		registered = true;
		logger.trace("Registered satellite: {}", this);
		}

	/**
	 * Runs on master deletions. With one linked row whose keys no longer resolve, closes the
	 * detail's frame; with several, removes dependent detail rows whose master record is also
	 * absent in the database.
	 */
	private void checkDelete()
		{
		if (ArrayUtils.isEmpty(rowIndices))
			return;
		if (rowIndices.length == 1)
			{
			if (rowIndices[0] == -1)
				return;
			update();
			// update() set the row to -1, so its keys no longer resolve in the master base model.
			if (rowIndices[0] == -1 && detailViewModel != null)
				{
				final ViewPanel panel = detailViewModel.getViewPanel();
				if (panel != null)
					{
					JInternalFrame parentFrame = panel.getParentFrame();
					if (parentFrame instanceof ViewFrame)
						{
						final ViewFrame viewFrame = (ViewFrame) parentFrame;
						// Only a frame whose own panel is this detail panel gets closed; a panel
						// shown inside another view's frame is left open.
						if (viewFrame.getViewPanel() != panel)
							{
							parentFrame = null;
							}
						}
					if (parentFrame != null)
						{
						panel.getViewModel().confirm();
						try
							{
							parentFrame.setClosed(true);
							}
						catch (PropertyVetoException ignored)
							{
							Loggers.logIgnoredThrowable(logger, ignored);
							}
						}
					}
				}
			}
		else
			{
			if (keyTuples != null)
				{
				final ViewModel masterBaseModel = getMasterBaseModel();
				final int[] ind = masterBaseModel.getKeyIndizes();
				if (ind != null && ind.length > 0)
					{
					if (masterBaseModel.getDbi() != null)
						{
						final AbstractColumnDesc columnDesc = masterBaseModel.getColumnDesc(ind[0]);
						final DataSource dataSource = masterBaseModel.getViewContext().getDataSource();
						for (int i = 0; i < rowIndices.length; i++)
							{
							int newIndex = masterBaseModel.resolveKeys(rowIndices[i], keyTuples[i]);
							// A row missing from the model may still exist in the database, so
							// dependent rows go only when the count query finds nothing.
							if (newIndex == -1 && rowIndices[i] != -1)
								{
								if (!exists(dataSource, i, columnDesc))
									{
									detailViewModel.removeDependentRows(i);
									}
								}
							// Stored even when -1, so later calls treat the row as unresolved.
							rowIndices[i] = newIndex;
							}
						}
					}
				}
			}
		}


	/*
	 * @see xcnf.core.view.link.ViewSatellite#deregister()
	 */
	@Override // ViewSatellite
	public void deregister()
		{
		if (registered)
			{
			masterViewModel.removeTableModelListener(masterViewModelSurveillant);
			registered = false;
			masterViewModelSurveillant = null;
			logger.trace("Deregistered satellite: {}", this);
			}
		}

	/**
	 * Use Master.
	 */
	@Override // ViewSatellite
	public int findColumn(String columnName)
		{
		return getMasterBaseModel().findColumn(columnName);
		}

	/*
	 * @see xcnf.core.view.link.ViewSatellite#getColumnDesc(int)
	 */
	@Override // ViewSatellite
	public AbstractColumnDesc getColumnDesc(int columnIndex)
		{
		return getMasterBaseModel().getColumnDesc(columnIndex);
		}


	/*
	 * @see xcnf.core.view.link.ViewSatellite#getAllColumnDescs()
	 */
	@Override // ViewSatellite
	public AbstractColumnDesc[] getAllColumnDescs()
		{
		return getMasterBaseModel().getAllColumnDescs();
		}


	/**
	 * Use the master.
	 */
	@Override // ViewSatellite
	public Object getValueAt(int columnIndex)
		{
		// No linked row, or one that no longer resolves, yields null without reading the master.
		update();
		final int rowIndex = (rowIndices != null && rowIndices.length != 0) ? rowIndices[0] : -1;
		if (rowIndex == -1)
			return null;
		return getMasterBaseModel().getValueAt(rowIndex, columnIndex);
		}

	/*
	 * @see xcnf.core.view.link.ViewSatellite#setValueAt(java.lang.Object, int)
	 */
	@Override // ViewSatellite
	public void setValueAt(Object value, int columnIndex)
		{
		update();
		// Needs at least one linked row.
		getMasterBaseModel().setValueAt(value, rowIndices[0], columnIndex);
		}

	/**
	 * Use Master.
	 */
	@Override // ViewSatellite
	public boolean isModified(int columnIndex)
		{
		return getMasterBaseModel().isModified(rowIndices[0], columnIndex);
		}


	/**
	 * @param dataSource
	 * 	The datasource.
	 * @param linkIndex
	 * 	The link index
	 * @param columnDesc
	 * 	The linked column
	 *
	 * @return true if record exists.
	 */
	private boolean exists(DataSource dataSource, int linkIndex, AbstractColumnDesc columnDesc)
		{

		final ViewModel masterBaseModel = getMasterBaseModel();
		AccessDesc[] masterAccessDescs = masterBaseModel.getAccessDescs();
		// Without access descriptions, or one covering the column, the record counts as absent.
		if (masterAccessDescs == null)
			{
			return false;
			}
		int accessIndex = getAccessIndex(masterAccessDescs, columnDesc);
		if (accessIndex == -1)
			{
			return false;
			}

		AccessDesc masterAccessDesc = masterAccessDescs[accessIndex];
		String dbTable = masterAccessDesc.getDbTable();
		StringBuilder selectBuf = new StringBuilder();

		selectBuf.append(" select count(*) from ").append(dbTable).append(" where ");
		getWhereKey(selectBuf, getMasterBaseModel(), masterAccessDesc, keyTuples[linkIndex]);

		final String query = selectBuf.toString();

		try
			{
			Integer result = SqlExecutor.selectSingleValue(dataSource, query, Integer.class);
			// Any count above zero means the record exists; a SQL error counts as present, so no
			// dependent rows are removed on a failed check.
			return result.intValue() != 0;
			}
		catch (SQLException silentlyIgnored)
			{
			Loggers.logIgnoredThrowable(logger, silentlyIgnored);
			return true;
			}

		}


	/**
	 * Returns the index in the table of the master.
	 *
	 * @param accessDescs
	 * 	The descriptions of this database table.
	 * @param columnDescs
	 * 	The description of the column.
	 *
	 * @return The index.
	 */
	public static int getAccessIndex(AccessDesc[] accessDescs, AbstractColumnDesc columnDescs)
		{
		// Returns the first access description whose column indices contain the column, or -1.
		for (int i = 0; i < accessDescs.length; i++)
			{
			final int[] index = accessDescs[i].getIndex();
			for (int element : index)
				{
				if (element == columnDescs.columnIndex)
					{
					return i;
					}
				}
			}
		return -1;
		}


	/**
	 * Returns where-clause in access syntax.
	 *
	 * @param clauseBuilder
	 * 	The StringBuilder.
	 * @param viewModel
	 * 	The ViewModel.
	 * @param accessDesc
	 * 	The description for database access.
	 * @param keys
	 * 	The keys.
	 */
	public static void getWhereKey(StringBuilder clauseBuilder, ViewModel viewModel, AccessDesc accessDesc, Object[] keys)
		{
		// Appends column=stored value for each primary-key column, taking the value from keys at
		// that column's position in the model's key indices. Example: key indices {4, 7} and pk
		// index {7} give column 7's dbColumn with keys[1]. Every pk column must appear among the
		// key indices.
		final int keyIndex[] = viewModel.getKeyIndizes();
		for (int i = 0; i < accessDesc.getPkIndex().length; i++)
			{
			final AbstractColumnDesc columnDesc = viewModel.getColumnDesc(accessDesc.getPkIndex()[i]);
			int ind = -1;
			for (int j = 0; j < keyIndex.length; j++)
				{
				if (keyIndex[j] == accessDesc.getPkIndex()[i])
					{
					ind = j;
					break;
					}
				}

			if (i != 0)
				{
				clauseBuilder.append(" and ");
				}
			clauseBuilder.append(columnDesc.dbColumn).append('=').append(columnDesc.storeValue(keys[ind]));
			}
		}


	/*
	 * @see xcnf.core.view.link.ViewSatellite#getMasterLinkIndex()
	 */
	@Override // ViewSatellite
	public int[] getMasterLinkIndex()
		{
		if (masterLinkIndeces == null)
			{
			initMasterLinkIndex();
			}
		return masterLinkIndeces;
		}


	/**
	 * Initiates masterLinkIndex.
	 */
	private void initMasterLinkIndex()
		{
		final LinkDesc linkDesc = detailViewModel.getLinkDesc();
		final LinkColumnDesc linkColumnDesc[] = linkDesc.linkColumn;
		final int masterKeyIndex[] = detailViewModel.getMasterModel().getKeyIndizes();
		final int[] masterIndex = detailViewModel.getMasterIndex();

		// Example: master key indices {2, 5}, master index {5, 3} and key links {true, false} give
		// {1, -1}.
		masterLinkIndeces = new int[linkColumnDesc.length];
		for (int k = 0; k < linkColumnDesc.length; k++)
			{
			if (linkColumnDesc[k].keyLink)
				{
				for (int i = 0; i < masterKeyIndex.length; i++)
					{
					if (masterKeyIndex[i] == masterIndex[k])
						{
						masterLinkIndeces[k] = i;
						}
					}
				}
			else
				{
				masterLinkIndeces[k] = -1;
				}
			}
		}


	/*
	 * @see xcnf.core.view.link.ViewSatellite#storeSetValue(int, int[], java.lang.Object[])
	 */
	@Override // ViewSatellite
	public void storeSetValue(int linkIndex, int[] columnIndex, Object[] value) throws SQLException
		{
		update();
		getMasterBaseModel().storeSetValues(rowIndices[linkIndex], keyTuples[linkIndex], columnIndex, value);
		}

	/**
	 * BaseModel
	 */
	@Override // ViewSatellite
	public Object getValueAt(int rowIndex, int columnIndex)
		{
		return getMasterBaseModel().getValueAt(rowIndex, columnIndex);
		}


	/**
	 * BaseModel
	 */
	@Override // ViewSatellite
	public void setValueAt(Object value, int rowIndex, int columnIndex)
		{
		getMasterBaseModel().setValueAt(value, rowIndex, columnIndex);
		}


	/*
	 * @see xcnf.core.view.link.ViewSatellite#getBaseRowIndex()
	 */
	@Override // ViewSatellite
	public int getBaseRowIndex()
		{
		update();
		return (rowIndices.length > 0) ? rowIndices[0] : -1;
		}


	/*
	 * @see xcnf.core.view.link.ViewSatellite#getBaseRowIndizes()
	 */
	@Override // ViewSatellite
	public int[] getBaseRowIndizes()
		{
		update();
		// Rows that no longer resolve are dropped, so the result can be shorter than the number of
		// linked rows.
		return IntStream.of(rowIndices).filter((index) -> index != -1).toArray();
		}


	@Override // ViewSatellite
	public void setBaseRowIndizes(int... rowIndex)
		{
		setRowIndices(rowIndex);
		// The given indices are used as base rows without conversion, and their keys are captured
		// at once.
		keyTuples = new Object[rowIndices.length][];
		for (int i = 0; i < rowIndices.length; i++)
			{
			keyTuples[i] = getMasterBaseModel().getKeys(rowIndices[i]);
			}
		}


	private final void setRowIndices(int[] rowIndex)
		{
		this.rowIndices = Objects.requireNonNull(rowIndex);
		}


	/*
	 * @see xcnf.core.view.link.ViewSatellite#resolveBaseRowIndex(int)
	 */
	@Override // ViewSatellite
	public int resolveBaseRowIndex(int detailRowIndex)
		{
		update();

		if (rowIndices == null)
			{
			return -1;
			}
		// One linked row is returned as is; with several, the master key is built from the detail
		// row's linked columns and resolved, giving -1 when a key column has no linked detail
		// column.
		switch (rowIndices.length)
			{
			case 0 :
				return -1;
			case 1 :
				break;
			default :
				final int[] masterKeyIndex = detailViewModel.getMasterModel().getKeyIndizes();
				final Object[] keys = new Object[masterKeyIndex.length];
				final int[] masterIndex = detailViewModel.getMasterIndex();
				final int[] detailIndex = detailViewModel.getDetailIndex();
				for (int k = 0; k < masterKeyIndex.length; k++)
					{
					if (masterKeyIndex[k] == -1 || masterIndex == null)
						return -1;
					int detailKeyIndex = -1;
					for (int i = 0; i < masterIndex.length; i++)
						{
						if (masterIndex[i] == masterKeyIndex[k])
							{
							detailKeyIndex = detailIndex[i];
							break;
							}
						}
					if (detailKeyIndex == -1)
						return -1;
					keys[k] = detailViewModel.getValueAt(detailRowIndex, detailKeyIndex);
					}
				return getMasterBaseModel().resolveKeys(rowIndices[0], keys);
			}
		return rowIndices[0];
		}


	/*
	 * @see xcnf.core.view.link.ViewSatellite#getMasterModel()
	 */
	@Override // ViewSatellite
	public ViewModel getMasterModel()
		{
		return masterViewModel;
		}


	/*
	 * @see xcnf.core.view.link.ViewSatellite#getMasterBaseModel()
	 */
	@Override // ViewSatellite
	public final ViewModel getMasterBaseModel()
		{
		return masterViewModel.getBaseModel();
		}


	/*
	 * @see xcnf.core.view.link.ViewSatellite#getDetailModel()
	 */
	@Override // ViewSatellite
	public ViewModel getDetailModel()
		{
		return detailViewModel;
		}


	/**
	 * @return the keys.
	 */
	@Override // ViewSatellite
	public Object[][] getKeys()
		{
		return keyTuples;
		}


	/**
	 * Checks if the record still exists.
	 * <p>
	 * Sets the row indices to the current values.
	 */
	private void update()
		{
		// Re-resolves each linked row from its stored keys; a row whose keys no longer match
		// becomes -1. Without keyTuples the indices stay unchanged.
		if (keyTuples != null)
			{
			rowIndices = IntStream
					.range(0, rowIndices.length)
					.map((index) -> getMasterBaseModel().resolveKeys(rowIndices[index], keyTuples[index]))
					.toArray();
			}
		}


	/*
	 * @see xcnf.core.view.link.ViewSatellite#canInsert()
	 */
	@Override // ViewSatellite
	public boolean canInsert()
		{
		if (ArrayUtils.isEmpty(rowIndices))
			return false;
		// Refused when no row is linked or any resolved linked row is still new in the master base
		// model.
		return IntStream.of(rowIndices).noneMatch((index) -> { return index != -1 && getMasterBaseModel().isNew(index); });
		}


	/*
	 * @see xcnf.core.view.link.ViewSatellite#createSatelliteLink()
	 */
	@Override // ViewSatellite
	public SatelliteLink createSatelliteLink()
		{
		return new SimpleSatelliteLink(this);
		}


	@Override // ViewSatellite
	public ViewSatellite makeClone(ViewModel detailViewModel)
		{
		// rowIndices is copied in after construction, since these are already base rows and
		// init() must not convert them again; keyTuples and masterLinkIndeces are shared with this
		// satellite, not copied.
		SimpleViewSatellite clone = new SimpleViewSatellite(masterViewModel, new int[0], detailViewModel);
		clone.rowIndices = Arrays.copyOf(rowIndices, rowIndices.length);
		clone.keyTuples = keyTuples;
		clone.masterLinkIndeces = masterLinkIndeces;
		clone.registered = registered;
		// A registered original gives a clone with its own listener on the master.
		if (clone.registered)
			clone.register();
		return clone;
		}


	/*
	 * @see java.lang.Object#toString()
	 */
	@Override // Object
	public String toString()
		{
		return MoreObjects.toStringHelper(this)
				.add("masterViewModel", masterViewModel)
				.add("detailViewModel", detailViewModel)
				.toString();
		}
	}
