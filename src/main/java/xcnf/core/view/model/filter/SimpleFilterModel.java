package xcnf.core.view.model.filter;

import com.google.common.base.MoreObjects;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorSubclass;

import java.awt.Color;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.AccessDesc;
import xcnf.basicPackage.IViewModelDbi;
import xcnf.core.Global;
import xcnf.core.Wrapper;
import xcnf.core.app.XCNFSettings;
import xcnf.core.configurable.Configurables;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.Dbi;
import xcnf.core.jdbc.DbiException;
import xcnf.core.util.TableModelEvents;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.AbstractViewTableModel;
import xcnf.core.view.model.RowInitializer;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelEvent;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.Variable;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.table.ViewTableModelEvent;
import xcnf.core.view.validator.Validator;

/**
 * ViewModel Wrapper, der eine übergebene ViewModel filtert.
 * Filter auf Werten in den Spalten empfängt der FilterModel direkt in Form von AbstractSelector.
 * Zeilenanzahl ist eingeschränkt.
 *
 * @see ViewModel
 */
public class SimpleFilterModel
	extends AbstractViewTableModel
	implements FilterModel, Cloneable, AnnotatedConfigurable<ViewContext, ConfigurableFactory>
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(SimpleFilterModel.class);
	protected static final String FILTERED_VIEW_MODEL_CONFIGURABLE_PARAMETER = "filteredViewModel";

	protected TableModelListener filteredModelTableListener = new RefiringWrappedViewModelTableListener(this);
	protected ViewModelListener filteredModelViewModelListener = new RefiringWrappedViewModelViewModelListener(this);

	@EditorSubclass.EdOptsSubclass(iface = ViewModel.class, shortenClassNames = false)
	@ConfigurableField(editor = EditorSubclass.class, label = FILTERED_VIEW_MODEL_CONFIGURABLE_PARAMETER, description = "The filtered ViewModel to use.", optional = false)
	protected ViewModel filteredViewModel;

	/**
	 * This is a row index of this filter model, not of the wrapped model, and -1 means none.
	 */
	private int mySelectedRow = -1;
	protected int myRowCount;
	/**
	 * Only entries 0 to myRowCount-1 are valid. Each one holds a row index of filteredViewModel in
	 * display order, and the array is usually longer than the count.
	 */
	protected int[] myRowMap;
	private int myLastRow;

	/**
	 * This is filled when the first nested pause starts and emptied when the matching resume
	 * comes. myTmlCount is the pause depth.
	 */
	private TableModelListener[] myTml; // cached table model listeners during pause
	private int myTmlCount;

	protected List<AbstractSelector> mySelectors = new ArrayList<>();
	protected List<AbstractSelector> myEnabledSelectors = new ArrayList<>();

	protected List<AbstractSelector> mySavedSelectors; // saved enabled selectors

	private int mySwitchColumn = -1; // >=0: column for switching background
	private Color myFirstColor; // color of first row
	private boolean[] mySwitchStatus;

	private int myCharPos; // position of an entered letter
	private char myChar; // entered letter

	private ViewContext viewContext;


	@Deprecated(forRemoval = true)
	public SimpleFilterModel()
	{
	}

	@ConfigurableConstructor
	public SimpleFilterModel(@ConfigurableParameter(jsonField = FILTERED_VIEW_MODEL_CONFIGURABLE_PARAMETER) ViewModel viewModelToFilter)
	{
		// The context is taken from the wrapped model so that both share it from the start.
		this.filteredViewModel = Objects.requireNonNull(viewModelToFilter);
		this.viewContext = viewModelToFilter.getViewContext();
	}

	@Override
	public ViewContext getViewContext()
	{
		return this.viewContext;
	}

	@Override
	public void setViewContext(ViewContext ctx)
	{
		this.viewContext = ctx;
	}

	@Override
	public void setShowDeletedRows(boolean showDeletedRows)
	{
		filteredViewModel.setShowDeletedRows(showDeletedRows);
	}

	@Override
	public boolean isShowDeletedRows()
	{
		return filteredViewModel.isShowDeletedRows();
	}

	@Override
	public boolean isSelectable(int rowIndex)
	{
		return filteredViewModel.isSelectable(myRowMap[rowIndex]);
	}

	@Override
	public final Optional<Wrapper> getWrappedInstance()
	{
		return Optional.of(filteredViewModel);
	}

	/**
	 * parse parameter into ViewModel and parameters
	 *
	 * @param params
	 */
	@Override
	public void parseParams(String params)
	{
		// A configurable specification is handled through the ConfigurableField and constructor,
		// so there is nothing to parse here.
		if (Configurables.isConfigurableSpecification(params))
		{
			return;
		}

		if (params != null)
		{
			String className = "";
			String vmodelAndParams = "";

			try
			{
				StringTokenizer tok = new StringTokenizer(params);
				// The first whitespace-separated token is the class name. Everything after the
				// first ':' in the whole string goes to the new model. For example, "pkg.Model
				// :abc" gives class "pkg.Model" and parameters "abc".
				className = tok.nextToken();
				filteredViewModel = ViewContexts.newInstanceOf(getViewContext(), className, ViewModel.class);
				filteredViewModel.setViewContext(getViewContext());
				int pos = params.indexOf(':');
				if (pos != -1)
				{
					vmodelAndParams = params.substring(pos + 1);
					((IViewModelDbi) filteredViewModel).parseParams(vmodelAndParams);
				}
			}
			catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc)
			{
				Global.err(getViewContext(), "invalid params " + params, exc);
			}
		}
	}

	/**
	 * wrap the specified base model
	 *
	 * @param model - base model
	 */
	protected final void setModel(ViewModel model)
	{
		// The listeners are removed from the old model before replacement. Otherwise it would keep
		// refiring its events into this filter.
		if (filteredViewModel != null)
		{
			filteredViewModel.removeTableModelListener(filteredModelTableListener);
			filteredViewModel.removeViewModelListener(filteredModelViewModelListener);
		}
		filteredViewModel = model;
		preInit();
	}

	/**
	 * the {@link ViewModel} may be specified after construction and parameterizing,
	 * but before {@link #init init()}
	 */
	@Override
	public void preInit()
	{
		// If no model was given through the constructor, parseParams or setModel, the default from
		// getMyModel is used.
		if (filteredViewModel == null)
		{
			filteredViewModel = getMyModel();
		}
		filteredViewModel.setParentModel(this);
		addListener();
	}

	/**
	 * @return default model implementation
	 */
	protected ViewModel getMyModel()
	{
		return new SimpleViewModel(getViewContext());
	}

	/**
	 * register all table listeners.
	 */
	protected final void addListener()
	{
		filteredViewModel.addTableModelListener(filteredModelTableListener);
		filteredViewModel.addViewModelListener(filteredModelViewModelListener);
	}

	@Override
	public int getInverseRow(int baseRow)
	{
		int inerseBaseRow = filteredViewModel.getInverseRow(baseRow);
		// setValueAt and setValue record myLastRow, which makes the common case of an update to
		// the row just edited a constant-time lookup. Otherwise the first myRowCount entries are
		// searched linearly. The result is -1 when the base row is currently filtered out.
		if (myLastRow >= 0 && myLastRow < getRowCount() && myRowMap[myLastRow] == inerseBaseRow)
		{
			return myLastRow;
		}
		return indexOf(myRowMap, inerseBaseRow, 0, myRowCount);
	}

	@Override
	public void save(boolean commit) throws Exception
	{
		try
		{
			filteredViewModel.save(commit);
		}
		catch (DbiException exc)
		{
			mapRowsToBase(-1, -1);
			fireTableDataChanged();
			throw exc;
		}

		updateSwitch();
		// When deleted rows are shown, saving changes which rows exist, so a full remap is needed.
		// Otherwise an update event is enough.
		if (isShowDeletedRows())
		{
			mapRowsToBase(-1, -1);
			fireTableDataChanged();
		}
		else
		{
			fireTableDataUpdated();
		}
	}

	@Override
	public void store() throws Exception
	{
		store(true, true, true);
	}

	@Override
	public void store(boolean ins, boolean upd, boolean del)
		throws Exception
	{
		try
		{
			filteredViewModel.store(ins, upd, del);
		}
		catch (DbiException exc)
		{
			mapRowsToBase(-1, -1);
			fireTableDataChanged();
			throw exc;
		}
		updateSwitch();
	}

	/**
	 * confirm inserted rows
	 * @param onConfirmBeforeFireConsumer
	 */
	@Override
	public void confirm(Consumer<Void> onConfirmBeforeFireConsumer)
	{
		filteredViewModel.confirm(onConfirmBeforeFireConsumer);
		// With deleted rows shown, confirming can change which rows exist, so the map is rebuilt.
		if (isShowDeletedRows())
		{
			mapRowsToBase(-1, -1);
			fireTableDataChanged();
		}
	}

	@Override
	public void commit() throws Exception
	{
		filteredViewModel.commit();
	}

	@Override
	public void rollback()
	{
		filteredViewModel.rollback();
	}

	@Override
	public void refresh(String whereTerm) throws IOException
	{
		filteredViewModel.refresh(whereTerm);
	}

	@Override
	public void refreshByTerm(String whereTerm) throws IOException
	{
		filteredViewModel.refreshByTerm(whereTerm);
	}

	@Override
	public void refreshLink()
	{
		filteredViewModel.refreshLink();
	}

	@Override
	public void clear()
	{
		LOGGER.debug("About to clear: {}", this);
		// The filter state is reset before the wrapped model clears, so nothing indexes the old
		// map.
		myRowCount = 0;
		myRowMap = null;
		mySelectedRow = -1;
		filteredViewModel.clear();
	}

	@Override
	public void refreshDbi(boolean fire, String whereTerm, boolean whereTermOnly) throws Exception
	{
		filteredViewModel.refreshDbi(false, whereTerm, whereTermOnly);
	}

	/**
	 * load all data
	 */
	@Override
	public void loadFromDbi(boolean fire)
	{
		filteredViewModel.loadFromDbi(fire);
	}

	/**
	 * reload value into edit field of a line
	 *
	 * @param rowIndex    int row index
	 * @param columnIndex int column index
	 * @throws Exception from reloading the value
	 */
	@Override
	public void refresh(int rowIndex, int columnIndex) throws Exception
	{
		filteredViewModel.refresh(myRowMap[rowIndex], columnIndex);
	}

	/**
	 * write values of a line into db
	 *
	 * @param rowIndex    int row index
	 * @param key         temp key values
	 * @param columnIndex temp column indizes
	 * @param value       temp values
	 * @throws SQLException from storing the values
	 */
	@Override
	public void storeSetValues(int rowIndex, Object[] key, int[] columnIndex, Object[] value)
		throws SQLException
	{
		filteredViewModel.storeSetValues(myRowMap[rowIndex], key, columnIndex, value);
	}

	@Override
	public void refreshRow(int rowIndex)
	{
		filteredViewModel.refreshRow(myRowMap[rowIndex]);
	}

	@Override
	public void removeDependentRows(int satIndex)
	{
		filteredViewModel.removeDependentRows(satIndex);
	}

	@Override
	public void remap(boolean fire)
	{
		mapRowsToBase(-1, -1);
		if (fire)
		{
			fireEvent();
		}
	}

	// Methoden für Variablen
	@Override
	public Supplier<Map<String, Variable>> getVariableMapSupplier()
	{
		return filteredViewModel.getVariableMapSupplier();
	}

	@Override
	public Optional<Object> getParameterValue(String name)
	{
		return filteredViewModel.getParameterValue(name);
	}

	@Override
	public Optional<Object> putParameterValue(String name, Object value)
	{
		return filteredViewModel.putParameterValue(name, value);
	}

	/**
	 * return database interface
	 *
	 * @return database interface
	 */
	@Override
	public Dbi getDbi()
	{
		return filteredViewModel == null ? null : filteredViewModel.getDbi();
	}

	/**
	 * return the view description
	 *
	 * @return ViewDesc
	 */
	@Override
	public ViewDesc getViewDesc()
	{
		return filteredViewModel.getViewDesc();
	}

	@Override
	public EditDesc getEditDesc(int columnIndex)
	{
		return filteredViewModel.getEditDesc(columnIndex);
	}

	@Override
	public AbstractColumnDesc getColumnDesc(int columnIndex)
	{
		return filteredViewModel.getColumnDesc(columnIndex);
	}

	@Override
	public AbstractColumnDesc[] getAllColumnDescs()
	{
		return filteredViewModel.getAllColumnDescs();
	}

	@Override
	public SelectorDesc getSelectorDesc(int selectorIndex)
	{
		return filteredViewModel.getSelectorDesc(selectorIndex);
	}

	@Override
	public SelectorDesc[] getAllSelectorDescs()
	{
		return filteredViewModel.getAllSelectorDescs();
	}

	@Override
	public int findColumn(String columnName)
	{
		return filteredViewModel.findColumn(columnName);
	}

	/**
	 * prevent/enable table editing
	 *
	 * @param editing - inhibit editing in table
	 */
	@Override
	public void setEditing(boolean editing, boolean fire)
	{
		// The wrapped model is told not to fire, so only this model fires. It fires only when the
		// modified state actually changed and fire is set.
		boolean oldState = filteredViewModel.isModified();
		filteredViewModel.setEditing(editing, false);
		if (filteredViewModel.isModified() != oldState && fire)
		{
			fireTableDataUpdated();
		}
	}

	/**
	 * table queries
	 */
	@Override
	public boolean isNew(int rowIndex)
	{
		return filteredViewModel.isNew(myRowMap[rowIndex]);
	}

	@Override
	public boolean isModified(int rowIndex)
	{
		return filteredViewModel.isModified(myRowMap[rowIndex]);
	}

	@Override
	public boolean isModified(int row, int column)
	{
		return filteredViewModel.isModified(myRowMap[row], column);
	}

	@Override
	public boolean isDeleted(int rowIndex)
	{
		return filteredViewModel.isDeleted(myRowMap[rowIndex]);
	}

	@Override
	public boolean isModified()
	{
		return filteredViewModel.isModified();
	}

	@Override
	public boolean isEditing()
	{
		return filteredViewModel.isEditing();
	}

	/**
	 * insert rows dependent on other tables
	 */
	@Override
	public List<Integer> insertRowsForMasterSelection()
	{
		ViewSatellite satellite = getSatellite();
		// One row is inserted per master base row. With no satellite or no master rows, a single
		// unlinked row is inserted.
		int[] masterRowIndizes = (satellite == null) ? new int[0] : satellite.getBaseRowIndizes();
		List<Integer> insertedRows = new ArrayList<>();
		if (masterRowIndizes == null || masterRowIndizes.length == 0)
		{
			insertedRows.add(insertRow(-1));
		}
		else
		{
			for (int masterRowIndize : masterRowIndizes)
			{
				insertedRows.add(insertRow(masterRowIndize));
			}
		}
		return insertedRows;
	}

	/**
	 * add row for insert
	 *
	 * @return new row index
	 */
	@Override
	public int insertRow()
	{
		return insertRow(-1);
	}

	/**
	 * add row for insert; insert link column
	 *
	 * @param linkRowIndex linking row
	 * @return new row index
	 */
	@Override
	public int insertRow(int linkRowIndex)
	{
		// The new row is always appended at the end of the filter map, even if the enabled
		// selectors would reject it. It stays visible until the next full remap.
		int current = myRowCount; // Halten der aktuellen Position:
		int newRow = filteredViewModel.insertRow(linkRowIndex);
		insertIntoRowMap(newRow, current);
		updateSwitch();
		fireTableRowsInserted(current, current);

		return current;
	}

	@Override
	public int restoreRow(int keyIndex, Object key)
	{
		// A restored row is likewise appended at the end of the filter map, without checking the
		// selectors.
		int newRow = filteredViewModel.restoreRow(keyIndex, key);
		int current = myRowCount;
		insertIntoRowMap(newRow, current);
		fireTableRowsInserted(current, current);
		return current;
	}

	/**
	 * delete rows;
	 * in case of use satellite merges the sat control column
	 *
	 * @param rowIndex int
	 */
	@Override
	public void deleteRows(int[] rowIndex)
	{
		if (rowIndex == null || rowIndex.length == 0)
		{
			return;
		}
		// delete from bottom to top to hold correct selection
		for (int i = rowIndex.length - 1; i >= 0; i--)
		{
			int drow = rowIndex[i];
			if (drow >= 0 && drow < myRowCount)
			{
				filteredViewModel.deleteRow(myRowMap[drow]);
			}
		}
		mapRowsToBase(-1, -1);
		// When deleted rows are still shown, the row count may not shrink, so no delete event is
		// fired.
		if (!isShowDeletedRows())
		{
			fireTableRowsDeleted(rowIndex[0], rowIndex[rowIndex.length - 1]);
		}
		adjustSortColumn();
	}

	/**
	 * set the sort column by the order of the columns in the table
	 */
	@Override
	public void adjustSortColumn()
	{
		filteredViewModel.getBaseModel().adjustSortColumn();
	}

	/**
	 * add model; insert rows into base model and fire event
	 *
	 * @param model FilterModel
	 */
	@Override
	public void insertModel(ViewModel model)
	{
		// The start index is captured before the wrapped model grows.
		int from = getRowCount();
		int newRows = model.getRowCount();
		filteredViewModel.insertModel(model);
		mapRowsToBase(-1, -1);
		if (newRows > 0)
		{
			fireTableRowsInserted(from, from + newRows - 1);
		}
	}

	/**
	 * set the new row initializer
	 *
	 * @param initializer RowInitializer
	 */
	@Override
	public void setRowInitializer(RowInitializer initializer)
	{
		filteredViewModel.setRowInitializer(initializer);
	}

	@Override
	public RowInitializer getRowInitializer()
	{
		return filteredViewModel.getRowInitializer();
	}

	/**
	 * set a master model for filter
	 *
	 * @param masterModel ViewModel
	 * @param masterRow   int
	 */
	@Override
	public void setMasterModel(ViewModel masterModel, int masterRow, LinkDesc linkDesc)
	{
		filteredViewModel.setMasterModel(masterModel, masterRow, linkDesc);
	}

	/**
	 * set a master model for filter
	 *
	 * @param masterModel ViewModel
	 */
	@Override
	public void setMasterModel(ViewModel masterModel, LinkDesc linkDesc)
	{
		filteredViewModel.setMasterModel(masterModel, linkDesc);
	}

	/**
	 * may an add operation executed
	 *
	 * @return boolean
	 */
	@Override
	public boolean canInsert(boolean accessControl)
	{
		return filteredViewModel.canInsert(accessControl);
	}

	/**
	 * may a delete operation executed
	 *
	 * @param rowIndex
	 * @return boolean
	 */
	@Override
	public boolean canDelete(int rowIndex)
	{
		return filteredViewModel.canDelete(myRowMap[rowIndex]);
	}

	/**
	 * can sort the table
	 *
	 * @return boolean
	 */
	@Override
	public boolean canSort()
	{
		return filteredViewModel.canSort();
	}

	/**
	 * return model containing the rows, linked by the master selection
	 *
	 * @return ViewModel
	 */
	@Override
	public ViewModel getMasterModel()
	{
		return filteredViewModel.getMasterModel();
	}

	/**
	 * return {@code getM()} of the filtered model
	 *
	 * @return ViewModel
	 */
	@Override
	public ViewModel getM()
	{
		return filteredViewModel.getM();
	}

	/**
	 * set master row
	 *
	 * @param masterRow int master row to link
	 */
	@Override
	public void setMasterRow(int masterRow)
	{
		filteredViewModel.setMasterRow(masterRow);
	}

	/**
	 * set master rows
	 *
	 * @param masterRow int[] master rows to link
	 */
	@Override
	public void setMasterRows(int[] masterRow)
	{
		filteredViewModel.setMasterRows(masterRow);
	}

	/**
	 * delete master rows
	 */
	@Override
	public void setMasterRows()
	{
		filteredViewModel.setMasterRows();
	}

	/**
	 * return master base row index.
	 *
	 * @return base row
	 */
	@Override
	public int getMasterBaseRow()
	{
		return filteredViewModel.getMasterBaseRow();
	}

	/**
	 * return current row title
	 *
	 * @return row title
	 */
	@Override
	public String getCurrentTitle()
	{
		return filteredViewModel.getCurrentTitle();
	}

	/**
	 * delete rows;
	 * in case of use satellite merges the sat control column
	 *
	 * @param rowIndex int
	 */
	@Override
	public void deleteRow(int rowIndex)
	{
		// An out-of-range index is ignored without any event.
		if (rowIndex < 0 || rowIndex >= myRowCount)
		{
			return;
		}
		filteredViewModel.deleteRow(myRowMap[rowIndex]);
		mapRowsToBase(-1, -1);
		if (!isShowDeletedRows())
		{
			fireTableRowsDeleted(rowIndex, rowIndex);
		}
	}

	/**
	 * revert to initial sort
	 */
	@Override
	public void revertSort()
	{
		filteredViewModel.revertSort();
		mapRowsToBase(-1, -1);
		fireTableDataChanged();
	}

	/**
	 * set sort according to link columns
	 *
	 * @return success
	 */
	@Override
	public boolean linkSort()
	{
		boolean result = filteredViewModel.linkSort();
		mapRowsToBase(-1, -1);
		fireTableDataChanged();
		return result;
	}

	/**
	 * sort
	 *
	 * @param columnIndex
	 * @param ascending   boolean
	 * @return success
	 */
	@Override
	public boolean sort(int columnIndex, boolean ascending)
	{
		// Sorting reorders the wrapped rows, so the map is rebuilt and a full change is fired. The
		// same applies to every sort variant below.
		boolean result = filteredViewModel.sort(columnIndex, ascending);
		mapRowsToBase(-1, -1);
		fireTableDataChanged();
		return result;
	}

	/**
	 * return {@code true} if column {@code columnIndex} may be sorted by opened link
	 *
	 * @param columnIndex column index
	 * @return {@code true} if column {@code columnIndex} may be sorted by opened link
	 */
	@Override
	public boolean canCtrlSort(int columnIndex)
	{
		return filteredViewModel.canCtrlSort(columnIndex);
	}

	/**
	 * sort column
	 *
	 * @param columnIndex column index
	 * @param ascending   {@code true} if sort type is ascending
	 * @param ctrl 	      {@code true} if sort is controlled by link
	 * @param passThrough {@code true} if another level should be inserted
	 * @return {@code true} if sort successfully
	 */
	@Override
	public boolean sort(int columnIndex, boolean ascending, boolean ctrl, boolean passThrough)
	{
		boolean result = filteredViewModel.sort(columnIndex, ascending, ctrl, passThrough);
		mapRowsToBase(-1, -1);
		fireTableDataChanged();
		return result;
	}

	/**
	 * order by list
	 *
	 * @param columnIndex int to sort
	 * @param ascending   boolean
	 * @param list        {id1, id2, id3,... }
	 */
	@Override
	public void sort(int columnIndex, boolean ascending, Object[] list)
	{
		filteredViewModel.sort(columnIndex, ascending, list);
		mapRowsToBase(-1, -1);
		fireTableDataChanged();
	}

	/**
	 * sort column
	 *
	 * @param columnIndex      int
	 * @param ascending        boolean
	 * @param model            ViewModel
	 * @param modelColumnIndex int
	 */
	@Override
	public void sort(int columnIndex, boolean ascending, ViewModel model, int modelColumnIndex)
	{
		filteredViewModel.sort(columnIndex, ascending, model, modelColumnIndex);
		mapRowsToBase(-1, -1);
		fireTableDataChanged();
	}

	/**
	 * sort columns
	 *
	 * @param columnIndex      int[] (Sort-Spalten-Indices ins ViewModel)
	 * @param ascending        boolean
	 * @param model            ViewModel (ViewModel, das die Sortier-Informationen enth"alt)
	 * @param modelColumnIndex int[]   (Spalten-Indices ins ViewModel)
	 * @param selected         int[]   (zu sortierende Zeilen-Indices ins ViewModel)
	 */
	@Override
	public void sort(int[] columnIndex, boolean ascending, ViewModel model, int[] modelColumnIndex, int[] selected)
	{
		// Selected filter rows are translated to base rows. null means sort all rows.
		int[] baseSelected = null;
		if (selected != null)
		{
			// use selected rows only
			baseSelected = new int[selected.length];
			for (int i = 0; i < selected.length; i++)
			{
				baseSelected[i] = myRowMap[selected[i]];
			}
		}
		filteredViewModel.sort(columnIndex, ascending, model, modelColumnIndex, baseSelected);
		mapRowsToBase(-1, -1);
		fireTableDataChanged();
	}

	/**
	 * set sort column for later filter refresh
	 *
	 * @param columnIndex int
	 * @param list        orderby IDs
	 */
	@Override
	public void setSortList(int columnIndex, Object[] list)
	{
		filteredViewModel.setSortList(columnIndex, list);
	}

	/**
	 * set sort column for later filter refresh
	 *
	 * @param columnIndex      int orderby column
	 * @param model            ViewModel
	 * @param modelColumnIndex int sort column
	 */
	@Override
	public void setSortModel(int columnIndex, ViewModel model, int modelColumnIndex)
	{
		filteredViewModel.setSortModel(columnIndex, model, modelColumnIndex);
	}

	/**
	 * sort the columns
	 *
	 * @param columnName column name
	 */
	@Override
	public void setSortColumn(String columnName, boolean detailOnly)
	{
		filteredViewModel.setSortColumn(columnName, detailOnly);
	}

	@Override
	public int getSortIndex()
	{
		return filteredViewModel.getSortIndex();
	}

	/**
	 * move current element in sort order up one position
	 *
	 * @param modelRowIndex int
	 * @return int new model index
	 */
	@Override
	public int upElement(int modelRowIndex)
	{
		int sortIndex = filteredViewModel.getSortIndex(); // filteredViewModel sort model column index
		if (sortIndex == -1)
		{
			return -1;
		}
		JTable table = getViewPanel().getJTable();
		// The JTable may show rows sorted differently from the model, so the neighbour is found in
		// view order and converted back to a model row.
		int viewIndex = table.convertRowIndexToView(modelRowIndex);
		// The top row cannot move up and is returned unchanged. A return of -1 means there is no
		// sort column.
		if (viewIndex <= 0)
		{
			return modelRowIndex;
		}
		// pred table index
		int index1 = table.convertRowIndexToModel(viewIndex - 1);
		if (filteredViewModel instanceof ExtendedFilterModel)
		{
			ExtendedFilterModel filterModel = (ExtendedFilterModel) filteredViewModel;
			// The dependent models are switched off around the swap and switched on again
			// afterwards, as the comments here state.
			filterModel.setDependentOff(modelRowIndex); // improves performance and
			filterModel.setDependentOff(index1); // avoids temporary duplicates
		}
		// The sort-column values are swapped first and then the underlying rows, so each row keeps
		// its content but takes the other's sort position.
		Object vCurr = getValueAt(modelRowIndex, sortIndex);
		Object vPred = getValueAt(index1, sortIndex);
		setValueAt(vPred, modelRowIndex, sortIndex);
		setValueAt(vCurr, index1, sortIndex);
		filteredViewModel.exchangeRows(myRowMap[modelRowIndex], myRowMap[index1]);
		if (filteredViewModel instanceof ExtendedFilterModel)
		{
			ExtendedFilterModel filterModel = (ExtendedFilterModel) filteredViewModel;
			filterModel.setDependentOn(modelRowIndex); // dependent Model has now correct sort positions
			filterModel.setDependentOn(index1);
		}
		return index1;
	}

	/**
	 * move current element in sort order down one position
	 *
	 * @param modelRowIndex int
	 * @return int new model index
	 */
	@Override
	public int downElement(int modelRowIndex)
	{
		int sortIndex = filteredViewModel.getSortIndex(); // filteredViewModel sort model column index
		if (sortIndex == -1)
		{
			return -1;
		}
		JTable table = getViewPanel().getJTable();
		int viewIndex = table.convertRowIndexToView(modelRowIndex);
		// The last visible row cannot move down and is returned unchanged.
		if (viewIndex + 1 >= myRowCount)
		{
			return modelRowIndex;
		}
		// succ table index
		int index1 = table.convertRowIndexToModel(viewIndex + 1);
		if (filteredViewModel instanceof ExtendedFilterModel)
		{
			ExtendedFilterModel filterModel = (ExtendedFilterModel) filteredViewModel;
			filterModel.setDependentOff(modelRowIndex); // improves performance and
			filterModel.setDependentOff(index1); // avoids temporary duplicates
		}
		Object vCurr = getValueAt(modelRowIndex, sortIndex);
		Object vSucc = getValueAt(index1, sortIndex);
		setValueAt(vSucc, modelRowIndex, sortIndex);
		setValueAt(vCurr, index1, sortIndex);
		filteredViewModel.exchangeRows(myRowMap[modelRowIndex], myRowMap[index1]);
		if (filteredViewModel instanceof ExtendedFilterModel)
		{
			ExtendedFilterModel filterModel = (ExtendedFilterModel) filteredViewModel;
			filterModel.setDependentOn(modelRowIndex); // dependent Model has now correct sort positions
			filterModel.setDependentOn(index1);
		}
		return index1;
	}

	/**
	 * exchange two table rows
	 *
	 * @param rowIndex1 int
	 * @param rowIndex2 int
	 */
	@Override
	public void exchangeRows(int rowIndex1, int rowIndex2)
	{
		filteredViewModel.exchangeRows(myRowMap[rowIndex1], myRowMap[rowIndex2]);
	}

	/**
	 * join detail table
	 */
	@Override
	public void setExpanded(boolean expanded)
	{
		filteredViewModel.setExpanded(expanded);
		mapRowsToBase(-1, -1);
		fireTableDataChanged();
	}

	/**
	 * is detail table opened
	 */
	@Override
	public boolean isExpanded()
	{
		return filteredViewModel.isExpanded();
	}

	// Schnittstellenmethoden für IViewModelDbi
	@Override
	public void setDbi(Dbi dbi)
	{
		((IViewModelDbi) filteredViewModel).setDbi(dbi);
	}

	/**
	 * Initialize to the specified number of rows.
	 *
	 * @param rows row count
	 */
	@Override
	public void init(int rows)
	{
		((IViewModelDbi) filteredViewModel).init(rows);
		// The map stays null until the next mapRowsToBase. Calls that index it fail until then.
		myRowCount = 0;
		myRowMap = null;
		mySelectedRow = -1;
	}

	@Override
	public void resize(int rows)
	{
		((IViewModelDbi) filteredViewModel).resize(rows);
		// Resizing and configuring change the wrapped rows, so the map is rebuilt.
		mapRowsToBase(-1, -1);
	}

	@Override
	public void configure()
	{
		((IViewModelDbi) filteredViewModel).configure();
		mapRowsToBase(-1, -1);
	}

	@Override
	public void setViewDesc(ViewDesc viewDesc)
	{
		filteredViewModel.setViewDesc(viewDesc);
	}

	@Override
	public void setColumnDesc(ViewContext ctx, AbstractColumnDesc[] columnDescs)
	{
		((IViewModelDbi) filteredViewModel).setColumnDesc(ctx, columnDescs);
	}

	@Override
	public void setSelectorDesc(SelectorDesc[] selectorDescs)
	{
		((IViewModelDbi) filteredViewModel).setSelectorDesc(selectorDescs);
	}

	@Override
	public void loadValue(Object value, int rowIndex, int columnIndex)
	{
		((IViewModelDbi) filteredViewModel).loadValue(value, rowIndex, columnIndex);
	}

	@Override
	public String storeValue(int rowIndex, int columnIndex)
	{
		return ((IViewModelDbi) filteredViewModel).storeValue(rowIndex, columnIndex);
	}

	@Override
	public boolean[] getDeleted()
	{
		return ((IViewModelDbi) filteredViewModel).getDeleted();
	}

	@Override
	public boolean[] getInvalid()
	{
		return ((IViewModelDbi) filteredViewModel).getInvalid();
	}

	@Override
	public boolean[][] getModified()
	{
		return ((IViewModelDbi) filteredViewModel).getModified();
	}

	@Override
	public int getInsertIndex()
	{
		return ((IViewModelDbi) filteredViewModel).getInsertIndex();
	}

	@Override
	public int getInsertBase()
	{
		return ((IViewModelDbi) filteredViewModel).getInsertBase();
	}

	@Override
	public void setInsertBase(int insertBase)
	{
		((IViewModelDbi) filteredViewModel).setInsertBase(insertBase);
	}

	@Override
	public void copyKeyValues(int valueIndex)
	{
		((IViewModelDbi) filteredViewModel).copyKeyValues(valueIndex);
	}

	// delegation methods --------------------------------------------------------

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		return filteredViewModel.getColumnClass(columnIndex);
	}

	@Override
	public int getColumnCount()
	{
		return filteredViewModel.getColumnCount();
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		return filteredViewModel.getColumnName(columnIndex);
	}

	@Override
	public int getRowCount()
	{
		return myRowCount;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		return filteredViewModel.getValueAt(myRowMap[rowIndex], columnIndex);
	}

	@Override
	public Object getValue(int rowIndex, int columnIndex)
	{
		return filteredViewModel.getValue(myRowMap[rowIndex], columnIndex);
	}

	/**
	 * set value without any inhibit event
	 */
	@Override
	public void silentSetValue(Object value, int rowIndex, int columnIndex)
	{
		filteredViewModel.silentSetValue(value, myRowMap[rowIndex], columnIndex);
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		myLastRow = rowIndex;
		filteredViewModel.setValueAt(value, myRowMap[rowIndex], columnIndex);
	}

	@Override
	public void setValue(Object value, int rowIndex, int columnIndex)
	{
		myLastRow = rowIndex;
		filteredViewModel.setValue(value, myRowMap[rowIndex], columnIndex);
	}

	/**
	 * same as setValue, but without remembering the last row.
	 */
	@Override
	public void setVal(Object value, int rowIndex, int columnIndex)
	{
		filteredViewModel.setVal(value, myRowMap[rowIndex], columnIndex);
	}

	@Override
	public void setEditable(boolean editable)
	{
		filteredViewModel.setEditable(editable);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Indices outside the row map array are reported as not editable.
		if (rowIndex >= 0 && rowIndex < myRowMap.length)
		{
			return filteredViewModel.isCellEditable(myRowMap[rowIndex], columnIndex);
		}
		else
		{
			return false;
		}
	}

	public final ViewModel getModel()
	{
		return filteredViewModel;
	}

	/**
	 * returns access descriptions
	 *
	 * @return AccessDesc[] access descriptions
	 */
	@Override
	public AccessDesc[] getAccessDescs()
	{
		return filteredViewModel.getAccessDescs();
	}

	/**
	 * insert a view model row index into the row map at the given position
	 *
	 * @param viewModelIndex row index in the filtered model
	 * @param current        position in the row map
	 */
	private void insertIntoRowMap(int viewModelIndex, int current)
	{
		// The row map must already be allocated, either by mapRowsToBase or by a caller. After
		// init or clear it is null until the next remap.
		if (myRowCount >= myRowMap.length)
		{
			extendRowSpace();
		}
		if (current < myRowCount)
		{ // empty space in the middle
			// Later entries shift up by one to open the slot. For example, with count 4 and
			// current 1, entries 1 to 3 move to 2 to 4.
			System.arraycopy(myRowMap, current, myRowMap, current + 1, myRowCount - current);
		}
		myRowMap[current] = viewModelIndex;
		myRowCount++;
	}

	/**
	 * enlarge row space
	 */
	private void extendRowSpace()
	{
		// The array grows by about 10% and always by at least one. For example, length 10 becomes
		// 12 and length 0 becomes 1.
		int newRowMapSize = (int) (myRowMap.length * 1.1 + 1);
		myRowMap = Arrays.copyOf(myRowMap, newRowMapSize);
	}

	/**
	 * test, whether the specified row is selected
	 */
	private boolean rowSelectedForAllSelectors(int row)
	{
		return myEnabledSelectors.stream().allMatch(selector -> selector.rowSelected(row));
	}

	/**
	 * map all selected rows from base model
	 */
	protected void mapRowsToBase(int selectorIndex, int pos)
	{
		// The selected filter row is turned into its index in the wrapped model before the map is
		// replaced, so it can be found again afterwards. This read must come before mySelectedRow
		// is reset and myRowMap is reassigned. If the selected row is filtered out, mySelectedRow
		// stays -1.
		int selBase = this.mySelectedRow != -1 ? myRowMap[this.mySelectedRow] : -1;
		this.mySelectedRow = -1;
		// With -1 the whole map is rebuilt from every row of the wrapped model against all enabled
		// selectors. Any other index narrows the current map in place with that one selector only.
		// The narrowing path is correct only when that selector has become stricter since the map
		// was last built, because it can drop rows but never add them back.
		if (selectorIndex == -1)
		{
			myEnabledSelectors.stream().forEach(AbstractSelector::prepare);

			int rc = filteredViewModel.getRowCount();
			// The capacity leaves roughly 10% spare for later inserts, plus one so an empty model
			// still gets a slot. For example, 100 rows give 111 entries and 0 rows give 1 entry.
			this.myRowMap = new int[(int) (rc * 1.1 + 1)];
			myRowCount = 0;
			for (int i = 0; i < rc; i++)
			{
				if (rowSelectedForAllSelectors(i))
				{
					if (i == selBase)
					{
						this.mySelectedRow = this.myRowCount;
					}
					this.myRowMap[myRowCount++] = i;
				}
			}
			updateSwitch();
			return;
		}
		AbstractSelector selector = mySelectors.get(selectorIndex);
		selector.prepare();

		// In-place compaction works because the write index myRowCount never passes the read index
		// i. Entries from myRowCount up to rc keep stale values that are no longer counted.
		int rc = myRowCount;
		myRowCount = 0;
		for (int i = 0; i < rc; i++)
		{
			if (pos != -1)
			{
				// While typing, pos and myChar are set by isLetterAdded. The selector then only
				// has to test the newly typed character at that position instead of the whole
				// pattern.
				if (selector.rowSelected(pos, myChar, this.myRowMap[i]))
				{
					if (myRowMap[i] == selBase)
					{
						this.mySelectedRow = this.myRowCount;
					}
					this.myRowMap[myRowCount++] = this.myRowMap[i];
				}
			}
			else if (selector.rowSelected(this.myRowMap[i]))
			{
				if (myRowMap[i] == selBase)
				{
					this.mySelectedRow = this.myRowCount;
				}
				this.myRowMap[myRowCount++] = this.myRowMap[i];
			}
		}
		updateSwitch();
	}

	/**
	 * add a selector to the list of selectors (can only be called when init)
	 *
	 * @param columnIndex int
	 * @param type        column type
	 * @param params      selector parameters
	 * @return int selector index
	 */
	@Override
	public int addSelector(int columnIndex, int type, List<?> params)
	{
		mySelectors.add(newSelector(columnIndex, type, params));
		// The returned index identifies the selector in every later selector call.
		return mySelectors.size() - 1;
	}

	/**
	 * create new selector
	 *
	 * @param columnIndex
	 * @param type
	 * @param params
	 * @return AbstractSelector
	 */
	private AbstractSelector newSelector(int columnIndex, int type, List<?> params)
	{
		AbstractSelector selector;
		// Each type code maps to one selector class. Codes 4, 14 to 19 and any code not listed
		// throw IllegalArgumentException.
		switch (type)
		{
			case 1:
				selector = new TextSelector(filteredViewModel, columnIndex);
				break;
			case 2:
				selector = new CheckSelector(filteredViewModel, columnIndex);
				break;
			case 3:
				selector = new ListSelector(filteredViewModel, columnIndex);
				break;
			case 5:
				selector = new DateSelector(filteredViewModel, columnIndex);
				break;
			case 6:
				selector = new ObjectSelector(filteredViewModel, columnIndex);
				break;
			case 7:
				selector = new CaseTextSelector(filteredViewModel, columnIndex);
				break;
			case 8:
				selector = new MChoiceSelector(filteredViewModel, columnIndex);
				break;
			case 9:
				selector = new NegObjectSelector(filteredViewModel, columnIndex);
				break;
			case 10:
				selector = new NullObjectSelector(filteredViewModel, columnIndex);
				break;
			case 11:
				selector = new EqualSelector(filteredViewModel, columnIndex);
				break;
			case 12:
				selector = new NumberSelector(filteredViewModel, columnIndex);
				break;
			case 13:
				selector = new DoubleSelector(filteredViewModel, columnIndex);
				break;
			case 20:
				selector = new LinkSelector(filteredViewModel, columnIndex);
				break;
			default:
				throw new IllegalArgumentException("Unexpected selector type: " + type);
		}
		if (params != null)
		{
			selector.setParams(params);
		}
		return selector;
	}

	@Override
	public int addSelector(int columnIndex, AbstractSelector selector, List<?> params)
	{
		if (params != null)
		{
			selector.setParams(params);
		}
		mySelectors.add(selector);
		return mySelectors.size() - 1;
	}

	@Override
	public void replaceSelector(int selectorIndex, AbstractSelector selector)
	{
		AbstractSelector oldSelector = mySelectors.get(selectorIndex);
		// The replacement is bound to the wrapped model and inherits the column of the selector it
		// replaces.
		selector.setModel(filteredViewModel, oldSelector.getColumnIndex());
		mySelectors.set(selectorIndex, selector);
	}

	/**
	 * remove selector from list
	 *
	 * @param selectorIndex int selector to remove
	 */
	@Override
	public void removeSelector(int selectorIndex)
	{
		// Removing shifts the indices of all later selectors down by one.
		disableSelector(selectorIndex);
		mySelectors.remove(selectorIndex);
	}

	public void clearSelectors()
	{
		mySelectors = new ArrayList<>();
		myEnabledSelectors = new ArrayList<>();
	}

	/**
	 * set selector value and mark selector enabled
	 *
	 * @param selectorIndex int
	 * @param val           selector value
	 */
	@Override
	public void enableSelector(int selectorIndex, Object val)
	{
		AbstractSelector selector = mySelectors.get(selectorIndex);
		selector.setVal(val);
		// Only the transition to enabled adds the selector to the list, which keeps
		// myEnabledSelectors free of duplicates. The value is replaced in any case. No remap
		// happens here; evaluate applies the change.
		if (!selector.isEnabled())
		{
			selector.setEnabled(true);
			myEnabledSelectors.add(selector);
		}
	}

	/**
	 * set the selector's checked state and mark selector enabled
	 *
	 * @param selectorIndex int filter index
	 * @param checked       checked state
	 */
	@Override
	public void enableSelector(int selectorIndex, boolean checked)
	{
		AbstractSelector selector = mySelectors.get(selectorIndex);
		selector.setChecked(checked);
		if (!selector.isEnabled())
		{
			selector.setEnabled(true);
			myEnabledSelectors.add(selector);
		}
	}

	/**
	 * disable a selector
	 *
	 * @param selectorIndex a selector index
	 */
	@Override
	public void disableSelector(int selectorIndex)
	{
		AbstractSelector selector = mySelectors.get(selectorIndex);
		// Disabling keeps the selector in mySelectors, so selector indices stay stable.
		if (selector.isEnabled())
		{
			myEnabledSelectors.remove(selector);
			selector.setEnabled(false);
		}
	}

	/**
	 * save the enabled selectors for later activation
	 */
	public void saveEnabled()
	{
		int size = mySelectors.size();
		mySavedSelectors = new ArrayList<>(size);
		for (AbstractSelector selector : mySelectors)
		{
			if (selector.isEnabled())
			{
				mySavedSelectors.add(selector);
			}
		}
	}

	/**
	 * restore saved enabled selectors
	 */
	public void restoreEnabled()
	{
		// Restoring only re-enables the saved selectors. Selectors enabled after saveEnabled stay
		// enabled.
		for (AbstractSelector selector : mySavedSelectors)
		{
			if (!selector.isEnabled())
			{
				selector.setEnabled(true);
				myEnabledSelectors.add(selector);
			}
		}
	}

	/**
	 * disable all selectors.
	 */
	@Override
	public void disableAllSelectors()
	{
		int size = mySelectors.size();
		for (int i = 0; i < size; i++)
		{
			disableSelector(i);
		}
	}

	/**
	 * get the selector for the specified column
	 *
	 * @param columnIndex int
	 * @return selector index or -1
	 */
	@Override
	public int getSelectorIndex(int columnIndex)
	{
		int size = mySelectors.size();
		for (int i = 0; i < size; i++)
		{
			AbstractSelector selector = mySelectors.get(i);
			if (selector.getColumnIndex() == columnIndex)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * return selector
	 *
	 * @param selectorIndex int
	 * @return AbstractSelector
	 */
	@Override
	public AbstractSelector getSelector(int selectorIndex)
	{
		// An index past the end gives null rather than an exception.
		return selectorIndex < mySelectors.size() ? mySelectors.get(selectorIndex) : null;
	}

	/**
	 * apply all enabled selectors to all rows, since the selector's value may have become looser
	 * return row number or -1
	 *
	 * @param selectorIndex int
	 * @param selectedRow   int
	 * @return int selected row index
	 */
	@Override
	public int evaluate(int selectorIndex, int selectedRow)
	{
		// The caller's selection is stored first so mapRowsToBase can carry it across the new map.
		// The return value is the row's new position, or -1 if the filter now hides it.
		mySelectedRow = selectedRow;
		mapRowsToBase(-1, -1);
		fireTableDataChanged();
		return mySelectedRow;
	}

	/**
	 * enable callback selector and scan all rows for a given key.
	 * return row number or -1
	 *
	 * @param selectorIndex int
	 * @param text          selector value
	 * @param selectedRow   int
	 * @return int selected row index
	 */
	@Override
	public int enableSelectorEvaluate(int selectorIndex, String text, int selectedRow)
	{
		mySelectedRow = selectedRow;
		AbstractSelector selector = mySelectors.get(selectorIndex);

		if (!selector.isEnabled())
		{
			// first letter
			selector.setEnabled(true);
			myEnabledSelectors.add(selector);
			selector.setVal(text);
			// Since this selector was just enabled, narrowing the current map with it alone gives
			// the same result as a full remap. The map already reflects every other enabled
			// selector.
			mapRowsToBase(selectorIndex, -1);
		}
		else
		{
			// continuous typing
			String oldText = (String) selector.getVal();
			selector.setVal(text);
			// selectorIndex valid as long as we can reuse previous filter
			if (isLetterAdded(oldText, text))
			{
				// Adding one letter before the trailing wildcard can only shrink the set of
				// matches. That is why the current map can be narrowed instead of rebuilt. Any
				// other edit, such as a deletion or a change in the middle, falls back to a full
				// remap with all selectors.
				mapRowsToBase(selectorIndex, myCharPos); // set selection filter to the entered letter position
			}
			else
			{
				mapRowsToBase(-1, -1); // all selectors
			}
		}

		fireTableDataChanged();
		return mySelectedRow;
	}

	/**
	 * check if one letter has been added to a wildcard text
	 *
	 * @param oldText old wildcard text
	 * @param text    new wildcard text
	 * @return true if one character has been inserted or appended at the end of the wildcard text
	 */
	private boolean isLetterAdded(String oldText, String text)
	{
		// This returns true only when the new text is the old text with one character inserted
		// directly before the trailing wildcard, and the wildcard appears nowhere else. With
		// wildcard '*', "ab*" to "abc*" gives myCharPos 2 and myChar 'c'. "ab*" to "a*b*" gives
		// false. As a side effect, it sets the position and character that mapRowsToBase uses.
		int oldLength = oldText.length();
		if (oldLength < 1)
		{
			return false;
		}

		char wildcard = XCNFSettings.getInstance().getWildcard();

		if (oldText.charAt(oldLength - 1) != wildcard)
		{
			return false;
		}

		int length = text.length();
		if (length - oldLength != 1 || text.charAt(length - 1) != wildcard)
		{
			return false;
		}

		for (int i = 0; i < oldLength - 1; i++)
		{
			if (oldText.charAt(i) != text.charAt(i))
			{
				return false;
			}
		}

		// A wildcard earlier in the new text would make single-position matching invalid, so such
		// text forces a full remap.
		if (text.indexOf(wildcard) != length - 1)
		{
			return false;
		}

		myCharPos = length - 2;
		myChar = text.charAt(myCharPos);
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ViewModel makeClone()
	{
		SimpleFilterModel clone = new SimpleFilterModel(filteredViewModel.makeClone());

		clone.myRowCount = myRowCount;
		// The whole array is copied, including spare capacity past myRowCount.
		clone.myRowMap = Arrays.copyOf(myRowMap, myRowMap.length); // myRowMap may exceed myRowCount
		clone.updateSwitch();

		// The selectors are cloned and bound to the clone's wrapped model. The enabled list is
		// rebuilt from the cloned selectors' own flags, so it never refers to the original
		// selectors.
		clone.mySelectors = mySelectors
			.stream()
			.map(selector -> selector.makeClone(clone.filteredViewModel))
			.collect(Collectors.toList());

		clone.myEnabledSelectors = clone.mySelectors
			.stream()
			.filter(AbstractSelector::isEnabled)
			.collect(Collectors.toList());

		clone.mySelectedRow = mySelectedRow;
		clone.myCharPos = myCharPos;
		clone.myChar = myChar;

		return clone;
	}

	@Override
	public ViewModel getBaseModel()
	{
		return filteredViewModel.getBaseModel();
	}

	/**
	 * maps the current row index to the base model index
	 */
	@Override
	public int getBaseRow(int rowIndex)
	{
		// When nothing is mapped, the method logs and returns -1. rowIndex itself is not
		// range-checked.
		if (myRowMap == null || myRowCount <= 0)
		{
			LOGGER.warn("{}: failed to map base row: {}", this, rowIndex);
			return -1;
		}

		int baseIndex = myRowMap[rowIndex];
		return filteredViewModel.getBaseRow(baseIndex);
	}

	/**
	 * return row index in filter model
	 *
	 * @param baseRow base row index
	 * @return row index in filter model
	 */
	private int getRow(int baseRow)
	{
		int rows = getRowCount();
		for (int i = 0; i < rows; i++)
		{
			if (myRowMap[i] == baseRow)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * returns the row key indizes
	 */
	@Override
	public int[] getKeyIndizes()
	{
		return filteredViewModel.getKeyIndizes();
	}

	@Override
	public Object[] getKeys(int rowIndex)
	{
		return filteredViewModel.getKeys(myRowMap[rowIndex]);
	}

	@Override
	public Object[] getDbiKey(int rowIndex)
	{
		return ((IViewModelDbi) filteredViewModel).getDbiKey(rowIndex);
	}

	@Override
	public int resolveKeys(int rowIndex, Object[] keys)
	{
		// check the currently selected row
		int[] keyIndex = filteredViewModel.getKeyIndizes();
		// The given row is checked first because it usually still holds the keys. Otherwise all
		// visible rows are scanned, and -1 is returned if none match. Each key is compared with
		// the column at the same position in getKeyIndizes.
		if (rowIndex != -1)
		{
			if (rowIndex < myRowCount)
			{
				for (int i = 0; i < keys.length; i++)
				{
					Object value = getValueAt(rowIndex, keyIndex[i]);
					if (!Objects.equals(value, keys[i]))
					{
						rowIndex = -1;
						break;
					}
				}
			}
			else
			{
				rowIndex = -1;
			}
		}

		// search in all rows
		if (rowIndex == -1)
		{
			int columns = keys.length;
			for (int row = 0; row < myRowCount; row++)
			{
				for (int i = 0; i < columns; i++)
				{
					Object value = getValueAt(row, keyIndex[i]);
					if (!Objects.equals(value, keys[i]))
					{
						break;
					}
					else
					{
						if (i == columns - 1)
						{
							return row;
						}
					}
				}
			}
		}

		return rowIndex;
	}

	@Override
	public void setKeys(int[] idKey)
	{
		((IViewModelDbi) filteredViewModel).setKeys(idKey);
	}

	@Override
	public ViewSatellite getSatellite()
	{
		return filteredViewModel.getSatellite();
	}

	@Override
	public ViewModel copy(int[] sel, boolean cloneDescs, boolean simple)
	{
		// Filter row indices become base rows through getBaseRow.
		int[] selected = getBaseSelected(sel);
		ViewModel copiedModel = filteredViewModel.copy(selected, cloneDescs, simple);
		// A simple copy returns the wrapped model's copy directly. Otherwise that copy is wrapped
		// in a fresh filter model.
		return simple ? copiedModel : this.copy(copiedModel);
	}

	@Override
	public ViewModel copy(int[] sel, boolean cloneDescs, SimpleViewModel newModel)
	{
		int[] selected = getBaseSelected(sel);
		return filteredViewModel.copy(selected, cloneDescs, newModel);
	}

	private int[] getBaseSelected(int[] sel)
	{
		int[] selected;
		// A null selection means every visible row.
		if (sel != null)
		{
			selected = new int[sel.length];
			for (int i = 0; i < selected.length; i++)
			{
				selected[i] = getBaseRow(sel[i]);
			}
		}
		else
		{
			// possibly new rows
			if (getRowCount() != filteredViewModel.getRowCount())
			{
				selected = new int[getRowCount()];
				for (int i = 0; i < selected.length; i++)
				{
					selected[i] = getBaseRow(i);
				}
			}
			else
			{
				selected = null;
			}
		}
		return selected;
	}

	protected ViewModel copy(ViewModel viewModel)
	{
		SimpleFilterModel copiedModel;
		try
		{
			// The clone shares lists and arrays with this model until they are replaced. Empty
			// selector lists mean the copy shows every row of the new model after the remap below.
			copiedModel = clone(); // possible inner FilterModel clone() method

			// Selectors must be (newly) generated
			copiedModel.mySelectors = new ArrayList<>();
			copiedModel.myEnabledSelectors = new ArrayList<>();
			copiedModel.mySavedSelectors = null;
		}
		catch (CloneNotSupportedException exc)
		{
			LOGGER.error("fallback to FilterModel default constructor", exc);
			// The fallback has no wrapped model, so setModel skips removing listeners and just
			// attaches to viewModel.
			copiedModel = new SimpleFilterModel(); // fallback without selectors
		}

		// setModel detaches the clone's fresh listeners from the old wrapped model, where they
		// were never registered. It then attaches them to viewModel through preInit.
		copiedModel.setModel(viewModel);
		copiedModel.mapRowsToBase(-1, -1);
		return copiedModel;
	}

	@Override
	public int[] paste(TableModel srcModel, int[] selected, int[] srcIndex, int[] dstIndex, boolean accessControl,
					   boolean bypassAccCtrl)
	{
		int modelRow;
		// The wrapped model returns its own row indices for the pasted rows. A null result gives
		// an empty array.
		int[] result = filteredViewModel.paste(srcModel, selected, srcIndex, dstIndex, accessControl, bypassAccCtrl);
		if (result == null)
		{
			return new int[0];
		}

		mapRowsToBase(-1, -1);
		fireTableDataChanged();

		int count = 0;
		for (int i = 0; i < result.length; i++)
		{
			modelRow = result[i];
			// After the remap, each pasted base row is converted to its filter row. Rows hidden by
			// enabled selectors are dropped. For example, base rows {4,7,9} with 7 hidden give two
			// filter rows.
			result[i] = getRow(modelRow);
			if (result[i] == -1)
			{
				count++;
			}
		}
		if (count > 0)
		{
			int[] oldResult = result;
			result = new int[oldResult.length - count];
			count = 0;
			for (int element : oldResult)
			{
				if (element != -1)
				{
					result[count++] = element;
				}
			}
		}
		return result;
	}

	@Override
	public void resetInserted()
	{
		filteredViewModel.resetInserted();
	}

	@Override
	public void resetModified()
	{
		filteredViewModel.resetModified();
	}

	@Override
	public void setModified(int row, int column, boolean mod)
	{
		filteredViewModel.setModified(myRowMap[row], column, mod);
	}

	@Override
	public Object[][] getData()
	{
		return ((IViewModelDbi) filteredViewModel).getData();
	}

	@Override
	public void setData(int dataSize, Object[][] data)
	{
		((IViewModelDbi) filteredViewModel).setData(dataSize, data);
	}

	@Override
	public void setRowList(List<Object[]> rowList)
	{
		((IViewModelDbi) filteredViewModel).setRowList(rowList);
	}

	@Override
	public void setViewPanel(ViewPanel parent)
	{
		filteredViewModel.setViewPanel(parent);
	}

	@Override
	public ViewPanel getViewPanel()
	{
		return filteredViewModel.getViewPanel();
	}

	@Override
	public void setWhere(String whereTerm)
	{
		// ignore
	}

	@Override
	public void makeEmpty(boolean fire)
	{
		ViewPanel parent = getViewPanel();
		// Cancelling the save prompt leaves the data untouched.
		if (parent.checkForSave(false) == Viewlet.SaveType.CANCEL)
		{
			return;
		}
		// The wrapped model empties without firing, so that only this model fires once after the
		// remap.
		filteredViewModel.makeEmpty(false);
		remap(false);
		if (fire)
		{
			fireTableDataChanged();
		}
	}

	@Override
	public ViewQuery getSelectQuery(String whereTerm, boolean orderBy)
	{
		return filteredViewModel.getSelectQuery(whereTerm, orderBy);
	}

	@Override
	public void addLinkSelectorDesc(SelectorDesc selectorDesc)
	{
		filteredViewModel.addLinkSelectorDesc(selectorDesc);
	}

	@Override
	public List<SelectorDesc> getLinkSelectorDescs()
	{
		return filteredViewModel.getLinkSelectorDescs();
	}

	@Override
	public void clearLinkSelectorDescs()
	{
		filteredViewModel.clearLinkSelectorDescs();
	}

	/**
	 * return user where condition.
	 *
	 * @param whereTerm     user where filter
	 * @param whereTermOnly ignore FK validator and uk term
	 * @return user where condition or {@code null} if none specified
	 */
	@Override
	public Condition buildWhereUsr(String whereTerm, boolean whereTermOnly)
	{
		return filteredViewModel.buildWhereUsr(whereTerm, whereTermOnly);
	}

	@Override
	public Validator getValidator()
	{
		return filteredViewModel.getValidator();
	}

	@Override
	public void setParentModel(ViewModel model)
	{
		filteredViewModel.setParentModel(model);
	}

	@Override
	public int[] getMasterIndex()
	{
		return filteredViewModel.getMasterIndex();
	}

	@Override
	public int[] getDetailIndex()
	{
		return filteredViewModel.getDetailIndex();
	}

	@Override
	public LinkDesc getLinkDesc()
	{
		return filteredViewModel.getLinkDesc();
	}

	@Override
	public void setMultipleEdit(boolean mode)
	{
		filteredViewModel.setMultipleEdit(mode);
	}

	@Override
	public boolean isSelectOn()
	{
		return filteredViewModel.isSelectOn();
	}

	@Override
	public String checkValueAt(Object value, int rowIndex, int columnIndex)
	{
		return filteredViewModel.checkValueAt(value, myRowMap[rowIndex], columnIndex);
	}

	@Override
	public int getValueIndex(int rowIndex)
	{
		return filteredViewModel.getValueIndex(myRowMap[rowIndex]);
	}

	@Override
	public int getRowIndex(int valueIndex)
	{
		// valueIndex is first tried as a filter row, to cover the case where it already sits at
		// the same position. Otherwise the wrapped model's row is searched in the map.
		if (valueIndex < myRowCount && getValueIndex(valueIndex) == valueIndex)
		{
			// row at the same position already holds this value index
			return valueIndex;
		}
		int baseRow = filteredViewModel.getRowIndex(valueIndex);
		if (baseRow != -1)
		{
			int rows = getRowCount();
			for (int i = 0; i < rows; i++)
			{
				if (myRowMap[i] == baseRow)
				{
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public void removeRows(int[] selected, boolean fire)
	{
		if (filteredViewModel instanceof IViewModelDbi)
		{
			((IViewModelDbi) filteredViewModel).removeRows(selected, fire);
		}
	}

	/**
	 * pause model events
	 *
	 * @param disabled {@code true} to pause, {@code false} to resume
	 * @return <CODE>true</CODE> table completely refilled
	 */
	@Override
	public boolean setListenersDisabled(boolean disabled)
	{
		filteredViewModel.setListenersDisabled(disabled);
		// Pauses nest. Listeners are detached only on the first disable and reattached only on the
		// matching last enable. Each call is also passed on to the wrapped model, so every disable
		// needs exactly one enable.
		if (disabled)
		{
			if (myTmlCount == 0)
			{
				myTml = getTableModelListeners();
				for (TableModelListener element : myTml)
				{
					removeTableModelListener(element);
				}
			}
			myTmlCount++;
			return false;
		}
		myTmlCount--;
		if (myTmlCount > 0)
		{
			return false;
		}
		for (TableModelListener element : myTml)
		{
			addTableModelListener(element);
		}
		myTml = null;
		// On the outermost resume, a single remap with a ViewTableModelEvent replaces every event
		// that was suppressed during the pause. This is the only case that returns true.
		remap(true);
		return true;
	}

	/**
	 * fire table data changed event
	 */
	@Override
	public void fireEvent()
	{
		fireTableChanged(new ViewTableModelEvent(this));
	}

	/**
	 * add sel columns to base model
	 *
	 * @param addCds
	 */
	@Override
	public void addColumns(AbstractColumnDesc[] addCds)
	{
		filteredViewModel.addColumns(addCds);
	}

	/**
	 * remove rem sel columns from base model
	 *
	 * @param rem int
	 */
	@Override
	public void removeColumns(int rem)
	{
		filteredViewModel.removeColumns(rem);
	}

	/**
	 * return base model name
	 *
	 * @return String
	 */
	@Override
	public String getName()
	{
		return (filteredViewModel instanceof IViewModelDbi)
			? ((IViewModelDbi) filteredViewModel).getName()
			: null;
	}

	/**
	 * enable / disable columns with check property
	 *
	 * @param enabled - value checks enabled
	 */
	@Override
	public void enableChecks(boolean enabled)
	{
		filteredViewModel.enableChecks(enabled);
	}

	/**
	 * test if value is not null.
	 *
	 * @param rowIndex    int
	 * @param columnIndex int
	 * @return true if object is not null
	 */
	@Override
	public boolean isNotNull(int rowIndex, int columnIndex)
	{
		// With no mapped rows, every cell counts as null.
		if (myRowMap == null || myRowCount <= 0)
		{
			return false;
		}
		return filteredViewModel.isNotNull(myRowMap[rowIndex], columnIndex);
	}

	/**
	 * check input value
	 *
	 * @param value       Object to check
	 * @param rowIndex    int
	 * @param columnIndex int
	 * @return formatted object
	 * @throws Exception on value error
	 */
	@Override
	public Object checkValue(Object value, int rowIndex, int columnIndex)
		throws Exception
	{
		return filteredViewModel.checkValue(value, myRowMap[rowIndex], columnIndex);
	}

	/**
	 * color for a cell in the <CODE>JTable</CODE>, depending on the data.
	 * The color of the model takes precedence over the color of the base.
	 *
	 * @param rowIndex    int row index
	 * @param columnIndex int column index
	 * @return Color color of the cell
	 */
	@Override
	public Color getTableColor(int rowIndex, int columnIndex)
	{
		if (myRowMap == null)
		{
			return XcnfRenderer.NONE_COLOR;
		}
		// While a switch column is set, the alternating band colour replaces the wrapped model's
		// colour for rows the array covers.
		if (mySwitchColumn != -1 && rowIndex < mySwitchStatus.length)
		{
			return (mySwitchStatus[rowIndex])
				? XcnfRenderer.SWITCH_COLOR
				: XcnfRenderer.NONE_COLOR;
		}
		return filteredViewModel.getTableColor(myRowMap[rowIndex], columnIndex);
	}

	/**
	 * color for a cell in the <CODE>JTable</CODE>, depending on the data.
	 * The color of the model takes precedence over the color of the base.
	 *
	 * @param rowIndex    int row index
	 * @param columnIndex int column index
	 * @return Color color of the cell
	 */
	@Override
	public Color getMaskColor(int rowIndex, int columnIndex)
	{
		// Row -1 or a missing map gives no mask colour.
		return (myRowMap == null || rowIndex == -1)
			? XcnfRenderer.NONE_COLOR
			: filteredViewModel.getMaskColor(getBaseRow(rowIndex), columnIndex);
	}

	@Override
	public Optional<Color> getForegroundColor(int rowIndex, int columnIndex)
	{
		// No foreground colour is given while switch colouring is active, so it cannot clash with
		// the band colour.
		return (myRowMap == null || mySwitchColumn != -1)
			? Optional.empty()
			: filteredViewModel.getForegroundColor(getBaseRow(rowIndex), columnIndex);
	}

	/**
	 * alignment for a cell in the <CODE>JTable</CODE>, depending on the column type
	 *
	 * @param columnIndex int
	 * @return alignment
	 */
	@Override
	public int getAlignment(int columnIndex)
	{
		return filteredViewModel.getAlignment(columnIndex);
	}

	/**
	 * set switch column
	 *
	 * @param column int   -1 none
	 * @param color  color first color
	 */
	@Override
	public void setSwitchColumn(int column, Color color)
	{
		mySwitchColumn = column;
		myFirstColor = color;
		updateSwitch();
	}

	/**
	 * return switch column
	 *
	 * @return int
	 */
	@Override
	public int getSwitchColumn()
	{
		return mySwitchColumn;
	}

	/**
	 * update switch status
	 */
	protected void updateSwitch()
	{
		// With no map yet, the previous status is kept. Otherwise the status is recomputed over
		// the visible rows only.
		if (myRowMap == null || myRowMap.length == 0)
		{
			return;
		}
		if (mySwitchColumn == -1)
		{
			mySwitchStatus = null;
			return;
		}
		// The status array is sized to myRowMap.length, not the row count. That is why
		// getTableColor only checks against its length.
		if (mySwitchStatus == null || mySwitchStatus.length != myRowMap.length)
		{
			mySwitchStatus = new boolean[myRowMap.length];
		}
		// The background toggles each time the switch-column value differs from the row above. For
		// example, values A,A,B,C,C with a first color that is not SWITCH_COLOR give
		// false,false,true,false,false.
		mySwitchStatus[0] = XcnfRenderer.SWITCH_COLOR.equals(myFirstColor);
		int rs = getRowCount();
		for (int i = 1; i < rs; i++)
		{
			Object pred = getValueAt(i - 1, mySwitchColumn);
			Object succ = getValueAt(i, mySwitchColumn);
			if (Objects.equals(pred, succ))
			{
				mySwitchStatus[i] = mySwitchStatus[i - 1];
			}
			else
			{
				mySwitchStatus[i] = !mySwitchStatus[i - 1];
			}
		}
	}

	@Override
	public void setNullFirst(boolean nullFirst)
	{
		filteredViewModel.setNullFirst(nullFirst);
	}

	@Override
	public int getLinkedBaseRowCount()
	{
		return filteredViewModel.getLinkedBaseRowCount();
	}


	///////////////////////////////////
	//   Private static helper       //
	///////////////////////////////////

	/**
	 * Return the index of {@code target}, limited to array entries between {@code start} and {@code end}.
	 *
	 * @param array  array to search.
	 * @param target target value to find.
	 * @param start  index to start search.
	 * @param end    index to end search.
	 * @return index of {@code target} within {@code array} between {@code start} and {@code end},
	 * or {@code -1} if not found.
	 */
	private static int indexOf(int[] array, int target, int start, int end)
	{
		for (int i = start; i < end; i++)
		{
			if (array[i] == target)
			{
				return i;
			}
		}
		return -1;
	}

	///////////////////////////////////
	//        Inner helpers          //
	///////////////////////////////////

	@Override
	protected SimpleFilterModel clone() throws CloneNotSupportedException
	{
		// super.clone copies the listener fields, which still point at the original model. Fresh
		// listeners make events from the clone's wrapped model refire on the clone. The selector
		// lists and the row map are still shared at this point.
		SimpleFilterModel clonedModel = (SimpleFilterModel) super.clone();
		clonedModel.filteredModelTableListener = new RefiringWrappedViewModelTableListener(clonedModel);
		clonedModel.filteredModelViewModelListener = new RefiringWrappedViewModelViewModelListener(clonedModel);
		return clonedModel;
	}

	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(getClass())
			.add(FILTERED_VIEW_MODEL_CONFIGURABLE_PARAMETER, filteredViewModel)
			.toString();
	}

	/**
	 * Helper class for refiring events from the wrapped table model.
	 */
	static final class RefiringWrappedViewModelTableListener
		implements TableModelListener
	{
		private final SimpleFilterModel model;

		public RefiringWrappedViewModelTableListener(SimpleFilterModel model)
		{
			this.model = model;
		}

		@Override
		public void tableChanged(TableModelEvent event)
		{
			// Only UPDATE events are relayed. Inserts and deletes in the wrapped model reach this
			// filter only through the calls that wrap them or through a later remap.
			if (event.getType() != TableModelEvent.UPDATE)
			{
				return;
			}
			handleTableModelUpdate(event);
		}

		private void handleTableModelUpdate(TableModelEvent updateEvent)
		{
			// A ViewTableModelEvent means the wrapped rows were rearranged, so the map is rebuilt
			// before refiring.
			if (updateEvent instanceof ViewTableModelEvent)
			{
				model.remap(true);
				return;
			}
			if (TableModelEvents.isStructureChangeEvent(updateEvent))
			{
				model.fireTableStructureChanged();
				return;
			}
			if (TableModelEvents.isTableDataChangeEvent(updateEvent))
			{
				model.fireTableDataChanged();
				return;
			}

			if (TableModelEvents.isTableRowUpdateEventForAllRows(updateEvent, model.getModel()))
			{
				model.fireTableRowsUpdated(0, model.getRowCount() - 1);
				return;
			}

			// The wrapped model's row range is translated into filter rows. If either end is
			// hidden by the filter, a full data change is fired instead.
			int inverseFirstRow = model.getInverseRow(updateEvent.getFirstRow());
			int inverseLastRow = model.getInverseRow(updateEvent.getLastRow());
			if (inverseFirstRow == -1
				|| inverseLastRow == -1)
			{
				model.fireTableDataChanged();
				return;
			}
			model.fireTableChanged(
				new TableModelEvent(
					model,
					Math.max(0, inverseFirstRow), // only push firstRow down
					inverseLastRow == -1 ? model.getRowCount() - 1 : inverseLastRow,
					updateEvent.getColumn()
				)
			);
		}


	}

	/**
	 * Helper class for refiring events from the wrapped {@code ViewModel}.
	 */
	static final class RefiringWrappedViewModelViewModelListener
		implements ViewModelListener
	{
		private final SimpleFilterModel model;

		public RefiringWrappedViewModelViewModelListener(SimpleFilterModel model)
		{
			this.model = model;
		}

		@Override
		public void viewModelCleared(ViewModelEvent event)
		{
			// The map is rebuilt before the event is refired, so listeners already see rows that
			// match the wrapped model.
			model.mapRowsToBase(-1, -1);
			model.fireViewModelCleared();
		}

		@Override
		public void viewModelRefreshStarted(ViewModelEvent event)
		{
			model.fireViewModelRefreshStarted();
		}

		@Override
		public void viewModelRefreshEnded(ViewModelEvent event)
		{
			model.fireViewModelRefreshEnded();
		}

		@Override
		public void viewModelLoaded(ViewModelEvent event)
		{
			model.mapRowsToBase(-1, -1);
			model.fireViewModelLoaded();
		}


	}

}
