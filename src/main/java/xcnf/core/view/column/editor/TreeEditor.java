/*
 * Lets the user pick a cell value from a keylist shown as a tree in a dialog, then copies mapped
 * columns of the chosen keylist row into the edited row. parseParams reads the keylist name, an
 * optional "$dyn" flag, the parent column, the dialog size, an optional level count and an
 * optional ":"-led list of source/destination column pairs. startCellEditing builds a TreeDialog
 * around the keylist, reusing the tree kept from the previous edit, and then stops or cancels
 * editing. updateValue then takes the dialog value and calls setDependingValues, which finds the
 * matching keylist row and writes each mapped column, undoing earlier writes if a check cancels or
 * restarts editing.
 */
package xcnf.core.view.column.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.tree.KeylistTree;
import xcnf.core.view.table.TableModels;

@SuppressWarnings("javadoc")
public final class TreeEditor extends BasicTextEditor {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(TreeEditor.class);
	private TreeDialog myDialog;
	private String myParentColumn;
	private String myKlName;
	/**
	 * Resolved in parseParams; fetched again at each startCellEditing when myDynamic is set.
	 */
	private Keylist myKeylist;
	private int myWidth;
	private int myHeight;
	/**
	 * Set to -1 when the parameters end after the height.
	 */
	private int myLevels;
	private KeylistTree myTree;
	/**
	 * Cell value captured at the start of each edit; resetValues puts it back into myValue.
	 */
	private Object myOldValue;
	/**
	 * Parallel to myDstColumn: entry k names a keylist column whose value goes into the table
	 * column at entry k. Null when no mapping was given or its parsing failed.
	 */
	private List<String> mySrcColumn;
	private List<String> myDstColumn;
	private boolean myDynamic;

	/** Konstruktor */
	public TreeEditor() {
		super();
	}

	@Override
	public TreeEditor getEditor(ViewContext ctx, String params) {
		// Initializes and returns this same instance rather than a new editor.
		return Editors.initalizeEditor(ctx, this, params);
	}

	@Override
	public void parseParams(String params) {
		try {
			// Example: "KL parent 300 200 2 : code . name label" gives keylist KL, parent column
			// "parent", size 300x200, 2 levels, and pairs code→code and name→label. "KL $dyn
			// parent 300 200" marks the keylist as dynamic and sets levels to -1.
			StringTokenizer paramTokenizer = new StringTokenizer(params);
			myKlName = paramTokenizer.nextToken();
			myKeylist = getViewContext().getInstance(KeylistManager.class).getKeylist(myKlName);
			myParentColumn = paramTokenizer.nextToken();
			myDynamic = "$dyn".equals(myParentColumn);
			if (myDynamic) {
				myParentColumn = paramTokenizer.nextToken();
			}
			myWidth = Integer.parseInt(paramTokenizer.nextToken());
			myHeight = Integer.parseInt(paramTokenizer.nextToken());
			if (paramTokenizer.hasMoreTokens()) {
				String token = paramTokenizer.nextToken();
				// The fifth token is either the level count or a ":" that starts the mapping
				// directly.
				if (!":".equals(token)) {
					myLevels = Integer.parseInt(token);
					if (paramTokenizer.hasMoreTokens()) {
						token = paramTokenizer.nextToken();
						// After the level count, pairs are read only if ":" follows; any other
						// token is ignored together with the rest.
						if (":".equals(token)) {
							parseDepending(paramTokenizer, null);
						}
					}
				} else {
					parseDepending(paramTokenizer, null);
				}
			} else {
				myLevels = -1; //Anzahl Ebenen des Baums
			}
		} catch (NoSuchElementException | NumberFormatException exc) {
			logger.warn("", exc);
			Global.err(getViewContext(), "can't parse params " + params);
		}
	}

	/**
	 * Reads source/destination pairs until the tokens run out; both callers pass null, so the
	 * first source always comes from the tokenizer. A destination of "." reuses the source name.
	 * An odd token count makes nextToken throw, which nulls both lists and propagates to
	 * parseParams.
	 */
	private void parseDepending(StringTokenizer tokenizer, String token) throws NoSuchElementException {
		mySrcColumn = new ArrayList<>();
		myDstColumn = new ArrayList<>();
		try {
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
		} catch (NoSuchElementException exc) {
			mySrcColumn = null;
			myDstColumn = null;
			throw exc;
		}
	}

	/**
	 * Does nothing without a mapping or when the value equals the cell's current value. A null
	 * value skips the row lookup and writes null to every destination. Otherwise the first keylist
	 * row whose valueIndex column equals the value is used, and an IllegalArgumentException is
	 * thrown if no row matches.
	 */
	private void setDependingValues(final Object value, final int valueIndex) {
		if (mySrcColumn == null || mySrcColumn.isEmpty()) {
			return;
		}
		final Object old = myModel.getValueAt(myRow, myColumn);
		if (Objects.equals(old, value)) {
			return;
		}
		final ViewModel klm = myKeylist.getModel();
		final int srcRow = value == null ? -1 : IntStream.range(0, klm.getRowCount())
				.filter(i -> value.equals(klm.getValueAt(i, valueIndex))).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("can't resolve value '" + value + "'"));
		int k = 0;
		final int size = mySrcColumn.size();
		// Holds each destination's previous value so resetValues can restore it; it is filled only
		// for ERR_NONE results.
		final Object[] valuesToSet = new Object[size];
		while (k < size) {
			final int srcColumn = ViewModels.findColumn(klm, mySrcColumn.get(k));
			final int dstColumn = TableModels.findColumn(myModel, myDstColumn.get(k));
			final Object val = value != null ? klm.getValueAt(srcRow, srcColumn) : null;
			// The check result decides the path: ERR_CANCEL restores earlier writes and cancels
			// editing, ERR_OK restores them and reopens the editor, and ERR_NONE records the old
			// value before writing.
			Object val1 = Editors.checkValue(val, myModel, myRow, dstColumn, myComponent);
			switch (Editors.resultType(val1)) {
			case ERR_CANCEL:
				resetValues(k, valuesToSet);
				EditorControl.cancelEditing();
				selectCell();
				return;
			case ERR_OK:
				resetValues(k, valuesToSet);
				startCellEditing();
				return;
			case ERR_NONE:
				valuesToSet[k] = myModel.getValueAt(myRow, dstColumn);
				break;
			default:
				break;
			}
			// Writes the checked value, which may differ from the keylist value.
			myModel.setValueAt(val1, myRow, dstColumn);
			++k;
		}
	}

	/**
	 * Restores destinations 0 to endIndex-1 only, because the column at endIndex has not been
	 * written yet; columns not found (-1) are skipped.
	 */
	private void resetValues(int endIndex, Object[] valuesToSet) {
		myValue = myOldValue;
		for (int index = 0; index < endIndex; index++) {
			final int dstColumn = myModel.findColumn(myDstColumn.get(index));
			if (dstColumn != -1) {
				myModel.setValueAt(valuesToSet[index], myRow, dstColumn);
			}
		}
	}

	/******************** AbstractEditor ********************/

	@Override
	public boolean editOnClick(boolean selectMode) {
		// Outside select mode a click always opens the dialog; select mode defers to the
		// superclass.
		return !selectMode || super.editOnClick(selectMode);
	}

	@Override
	public boolean supportEditNext() {
		return false;
	}

	/******************** BasicTextEditor ********************/

	@Override
	protected Object getNewValue() {
		return myValue;
	}

	/**
	 * Left empty because the value comes from the dialog through updateValue, not from the text
	 * field.
	 */
	@Override
	protected void setNewValue(Object newValue) {
	}

	@Override
	protected void updateValue() {
		// In select mode startCellEditing hands off to the superclass and builds no dialog, so the
		// dialog must not be read here.
		if (isSelectMode) {
			return;
		}
		myValue = myDialog.getValue();
		// Dialog values are matched against the keylist's key column.
		setDependingValues(myValue, myKeylist.getKeyIndex());
		removeListeners();
	}

	/******************** DefaultValueCellEditor ********************/

	@Override
	public void startCellEditing() {
		// The old value is captured first so that a later rollback can restore it.
		if (myModel != null && myRow != -1 && myColumn != -1) {
			myOldValue = myModel.getValueAt(myRow, myColumn);
		}
		if (isSelectMode) {
			super.startCellEditing();
			return;
		}
		try {
			if (myDynamic) {
				myKeylist = getViewContext().getInstance(KeylistManager.class).getKeylist(myKlName);
			}
		} catch (NoSuchElementException exc) {
			logger.debug("", exc);
			Global.err(getViewContext(), "can't get keylist " + myKlName);
		}
		myDialog = new TreeDialog(Global.getMainFrame(), textField, myKeylist, myParentColumn, myWidth, myHeight,
				myLevels, myDynamic);
		// init receives the tree from the last edit and returns the tree to keep for the next one.
		myTree = myDialog.init(myTree);
		myDialog.setValue(myValue);
		myDialog.setTitle(getEditDesc().columnLabel);
		EditorControl.push();
		XCursor.setDefaultCursor();
		myDialog.setVisible(true);
		myDialog.dispose();
		EditorControl.pop();
		// The value is read after dispose; isCancelled decides between cancelling and stopping the
		// edit.
		myValue = myDialog.getValue();
		if (myDialog.isCancelled()) {
			cancelCellEditing();
		} else {
			stopCellEditing();
		}
	}

	public Keylist getKeylist() {
		return myKeylist;
	}
}
