/*
 * Implements a combo-box cell editor whose choices come from a keylist, configured by a single
 * parameter string. getEditor stores the view context and hands the string to parseParams, which
 * records the keylist name and mode, any filter specs or one dynamic selector, and pairs of source
 * and destination columns. The inner proxy uses the mode fields to decide which keylist is loaded.
 * setFilter turns the filter specs into selectors on the keylist's filter model using values from
 * the edited row, and removeFilter takes them off again. updateValue copies the dependent columns
 * from the matching keylist row into the edited row.
 */
package xcnf.core.keylist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.swing.JTabbedPane;

import xcnf.basicPackage.SingleValueModel;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.XJComboBox;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.KeylistField;
import xcnf.core.view.column.editor.AbstractComboBoxEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.editor.SimpleComboBoxEditor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.AbstractDynamicSelector;
import xcnf.core.view.model.filter.DipSelector;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.panel.ViewPanel;

public abstract class AbstractKeylistEditor<T extends KeylistField> extends AbstractComboBoxEditor<T>
implements EditorFactoryLegacy<T,T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Keylist modes set by parseModus and read by the proxy; a value of 0 means no select spec was
	 * given.
	 */
	private static final int NORMAL = 1;
	private static final int TEMPORARY = 2;
	private static final int WHERE_TERM = 3;
	
	/**
	 * Initial length of the filter arrays and the amount extendFilter adds each time they fill up.
	 */
	private static final int MAX_FILTER_COUNT = 2;

	/** marks a destination whose previous value was not stored */
	private static final Object NOT_STORED = new Object();

	/**
	 * Returned by getKeylist; the inner class picks the keylist's name and how it is created from
	 * selectKeylistName, keylistMode, isSelectMode and isFilterModus.
	 */
	private final transient AbstractKeylistProxy keylist = new KeylistProxy();

	protected Object myOldValue;
	protected List<String> mySrcColumn;
	private List<String> myDstColumn;

	/**
	 * Filled by getDependentIndex on its first call, using the model passed at that time.
	 */
	private int[] dependentIndex;
	
	/**
	 * True between setFilter and removeFilter, so that selectors are removed only after they have
	 * been added.
	 */
	private boolean filtered;

	/** selectModus, temporäre Liste */
	protected String selectKeylistName;
	protected int keylistMode;
	protected boolean distinctModus;
	

	protected boolean isFilterModus;

	/** evtl. dynamische Selektierung */
	protected AbstractDynamicSelector myDs;

	/** Liste für Comboboxen */
	protected String keylistName;

	/**
	 * Column of the keylist model that the combo-box filter models show.
	 */
	protected int myValueIndex;

	/** Anzahl der Filterspezifikationen */
	private int myFilterCount;
	/** spec. des Filterwertes (@spalten, Tab-Typen) */
	private Object[] myFilterSpec;
	/** entsprechende Selektor-Indexe */
	private int[] myKlFilterIndex;
	/** Spaltennamen der Filter in der KeyList */
	private String[] myKlFilterColumn;
	/** Typen der Filter in der KeyList */
	private char[] myFilterType;

	/**
	 * Called by setDependingValues after a dependent-value check returns ERR_OK and the earlier
	 * dependents have been reverted.
	 */
	protected abstract void reOpen();

	/**
	 * Filter mode is read later by getFilterValue, which skips '@' specs, and by the proxy, which
	 * may switch to the select keylist.
	 */
	public Editor<T> getEditor(ViewContext ctx, String params, boolean filterModus) {
		setFilterModus(filterModus);
		return getEditor(ctx, params);
	}
	
	@Override
	public Editor<T> getEditor(ViewContext ctx, String params) {
		// The context is set first because parseParams asks getKeylist() for its model, and the
		// proxy builds the keylist through this context.
		setViewContext(ctx);
		parseParams(params);
		return this;
	}

	@Override
	public Editor<T> getSelectEditor(ViewContext ctx, String params) {
		// Select mode is set before parsing so the proxy resolves the select keylist rather than
		// the plain one.
		setSelectMode();
		return getEditor(ctx, params);
	}

	@Override
	protected boolean editOnNull() {
		return false;
	}

	@Override
	public void parseParams(final String params) {
		// Trace of "cities: [ @country = country ] zip . name cityName": the name part is
		// "cities", the filter uses the edited column country with '=' on keylist column country,
		// and the dependents are zip→zip and name→cityName.
		String klName = Objects.requireNonNull(params, "params must not be null, at least the name of a keylist is expected");

		// Only the first ':' splits the string, so later colons stay inside the filter and
		// dependent tokens.
		final int pos = params.indexOf(':');
		if (pos != -1) {
			klName = params.substring(0, pos).trim(); // keylistName : value
		}
		keylistName = parseModus(klName);

		// Without ':' there are no filters, no dynamic selector and no dependent columns.
		if (pos == -1) {
			return;
		}

		final StringTokenizer tokenizer = new StringTokenizer(params.substring(pos + 1));
		if (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();

			// Each bracketed group is "[ spec type column ]". A spec that starts with '{' is a tab
			// filter, whose count and pairs TabSpec reads from the tokens that follow.
			if ("[".equals(token)) { // dynamic filter selections
				myFilterSpec = new Object[MAX_FILTER_COUNT];
				myKlFilterIndex = new int[MAX_FILTER_COUNT];
				myKlFilterColumn = new String[MAX_FILTER_COUNT];
				myFilterType = new char[MAX_FILTER_COUNT];
				myFilterCount = 0;
				do {
					if (myFilterCount >= myFilterSpec.length) {
						extendFilter();
					}
					
					token = tokenizer.nextToken();
					if (token.charAt(0) == '{') { // Tab-Filter
						myFilterSpec[myFilterCount] = new TabSpec(tokenizer);
					}
					else { // normal
						myFilterSpec[myFilterCount] = token;
					}
					
					myFilterType[myFilterCount] = tokenizer.nextToken().charAt(0);
					myKlFilterColumn[myFilterCount] = tokenizer.nextToken();
					try {
						// Rejects a keylist column that does not exist when parsing, instead of
						// failing later in setFilter.
						ViewModels.findColumn(getKeylist().getModel(), myKlFilterColumn[myFilterCount]);
					} catch (NoSuchElementException e) {
						throw new IllegalArgumentException("Illegal KeylistEditor parameterization encountered: " + params, e);
					}
					// This consumes the closing "]". The next token either opens another group
					// with "[" or is the first source column of the dependents.
					token = tokenizer.nextToken();
					if (tokenizer.hasMoreTokens()) {
						token = tokenizer.nextToken(); 
					}
					myFilterCount++;
				} while ("[".equals(token));
			}
			else { // dynamic selection
				// A first token that is neither "[" nor starts with '{' is kept as the first
				// source column, as in "cities: zip . name cityName".
				if (token.startsWith("{")) {
					token = parseDynamicSelector(tokenizer, token);
				}
			}
			
			// A "]" here means nothing follows the filters or the selector, as when
			// parseDynamicSelector runs out of tokens.
			if (!"]".equals(token)) {
				parseDepending(tokenizer, token);
			}
		}
	}

	/** dynamic selection TODO cleanup */
	private String parseDynamicSelector(final StringTokenizer tokenizer, String token) {
		// Joins the tokens from the one after '{' up to the one ending in '}'. Trace: "{i a b}"
		// becomes "i a b", so type is "i" and params are "a b"; "{i}" gives type "i" and no
		// params.
		final StringBuilder buffer = new StringBuilder();
		token = token.substring(1);
		if (!token.endsWith("}")) {
			buffer.append(token.trim());
			token = tokenizer.nextToken();
		}
		while (!token.endsWith("}")) {
			buffer.append(' ').append(token);
			token = tokenizer.nextToken();
		}
		token = token.substring(0, token.length() - 1);
		buffer.append(' ').append(token);
		String configuration = buffer.toString().trim();
		String params = null;
		final int pos = configuration.indexOf(' ');
		String type;
		if (pos != -1) {
			type = configuration.substring(0, pos);
			params = configuration.substring(pos + 1);
		}
		else {
			type = configuration;
		}

		try {
			// Type "i" creates a DipSelector; any other type is resolved through the view context
			// as an AbstractDynamicSelector class.
			if ("i".equals(type)) {
				myDs = new DipSelector();
			}
			else {
				myDs = ViewContexts.<AbstractDynamicSelector>newInstanceOf(getViewContext(), type, AbstractDynamicSelector.class);
			}
			if (params != null) {
				myDs.parseParams(params);
			}
			myDs.setModel(getKeylist().getModel(), getKeylist().getKeyIndex());

			// The selector replaces any filter arrays with one filter of type 'd' on the
			// selector's own filter column.
			myFilterCount = 1;		        
			myFilterSpec = new Object[]{ myDs };

			myKlFilterIndex = new int[1];
			myKlFilterColumn = new String[]{ myDs.getFilterColumn() };

			myFilterType = new char[]{ 'd' };
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
			// On failure the error is reported and parsing goes on; myDs and the filter arrays
			// keep what they held before.
			Global.err(getViewContext(), "can't make class " + type, exc);
		}
		if (tokenizer.hasMoreTokens()) {
			token = tokenizer.nextToken();
		} else {
			token = "]";
		}
		return token;
	}

	/**
	 * Grows all four parallel arrays by MAX_FILTER_COUNT (2 → 4 → 6) and copies the existing
	 * entries, keeping their indexes aligned.
	 */
	private void extendFilter() {
		Object[] filterSpec = myFilterSpec;
		int[] klFilterIndex = myKlFilterIndex;
		String[] klFilterColumn = myKlFilterColumn;
		char[] filterType = myFilterType;

		int length = myFilterSpec.length;
		myFilterSpec = new Object[length + MAX_FILTER_COUNT];
		myKlFilterIndex = new int[length + MAX_FILTER_COUNT];
		myKlFilterColumn = new String[length + MAX_FILTER_COUNT];
		myFilterType = new char[length + MAX_FILTER_COUNT];

		for (int i = 0; i < length; i++) {
			myFilterSpec[i] = filterSpec[i];
			myKlFilterIndex[i] = klFilterIndex[i];
			myKlFilterColumn[i] = klFilterColumn[i];
			myFilterType[i] = filterType[i];
		}

	}

	/**
	 * The keylistName field is used here only as a work string, and the caller overwrites it with
	 * the return value. With a single brace, the returned name is the select name, so both names
	 * then match.
	 */
	private String parseModus(String params) {
		keylistName = stripClasses(params);

		final int pos = keylistName.indexOf('{');
		if (pos != -1) {
			int sqlPos = keylistName.indexOf('{', pos + 1);
			// A second '{' marks a where term. Trace: "orders {} {status = 1} *" gives keylist
			// "orders", where term "status = 1", WHERE_TERM and distinct.
			if (sqlPos != -1) { // "where term"
				final int sqlEndPos = keylistName.indexOf('}', sqlPos);
				selectKeylistName = keylistName.substring(sqlPos + 1, sqlEndPos).trim();
				keylistMode = WHERE_TERM;
				// auf Distinct Select prüfen
				final int stPos = keylistName.indexOf('*', sqlEndPos);
				if (stPos != -1) {
					distinctModus = true;
				}


				return keylistName.substring(0, pos).trim();
			}

			final int stPos = keylistName.indexOf('*', pos);
			if (stPos != -1) {
				distinctModus = true;
				// "{+tmp*}" gives select name "tmp" in distinct mode. A leading '+' below makes it
				// TEMPORARY, and without '+' it is NORMAL.
				selectKeylistName = keylistName.substring(pos + 1, stPos).trim(); // select modus
			}
			else { // selectModus
				final int endPos = keylistName.indexOf('}', pos);
				selectKeylistName = keylistName.substring(pos + 1, endPos).trim();
			}
			// Empty braces such as "{}" leave no select name and keep keylistMode unchanged, so
			// the plain name before the brace is used.
			if (selectKeylistName.isEmpty()) {
				selectKeylistName = null;
			}
			if (selectKeylistName != null) {
				if (selectKeylistName.startsWith("+")) {
					selectKeylistName = selectKeylistName.substring(1);
					keylistMode = TEMPORARY;
				}
				else {
					keylistMode = NORMAL;
				}
			}
			return selectKeylistName != null ? selectKeylistName : keylistName.substring(0, pos).trim();
		}
		else {
			return keylistName.trim();
		}
	}

	/** remove all e, n, r and v specifications */
	private static String stripClasses(String params) {
		// Trace: "cities {v x} {+tmp}" becomes "cities {+tmp}". endPos is set to pos so the search
		// continues at the same place in the shortened string. An unclosed brace returns the
		// string untrimmed.
		int pos = params.indexOf('{');
		while (pos != -1) {
			int endPos = params.indexOf('}', pos);
			if (endPos == -1) {
				return params;
			}
			switch (params.charAt(pos + 1)) {
			case 'e':
			case 'n':
			case 'r':
			case 'v':
				params = params.substring(0, pos).trim() + params.substring(endPos + 1);
				endPos = pos;
				break;

			default:
				break;
			}
			pos = params.indexOf('{', endPos);
		}
		return params.trim();
	}

	/**
	 * Reads pairs of source and destination names until the tokens run out, and "." repeats the
	 * source name. An odd number of names makes nextToken throw NoSuchElementException.
	 */
	private void parseDepending(final StringTokenizer tokenizer, String token) {
		mySrcColumn = new ArrayList<>();
		myDstColumn = new ArrayList<>();
		do {
			final String src;
			if (token != null) {
				src = token;
				token = null;
			} else {
				src = tokenizer.nextToken();
			}
			mySrcColumn.add(src);
			String dst = tokenizer.nextToken();
			if (".".equals(dst)) {
				dst = src;
			}
			myDstColumn.add(dst);
		} while (tokenizer.hasMoreTokens());
	}

	@Override
	protected void makeCBoxEditor() {
		Keylist keylist = getKeylist();
		myCBoxEditor = new SimpleComboBoxEditor();
		myCBoxEditor.setContext(myComboBox, (FilterModel)keylist.getModel(), keylist.getSelectorIndex(), keylist.getValidSelectorIndex());
	}

	@Override
	protected void makeComboBoxModel(boolean selectModus) {
		ComboFilterModel filterModel = new ComboFilterModel();

		EditDesc editDesc = getEditDesc();
		// The combo box offers an empty choice only when the column is marked neither notNull nor
		// usrNotNull.
		filterModel.setContext(getKeylist().getModel(), myValueIndex, !editDesc.isNotNull() && !editDesc.isUsrNotNull());
		// Select mode and normal editing each keep their own combo-box model field.
		if (selectModus) {
			mySelectComboBoxModel = filterModel;
		}
		else {
			myComboBoxModel = filterModel;
		}
	}

	@Override
	protected XJComboBox makeOwnBox() {
		// Builds a separate editable combo box with its own filter model and editor, wired like
		// makeCBoxEditor but not stored in myComboBox.
		Keylist keylist = getKeylist();
		ComboFilterModel filterModel = new ComboFilterModel();

		EditDesc editDesc = getEditDesc();
		filterModel.setContext(keylist.getModel(), myValueIndex, !editDesc.isNotNull() && !editDesc.isUsrNotNull());

		XJComboBox ownBox = new XJComboBox<>(filterModel);
		ownBox.setEditable(true);

		myCBoxEditor = new SimpleComboBoxEditor();
		myCBoxEditor.setContext(ownBox, (FilterModel)keylist.getModel(), keylist.getSelectorIndex(), keylist.getValidSelectorIndex());
		ownBox.setEditor(myCBoxEditor);

		return ownBox;
	}

	//TODO getColumnDesc richtiges Modell ?
	/** Wert für Save-Filter, den es einzusetzen gilt
	 * @param index    Index
	 * @param columnDesc   Spaltendescriptor < muss zu 'index' passen
	 * @return Wert für Save-Filter-Spec */
	private Object getFilterValue(final int index, final AbstractColumnDesc columnDesc) {
		// A plain string is first tried as a column of the edited model, and with '@' the prefix
		// is stripped first. If no such column exists, the string is loaded as a literal value for
		// the keylist column.
		if (myFilterSpec[index] instanceof String) {
			String spec = (String)myFilterSpec[index];
			if (spec.charAt(0) == '@') {
				// In filter mode an '@' spec gives null, so setFilter leaves that filter out.
				if (isFilterModus) {
					return null;
				}
				spec = spec.substring(1);
			}
			int column = myModel.findColumn(spec);
			if (column != -1) {
				return myModel.getValueAt(myRow, column);
			}
			return columnDesc.loadInitialValue(myFilterSpec[index]);
		} else if (myFilterSpec[index] instanceof TabSpec) {
			// Tab filters take their value from the tab selected in the view panel's JTabbedPane.
			// With no selection or no value mapped to that tab, the result is null.
			if (!(myModel instanceof ViewModel)) {
				return null;
			}
			final ViewModel model = (ViewModel)myModel;
			final ViewPanel parent = model.getViewPanel();
			if (parent != null && parent.getTabbedPane() instanceof JTabbedPane) {
				final JTabbedPane tabbedPane = (JTabbedPane)parent.getTabbedPane();
				final int tabIndex = tabbedPane.getSelectedIndex();

				if (tabIndex == -1) {
					return null;
				}

				TabSpec tabSpec = (TabSpec)myFilterSpec[index];
				String value = tabSpec.getValue(tabIndex);
				if (value == null) {
					return null;
				}

				return columnDesc.loadInitialValue(value);
			}
			else {
				return null;
			}
		} else if (myFilterSpec[index] instanceof AbstractDynamicSelector) {
			final AbstractDynamicSelector dynamicSelector = (AbstractDynamicSelector)myFilterSpec[index];
			return dynamicSelector.getFilterValue();
		} else {
			return null;
		}
	}

	protected void setFilter() {
		// Select mode never filters the keylist.
		if (myFilterSpec != null && !isSelectMode) {
			final FilterModel filterModel = (FilterModel)getKeylist().getModel();
			for (int i = 0; i < myFilterCount; ++i) {
				final int index = ViewModels.findColumn(filterModel, myKlFilterColumn[i]);
				AbstractColumnDesc columnDesc = filterModel.getColumnDesc(index);
				Object filterValue = getFilterValue(i, columnDesc);
				// Index -1 marks a filter with no value, so removeFilter skips it.
				if (filterValue == null) {
					myKlFilterIndex[i] = -1;
				}
				else {
					switch (myFilterType[i]) {
					case '=':
						myKlFilterIndex[i] = filterModel.addSelector(index, 6, null);
						break;
					case '!':
						myKlFilterIndex[i] = filterModel.addSelector(index, 9, null);
						break;
					case '&':
						myKlFilterIndex[i] = filterModel.addSelector(index, 8, null);
						break;
					case '*':
						myKlFilterIndex[i] = filterModel.addSelector(index, 10, null);
						break;

					case 'd':
						// A dynamic selector works on the keylist's base model. Its edit model and
						// column are bound once, but its row is updated on every call.
						myDs = (AbstractDynamicSelector)myFilterSpec[i];
						myDs.setModel(getKeylist().getBaseModel(), index);
						if (myDs.getEditModel() == null) {
							myDs.setEditModel((ViewModel)myModel);
							myDs.setEditColumn(myColumn);
						}
						myDs.setEditRow(myRow);
						myKlFilterIndex[i] = filterModel.addSelector(index, myDs, myDs.getParamList());
						break;

					default:
						throw new NoSuchElementException(String.valueOf(myFilterType[i]));
					}
					// Each added selector is switched on with the value taken from the current
					// row.
					filterModel.enableSelector(myKlFilterIndex[i], filterValue);
				}
			}
			// Re-evaluates the filter model once, after all the selectors are in place.
			filterModel.evaluate(-1, -1);
			filtered = true;
		}
	}

	protected final void removeFilter() {
		if (myKlFilterIndex != null && filtered) {
			final FilterModel filterModel = (FilterModel)getKeylist().getModel();
			// Selectors are removed in the reverse of the order in which setFilter added them.
			for (int i = myFilterCount - 1; i >= 0; --i) {
				if (myKlFilterIndex[i] != -1) {
					filterModel.removeSelector(myKlFilterIndex[i]);
				}
			}
			filterModel.evaluate(-1, -1);
			filtered = false;
		}
	}
	
	@Override
	public void refresh() {
		// When the keylist must be reloaded, the cached keylist is dropped, and the existing combo
		// model and editor are rebound to the new keylist's model and selector indexes.
		if (keylist.mustReload()) {
			keylist.clearProxiedKeyList();
			ComboFilterModel filterModel = (ComboFilterModel)myComboBox.getModel();
			EditDesc editDesc = getEditDesc();
			filterModel.setContext(keylist.getModel(), myValueIndex, !editDesc.isNotNull() && !editDesc.isUsrNotNull());
			myCBoxEditor.setContext(myComboBox, (FilterModel)keylist.getModel(), keylist.getSelectorIndex(), keylist.getValidSelectorIndex());
		}
	}

	/** Value transformieren (ID<=>Anzeige) von Comboboxen
	 *  TODO Bearbeitung von depending Values */
	@Override
	protected void updateValue() {
		if (!isSelectMode) {
			setDependingValues(myValue, getKeylist().getKeyIndex()); // abhängige Felder schon setzen, wenn noch nicht editiert
		}
		else {
			
			// In select mode the value is kept as its string form, and dependents are not touched.
			if (myValue != null) {
				myValue = myValue.toString();
			}
		}
	}

	protected final void setDependingValues(Object value, final int valueIndex) {
		// Does nothing for single-value models, when no dependents were parsed, or when the value
		// is unchanged.
		if (!(myModel instanceof SingleValueModel) && mySrcColumn != null) {
			Object old = myModel.getValueAt(myRow, myColumn);
			if (Objects.equals(old, value)) {
				return;
			}
			int srcRow = -1;
			final int size = mySrcColumn.size();
			ViewModel keylistModel = getKeylist().getModel();
			// Finds the first keylist row whose valueIndex column equals the value, and stops if
			// there is none. A null value leaves srcRow at -1 and sets every dependent to null.
			if (size > 0 && value != null) { // search the keylist row holding the value

				int rows = keylistModel.getRowCount();
				for (int i = 0; i < rows; ++i) { // getter for srcRow
					Object sValue = keylistModel.getValueAt(i, valueIndex);
					if (value.equals(sValue)) {
						srcRow = i;
						break;
					}
				}
				if (srcRow == -1) {
					return;
				}
			}
			Object[] valuesToSet = new Object[size];
			Arrays.fill(valuesToSet, NOT_STORED);
			for (int k = 0; k < size; ++k) {
				String srcName = mySrcColumn.get(k);
				final String dstName = myDstColumn.get(k);
				int srcColumn = keylistModel.findColumn(srcName);
				if (srcColumn != -1) {

					int dstColumn = myModel.findColumn(dstName);
					if (dstColumn != -1) {
						// Example: the value "D" found in keylist row 3 with the pair
						// country→countryName writes row 3's country cell into the edited row's
						// countryName column.
						Object val = value != null ? keylistModel.getValueAt(srcRow, srcColumn) : null;

						val = Editors.checkValue(val, myModel, myRow, dstColumn, myComponent);

						switch (Editors.resultType(val)) {
						// Both error results revert only the dependents before index k that were
						// already written, and then stop. Cancel also ends editing, while OK
						// reopens the editor.
						case ERR_CANCEL:
							resetValues(k, valuesToSet);
							EditorControl.cancelEditing();
							selectCell();
							return;

						case ERR_OK:
							resetValues(k, valuesToSet);
							reOpen();
							return;

						case ERR_NONE:
							// Only here is the old value saved before the write; other results
							// overwrite without saving, so resetValues leaves them as they are.
							valuesToSet[k] = myModel.getValueAt(myRow, dstColumn);
							break;

						default:
							break;
						}
						myModel.setValueAt(val, myRow, dstColumn);
					}
				}
			}
		}
	}

	/** bei Check-Fehlschlag werden ggf alte Werte wieder eingetragen */
	private void resetValues(final int endColumnIndex, Object[] valuesToSet) {
		// Also puts back the editor's value from before the edit.
		myValue = myOldValue;
		for (int column = 0; column < endColumnIndex;  ++column) {
			final int dstColumn = myModel.findColumn(myDstColumn.get(column));
			if (dstColumn != -1 && valuesToSet[column] != NOT_STORED) {
				myModel.setValueAt(valuesToSet[column], myRow, dstColumn);
			}
		}
	}

	/** ermittelt den Spalten-Index der Indexe aller abh. Spalten
	 * @param model	ViewModell
	 * @return Indexe der Spalten
	 */
	public int[] getDependentIndex(ViewModel model) {
		if (dependentIndex == null) {
			if (myDstColumn == null) {
				return new int[0];
			}
			// Unresolved names are reported but stay -1 in the cached result.
			dependentIndex = new int[myDstColumn.size()];
			for (int k = 0; k < dependentIndex.length; ++k) {
				final String dstName = myDstColumn.get(k);
				dependentIndex[k] = model.findColumn(dstName);
				if (dependentIndex[k] == -1) {
					Global.err(getViewContext(), "can't resolve '" + dstName);
				}
			}
		}
		// Returns a copy, so callers cannot change the cache.
		return dependentIndex.clone();
	}

	public Keylist getKeylist() {
		return keylist;
	}

	public void setFilterModus(final boolean modus) {
		isFilterModus = modus;
	}
	public AbstractDynamicSelector getDynamicSelector() {
		return myDs;
	}

	protected void cloneCopy(AbstractKeylistEditor<T> clone) {
		// Lists and arrays are shared by reference, so myKlFilterIndex written by setFilter in
		// either editor is seen by both.
		clone.keylistName = keylistName;
		clone.myValueIndex = myValueIndex;
		clone.mySrcColumn = mySrcColumn;
		clone.myDstColumn = myDstColumn;
		clone.myFilterCount = myFilterCount;
		clone.myFilterSpec = myFilterSpec;
		clone.myKlFilterIndex = myKlFilterIndex;
		clone.myKlFilterColumn = myKlFilterColumn;
		clone.myFilterType = myFilterType;

		clone.setViewContext(getViewContext());
	}


	/** maps tab indexes to filter values */
	private static final class TabSpec {

		/**
		 * Parallel arrays: the tab index at i maps to the filter text at i.
		 */
		private final int[] myTabIndex;
		private final String[] myTabValue;

		/**
		 * Reads "count (tabIndex value)… }". The opening brace token has already been read by
		 * parseParams, and a non-numeric index throws NumberFormatException.
		 */
		TabSpec(final StringTokenizer tokenizer) {
			final int count = Integer.parseInt(tokenizer.nextToken());
			myTabIndex = new int[count];
			myTabValue = new String[count];
			for (int i = 0; i < count; ++i) {
				myTabIndex[i] = Integer.parseInt(tokenizer.nextToken());
				myTabValue[i] = tokenizer.nextToken();
			}
			tokenizer.nextToken(); // }
		}

		/**
		 * Returns the first matching value, or null when the tab has none.
		 */
		String getValue(final int index) {
			for (int i = 0; i < myTabIndex.length; ++i) {
				if (index == myTabIndex[i]) {
					return myTabValue[i];
				}
			}
			return null;
		}
	}
	
	private final class KeylistProxy extends AbstractKeylistProxy {

		@Override
		public final ViewContext getViewContext() {
			return AbstractKeylistEditor.this.getViewContext();
		}

		@Override
		public String getKeylistName() {
			// Select or filter mode uses the select name except in where-term mode, where the
			// select text is a where clause and not a name.
			if ((isSelectMode || isFilterModus) && selectKeylistName != null) {
				switch (keylistMode) {
				case WHERE_TERM:
					return keylistName;
				default:
					return selectKeylistName;
				}
			}
			else {
				return keylistName;
			}
		}

		@Override
		public Keylist createProxiedKeylist() {
			ViewContext ctx = getViewContext();
			KeylistManager keylistManager = ctx.getInstance(KeylistManager.class);
			if ((isSelectMode || isFilterModus) && selectKeylistName != null) {
				switch (keylistMode) {
				// TEMPORARY and WHERE_TERM create keylists outside the manager, and WHERE_TERM
				// passes the where clause with the base name. Otherwise the managed keylist is
				// looked up by name.
				case TEMPORARY:
					return keylistManager.newUnmanagedKeylist(selectKeylistName, null);
				case WHERE_TERM:
					return keylistManager.newUnmanagedKeylist(keylistName, selectKeylistName);
				default:
					return keylistManager.getKeylist(selectKeylistName);
				}
			}
			else {
				return keylistManager.getKeylist(keylistName);
			}
		}
	}
}
