/*
 * Exposes rows of a ViewModel as chart series for JFreeChart. setViewModel maps each series item
 * to a model value index, resolves the X and Y columns by name from the curve description, and
 * registers this object on the model. Table, view-model and table-selection events are all turned
 * into DatasetChangeEvents sent to the registered chart listeners. Per-item selection flags,
 * write-back of edits to the base model, and texts built from '@' templates on a series' first row
 * all rely on the map and model that setViewModel sets up.
 */
package xcnf.core.diagramm.jfreechart;

import com.google.common.base.Strings;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jfree.data.general.Dataset;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.diagramm.Darstellung;
import xcnf.core.diagramm.Editable;
import xcnf.core.diagramm.Kurve;
import xcnf.core.diagramm.Selection;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelEvent;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.panel.SimpleViewPanel;

public class KurvenSource implements TableModelListener, ViewModelListener, ListSelectionListener, Selection, Editable, Dataset {
		
	private final static Logger LOG = LoggerFactory.getLogger(KurvenSource.class);

	/**
	 * Curve whose description supplies the columns, display mode, templates and axis settings.
	 */
	private final Kurve kurve;
	
	protected ViewModel myModel;
	
	protected JTable table;
	
	/**
	 * Chart listeners notified by fireDataChanged; emptied when the view model is cleared or
	 * removeAlListeners is called.
	 */
	private final List<DatasetChangeListener> listeners = new ArrayList<DatasetChangeListener>();
	
	/**
	 * Maps curve item index to the ViewModel value index<br>
     * map[KurvenIndex][ItemIndex] = ViewModelIndex;
	 */
	protected int[][] map = new int[0][0];

	/**
	 * Index of the X column, or -1 when the description names only a start and an end column; see
	 * setXCols.
	 */
	protected int xCol;

	protected int startXCol;

	protected int endXCol;

	/**
	 * One model column index per Y column name, in the order the description gives them.
	 */
	protected int[] yCol;

	protected DatasetGroup group;

	/**
	 * Selection flag per series and item, sized to the exact series lengths, while the rows of map
	 * hold at least one entry.
	 */
	private boolean[][] mSelectionMap;

	/**
	 * Whether selection changes are accepted; setViewModel resets it from the display mode,
	 * overriding an earlier setSelectable call.
	 */
	private boolean mIsSelectable;

	protected Double faktor;

	protected Double offset;
	
	protected KurvenSource(final Kurve kurve) {
		this.kurve = kurve;
		// Take over the faktor and offset from the kurve beschreibung.
		this.faktor = kurve.getKurveBeschreibung().getFaktor();
		this.offset = kurve.getKurveBeschreibung().getOffset();
	}
	
	public void setViewModel(ViewModel model) {		
		// Treats the whole model as a single series: offset 0 and as many items as the model has
		// rows.
		setViewModel(model, new int[] { 0 }, new int[] { model.getRowCount() });
	}

	@Override
	public void viewModelCleared(ViewModelEvent event) {
		// Drops all chart listeners, so the chart gets no further change events from this source
		// until listeners are added again.
		listeners.clear();
	}

	@Override
	public void viewModelLoaded(ViewModelEvent event) {
		fireDataChanged(new DatasetChangeEvent(this, this));
	}

	@Override
	public void viewModelRefreshEnded(ViewModelEvent event) {				
		fireDataChanged(new DatasetChangeEvent(this, this));
	}

	@Override
	public void viewModelRefreshStarted(ViewModelEvent event) {
	}

	@Override
	public void tableChanged(TableModelEvent event) {		
		fireDataChanged(new DatasetChangeEvent(this, this));
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {
		// Selection events still marked as adjusting are ignored, so the chart is redrawn once the
		// selection settles.
		if (!event.getValueIsAdjusting()) {
			fireDataChanged(new DatasetChangeEvent(this, this));
		}
	}

	/**
	 * @param model The view model, must not be null.
	 * @param offsets Series offsets.
	 * @param lengths The series lengths.
	 */
	public void setViewModel(ViewModel model, int[] offsets, int[] lengths) {
		
		// Mismatched array lengths leave the source unchanged, without an error.
		if (offsets.length != lengths.length) return;
		
		this.myModel = Objects.requireNonNull(model);

		int[] mOffsets = offsets;
		int[] mLengths = lengths;
		
		map = new int[mOffsets.length][];
		mSelectionMap = new boolean[mOffsets.length][];
		
		final Darstellung darstellung = kurve.getKurveBeschreibung().getDarstellung();
		
		// Only the point-based display modes allow item selection.
		mIsSelectable = darstellung == Darstellung.LINIE_PUNKTE || 
						darstellung == Darstellung.PUNKTE;
		
		for (int i = 0; i < mOffsets.length; i++) {
			// Size at least 1, so an empty series still has one entry
			map[i] = new int[mLengths[i] > 0 ? mLengths[i] : 1];
			mSelectionMap[i] = new boolean[mLengths[i]];
			Arrays.fill(mSelectionMap[i], false);
			for (int j=0; j<mLengths[i]; j++) {
				// Item j of series i refers to model row offsets[i] + j; for example, offsets {0,
				// 10} and lengths {10, 5} give a second series over rows 10 to 14.
				map[i][j] = myModel.getValueIndex(mOffsets[i]+j);
			}
		}
						
		// Column indexes are resolved against the new model before the listeners are registered
		// and the final change event is sent.
		setXCols (kurve.getKurveBeschreibung().getXColNamesAsArray(), model);
		setYCols (kurve.getKurveBeschreibung().getYColNamesAsArray(), model);
				
		myModel.addTableModelListener(this);
		model.addViewModelListener(this);
					
		fireDataChanged(new DatasetChangeEvent(this, this));
	}
	
	public int getViewModelRowIndex (int series, int item) {
		// Converts the stored value index back into the model's current row index.
		return myModel.getRowIndex(map[series][item]);
	}
	
	public String getAchsenDescription() {
		String achsenDescriptionTemplate = kurve.getKurveBeschreibung().getYDescription();

		if (achsenDescriptionTemplate == null) {
			return "";
		} else {
			// The '@' template is filled from the row of the first item of the first series.
			return Utilities.buildString(achsenDescriptionTemplate, '@', myModel, myModel.getRowIndex(map[0][0]));
		}
	}
		
	public void setJTable(final JTable table) {
		this.table = table;
		this.table.getSelectionModel().addListSelectionListener(this);
	}

	public ViewModel getViewModel() {
		return myModel;
	}

	protected void setXCols(final String[] names, final ViewModel model) { 
		// One name: the same column serves as X, start and end. Two names: start and end only, and
		// xCol becomes -1. Three names: start, X and end in that order. Any other count leaves the
		// indexes as they were.
		switch (names.length) {
		case 1:
			xCol = model.findColumn(names[0]);
			startXCol = model.findColumn(names[0]);
			endXCol = model.findColumn(names[0]);
			break;
		case 2:
			xCol = -1;
			startXCol = model.findColumn(names[0]);
			endXCol = model.findColumn(names[1]);
			break;
		case 3:
			xCol = model.findColumn(names[1]);
			startXCol = model.findColumn(names[0]);
			endXCol = model.findColumn(names[2]);
			break;
		default:
		}
		fireDataChanged(new DatasetChangeEvent(this, this));
	}

	private void setYCols(final String[] names, final ViewModel model) {
		if (model == null)
			return;
		yCol = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			// Names are trimmed, so spaces around them in the description do not affect the
			// lookup.
			yCol[i] = model.findColumn(names[i].trim());
		}
		fireDataChanged(new DatasetChangeEvent(this, this));
	}

	public int getDataRowCount() {
		// Counts only the first series; because rows of map hold at least one entry, an empty
		// first series reports 1.
		return map.length > 0 ? map[0].length : 0;
	}


	@Override
	public synchronized void addChangeListener(DatasetChangeListener listener) {
		listeners.add(listener);
	}	

	@Override
	public synchronized void removeChangeListener(DatasetChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public DatasetGroup getGroup() {
		return group;
	}

	@Override
	public void setGroup(DatasetGroup group) {
		this.group = group;
	}
	
	private void fireDataChanged(DatasetChangeEvent event) {
		LOG.debug("fireDataChanged: {}", event);
		for (DatasetChangeListener listener : listeners) {
			listener.datasetChanged(event);
		}
	}
	
	void setDataValueAt(Number num, int row, int col) {
		// Only series 0 is addressed: row is an item of the first series and col picks a Y column.
		// The write is skipped without notice when the base model marks the cell read-only.
		int rowIndex = myModel.getRowIndex(map[0][row]);
		if (myModel.getBaseModel().isCellEditable (rowIndex, yCol[col])) {
			myModel.getBaseModel().setValueAt(num, rowIndex, yCol[col]);
		}
	}

	public void removeAlListeners () {
		listeners.clear();
	}
	
	public String getPlotKey() {
		return getAxisKey();
	}

	public String getAxisKey() {
		String keysYAchse = getTemplateText(kurve.getKurveBeschreibung().getKeysYAchse());
		String axisDesc = getAchsenDescription();
		// Concatenates the resolved description and Y keys, with an empty text written as "null",
		// followed by all the axis settings; equal texts and settings therefore give equal keys.
		return (axisDesc.isEmpty() ? "null" : axisDesc) +  
				(keysYAchse.isEmpty() ? "null" : keysYAchse) + 
				kurve.getKurveBeschreibung().getMinY() + 
				kurve.getKurveBeschreibung().getMaxY() +
				kurve.getKurveBeschreibung().getAxisColor() +
				kurve.getKurveBeschreibung().getAxisPosition() +
				kurve.getKurveBeschreibung().getMajorTickSize() +
				kurve.getKurveBeschreibung().getMinorTickSize() +
				kurve.getKurveBeschreibung().getAxisDescriptionRotation() +
				kurve.getKurveBeschreibung().getLabelRotation() +
				kurve.getKurveBeschreibung().isAxisInverse();
	}
	
	public Kurve getKurve() {
		return kurve;
	}
	
	public String getLegend(int series) {
		return getTemplateText(kurve.getKurveBeschreibung().getLegend(), series);
	}
		
	public String getHeaderText () {
		return getTemplateText(kurve.getKurveBeschreibung().getHeaderText());
	}

	public String getSubHeaderText () {
		return getTemplateText(kurve.getKurveBeschreibung().getSubHeaderText());
	}
	
	private String getTemplateText(String template) {
		return getTemplateText(template, 0);
	}
	
	private String getTemplateText(String template, int series) {
		try {
			// An empty template or a series past the end gives an empty string; otherwise the
			// template is filled from the series' first row.
			return Strings.isNullOrEmpty(template) || series >= map.length ? "" : 
				Utilities.buildString(template, '@', myModel, myModel.getRowIndex(map[series][0]));
		} catch (ArrayIndexOutOfBoundsException exc) {
			Loggers.logMaskedThrowable(LOG, exc);
			return "";
		} catch (Exception exc) {
			Loggers.logHandledThrowable(LOG, exc);
			return exc.getMessage();
		}
	}
	
	@Override
	public void setSelection(int series, int item, boolean selection) {
		// Ignored when selection is off or when the series or item lies past the end of the
		// selection map.
		if (isSelectable() && series < mSelectionMap.length && item < mSelectionMap[series].length) {
			mSelectionMap[series][item] = selection;
		}
	}

	@Override
	public boolean isSelected(int series, int item) {
		// Reports the stored flag whether or not selection is currently enabled.
		return series < mSelectionMap.length && item < mSelectionMap[series].length && mSelectionMap[series][item];
	}

	@Override
	public void setSelection(int series, int itemStart, int itemEnd, boolean selection) {
		if (isSelectable() && itemStart >= 0 && series < mSelectionMap.length && itemEnd <= mSelectionMap[series].length) {
			// itemEnd is exclusive and must not exceed the series length; itemStart must be
			// non-negative.
			Arrays.fill(mSelectionMap[series], itemStart, itemEnd, selection);
		}
	}

	@Override
	public void clearSelection() {
		// Clears every flag even when selection is disabled; selectAll likewise sets all of them.
		for (boolean[] inner : mSelectionMap) {
			Arrays.fill(inner, false);
		}
	}

	@Override
	public boolean isSelectable() {
		return mIsSelectable;
	}

	@Override
	public void setSelectable(boolean selectable) {
		mIsSelectable = selectable;
	}

	@Override
	public String toString() {
		return getLegend(0);
	}

	@Override
	public boolean isEditable() {
		// Editable only with exactly one Y column, at least one row, and that column editable in
		// row 0 of the view model.
		return yCol.length == 1 && myModel.getRowCount() > 0 && myModel.isCellEditable(0, yCol[0]);
	}

	@Override
	public boolean isModified() {
		return myModel.getBaseModel().isModified();
	}

	@Override
	public void save() {
		Object parent = myModel.getViewPanel();
		// Saving commits through the owning view panel; with any other parent an error is logged
		// and nothing is committed.
		if (parent instanceof SimpleViewPanel) {
			SimpleViewPanel viewPanel = (SimpleViewPanel) parent;
			viewPanel.doCommit();
		} else {
			LOG.error("Can not save, parent is not a ViewPanel.");
		}
	}

	@Override
	public void selectAll() {
		for (boolean[] inner : mSelectionMap) {
			Arrays.fill(inner, true);
		}
	}

	@Override
	public boolean isModified(int series, int item) {
		// The Y column is picked by series index, so series n is paired with the n-th Y column.
		return myModel.getBaseModel().isModified(myModel.getRowIndex(map[series][item]), yCol[series]);
	}

	@Override
	public void setModified(int series, int item, boolean modified) {
		myModel.getBaseModel().setModified(myModel.getRowIndex(map[series][item]), yCol[series], modified);		
	}
	
	/**
	 * The number of nachkommastellen is defined by the first curve's Y-Column.
	 * @return Optional<NumberFormat>
	 */
	public Optional<NumberFormat> getNumberFormat() {
		if (yCol.length < 1) {
			return Optional.empty();
		}
		
		// Only the first Y column decides the format; a column that is not a Double column, or a
		// missing format, gives an empty Optional.
		AbstractColumnDesc columnDesc = myModel.getColumnDesc(yCol[0]);
		
		return Optional.ofNullable(
				columnDesc instanceof ColumnDescDouble ? ((ColumnDescDouble)columnDesc).getNumberFormat() : null
				);
	}

	public Double getFaktor() {
		return faktor;
	}
	
	public void setFaktor(Double faktor) {
		this.faktor = faktor;
	}
}
