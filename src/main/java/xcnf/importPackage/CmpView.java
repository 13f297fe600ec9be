/*
 * Compares a source model holding rows to import with a destination model and builds a panel that
 * lists the differences, matching rows by primary-key values. Optional setters fix the column
 * pairing, the destination key, the updater and dialog mode. compare() then fills in any of these
 * left null, builds the result model and panel, and fills its rows. Column indices live in two
 * parallel arrays: position k pairs one column from each side, -1 marks a side without that
 * column, and myCopyIndex maps each position to its result column. The result lists delete rows, a
 * separator, changed destination/source pairs, a separator, then insert rows.
 */
package xcnf.importPackage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import xcnf.basicPackage.AccessDesc;
import xcnf.basicPackage.IViewModelDbi;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.RowInitializer;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;

/**
 * Diese Klasse wird benutzt um das Datenbankabbild mit den neu 
 * zu importierenden Daten zu vergleichen und eine Mengenanzeige 
 * für den Import zu generieren.
 * 
 */
public final class CmpView {
	/**
	 * Dst
	 */
	private static final Integer DST = Integer.valueOf(1);

	/**
	 * Src
	 */
	private static final Integer SRC = Integer.valueOf(2);

	/**
	 * MyContext
	 */
	private final ViewContext context;

	/**
	 * MyDstModel
	 */
	private final ViewModel myDstModel;

	/**
	 * MyDstHash
	 */
	private Map<String, Integer> myDstHash;

	/**
	 * DstKezIndizes
	 */
	private int[] dstKezIndices;

	/**
	 * DstIndizes
	 */
	private int[] dstIndices;

	/**
	 * MyCopyIndex
	 */
	private int[] myCopyIndex;

	/**
	 * MySrcModel
	 */
	private final ViewModel mySrcModel;

	/**
	 * MySrcHash
	 */
	private Map<String, Integer> mySrcHash;

	/**
	 * SrcKezIndizes
	 */
	private int[] srcKezIndices;

	/**
	 * SrcIndizes
	 */
	private int[] srcIndices;

	/**
	 * MyUpdater
	 */
	private String myUpdater;

	/**
	 * Diese Methode erzeugt ein View-Objekt auf Source- und Destination Model.
	 * 
	 * @param context
	 *            Context
	 * @param srcModel
	 *            Model
	 * @param dstModel
	 *            Model
	 */
	public CmpView(ViewContext context, ViewModel srcModel, ViewModel dstModel) {
		// Only stores the models; all index arrays stay null until a setter or compare() fills
		// them.
		this.context = context;
		mySrcModel = srcModel;
		myDstModel = dstModel;
	}

	/**
	 * Diese Map wird gesetzt
	 * 
	 * @param srcS
	 *            Benennung
	 * @param dstS
	 *            Benennung
	 */
	public void setColumnMap(String[] srcS, String[] dstS) {
		// Position k pairs srcS[k] with dstS[k], so both arrays should have the same length. A
		// null name yields -1 for that side. Once set, getDefaults no longer builds the name-based
		// map.
		srcIndices = getIndizes(mySrcModel, srcS);
		dstIndices = getIndizes(myDstModel, dstS);
	}

	/**
	 * Dieser Primaerschluessel wird gesetzt
	 * 
	 * @param columns
	 *            Spaltennamen
	 */
	public void setPrimaryKey(String[] columns) {
		// Replaces the destination model's own key. createSrcKey still derives the source key from
		// it, so each named column must also appear in the column map.
		dstKezIndices = getIndizes(myDstModel, columns);
	}

	/**
	 * Dieser Updater wird gesetzt
	 * 
	 * @param klasse
	 *            Klasse
	 */
	public void setUpdater(String klasse) {
		myUpdater = klasse;
	}

	/**
	 * MyForDialog
	 */
	private boolean forDialog;

	/**
	 * Diese Methode wird gesetzt
	 */
	public void setForDialog() {
		// Only makes makeViewPanel pass "dialog" as the command panel parameter; nothing switches
		// it back.
		forDialog = true;
	}

	/**
	 * Diese Methode vergleicht die Daten.
	 * 
	 * @return Daten
	 */
	public ViewPanel compare() {
		// Defaults must be resolved first: makeViewPanel sizes the result columns from dstIndices,
		// and fillViewPanel hashes rows by both key arrays.
		getDefaults();
		ViewPanel res = makeViewPanel();
		fillViewPanel(res);
		res.getViewModel().confirm();
		return res;
	}

	/**
	 * Diese Methode initialisiert dstIndices in srcIndices im mySrcModel.
	 */
	private void getDefaultMap() {
		// First counts the source columns that have no destination column of the same name, to
		// size both arrays. Example: destination A,B,C and source B,D give srcCount 1, dstIndices
		// [0,1,2,-1] and srcIndices [-1,0,-1,1].
		int srcCount = 0;
		int[] srcIndizes = new int[mySrcModel.getColumnCount()];
		for (int k = 0; k < srcIndizes.length; k++) {
			String name = mySrcModel.getColumnDesc(k).columnName;
			srcIndizes[k] = myDstModel.findColumn(name);
			if (srcIndizes[k] == -1) {
				srcCount++;
			}
		}

		dstIndices = new int[myDstModel.getColumnCount() + srcCount];
		srcIndices = new int[myDstModel.getColumnCount() + srcCount];
		// Each destination column takes the position equal to its own index, and its source
		// partner is matched by name, or -1.
		for (int k = 0; k < myDstModel.getColumnCount(); k++) {
			dstIndices[k] = k;
			String name = myDstModel.getColumnDesc(k).columnName;
			srcIndices[k] = mySrcModel.findColumn(name);
		}

		int count = 0;
		// The loop is bounded by count, not by the source column count. It stops once all srcCount
		// unmatched source columns are appended after the destination positions.
		for (int k = 0; count < srcCount; k++) {
			String name = mySrcModel.getColumnDesc(k).columnName;
			if (myDstModel.findColumn(name) == -1) {
				srcIndices[count + myDstModel.getColumnCount()] = k;
				dstIndices[count + myDstModel.getColumnCount()] = -1;
				count++;
			}
		}
	}

	/**
	 * Diese Methode initialisiert die dstIndices im myDstModel.
	 */
	private void createDefaultDstKey() {
		// A destination key is required because rows are matched by key. A model with no key
		// columns fails here with IllegalArgumentException.
		dstKezIndices = myDstModel.getKeyIndizes();
		if (dstKezIndices == null || dstKezIndices.length == 0) {
			throw new IllegalArgumentException("dst model: invalid primary key");
		}
	}

	/**
	 * Dieser Primaerschlüssel aus mySrcModel pro dstIndices wird erzeugt.
	 */
	private void createSrcKey() {
		srcKezIndices = new int[dstKezIndices.length];
		// Each destination key column is looked up by position in dstIndices, and the paired
		// source column is taken. A key column missing from dstIndices makes getIndex return -1,
		// which then fails as an array index.
		for (int k = 0; k < dstKezIndices.length; k++) {
			int index = getIndex(dstIndices, dstKezIndices[k]);
			srcKezIndices[k] = srcIndices[index];
		}
	}

	/**
	 * Case all things missing: Get defaults
	 */
	private void getDefaults() {
		// Each part is filled only if still null, so setters called before compare() win.
		// srcKezIndices has no setter, so the first compare() always derives it.
		if (srcIndices == null) {
			getDefaultMap();
		}
		if (dstKezIndices == null) {
			createDefaultDstKey();
		}
		if (srcKezIndices == null) {
			createSrcKey();
		}
	}

	/**
	 * Das ViewPanel wird erzeugt.
	 * 
	 * @return Panel
	 */
	private ViewPanel makeViewPanel() {
		// The template's view description becomes the result's description, and its columns are
		// appended after the data columns.
		ViewModel tplModel = ViewModelGenerators.generateViewModel(context, "XCNF_CMP_TPL", true);
		ViewDesc tpl = tplModel.getViewDesc();
		// Example: destination view ART and source view ART_IMP give the name ART/ART_IMP.
		tpl.setViewName(myDstModel.getViewDesc().getViewName() + "/" + mySrcModel.getViewDesc().getViewName());
		tpl.setViewTitle(tpl.getViewName());
		tpl.setViewKeys(myDstModel.getViewDesc().getViewKeys());

		tpl.setSelPanelType(SimpleFilterPanel.class.getName());
		// The filter holds at most two key columns with type codes from buildPrimaryKeyFilter,
		// followed by fixed entries for the $XTYP, $XDEL, $XMOD and $XINS columns.
		tpl.setSelPanelParams(buildPrimaryKeyFilter() + "$XTYP 3 $XDEL 2 [ 1 0 ] $XMOD 2 [ 1 0 ]  $XINS 2 [ 1 0 ]");
		tpl.setCmdPanelType(CmpCmdPanel.class.getName());
		if (forDialog) {
			tpl.setCmdPanelParams("dialog");
		}
		if (myUpdater != null) {
			tpl.setUpdater(myUpdater);
		}

		AbstractColumnDesc[] tplCds = tplModel.getAllColumnDescs();
		// Sized for every position plus the template columns. cmpColumns marks result columns that
		// hold both a destination and a source value; CmpRenderer and CmpViewModel.isEqual read
		// these flags.
		AbstractColumnDesc[] cds = new AbstractColumnDesc[dstIndices.length + tplCds.length];
		boolean[] cmpColumns = new boolean[cds.length];
		myCopyIndex = new int[dstIndices.length];
		int kk = 0;
		// Destination-backed positions come first in position order, then source-only ones. Result
		// column kk therefore differs from position k whenever a position is skipped, and
		// myCopyIndex records the mapping.
		for (int k = 0; k < dstIndices.length; k++) {
			if (dstIndices[k] != -1) {
				if (srcIndices[k] != -1) {
					cmpColumns[kk] = true;
				}
				cds[kk] = makeCd(k, kk);
				myCopyIndex[k] = kk;
				kk++;
			}
		}
		for (int k = 0; k < srcIndices.length; k++) {
			if (dstIndices[k] == -1 && srcIndices[k] != -1) {
				cmpColumns[kk] = false;
				cds[kk] = makeCd(k, kk);
				myCopyIndex[k] = kk;
				kk++;
			}
		}
		// Template columns go last and get a $ prefix on their name; rows address them by names
		// such as $XSORT and $XDEL.
		for (AbstractColumnDesc tplCd : tplCds) {
			cmpColumns[kk] = false;
			cds[kk] = tplCd;
			cds[kk].columnIndex = kk;
			cds[kk].columnName = "$" + cds[kk].columnName;
			kk++;
		}
		
		tpl.cd = cds;

		// The result model is generated from the destination view, but as a SimpleFilterModel
		// whose parameters name CmpViewModel. The casts below rely on getModel() and
		// getBaseModel() returning that CmpViewModel.
		ViewDescModifier mod = (ctx, desc) -> {
			desc.setModelType(SimpleFilterModel.class.getName());
			desc.setModelParams(CmpViewModel.class.getName());
		};

		SimpleFilterModel resModel;
		resModel = (SimpleFilterModel) ViewModelGenerators.generateViewModel(context, myDstModel.getViewDesc()
				.getViewName(), true, mod);
		((IViewModelDbi) resModel).setColumnDesc(context, cds);
		((IViewModelDbi) resModel).init(0);
		// Each access descriptor is cloned, not just the array, before CmpViewModel takes them. A
		// CloneNotSupportedException is rethrown as IllegalStateException.
		AccessDesc[] deeplyClonedDstModelAccessDescs = Arrays.stream(myDstModel.getAccessDescs().clone())
		.map(it -> {
			try {
				return it.clone();
			} catch (CloneNotSupportedException exc) {
				throw new IllegalStateException(exc);
			}
		}).toArray(AccessDesc[]::new);
		((CmpViewModel) resModel.getModel()).setDestinationAccessDescs(deeplyClonedDstModelAccessDescs);

		tpl.layoutContext = "$cmp";
		initLayout(tpl, cds);
		// Loading the layout needs the default column layout from initLayout and the $cmp layout
		// context set first.
		ViewDesc.loadViewLayout(context, tpl, tpl.getViewName(), ViewContexts.getLayoutProfileFor(context), true);
		ViewDescs.enableActionsForView(tpl, StdFunc.ActionType.CONFIG_FILTER);
		tpl.setCFilterRight(true);

		resModel.setViewDesc(tpl);
		ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(context);
		vpg.setViewModel(resModel, tpl);
		ViewPanel res = vpg.generateViewPanel();
		res.init();
		// The renderer gets the compare flags. CmpViewModel.removeEqualRows depends on rows
		// staying in their inserted block order.
		res.getCnfTable().setDefaultRenderer(new CmpRenderer(cmpColumns));
		res.getCnfTable().setNoSort();

		// Access descriptor indices refer to destination model columns. Each is mapped by name to
		// its result column, and entries with no such column become -1 before shrinkArray.
		// Example: destination column 0 named ID, placed at result column 2, becomes 2.
		if (resModel.getDbi() != null) {
			for (AccessDesc ad : resModel.getAccessDescs()) {
				int[] index = ad.getPkIndex();
				for (int k = 0; k < index.length; k++) {
					String name = myDstModel.getColumnDesc(index[k]).columnName;
					index[k] = resModel.findColumn(name);
				}
				ad.setPkIndex(Utilities.shrinkArray(index, -1));
				index = ad.getIndex();
				for (int k = 0; k < index.length; k++) {
					String name = myDstModel.getColumnDesc(index[k]).columnName;
					index[k] = resModel.findColumn(name);
				}
				ad.setIndex(Utilities.shrinkArray(index, -1));
			}
		}

		((CmpViewModel) res.getViewModel().getBaseModel()).setCmpColumn(cmpColumns);
		return res;
	}

	/**
	 * Diese Filter wird gebaut.
	 * 
	 * @return Filter
	 */
	private String buildPrimaryKeyFilter() {
		// Writes each key column's name and a type code chosen by its column desc class, with 1
		// for every other class; the loop stops after the second key. Example: keys ID (double)
		// and NAME (text) give "ID 12 NAME 1 ".
		StringBuilder buf = new StringBuilder();
		for (int k = 0; k < dstKezIndices.length; k++) {
			AbstractColumnDesc cd = myDstModel.getColumnDesc(dstKezIndices[k]);
			buf.append(cd.columnName).append(' ');

			if (cd instanceof ColumnDescKeylist) {
				buf.append(3).append(' ');
			} else if (cd instanceof ColumnDescDouble)
			{
				buf.append(12).append(' ');
			} else if (cd instanceof ColumnDescBoolean) {
				buf.append(2).append(' ');
			} else if (cd instanceof ColumnDescDate) {
				buf.append(5).append(' ');
			} else {
				buf.append(1).append(' ');
			}
			if (k == 1) // nur 2 Parameter
			{
				break;
			}
		}
		return buf.toString();
	}

	/**
	 * Das ViewPanel wird gefuellt.
	 * 
	 * @param viewPanel
	 *            ViewPanel
	 */
	private void fillViewPanel(ViewPanel viewPanel) {
		// Both maps go from a key string to a row number; the put in hashData overwrites, so each
		// key keeps its last row.
		ViewModel viewModel = viewPanel.getViewModel();
		myDstHash = new HashMap<String, Integer>();
		hashData(myDstHash, myDstModel, dstKezIndices);
		mySrcHash = new HashMap<String, Integer>();
		hashData(mySrcHash, mySrcModel, srcKezIndices);

		// Rows are added in block order with sort values 1, 4, 2, 4, 3: deletes, separator,
		// changed pairs, separator, inserts. The row initializer is detached meanwhile and
		// restored afterwards.
		RowInitializer initializer = viewModel.getRowInitializer();
		viewModel.setRowInitializer(null);
		fillDel(viewModel);
		insertEmptyRow(viewModel);
		fillMod(viewModel);
		insertEmptyRow(viewModel);
		fillIns(viewModel);
		viewModel.setRowInitializer(initializer);
	}

	/**
	 * Fill prepared delete rows
	 * 
	 * @param viewModel
	 *            ViewModel
	 */
	private void fillDel(ViewModel viewModel) {
		// Each destination row whose key has no source row becomes a delete row. Destination rows
		// sharing a key are each listed.
		for (int i = 0, rows = myDstModel.getRowCount(); i < rows; i++) {
			String key = getHashKey(myDstModel, i, dstKezIndices);
			Integer srcRow = mySrcHash.get(key);
			if (srcRow == null) {
				insertRow(viewModel, i, -1);
			}
		}
	}

	/**
	 * Fill prepared update rows
	 * 
	 * @param viewModel
	 *            ViewModel
	 */
	private void fillMod(ViewModel viewModel) {
		// A destination key with a source row is listed only if a mapped column differs. dstRow is
		// the last destination row with that key, so duplicate keys list the same pair more than
		// once.
		for (int i = 0, rows = myDstModel.getRowCount(); i < rows; i++) {
			String key = getHashKey(myDstModel, i, dstKezIndices);
			Integer dstRow = myDstHash.get(key);
			if (dstRow != null) {
				Integer srcRow = mySrcHash.get(key);
				if (srcRow != null) {
					int dst = dstRow.intValue();
					int src = srcRow.intValue();
					if (different(dst, src)) {
						insertRow(viewModel, dst, src);
					}
				}
			}
		}
	}

	/**
	 * Fill prepared insert rows
	 * 
	 * @param viewModel
	 *            ViewModel
	 */
	private void fillIns(ViewModel viewModel) {
		// Each source row whose key is absent from the destination gives an insert row, using the
		// last source row with that key. srcRow is never null here, because the hash was built
		// from these same rows.
		for (int i = 0, rows = mySrcModel.getRowCount(); i < rows; i++) {
			String key = getHashKey(mySrcModel, i, srcKezIndices);
			Integer srcRow = mySrcHash.get(key);
			if (srcRow != null) {
				Integer dstRow = myDstHash.get(key);
				if (dstRow == null) {
					insertRow(viewModel, -1, srcRow);
				}
			}
		}
	}

	/**
	 * Gibt das Ergebnis der Differenzprüfung zurueck.
	 * 
	 * @param dstRow
	 *            Ziel
	 * @param srcRow
	 *            Zeile
	 * @return Ergebnis
	 */
	private boolean different(int dstRow, int srcRow) {
		// Only positions mapped on both sides are compared, using Objects.equals. Two nulls are
		// equal, but values of different types, such as Integer 1 and Long 1, differ.
		for (int k = 0; k < dstIndices.length; k++) {
			if (dstIndices[k] == -1) {
				continue;
			}
			if (srcIndices[k] == -1) {
				continue;
			}
			Object dst = myDstModel.getValueAt(dstRow, dstIndices[k]);
			Object src = mySrcModel.getValueAt(srcRow, srcIndices[k]);
			if (!Objects.equals(dst, src)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method inserts the rows for a destination and/or source row
	 * 
	 * @param viewModel
	 *            Model.
	 * @param dstRow
	 *            ZielZeile.
	 * @param srcRow
	 *            Quellzeile
	 */
	private void insertRow(ViewModel viewModel, int dstRow, int srcRow) {
		// A destination row is always inserted before its source row, so in a changed pair the
		// source row directly follows its destination row; CmpViewModel.removeEqualRows relies on
		// this. All three flags start false. A pair sets $XMOD on both rows with sort 2, a lone
		// destination row sets $XDEL with sort 1, and a lone source row sets $XINS with sort 3.
		if (dstRow != -1) {
			int row = viewModel.insertRow();
			ViewModels.setValueAt(viewModel, Boolean.FALSE, row, CmpViewModel.MOD_COLUMN);
			ViewModels.setValueAt(viewModel, Boolean.FALSE, row, "$XDEL");
			ViewModels.setValueAt(viewModel, Boolean.FALSE, row, CmpViewModel.INSERT_COLUMN);
			if (srcRow != -1) {
				ViewModels.setValueAt(viewModel, Boolean.TRUE, row, CmpViewModel.MOD_COLUMN);
				ViewModels.setValueAt(viewModel, Integer.valueOf(2), row, CmpViewModel.SORT_COLUMN);
			} else {
				ViewModels.setValueAt(viewModel, Boolean.TRUE, row, "$XDEL");
				ViewModels.setValueAt(viewModel, Integer.valueOf(1), row, CmpViewModel.SORT_COLUMN);
			}
			// The type marks the side: 1 for destination, 2 for source. CmpViewModel makes source
			// rows read-only and applies required fields to destination rows only.
			ViewModels.setValueAt(viewModel, DST, row, CmpViewModel.TYP_COLUMN);
			copyRowFromDst(viewModel, row, dstRow);
		}
		if (srcRow != -1) {
			int row = viewModel.insertRow();
			ViewModels.setValueAt(viewModel, Boolean.FALSE, row, CmpViewModel.MOD_COLUMN);
			ViewModels.setValueAt(viewModel, Boolean.FALSE, row, "$XDEL");
			ViewModels.setValueAt(viewModel, Boolean.FALSE, row, CmpViewModel.INSERT_COLUMN);
			if (dstRow != -1) {
				ViewModels.setValueAt(viewModel, Boolean.TRUE, row, CmpViewModel.MOD_COLUMN);
				ViewModels.setValueAt(viewModel, Integer.valueOf(2), row, CmpViewModel.SORT_COLUMN);
			} else {
				ViewModels.setValueAt(viewModel, Boolean.TRUE, row, CmpViewModel.INSERT_COLUMN);
				ViewModels.setValueAt(viewModel, Integer.valueOf(3), row, CmpViewModel.SORT_COLUMN);
			}
			ViewModels.setValueAt(viewModel, SRC, row, CmpViewModel.TYP_COLUMN);
			copyRowFromSrc(viewModel, row, srcRow);
		}
	}

	/**
	 * Copy a row from the destination table
	 * 
	 * @param viewModel
	 *            Model
	 * @param row
	 *            Zeile
	 * @param dstRow
	 *            Zeile
	 */
	private void copyRowFromDst(ViewModel viewModel, int row, int dstRow) {
		// Values land in result column myCopyIndex[k]; source-only positions are skipped.
		for (int k = 0; k < dstIndices.length; k++) {
			if (dstIndices[k] == -1) {
				continue;
			}
			Object value = myDstModel.getValueAt(dstRow, dstIndices[k]);
			viewModel.setValueAt(value, row, myCopyIndex[k]);
		}
	}

	/**
	 * Copy a row from the source table
	 * 
	 * @param viewModel
	 *            Model
	 * @param row
	 *            Zeile
	 * @param srcRow
	 *            Zeile
	 */
	private void copyRowFromSrc(ViewModel viewModel, int row, int srcRow) {
		// A position mapped on both sides writes into the same result column as the destination
		// copy, so the source row shows its own value there. Source-only positions fill their own
		// columns.
		for (int k = 0; k < srcIndices.length; k++) {
			if (srcIndices[k] == -1) {
				continue;
			}
			Object value = mySrcModel.getValueAt(srcRow, srcIndices[k]);
			viewModel.setValueAt(value, row, myCopyIndex[k]);
		}
	}

	/**
	 * Insert an empty row and set sort field to maximum
	 * 
	 * @param viewModel
	 *            Model
	 */
	private static void insertEmptyRow(ViewModel viewModel) {
		// Separator rows have every column null and sort 4. Their null type makes CmpViewModel
		// treat them as neither editable nor required.
		int row = viewModel.insertRow();
		for (int k = 0, columns = viewModel.getColumnCount(); k < columns; k++) {
			viewModel.setValueAt(null, row, k);
		}
		ViewModels.setValueAt(viewModel, Integer.valueOf(4), row, CmpViewModel.SORT_COLUMN); // greatest
		ViewModels.setValueAt(viewModel, null, row, CmpViewModel.TYP_COLUMN);
		ViewModels.setValueAt(viewModel, Boolean.FALSE, row, CmpViewModel.MOD_COLUMN);
		ViewModels.setValueAt(viewModel, Boolean.FALSE, row, "$XDEL");
		ViewModels.setValueAt(viewModel, Boolean.FALSE, row, CmpViewModel.INSERT_COLUMN);
	}

	/**
	 * Dieses ViewModel wird gehasht.
	 * 
	 * @param map
	 *            Map
	 * @param viewModel
	 *            ViewModel
	 * @param keyIndizes
	 *            Indeces
	 */
	private static void hashData(Map<String, Integer> map, ViewModel viewModel, int[] keyIndizes) {
		// Later rows overwrite earlier ones with the same key, so each key maps to its last row.
		for (int i = 0, rows = viewModel.getRowCount(); i < rows; i++) {
			map.put(getHashKey(viewModel, i, keyIndizes), i);
		}
	}

	/**
	 * Create a hash key
	 * 
	 * @param viewModel
	 *            ViewModel
	 * @param row
	 *            Row
	 * @param keyIndizes
	 *            Indeces
	 * @return Object
	 */
	private static String getHashKey(ViewModel viewModel, int row, int[] keyIndizes) {
		// Each key value is written as text followed by '/', with null written as empty. Example:
		// values 7 and null give "7//", so null and an empty string give the same key.
		StringBuilder res = new StringBuilder();
		for (int keyIndize : keyIndizes) {
			res.append(Objects.toString(viewModel.getValueAt(row, keyIndize), "")).append('/');
		}
		return res.toString();
	}

	/**
	 * Make a column description
	 * 
	 * @param i
	 *            Pointer
	 * @param k
	 *            Pointer
	 * @return ColumnDesc
	 */
	private AbstractColumnDesc makeCd(int i, int k) {
		AbstractColumnDesc res;
		// Source-only columns are cloned from the source model. They get (SRC) added to the name
		// and (src) to the label when a mapped destination column already has that name or label,
		// which setColumnMap can cause by pairing columns under other names.
		if (dstIndices[i] == -1) {
			res = mySrcModel.getColumnDesc(srcIndices[i]).makeClone();
			String columnName = res.columnName;
			boolean found = false;
			for (int element : dstIndices) {
				if (element != -1) {
					AbstractColumnDesc cd = myDstModel.getColumnDesc(element);
					if (cd.columnName.equals(columnName)) {
						found = true;
						break;
					}
				}
			}
			if (found) {
				res.columnName = res.columnName + "(SRC)";
			}

			String columnLabel = res.columnLabel;
			found = false;
			for (int element : dstIndices) {
				if (element != -1) {
					AbstractColumnDesc cd = myDstModel.getColumnDesc(element);
					if (cd.columnLabel.equals(columnLabel)) {
						found = true;
						break;
					}
				}
			}
			if (found) {
				res.columnLabel = res.columnLabel + "(src)";
			}
		} else {
			res = myDstModel.getColumnDesc(dstIndices[i]).makeClone();
		}
		// columnIndex is set to the result position, not to the index in the source or destination
		// model.
		res.columnIndex = k;
		return res;
	}

	/**
	 * Retreive an array of column indizes
	 * 
	 * @param model
	 *            Model
	 * @param s
	 *            Benennungen
	 * @return Indeces
	 */
	private static int[] getIndizes(ViewModel model, String[] s) {
		// A null name gives -1, so that side of the position is treated as absent.
		int[] res = new int[s.length];
		for (int k = 0; k < res.length; k++) {
			res[k] = s[k] != null ? model.findColumn(s[k]) : -1;
		}
		return res;
	}

	/**
	 * Retreive an index from indices
	 * 
	 * @param value
	 *            Value
	 * @param v
	 *            Value
	 * @return Pointer
	 */
	private static int getIndex(int[] value, int v) {
		// Returns the first position holding v, or -1 if there is none.
		for (int k = 0; k < value.length; k++) {
			if (value[k] == v) {
				return k;
			}
		}
		return -1;
	}

	/**
	 * Initialize a layout
	 * 
	 * @param tpl
	 *            Layout
	 * @param cds
	 *            Deskriptor
	 */
	private static void initLayout(ViewDesc tpl, AbstractColumnDesc[] cds) {
		// Each column gets its name, its result index and the fixed value 100, in result column
		// order.
		StringBuilder buf = new StringBuilder();
		for (AbstractColumnDesc cd : cds) {
			buf.append(cd.columnName).append(' ').append(cd.columnIndex).append(' ').append(100).append(' ');
		}
		tpl.setColumnLayout(buf.toString());
		tpl.setExportLayout("");
		tpl.setScrollable(true);
		tpl.setButtons(2);
	}
}
