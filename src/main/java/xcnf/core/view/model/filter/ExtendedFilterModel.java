package xcnf.core.view.model.filter;

import com.google.common.base.MoreObjects;

import java.util.Arrays;
import java.util.Comparator;
import java.util.NoSuchElementException;
import java.util.Objects;

import javax.swing.JTable;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.Dbi;
import xcnf.core.view.ViewModelAdapter;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.renderer.CtrlRenderer;
import xcnf.core.view.model.DefaultComparator;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;

/**
 * FilterModel definiert ein TableModel zur Darstellung in einem FilterPanel.
 * Zu jedem Datensatz wird aus dem angegebenen TableModel die Spalte
 * gelesen, welche zum Filtern verwendet wird.
 * Zusätzlich wird ein Flag "present" gelesen, über das entschieden werden kann,
 * ob das Element angezeigt wird.
 * Es gelten folgende Zugriffsregeln :
 * Zeile == Index im sichtbaren Model
 * Spalte ==
 * 0 - Flag "präsent"
 * 1 - Anzeigewert
 * 2 - Name des Feldes
 * 3 - Filterwert
 * 4 - Sortierkriterium für die Anzeige
 * 5 - Flag virtuelle Spalte
 * 6 - Flag abhängige Spalte
 * 7 - Flag Slave
 * 8 - Sortierrichtung (nur bei Sortierung)
 * 9 - Ctrl-Spalte (optional, nur bei Sortierung)
 * <p>
 * Es werden zwei Mappings erzeugt, die aus Indizes bestehen: eins auf die Spalten des zugrundeliegenden Models<br>
 * ("Column-Mapping", myColumnMap) und eins auf dessen Zeilen ("Row-Mapping", myRowMap).<br>
 * Das Row-Mapping wird in mapToBase aufgebaut, welches u.a. von refresh und setExpanded aufgerufen wird.<br>
 * Ein Eintrag -1 im Row-Mapping steht für eine Leerzeile.
 * </p>
 */
public final class ExtendedFilterModel extends ViewModelAdapter {
	private static final long serialVersionUID = 1L;

	/** Spaltenindizes des Filtermodels. */
	public static final int PRESENT = 0, DISPLAY = 1, COLUMN = 2, FILTER = 3, SORT = 4,
			IS_VIRTUAL_COLUMN = 5, IS_DEPENDENT_COLUMN = 6, SLAVE = 7, DESC = 8, CTRL = 9;

	/** Datenmodell des Filters. */
    private final ViewModel filteredModel;
	/** zeigt an, ob die expandierte Sicht (true) oder die Filtersicht (false) aktiv ist. */
	private boolean myExpanded;

	private final String myFilterColumn;
	private String myFilterValue;
	private final String mySortColumn;
    private final String myDisplayColumn;
	private boolean myInternalCol;
	private final String myColumnColumn;
    private final String myPresentColumn;
	private String myDescColumn;
	private String myCtrlColumn;
	private AbstractColumnDesc[] myCd;
	private int[] myColumnMap;
	/**
	 * Maps each own row to a row of the filtered model; -1 marks an empty row.
	 */
	private int[] myRowMap;
	/**
	 * Sort values of empty rows, indexed by own row. Allocated only in fixed-slot mode.
	 */
	private Object[] mySortMap;
	private int[] myKeyIndex;
	private final Comparator<Object> myComparator = new DefaultComparator();
	/**
	 * True when no filter value was given.
	 */
	private boolean myAvailable;
	/**
	 * Sort value reported by the single empty row in available mode.
	 */
	private Integer myEmptyRowIndex;
	private final boolean isGrid;

	/**
	 * Gemeinsamer Konstruktor, setzt das zugrundeliegende Modell und die Spaltennamen.
	 * 
	 * @param m Das zugrundeliegende Modell.
	 * @param fc Die Spalte, die für die Filterung benutzt wird.
	 * @param sc Die Spalte mit dem Sortierkriterium.
	 * @param dc Die Anzeigespalte.
	 * @param pc Die Spalte, die anzeigt, ob der Satz präsent ist.
	 * @param col Die Spalte mit dem Namen des Feldes.
	 * @param isGrid true wenn das Model an einem GridModel hängt 
	 */
	private ExtendedFilterModel(ViewModel m, String fc, String sc, String dc, String pc, String col,
			boolean isGrid) {
        filteredModel = Objects.requireNonNull(m);
		myFilterColumn = fc;
		mySortColumn = sc;
		myDisplayColumn = dc;
		myPresentColumn = pc;
		myColumnColumn = col;
		this.isGrid = isGrid;
	}

	/**
	 * Filtermodell für ein GridModel ohne Sortierrichtung.
	 * 
	 * @param fm - das gefilterte Zugrundemodell
	 * @param fc Spalte, die zugleich als Filter- und Sortierspalte herangezogen wird.
	 * @param dc Spaltenname für die Spalte, die das Element für den Benutzer darstellt.
	 * @param pc Spaltenname für die Spalte, die anzeigt, ob das Element aktiv ist.
	 */
	public ExtendedFilterModel(ViewModel fm, String fc, String dc, String pc) {
		this(fm, fc, fc, dc, pc, "COLUMN", true);
		// Set before init, because makeCd reads it when building the COLUMN descriptor.
		myInternalCol = true;
		init(false);
	}

	/**
	 * Filtermodell, das nur die Zeilen mit dem angegebenen Filterwert zeigt.
	 * 	 
	 * @param fm - das gefilterte Zugrundemodell
	 * @param fc Spalte, die für die Filterung herangezogen wird.
	 * @param fv Filterwert; bei null wird eine Leerzeile angehängt.
	 * @param sc Spalte mit dem Sortierkriterium.
	 * @param dc Spaltenname für die Spalte, die das Element für den Benutzer darstellt.
	 */
	public ExtendedFilterModel(ViewModel fm, String fc, String fv, String sc, String dc) {
		// The display column also serves as the field-name column; "P" names the present column.
		this(fm, fc, sc, dc, "P", dc, false);
		myFilterValue = fv;
		// Without a filter value the model runs in available mode with one trailing empty row.
		// Otherwise rows are laid out in fixed slots by sort value.
		if (myFilterValue == null) myAvailable = true;
		init(false);
	}

	/**
	 * Filtermodell für ein GridModel mit Sortierrichtung und optionaler Ctrl-Spalte.
	 * @param fm - das gefilterte Zugrundemodell
	 * @param sc Spalte, die zugleich als Filter- und Sortierspalte herangezogen wird.
	 * @param dc Spaltenname für die Spalte, die das Element für den Benutzer darstellt.
	 * @param pc Spaltenname für die Spalte, die anzeigt, ob das Element aktiv ist.
	 * @param asc Spaltenname für die Spalte mit der Sortierrichtung (Aufsteigend/Absteigend).
	 * @param ctrl Spaltenname für die Ctrl-Spalte, darf null sein.
	 */
	public ExtendedFilterModel(ViewModel fm, String sc, String dc, String pc, String asc, String ctrl) {
		this(fm, sc, sc, dc, pc, "COLUMN", true);
		myDescColumn = asc;
		myCtrlColumn = ctrl;
		myInternalCol = true;
		init(true);
	}

	/**
	 * The array length fixes the column count: 8 without sorting, 9 with the direction column, 10
	 * with the Ctrl column. Each myColumnMap entry is set before its makeCd call, because
	 * createColumnDesc and getColumnName read it. Ends with mapToBase, so myFilterValue,
	 * myAvailable, myInternalCol, myDescColumn and myCtrlColumn must be set before this is called.
	 */
	private void init(boolean sort) {
		if (sort) {
			if (myCtrlColumn != null) {
				myColumnMap = new int[10];
				myCd = new AbstractColumnDesc[10];
			}
			else {
				myColumnMap = new int[9];
				myCd = new AbstractColumnDesc[9];
			}
		}
		else {
			myColumnMap = new int[8];
			myCd = new AbstractColumnDesc[8];
		}
		myColumnMap[FILTER] = filteredModel.findColumn(myFilterColumn);
		myCd[FILTER] = makeCd(FILTER);
		myCd[FILTER].columnIndex = FILTER;
		myColumnMap[SORT] = filteredModel.findColumn(mySortColumn);
		myCd[SORT] = makeCd(SORT);
		myCd[SORT].columnIndex = SORT;
		myColumnMap[DISPLAY] = filteredModel.findColumn(myDisplayColumn);
		myCd[DISPLAY] = makeCd(DISPLAY);
		myCd[DISPLAY].columnIndex = DISPLAY;
		myColumnMap[COLUMN] = filteredModel.findColumn(myColumnColumn);
		myCd[COLUMN] = makeCd(COLUMN);
		myCd[COLUMN].columnIndex = COLUMN;
		myColumnMap[PRESENT] = filteredModel.findColumn(myPresentColumn);
		myCd[PRESENT] = makeCd(PRESENT);
		myCd[PRESENT].columnIndex = PRESENT;
        myColumnMap[IS_VIRTUAL_COLUMN] = filteredModel.findColumn("IS_VIRTUAL_COLUMN");
        myCd[IS_VIRTUAL_COLUMN] = makeCd(IS_VIRTUAL_COLUMN);
        myCd[IS_VIRTUAL_COLUMN].columnIndex = IS_VIRTUAL_COLUMN;
        myColumnMap[IS_DEPENDENT_COLUMN] = filteredModel.findColumn("IS_DEPENDENT_COLUMN");
        myCd[IS_DEPENDENT_COLUMN] = makeCd(IS_DEPENDENT_COLUMN);
        myCd[IS_DEPENDENT_COLUMN].columnIndex = IS_DEPENDENT_COLUMN;
        myColumnMap[SLAVE] = filteredModel.findColumn("SLAVE");
        myCd[SLAVE] = makeCd(SLAVE);
        myCd[SLAVE].columnIndex = SLAVE;

		if (sort) {
			myColumnMap[DESC] = filteredModel.findColumn(myDescColumn);
			myCd[DESC] = makeCd(DESC);
			myCd[DESC].columnIndex = DESC;
			if (myCtrlColumn != null) {
				myColumnMap[CTRL] = filteredModel.findColumn(myCtrlColumn);
				myCd[CTRL] = makeCd(CTRL);
				myCd[CTRL].columnIndex = CTRL;
			}
		}
		mapToBase();
	}

	@Override
    public int getLinkedBaseRowCount() {
        return filteredModel.getLinkedBaseRowCount();
    }

	@Override
	public boolean canSort() {
		return filteredModel.canSort();
	}

	@Override
	public void setViewContext(ViewContext ctx) {
		filteredModel.setViewContext(ctx);
	}

	@Override
	public ViewContext getViewContext() {
		return filteredModel.getViewContext();
	}

	@Override
	public boolean isSelectable(int row) {
		return myRowMap[row] == -1 || filteredModel.isSelectable(myRowMap[row]);
	}

	/**
	 * Returns true, if given base row has the filter value and is neither dependent nor slave.
	 * 
	 * @param row
	 * @return true, if row matches
	 */
	private boolean checkRow(int row) {
        // The dependent and slave columns are unboxed, so they must hold non-null Booleans. A null
        // filter value matches rows whose filter column is null.
        Object value = filteredModel.getValueAt(row, myColumnMap[FILTER]);
        Boolean off = (Boolean) filteredModel.getValueAt(row, myColumnMap[IS_DEPENDENT_COLUMN]);
        Boolean slave = (Boolean) filteredModel.getValueAt(row, myColumnMap[SLAVE]);

		return Objects.equals(value, myFilterValue) && !off && !slave;
	}

	private boolean isPresent(int row) {
        Boolean off = (Boolean) filteredModel.getValueAt(row, myColumnMap[IS_DEPENDENT_COLUMN]);
        Boolean slave = (Boolean) filteredModel.getValueAt(row, myColumnMap[SLAVE]);
		// Dependent and slave rows stay hidden even in the expanded view. Otherwise the expanded
		// view shows every row and the filter view only rows flagged present.
		if (off || slave) return false;
		return myExpanded || ((Boolean) filteredModel.getValueAt(row, myColumnMap[PRESENT])).booleanValue();
	}

	/**
	 * Interner Dreh- und Angelpunkt der Klasse.
	 * Bestimmt, welche Zeilen des zugrundeliegende Modells verwendet werden.
	 * Baut ein Array auf, in dem die Tabellenzeilen bzw. deren Reihenfolge nach
	 * dem Zugrundemodell hinterlegt ist.
	 * <p>
	 * Datentypen:
	 * myRowMap & myColumnMap : int[], enthält das Mapping der eigenen Zeile bzw. Spalte auf die des zugr. Tabellenmodells
	 * mySortMap : Object[], enthält die Sortierposition von Leerzeilen
	 * </p>
	 */
	public void mapToBase() {
		int baseRows = filteredModel.getRowCount();
		if (!isGrid) {
			int max = -1; // höchster Sortierwert der passenden Zeilen
			int i = 0, row;
			int[] index = new int[baseRows];
			Integer z;
			for(row = 0; row < baseRows; row++) {
				if (checkRow(row)) {
					z = (Integer)filteredModel.getValueAt(row, myColumnMap[SORT]);
					if (z.intValue() > max) max = z.intValue();
					index[i++] = row;
				}
			}
			// ursprünglichen Füllgrad merken
			int rowCount = myRowMap == null ? i : getRowCount();
			// Available mode: all matching rows plus exactly one empty row appended at the end.
			// That empty row reports i, the number of matching rows, as its sort value.
			if (myAvailable) {
				myRowMap = Arrays.copyOf(index, i + 1);
				myRowMap[i] = -1; // Leerzeile
				myEmptyRowIndex = i;
				sortFill(rowCount);
			}
			else {
				// Fixed-slot mode: each matching row is placed at the index given by its sort
				// value, so sort values are expected to be distinct and in the range 0 to max. The
				// gaps between them stay empty rows.
				int size = max + 1;
				if (myRowMap != null) {
					int emptyCount = 0;
					for(int ii : myRowMap) {
						if (ii == -1) emptyCount++;
					}
					// The previous mapping's empty rows are kept, so a refresh does not drop rows
					// added by insertRow or insertBefore. Example: before there were 3 empty rows;
					// now max is 4 (size 5) and i = 4 rows match, leaving 1 gap. size becomes 5 +
					// 3 + 4 - 5 = 7, which gives 3 empty slots.
					if (size - i < emptyCount) size += emptyCount + i - size;
				}
				myRowMap = new int[size];
				mySortMap = new Object[size];
				// alle Zeilen zunächst als Leerzeilen
				for(i = 0; i < myRowMap.length; i++)
					myRowMap[i] = -1;
				for(row = 0; row < baseRows; row++) {
					if (checkRow(row)) {
						z = (Integer)filteredModel.getValueAt(row, myColumnMap[SORT]);
						myRowMap[z.intValue()] = row;
					}
				}
				// Renumbers sort values to match the final positions. For real rows this writes
				// into the filtered model, for empty rows into the freshly allocated mySortMap.
				int rows = getRowCount();
				for(row = 0; row < rows; row++) {
					setValueAt(row, row, SORT);
				}
			}
		}
		else {
			int i = 0;
			int[] index = new int[baseRows + 1];
			for(int r = 0; r < baseRows; r++) {
				if (isPresent(r)) {
					index[i++] = r;
				}
			}
			myRowMap = Arrays.copyOf(index, i);
			// Grid mode never has empty rows. The expanded view orders rows by display value, the
			// filter view by sort value.
			sort(myExpanded ? DISPLAY : SORT, true);
		}
		fireTableDataChanged();
	}

	/**
	 * @return the dbi
	 */
	@Override
	public Dbi getDbi() {
        return filteredModel.getDbi();
	}

	/**
	 * @param dbi the dbi to set
	 */
	@Override
	public void setDbi(Dbi dbi) {
        filteredModel.setDbi(dbi);
    }

    /**
	 * Setzt den Filterwert.
	 * 
	 * @param nFilterValue
	 */
	public void setFilterValue(String nFilterValue) {
	    myFilterValue = nFilterValue;
	}

	private AbstractColumnDesc createColumnDesc(int column) {
		AbstractColumnDesc cd = filteredModel.getColumnDesc(myColumnMap[column]);
		// A descriptor from the filtered model takes precedence. Only missing ones are created
		// here, named after the mapped base column.
		if (cd != null) {
			return cd;
		}
		switch(column) {
			case SLAVE:
			case IS_DEPENDENT_COLUMN:
			case IS_VIRTUAL_COLUMN:
			case PRESENT:
				cd = new ColumnDescBoolean();
				break;
			case DESC:
				cd = new ColumnDescBoolean();
				break;
			case COLUMN:
			case DISPLAY:
			case FILTER:
				cd = new ColumnDescString();
				break;
			case SORT:
				// The sort column is shown as text when it is the same column as the display
				// column.
				cd = myDisplayColumn.equals(mySortColumn) ? new ColumnDescString() : new ColumnDescInteger();
				break;
			case CTRL:
				cd = new ColumnDescBoolean();
				cd.setRenderer(new CtrlRenderer());
				break;
			default:
				throw new NoSuchElementException();
		}
		cd.columnName = getColumnName(column);
		cd.columnLabel = cd.columnName;
		cd.maskLabel = cd.columnName;
		cd.columnPositionObj = cd.columnPosition;
		cd.maskPositionObj = cd.maskPosition;
		return cd;
	}

	private AbstractColumnDesc makeCd(int column) {
		AbstractColumnDesc cd = createColumnDesc(column);
		// isCellEditable treats only editable 2 as editable.
		switch(column) {
			case PRESENT:
				cd.viewable = true;
				cd.editable = 2;
				cd.columnWidth = 40;
				cd.setColumnPresent(false);
				cd.setColumnPosition(0);
				break;
			case DISPLAY:
				cd.viewable = true;
				cd.editable = 0;
				cd.columnWidth = 360;
				cd.setColumnPresent(true);
				cd.setColumnPosition(0);
				break;
			case COLUMN:
				if (myInternalCol) {
					cd.viewable = true;
					cd.editable = 0;
					cd.columnWidth = 270;
					cd.setColumnPresent(false);
					cd.setColumnPosition(1);
					cd.columnLabel = "interner Name";
				}
				break;
			case FILTER:
			case SORT:
				cd.viewable = true;
				cd.editable = 0;
				cd.setColumnPresent(false);
				break;
			case DESC:
				cd.viewable = true;
				cd.editable = 2;
				cd.columnWidth = 40;
				cd.setColumnPresent(true);
				cd.setColumnPosition(1);
				break;
			case CTRL:
				cd.viewable = true;
				cd.editable = 2; // checkbox editieren
				cd.columnWidth = 40;
				cd.setColumnPresent(true);
				cd.setColumnPosition(2);
				break;
		}
		return cd;
	}

	@Override
	public void save(boolean dataChanged) throws Exception {
		filteredModel.save(dataChanged);
	}

	@Override
	public void refresh(String rem) {
		mapToBase();
	}

	@Override
	public EditDesc getEditDesc(int col) {
		return myCd[col];
	}

	@Override
	public AbstractColumnDesc getColumnDesc(int col) {
		return myCd[col];
	}

	@Override
	public AbstractColumnDesc[] getAllColumnDescs() {
		return myCd;
	}

	private void sortFill(int rowCount) {
		sort(SORT, true);
		if (myFilterValue == null || myAvailable) return;
		int prev = -1, curr;
		int rows = getRowCount();
		for(int i = 0; i < rows; i++) {
			prev++;
			curr = (Integer)getValueAt(i, SORT);
			if (curr < 0) continue;
			// Lücken in der Sortierfolge mit Leerzeilen auffüllen
			for(;prev < curr; prev++) {
				insertBefore(i);
				rows++;
				i++;
			}
		}
		for(; rows < rowCount; rows++) insertRow();
	}

	/**
	 * Sortiert das Zeilenmapping (Bubblesort) nach der angegebenen Spalte.
	 * 
	 * @param col - Spalte, nach der sortiert werden soll.
	 * @param ascending - sortiert aufsteigend, falls true
	 * @return immer false
	 */
	@Override
	public boolean sort(int col, boolean ascending) {
		boolean moreToSort = true;
		int fence, lastSwap, saved;
		// Bubble sort with a fence: everything after the last swap of a pass is already in place,
		// so the next pass stops there. With zero or one row no comparison runs. Only myRowMap is
		// reordered; the filtered model is not changed.
		fence = lastSwap = getRowCount() - 1; 
		while (moreToSort) {
			moreToSort = false;
			for (int i = 0, max = fence; i < max; i++) {
				int result = myComparator.compare(getValueAt(i, col), getValueAt(i + 1, col));
				if ((ascending && result > 0) || (!ascending && result < 0)) {
					saved = myRowMap[i];
					myRowMap[i] = myRowMap[i + 1];
					myRowMap[i + 1] = saved;
					lastSwap = i;
					moreToSort = true;
				}
			}
			fence = lastSwap;
		}
		return false;
	}

	/**
	 * Liefert die Spalte, nach der sortiert wird.
	 * 
	 * @return den eigenen Index für SORT
	 */
	@Override
	public int getSortIndex() {
		return SORT;
	}

	/**
	 * Liefert den Index, auf den das Element hochgeswapt wurde,
	 * bzw. den eigenen falls man oben war.
	 * 
	 * @param myIndex
	 * @return new Index
	 */
	@Override
	public int upElement(int myIndex) {
		// The neighbour is found in view order through the JTable row sorter and converted back,
		// so a sorted table moves the element past the row visibly above it. The returned index is
		// a model index.
		JTable table = getViewPanel().getJTable();
		int x = table.convertRowIndexToView(myIndex);
		if (x > 0) {
			int y = table.convertRowIndexToModel(x-1);
			// Sort values are swapped before the mapping, so each base row receives the sort value
			// of the slot it moves into.
			Object vx = getValueAt(myIndex, SORT), vy = getValueAt(y, SORT);
			setValueAt(vy, myIndex, SORT);
			setValueAt(vx, y, SORT);
			int cx = myRowMap[myIndex], cy = myRowMap[y];
			myRowMap[myIndex] = cy;
			myRowMap[y] = cx;
			// mySortMap exists only in fixed-slot mode. Swapping it carries an empty row's newly
			// written sort value along with that row.
			if (!myAvailable && myFilterValue != null) {
				Object sx = mySortMap[myIndex], sy = mySortMap[y];
				mySortMap[myIndex] = sy;
				mySortMap[y] = sx;
			}
			myIndex = y;
		}
		return myIndex;
	}

	/**
	 * Liefert den Index, auf den das Element runtergeswapt wurde,
	 * bzw. den eigenen falls man ganz unten war.
	 * 
	 * @param myIndex
	 * @return new Index
	 */
	@Override
	public int downElement(int myIndex) {
		JTable table = getViewPanel().getJTable();
		int rows = getRowCount();
		int x = table.convertRowIndexToView(myIndex);
		// Same steps as upElement, towards the row visibly below. Nothing changes when the element
		// is already last in view order.
		if (x + 1 < rows) {
			int y = table.convertRowIndexToModel(x+1);
			Object vx = getValueAt(myIndex, SORT), vy = getValueAt(y, SORT);
			setValueAt(vy, myIndex, SORT);
			setValueAt(vx, y, SORT);
			int cx = myRowMap[myIndex], cy = myRowMap[y];
			myRowMap[myIndex] = cy;
			myRowMap[y] = cx;
			if (!myAvailable && myFilterValue != null) {
				Object sx = mySortMap[myIndex], sy = mySortMap[y];
				mySortMap[myIndex] = sy;
				mySortMap[y] = sx;
			}
			myIndex = y;
		}
		return myIndex;
	}


	/**
	 * Acts only on a GridColumnModel and only on virtual columns, and turns off only rows
	 * currently flagged present. The filtered model receives its own row index from myRowMap.
	 */
	void setDependentOff(int rowIndex) {
		if (!(filteredModel instanceof GridColumnModel))
			return;
		if (Boolean.TRUE.equals(getValueAt(rowIndex, IS_VIRTUAL_COLUMN))) {
			if (Boolean.TRUE.equals(getValueAt(rowIndex, PRESENT))) {
				GridColumnModel gcm = (GridColumnModel) filteredModel;
				gcm.setDependentOff(myRowMap[rowIndex]);
			}
		}
	}

	void setDependentOn(int rowIndex) {
		if (!(filteredModel instanceof GridColumnModel))
			return;
		if (Boolean.TRUE.equals(getValueAt(rowIndex, IS_VIRTUAL_COLUMN))) {
			GridColumnModel gcm = (GridColumnModel) filteredModel;
			gcm.setDependentOn(myRowMap[rowIndex]);
		}
	}

	/**
	 * Vertauscht zwei Zeilen im Zeilenmapping, ohne das Basismodell zu ändern.
	 * 
	 * @param rowIndex1
	 *            Ausgangszeile 1
	 * @param rowIndex2
	 *            Ausgangszeile 2
	 */
	@Override
	public void exchangeRows(int rowIndex1, int rowIndex2) {
		int index1 = myRowMap[rowIndex1];
		int index2 = myRowMap[rowIndex2];
		myRowMap[rowIndex1] = index2;
		myRowMap[rowIndex2] = index1;
	}

	/**
	 * Liefert das unterliegende Basismodel.
	 * @return das Basismodel des gefilterten Models
	 */
	@Override
	public ViewModel getBaseModel() {
		return filteredModel.getBaseModel();
	}

	/**
	 * Methode fuer Filtermodel, liefert nicht transformierten Index.
	 * @param rowIndex : Index der Zeile in der Masken-Sicht
	 * @return Index der Zeile in der Basis-Sicht, -1 für eine Leerzeile
	 */
	@Override
	public int getBaseRow(int rowIndex) {
		// An empty row has no row in the filtered model, so -1 is returned without delegating.
		if (myRowMap[rowIndex] == -1) return -1;
		return filteredModel.getBaseRow(myRowMap[rowIndex]);
	}

	/**
	 * Liefert die Indizes der Schlüsselfelder in diesem Model für
	 * die Identifikation des Datensatzes, -1 für Schlüsselspalten,
	 * die hier nicht abgebildet sind.
	 *
	 * @return Indizes
	 */
	@Override
	public int[] getKeyIndizes() {
		// Computed once and cached, since myColumnMap does not change after init. If one base
		// column is mapped to several own columns, as filter and sort are in the grid
		// constructors, the lowest own index is used.
		if (myKeyIndex == null) {
			int[] keys = filteredModel.getKeyIndizes();
			myKeyIndex = new int[keys.length];
			for(int i = 0; i < keys.length; i++) {
				int col = -1;
				for(int k = 0; k < myColumnMap.length; k++) {
					if (myColumnMap[k] == keys[i]) {
						col = k;
						break;
					}
				}
				myKeyIndex[i] = col;
			}
		}
		return myKeyIndex;
	}

	/**
	 * Returns the primary keys of the given row from the filtered model.
	 *
	 * @param rowIndex
	 * @return the keys matching the row. The order of the keys matches the order
	 *         of KeyIndizes.
	 */
	@Override
	public Object[] getKeys(int rowIndex) {
		return filteredModel.getKeys(myRowMap[rowIndex]);
	}

	/**
	 * Resolves the row matching the given keys.
	 *
	 * @param rowIndex
	 * @param keys the keys, columns matching the order of keyIndizes
	 * @return model-row the row matching the keys, -1 if not found
	 */
	@Override
	public int resolveKeys(int rowIndex, Object[] keys) {
		// The filtered model resolves in its own row space. The result is translated back by a
		// linear search over myRowMap.
		rowIndex = filteredModel.resolveKeys(myRowMap[rowIndex], keys);
		if (rowIndex == -1) return -1;
		for(int i = 0; i < myRowMap.length; i++) {
			if (myRowMap[i] == rowIndex) return i;
		}
		return -1;
	}

	/**
	 * sets filter or expanded status
	 * 
	 * @param expanded true for expanded, false for filtered status
	 */
	@Override
	public void setExpanded(boolean expanded) { 
		// if already set, skip
		if (myExpanded == expanded) return;
		myExpanded = expanded;
		// enable/disable assignment column
		myCd[PRESENT].setColumnPresent(expanded);
		int offset = 1;
		if (!expanded) offset = -1;
		for(int k = 1; k < myCd.length; k++)
			myCd[k].setColumnPosition(myCd[k].columnPosition + offset);
		mapToBase();
		fireTableCellUpdated(0, 0);
	}
	
	@Override
	public boolean isExpanded() {
		return myExpanded;
	}

	/**
	 * Anzahl der Spalten laut Column-Mapping.
	 */
	@Override
	public int getColumnCount() {
		return myColumnMap.length;
	}

	/**
	 * Datentyp der Spalte aus dem zugrundeliegenden Model.
	 * 
	 * @param columnIndex
	 *            Index der Spalte
	 * @return Datentyp
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return filteredModel.getColumnClass(myColumnMap[columnIndex]);
	}

	/**
	 * the name of the given column
	 * @param columnIndex
	 * @return column name
	 */
	@Override
	public String getColumnName(int columnIndex) {
		return filteredModel.getColumnName(myColumnMap[columnIndex]);
	}

	/**
	 * Anzahl der Zeilen im Row-Mapping.
	 * 
	 * @return Anzahl der Zeilen
	 */
	@Override
	public int getRowCount() {
		return myRowMap != null ? myRowMap.length : 0;
	}

	/**
	 * Fragt einen bestimmten Datenwert in der Tabelle ab.
	 * 
	 * @param rowIndex
	 *            Index der angefragten Zeile
	 * @param columnIndex
	 *            Index der angefragten Spalte
	 * @return Wert der Position
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Leereintrag
		if (myRowMap[rowIndex] == -1) {
			// Empty rows have no counterpart in the filtered model and return placeholder values
			// instead. In available mode the SORT value is myEmptyRowIndex.
			switch (columnIndex) {
			case IS_DEPENDENT_COLUMN:
			case IS_VIRTUAL_COLUMN:
			case PRESENT: return Boolean.FALSE;
			case DISPLAY: return "<empty>"; //$NON-NLS-1$
			case COLUMN : return " "; //$NON-NLS-1$
			case FILTER : return myFilterValue;
			case SORT: 
				if (myAvailable) return myEmptyRowIndex;
				return mySortMap[rowIndex];
			default: return null;
			}
		}
		return filteredModel.getValueAt(myRowMap[rowIndex], myColumnMap[columnIndex]);
    }

	/**
	 * Setzt den Wert einer Zeile und Spalte.
	 * 
	 * @param value
	 *            - der Wert, der gesetzt werden soll
	 * @param rowIndex
	 *            - Zeilenindex
	 * @param columnIndex
	 *            - Spaltenindex
	 */
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// Empty rows keep only their sort value, in mySortMap. Writes to other columns are ignored
		// and no event is fired.
		if (myRowMap[rowIndex] == -1) {
			if (columnIndex == SORT && mySortMap != null) mySortMap[rowIndex] = value;
			return;
		}
		filteredModel.setValueAt(value, myRowMap[rowIndex], myColumnMap[columnIndex]);
		// aktuelle Zeile aktualisieren
		fireTableCellUpdated(rowIndex, columnIndex); // current row
	}

	/**
	 * Spaltenweise Editierfähigkeit des Models.
	 * 
	 * @param rowIndex
	 *            Zeile
	 * @param columnIndex
	 *            Spalte
	 * @return true when cell is editable
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (myRowMap[rowIndex] == -1) return false;
		// The Ctrl checkbox is editable per row, as the filtered model decides for the mapped row.
		if (columnIndex == CTRL) return filteredModel.canCtrlSort(myRowMap[rowIndex]);
		switch(myCd[columnIndex].editable) {
			case 2: return true;
			default: return false;
		}
	}

	/**
	 * Einfuegen einer Leerzeile am Ende, nur bei gesetztem Filterwert.
	 * 
	 * @return Index der neuen Zeile, sonst -1
	 */
	@Override
	public int insertRow() {
		// Only in fixed-slot mode, with a filter value set and not in available mode. The new
		// empty row gets its own index as sort value. Otherwise nothing changes and -1 is
		// returned.
		if (!myAvailable && myFilterValue != null) {
			int dr = myRowMap.length;
			int[] tmp = myRowMap;
			Object[] tmp2 = mySortMap;
			myRowMap = new int[dr + 1];
			mySortMap = new Object[dr + 1];
			for(int i = 0; i < dr; i++) {
				myRowMap[i] = tmp[i];
				mySortMap[i] = tmp2[i];
			}
			// row zeigt IMMER auf Leereintrag der Filterspalte
			myRowMap[dr] = -1;
			mySortMap[dr] = dr;
			fireTableRowsInserted(dr, dr);
			return dr;
		}
		return -1;
	}

	// Leerzeile vor der angegebenen Zeile einfügen
	private void insertBefore(int r) {
		// Only in fixed-slot mode. Rows from r onwards move down by one, together with their
		// mySortMap entries.
		if (!myAvailable && myFilterValue != null) {
			int drr = myRowMap.length + 1;
			int[] tmp = myRowMap;
			Object[] tmp2 = mySortMap;
			myRowMap = new int[drr];
			mySortMap = new Object[drr];
			int i = 0;
			for(; i < r; i++) {
				myRowMap[i] = tmp[i];
				mySortMap[i] = tmp2[i];
			}
			// row zeigt IMMER auf Leereintrag der Filterspalte
			myRowMap[r] = -1;
			mySortMap[r] = r - 1;
			for(i = r + 1; i < drr; i++) {
				myRowMap[i] = tmp[i-1];
				mySortMap[i] = tmp2[i-1];
			}
			fireTableRowsInserted(r, r);
		}
	}

	/**
	 * Löscht eine Zeile aus dem Row-Mapping und nummeriert die Sortierwerte
	 * der nachfolgenden Zeilen neu.
	 */
	@Override
	public void deleteRow(int rowIndex) {
		int[] tmp = myRowMap;
		Object[] tmp2 = mySortMap;
		myRowMap = new int[tmp.length - 1];
		mySortMap = tmp2 == null ? null : new Object[tmp.length - 1];
		int i = 0;
		for(; i < rowIndex; i++) {
			myRowMap[i] = tmp[i];
			if (tmp2 != null) mySortMap[i] = tmp2[i];
		}
		// Every following row gets its new position as sort value, so sort values keep matching
		// positions. For real rows this writes into the filtered model.
		for(i = rowIndex; i < myRowMap.length; i++) {
			myRowMap[i] = tmp[i+1];
			if (tmp2 != null) mySortMap[i] = tmp2[i+1];
			setValueAt(i, i, SORT);
		}
		fireTableRowsDeleted(rowIndex, rowIndex);
	}

	/**
	 * defines alignment of the given column, default is 2.
	 */
	@Override
	public int getAlignment(int col) {
		EditDesc cd = getEditDesc(col);
		if (cd != null) return cd.alignment;
		return 2;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("filteredModel", filteredModel)
				.add("mySortColumn", mySortColumn)
				.add("myDescColumn", myDescColumn)
				.toString();
	}
}
