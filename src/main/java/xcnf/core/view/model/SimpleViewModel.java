package xcnf.core.view.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Suppliers;
import com.google.common.collect.Maps;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.jdbc.DbiException;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.matcher.ViewModelRowMatcher;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.Variable;
import xcnf.core.view.query.Variables;

/**
 * ViewModel implementation.
 * 
 */
public class SimpleViewModel extends AbstractAccessControlledViewModel
	implements Cloneable, AnnotatedConfigurable<ViewContext, ConfigurableFactory>
{

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(SimpleViewModel.class);

	/**
	 * Built once, on the first get(), from the view description's annotations. Changes to the
	 * annotations after that are not seen.
	 */
	private final Supplier<Map<String, Variable>> variableMapSupplier = Suppliers
		.memoize(() -> Variables.variableMapOf(getViewDesc().getAnnotations()));

	/**
	 * The map is created on first access, and the same map is used for the whole life of this
	 * model.
	 */
	private final Supplier<Map<String, Object>> parameterMapSupplier = Suppliers
		.memoize(Maps::newHashMap);

	private final Collection<ViewModelRowMatcher<? super SimpleViewModel>> validSelectionMatchers = new ArrayList<>();

	/**
	 * Creates a model without a view context; the view context is
	 * <code>null</code>.
	 * 
	 * @deprecated Use {@link #SimpleViewModel(ViewContext)} constructor instead.
	 */
	@Deprecated(forRemoval = true)
	public SimpleViewModel()
	{
		this((ViewContext) null);
	}

	@ConfigurableConstructor
	public SimpleViewModel(
		@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext)
	{
		super(viewContext);
	}

	/**
	 * Adds a matcher that is applied when checking whether a row is selectable.
	 * If matchers are added, a row is selectable only if all of them match.
	 * 
	 * @param validSelectionMatcher
	 * 			  a matcher to check with every row
	 */
	public final void addValidSelectionMatcher(
		ViewModelRowMatcher<? super SimpleViewModel> validSelectionMatcher)
	{
		validSelectionMatchers.add(validSelectionMatcher);
	}

	/**
	 * Removes a matcher that is applied when checking whether a row is selectable.
	 * 
	 * @param validSelectionMatcher
	 * 			  the matcher to remove
	 */
	public final void removeValidSelectionMatcher(
		ViewModelRowMatcher<? super SimpleViewModel> validSelectionMatcher)
	{
		validSelectionMatchers.remove(validSelectionMatcher);
	}

	@Override
	public final boolean isSelectable(int rowIndex)
	{
		// With no matchers registered, every row is selectable.
		if (validSelectionMatchers.isEmpty())
		{
			// Preserve the default behavior
			return true;
		}

		return validSelectionMatchers.stream()
			.allMatch(matcher -> matcher.matches(this, rowIndex));
	}

	@Override
	public final Supplier<Map<String, Variable>> getVariableMapSupplier()
	{
		return variableMapSupplier;
	}

	@Override
	public final Optional<Object> getParameterValue(String name)
	{
		Map<String, Object> parameterMap = parameterMapSupplier.get();

		// The master model is asked only when the name is absent here. A name mapped to null in
		// this model shadows the master and yields an empty Optional.
		if (myMasterModel != null && !parameterMap.containsKey(name))
		{
			return myMasterModel.getParameterValue(name);
		}

		return Optional.ofNullable(parameterMap.get(name));
	}

	@Override
	public final Optional<Object> putParameterValue(String name, Object value)
	{
		// Returns the previous value. It is empty when there was none or when the previous value
		// was null.
		return Optional.ofNullable(parameterMapSupplier.get()
			.put(name, value));
	}

	@Override
	public void parseParams(String params)
	{
		// Default implementation does nothing.
	}

	@Override
	public void preInit()
	{
		// Default implementation does nothing
	}

	/**
	 * Saves pending inserts, updates and deletes of this model via the DBI and
	 * resets the change tracking afterwards.
	 * 
	 * @param commit
	 *            passed on to the DBI when saving
	 * @throws Exception
	 *             if this operation fails
	 */
	@Override
	public void save(final boolean commit) throws DbiException, Exception
	{
		// The sort column is adjusted only when inserts, updates or deletes are pending.
		if (myIns > 0 || myMod || myDel > 0) adjustSortColumn();

		try
		{
			// Deleted rows that are still shown are dropped from the row map before the DBI sees
			// the model.
			adjustShownDeletedRows();
			myDbi.save(this, myIns > 0, myMod, myDel > 0, commit);
		}
		catch (final DbiException exc)
		{
			// On DBI failure the deleted rows are restored, and the exception is given the index
			// of the last restored row, or -1.
			throw reInsertRowsOnDbiExceptionAndUpdateRecordedRowIndex(exc);
		}

		// myDel is read before it is reset, because it decides below which event is fired.
		final int del = myDel;
		resetChangeTracker();
		updateSwitch();

		// If shown deleted rows were removed, the row map shrank, so listeners need a full data
		// change rather than an update.
		if (isShowDeletedRows() && del > 0)
			fireTableDataChanged();
		else
			fireTableDataUpdated();
	}

	@Override
	public void store(boolean ins, boolean upd, boolean del) throws Exception
	{
		// This method saves only modifications of the view and does not
		// reset the change tracking
		if ((myIns > 0 && ins) || (myMod && upd) || (myDel > 0 && del)) adjustSortColumn();

		try
		{
			adjustShownDeletedRows();
			myDbi.store(this, myIns > 0 && ins, myMod && upd, myDel > 0 && del);
		}
		catch (DbiException exc)
		{
			throw reInsertRowsOnDbiExceptionAndUpdateRecordedRowIndex(exc);
		}

		// Unlike save, the change counters are left untouched here.
		updateSwitch();
	}

	/**
	 * Walks the original row count and compacts myRowMap in place. leftShifts turns the original
	 * position into the current one. With deleted flags at 1 and 3, rows are removed at 1 and then
	 * at 3 - 1 = 2, and each event carries the current index.
	 */
	private void adjustShownDeletedRows()
	{
		if (isShowDeletedRows() && myDel > 0)
		{
			int rowsToAdjust = myRowCount;
			int leftShifts = 0;

			for (int i = 0; i < rowsToAdjust; i++)
			{
				if (myDeleted[i])
				{
					// The count is decremented first, so the shift stops at the new last row and j
					// + 1 stays within the old count.
					myRowCount--;
					int deletedRowIndex = i - leftShifts;

					// left shifts on the rest
					for (int j = deletedRowIndex; j < myRowCount; j++)
					{
						myRowMap[j] = myRowMap[j + 1];
					}

					leftShifts++;

					fireTableRowsDeleted(deletedRowIndex, deletedRowIndex);
				}
			}
		}
	}

	private DbiException reInsertRowsOnDbiExceptionAndUpdateRecordedRowIndex(DbiException exc)
	{
		// Re-insertion of all previously removed rows
		int row = reInsertAllRows();
		// row is -1 when nothing was restored.
		exc.setRowIndex(row);
		return exc;
	}

	@Override
	public void confirm(final Consumer<Void> onConfirmBeforeFireConsumer)
	{
		// Without a DBI only the local change tracking is reset.
		if (myDbi != null) myDbi.confirm(this);

		final int del = myDel;
		resetChangeTracker();

		// The consumer runs after the reset but before the event fires. It must not be null.
		onConfirmBeforeFireConsumer.accept(null);

		if (isShowDeletedRows() && del > 0)
			fireTableDataChanged();
		else
			fireTableDataUpdated();
	}

	private final void resetChangeTracker()
	{
		myMod = false;
		myIns = 0;
		myDel = 0;
	}

	@Override
	public final void commit()
	{
		// commit for the data source of the view
		final XCNFDataSource dataSource = getViewContext().getDataSource();

		if (dataSource != null)
		{
			dataSource.commit();
		}
	}

	/**
	 * Reloads data from DBI based on specified where clause.
	 * <p>
	 * Method clears the model, reads data from DBI based on the given where
	 * clause and then {@link #loadFromDbi() loads it into the model}.
	 * <p>
	 * {@link #refreshLink()} is not called.
	 * 
	 * @param whereTerm
	 *            additional where clause to evaluate
	 * @throws IOException
	 *             unable to perform this operation
	 */
	@Override
	public void refresh(final String whereTerm) throws IOException
	{
		try
		{
			clear();
			refreshDbi(true, whereTerm, false);
			loadFromDbi();
		}
		catch (SQLException exc)
		{
			// SQLException is wrapped so that callers only handle IOException. The message names
			// the view.
			throw new IOException("Refresh failed in View: " + getName(), exc);
		}
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void refreshLink()
	{
		// empty
	}

	/**
	 * Gets column index of current sort column.
	 * 
	 * @return column index, otherwise <code>-1</code>
	 */
	@Override
	public int getSortIndex()
	{
		return mySortIndex;
	}

	/**
	 * Moves a record one row up the view (used for sortable views).
	 * 
	 * @param modelRowIndex
	 *            row to move up
	 * @return row index of moved row after move
	 */
	@Override
	public int upElement(final int modelRowIndex)
	{
		final int viewRowIndex = convertRowIndexToView(modelRowIndex);
		// Nothing moves for the first row in view order or when there is no sort column; the index
		// is then returned unchanged. Both the sort value and the row map entry are swapped, so
		// the order value travels with the record.
		if (viewRowIndex > 0 && mySortIndex != -1)
		{
			final int predModelRowIndex = convertRowIndexToModel(viewRowIndex - 1);
			// exchange order columns
			final Object vCurr = getValue(modelRowIndex, mySortIndex);
			final Object vPred = getValue(predModelRowIndex, mySortIndex);
			setValue(vPred, modelRowIndex, mySortIndex);
			setValue(vCurr, predModelRowIndex, mySortIndex);
			// and then exchange row order
			final int iCurr = myRowMap[modelRowIndex];
			final int iPred = myRowMap[predModelRowIndex];
			myRowMap[modelRowIndex] = iPred;
			myRowMap[predModelRowIndex] = iCurr;

			// This model index now holds the moved record.
			return predModelRowIndex;
		}
		return modelRowIndex;
	}

	/**
	 * Moves a record one row down the view (used for sortable views).
	 * 
	 * @param modelRowIndex
	 *            row to move down
	 * @return row index of moved row after move
	 */
	@Override
	public final int downElement(final int modelRowIndex)
	{
		final int viewRowIndex = convertRowIndexToView(modelRowIndex);
		// Mirrors upElement. The last row in view order, or a missing sort column, leaves the row
		// in place.
		if (viewRowIndex + 1 < myRowCount && mySortIndex != -1)
		{
			final int succModelRowIndex = convertRowIndexToModel(viewRowIndex + 1);
			//exchange order columns
			final Object vCurr = getValue(modelRowIndex, mySortIndex);
			final Object vSucc = getValue(succModelRowIndex, mySortIndex);
			setValue(vSucc, modelRowIndex, mySortIndex);
			setValue(vCurr, succModelRowIndex, mySortIndex);
			// and then exchange row order
			final int iCurr = myRowMap[modelRowIndex];
			final int iSucc = myRowMap[succModelRowIndex];
			myRowMap[modelRowIndex] = iSucc;
			myRowMap[succModelRowIndex] = iCurr;

			return succModelRowIndex;
		}
		return modelRowIndex;
	}

	private int convertRowIndexToView(int modelRowIndex)
	{
		ViewPanel viewPanel = getViewPanel();
		// Without a panel or table, view and model indexes are treated as equal.
		if (viewPanel == null)
		{
			return modelRowIndex;
		}

		JTable viewTable = viewPanel.getJTable();
		return viewTable == null ? modelRowIndex : viewTable.convertRowIndexToView(modelRowIndex);
	}

	private int convertRowIndexToModel(int viewRowIndex)
	{
		ViewPanel viewPanel = getViewPanel();
		if (viewPanel == null)
		{
			return viewRowIndex;
		}

		JTable viewTable = viewPanel.getJTable();
		return viewTable == null ? viewRowIndex : viewTable.convertRowIndexToModel(viewRowIndex);
	}

	@Override
	public final void exchangeRows(final int rowIndex1, final int rowIndex2)
	{
		final int index1 = myRowMap[rowIndex1];
		final int index2 = myRowMap[rowIndex2];
		myRowMap[rowIndex1] = index2;
		myRowMap[rowIndex2] = index1;
	}

	@Override
	public final void setExpanded(final boolean expanded)
	{
		return;
	}

	/**
	 * Returns whether any updates have been performed in the current view. This
	 * covers only updates of the current view, hence this does not include the
	 * updates of the detail views or reference views.
	 * 
	 * @return whether view has been updated
	 */
	@Override
	public boolean isModified()
	{
		return myMod || myIns > 0 || myDel > 0 || isEditing();
	}

	/**
	 * Returns whether specified row is new.
	 * 
	 * @param rowIndex
	 *            index for which to return whether the row is new
	 * @return whether specified row is new
	 */
	@Override
	public boolean isNew(final int rowIndex)
	{
		// Indexes past the row map count as new. Otherwise a row is new when its mapped data index
		// is at or above myInsertBase.
		return rowIndex >= myRowMap.length || myRowMap[rowIndex] >= myInsertBase;
	}

	/**
	 * Inserts a new row.
	 * 
	 * @return new row index
	 */
	@Override
	public int insertRow()
	{
		return insert(-1);
	}

	/**
	 * Sets key value indexes of implicit primary key.
	 * 
	 * @param idKey
	 *            primary key indexes
	 */
	@Override
	public final void setKeys(final int[] idKey)
	{
		super.setKeys(idKey);
	}

	/*
	 * Re-inserts all deleted rows that are not invalid.
	 */
	private int reInsertAllRows()
	{
		int res = -1;

		// Scans the whole flag array. Rows marked invalid stay deleted. Returns the result of the
		// last re-insertion, or -1 when none happened.
		for (int i = 0; i < myDeleted.length; i++)
			if (myDeleted[i] && !myInvalid[i]) res = reInsertRow(i);

		return res;
	}

	/**
	 * To be called when re-inserting deleted rows.
	 */
	@Override
	public final int restoreRow(final int keyIndex, final Object key)
	{
		// Only data rows below myInsertIndex are searched, and the first key match wins.
		// Objects.equals lets a null key match a null value.
		for (int i = 0; i < myInsertIndex; i++)
			if (Objects.equals(key, myValue[i][keyIndex])) { return reInsertRow(i); }
		return -1;
	}

	/**
	 * To be called when copy/pasting rows.
	 * <p>
	 * All values from <code>model</code> are transferred to this view into rows
	 * created by {@link #insertRow()}.
	 */
	@Override
	public void insertModel(final ViewModel model)
	{
		final int rowCount = model.getRowCount();
		// An empty source leaves this model untouched. Values are copied for this model's column
		// count, so the source needs at least that many columns.
		if (rowCount == 0) return;
		final int from = getRowCount();
		for (int i = 0; i < rowCount; i++)
		{
			final int index = insertRow();
			for (int k = 0; k < myColumnCount; k++)
			{
				setValue(model.getValueAt(i, k), index, k);
			}
		}
		if (rowCount > 0)
		{
			// Each copied row adds to the insert counter.
			myIns += rowCount;
			fireTableRowsInserted(from, from + rowCount - 1);
		}
	}

	/**
	 * Gets master row index for this detail table.
	 * 
	 * @return master row index
	 */
	@Override
	public final int getMasterBaseRow()
	{
		return super.getMasterBaseRow();
	}

	/**
	 * Sets a row initializer used to initialize rows on insertion.
	 * 
	 * @param initializer
	 *            initializer to use for initialization of rows on insertion
	 * @see #insertRow()
	 */
	@Override
	public final void setRowInitializer(final RowInitializer initializer)
	{
		this.rowInitializer = initializer;
	}

	/**
	 * Gets an row initializer used to initialize rows on insertion.
	 * 
	 * @return row initializer used for initialization of rows on insertion, may be
	 *         <code>null</code>
	 * @see #setRowInitializer(RowInitializer)
	 */
	@Override
	public final RowInitializer getRowInitializer()
	{
		return rowInitializer;
	}

	/**
	 * Deletes given row.
	 * 
	 * @param rowIndex
	 *            row to delete
	 */
	@Override
	public void deleteRow(final int rowIndex)
	{
		delete(rowIndex);
	}

	/**
	 * Deletes given rows.
	 * 
	 * @param rowIndex
	 *            rows to delete, if <code>null</code> all rows are deleted
	 */
	@Override
	public final void deleteRows(final int[] rowIndex)
	{
		// An empty model or an empty index array is a no-op, and then neither the sort adjustment
		// nor the hook runs.
		if (this.myRowCount == 0 || (rowIndex != null && rowIndex.length == 0)) { return; }
		if (rowIndex == null)
		{
			for (int i = myRowCount - 1; i >= 0; i--)
			{
				deleteRow(i);
			}
		}
		else
		{
			// Indexes are processed from the last array entry back to the first.
			for (int i = rowIndex.length - 1; i >= 0; i--)
			{
				deleteRow(rowIndex[i]);
			}
		}
		// Runs once after all deletions, not per row.
		adjustSortColumn();
		afterDeleteHook();
	}

	protected void afterDeleteHook()
	{
		// This method should be overridden in implementation classes if
		// they provide own data models in order to take separate actions.
	}

	@Override
	public void configure()
	{
		// Do nothing by default.
	}

	@Override
	public final ViewSatellite getSatellite()
	{
		return super.getSatellite();
	}

	/**
	 * Provides a clone of this {@link ViewModel view model} instance.
	 * 
	 * @return a clone of this view model
	 */
	@Override
	public ViewModel makeClone()
	{
		// Only the row map is copied. Value, flag and modification arrays are the same array
		// objects, so data edits through either model show in both.
		SimpleViewModel clonedModel = new SimpleViewModel(getViewContext());

		clonedModel.myViewDesc = myViewDesc;
		clonedModel.myDbi = myDbi;
		clonedModel.rowInitializer = rowInitializer;
		clonedModel.myColumnCount = myColumnCount;
		clonedModel.myColumnDesc = myColumnDesc;
		clonedModel.mySelectorDesc = getAllSelectorDescs();
		getLinkSelectorDescs().stream()
			.forEach(clonedModel::addLinkSelectorDesc);
		clonedModel.setKeys(getKeyIndizes());
		clonedModel.myMaster = myMaster;
		clonedModel.setLinkDesc(getLinkDesc());
		clonedModel.myMasterIndex = myMasterIndex;
		clonedModel.myDetailIndex = myDetailIndex;
		clonedModel.mySortDetailIndex = mySortDetailIndex;
		clonedModel.myRowCount = myRowCount;
		clonedModel.myRowMap = Arrays.copyOf(myRowMap, myRowMap.length);
		// Called once the row count and row map of the clone are set.
		clonedModel.updateSwitch();
		clonedModel.myDeleted = myDeleted;
		clonedModel.myInvalid = myInvalid;
		clonedModel.myInsertIndex = myInsertIndex;
		clonedModel.myInsertBase = myInsertBase;
		clonedModel.myModified = myModified;
		clonedModel.myValue = myValue;
		clonedModel.myDataSpace = myDataSpace;
		clonedModel.myIndexSpace = myIndexSpace;
		clonedModel.myMod = myMod;
		clonedModel.myIns = myIns;
		clonedModel.myDel = myDel;

		return clonedModel;
	}

	/**
	 * Gets values of implicit keys for given row.
	 * 
	 * @param rowIndex
	 *            row for which to get keys
	 * @return key values for given row
	 */
	@Override
	public final Object[] getKeys(final int rowIndex)
	{
		// A negative row yields an empty key array.
		if (rowIndex < 0) { return new Object[0]; }
		return Arrays.stream(getKeyIndizes())
			.mapToObj(index -> getValue(rowIndex, index))
			.toArray();
	}

	/**
	 * Resolves keys to valid row model indices. First attempts to check if the
	 * given row still matches the given keys. If not a loop through all rows is
	 * performed to check each row. If no match is detected <code>-1</code> is
	 * returned.
	 * 
	 * @param rowIndex
	 *            row to check for given keys
	 * @param keys
	 *            keys to check
	 * @return matching row index or <code>-1</code> if no match could be found
	 */
	@Override
	public final int resolveKeys(final int rowIndex, final Object[] keys)
	{
		// keys may not hold more entries than there are key indexes. The given row is checked
		// first; a row at or past myRowCount forces the full scan.
		if (keys == null) { return -1; }
		final int []keyIndices = getKeyIndizes();
		int resolvedIndex = rowIndex;
		if (resolvedIndex != -1)
		{
			if (resolvedIndex < myRowCount)
			{
				for (int i = 0; i < keys.length; i++)
				{
					Object value = getValue(resolvedIndex, keyIndices[i]);
					if (!Objects.equals(value, keys[i]))
					{
						resolvedIndex = -1;
						break;
					}
				}
			}
			else
			{
				resolvedIndex = -1;
			}
		}
		// The full scan returns the first row whose key columns all equal keys. With empty keys
		// the scan never matches, so -1 results.
		if (resolvedIndex == -1)
		{
			final int columns = keys.length;
			for (int i = 0; i < myRowCount; i++)
			{
				for (int k = 0; k < columns; k++)
				{
					Object value = getValue(i, keyIndices[k]);
					if (!Objects.equals(value, keys[k]))
					{
						break;
					}

					if (k == columns - 1)
					{
						return i;
					}
				}
			}
		}
		return resolvedIndex;
	}

	/**
	 * Creates a copy of the model with all data needed to edit the model in editors
	 * for temporarily use.
	 * 
	 * @param rows
	 *            rows to copy
	 * @param cloneDescs
	 *            whether model and column descriptors should be cloned
	 * @param simpleCopy
	 *            <code>true</code> if a new model should be used as target instead
	 *            of a clone of this model
	 * @return a copy of the model
	 */
	@Override
	public ViewModel copy(int[] rows, final boolean cloneDescs, final boolean simpleCopy)
	{
		SimpleViewModel copiedModel = null;
		try
		{
			// simpleCopy gives a fresh model. Otherwise clone() is used, and a fresh model is the
			// fallback if cloning is refused.
			if (simpleCopy)
			{
				copiedModel = new SimpleViewModel(getViewContext());
			}
			else
			{
				copiedModel = (SimpleViewModel) clone();
			}
		}
		catch (final CloneNotSupportedException exc)
		{
			LOGGER.error("", exc);
			copiedModel = new SimpleViewModel(getViewContext());
		}
		return copy(rows, cloneDescs, copiedModel);
	}

	/**
	 * Resets recently inserted rows. Move the row on model bounds. Such behavior
	 * allow to treat inserted row as a rollbacked.
	 */
	@Override
	public final void resetInserted()
	{
		// With a single pending insert, moving the base up to the insert index is enough.
		if (myIns == 1)
		{
			myInsertBase = myInsertIndex;
			myIns = 0;
			return;
		}

		// Keep new element row data.
		Object[] recentlyInsertedRowValue = myValue[myInsertIndex - 1];

		// Move all elements except new and "old inserted".
		for (int i = myInsertIndex - 1; i > myInsertBase; --i)
		{
			myValue[i] = myValue[i - 1];
		}

		// Move new element on model bounds.
		myValue[myInsertBase] = recentlyInsertedRowValue;

		// Keep the modification flags for row.
		boolean[] recentlyInsertedRowModifications = myModified[myInsertIndex - 1];

		// Move all elements except new and "old inserted".
		for (int i = myInsertIndex - 1; i > myInsertBase; --i)
		{
			myModified[i] = myModified[i - 1];
		}

		// Move modification flags for inserted row on model bounds.
		myModified[myInsertBase] = recentlyInsertedRowModifications;

		// Move deleted flags and mark new element as not deleted.
		for (int i = myInsertIndex - 1; i > myInsertBase; --i)
		{
			myDeleted[i] = myDeleted[i - 1];
		}

		// The moved row now counts as an existing, undeleted row.
		myDeleted[myInsertBase] = false;

		++myInsertBase;
		--myIns;
	}

	/**
	 * Resets all modification flags and change counters.
	 */
	@Override
	public final void resetModified()
	{
		// Flags are cleared only for the first myRowCount data rows. Moving the base to the insert
		// index makes every current row count as old.
		for (int i = 0; i < myRowCount; i++)
		{
			Arrays.fill(myModified[i], false);
		}
		myMod = false;
		myInsertBase = myInsertIndex;
		myIns = 0;
		myDel = 0;
	}

	/**
	 * Returns data array.
	 * 
	 * @return data array
	 */
	@Override
	public final Object[][] getData()
	{
		// This is the model's own array, so writes through it change the model directly.
		return myValue;
	}

	/**
	 * Gets view panel instance for current model.
	 * 
	 * @return viewPanel
	 *             view panel instance or <code>null</code> if model is not matched
	 *             to some of viewPanels
	 */
	@Override
	public final ViewPanel getViewPanel()
	{
		return super.getViewPanel();
	}

	/**
	 * Sets view panel instance for current model. <b>Do not use it directly, if you
	 * don't know exactly, what its needed for</b>. 'Bad' viewModel behavior can be
	 * caused.
	 * 
	 * @param viewPanel
	 *            view panel
	 */
	@Override
	public final void setViewPanel(final ViewPanel viewPanel)
	{
		super.setViewPanel(viewPanel);
	}

	/**
	 * This method is not used by the model.
	 * <p>
	 * Subclasses may use this method to remember their specific where term.
	 * 
	 * @param whereTerm
	 *            where term, may be <code>null</code>
	 */
	@Override
	public void setWhere(String whereTerm)
	{
		// Optionally overridden in subclasses
	}

	/**
	 * This method does nothing.
	 */
	@Override
	public void remap(boolean refresh)
	{
		// Empty default implementation does nothing
	}

	/**
	 * Performs no validation in this model. Subclasses may perform more detailed
	 * checks if need be.
	 * 
	 * @param value
	 *            the value
	 * @param rowIndex
	 *            the row
	 * @param columnIndex
	 *            the column
	 * @return <code>null</code> to indicate no errors, otherwise a message
	 *         signifying invalid value
	 */
	@Override
	public String checkValueAt(Object value, int rowIndex, int columnIndex)
	{
		// default implementation does nothing
		return null;
	}

	@Override
	public void enableChecks(boolean enable)
	{
		// Empty default implementation does nothing
	}

	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
			.add("viewName", getViewDesc() == null ? null : getViewDesc().getViewName())
			.add("state", state)
			.toString();
	}
}
