/*
 * Turns the public fields of one select value object into the columns of a one-row table model,
 * using reflection. `build` takes the `EditDesc` of one column of the shared `ISelectModel`, lists
 * the public fields of its `selectValue` and makes a column descriptor for each field by its type.
 * Cell reads and writes go straight to those fields, and a write that changes a value marks the
 * shared select model as modified. Editing state, the modified flag and confirmation all belong to
 * the shared model. The reflective arrays are transient and are rebuilt after deserialisation.
 */
package xcnf.xselectPackage;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Objects;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.ISelectModel;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescLong;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.model.AbstractViewTableModel;

public class StructSelectModel extends AbstractViewTableModel implements IDataModel {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(StructSelectModel.class);
	protected ISelectModel mySelectModel;
	/**
	 * The index of the column in the select model whose `EditDesc` holds the select value.
	 */
	private int myColumn;
	private boolean myEditable = true;
	/**
	 * `myField` and `myEditDesc` run in parallel: entry k of each describes column k.
	 */
	protected transient Field[] myField;
	private transient EditDesc myBaseDesc;
	protected transient EditDesc[] myEditDesc;

	protected StructSelectModel(ISelectModel selectModel) {
		this.mySelectModel = Objects.requireNonNull(selectModel);
	}

	/**
	 * Erstellt das Modell fuer die angegebene Spalte und baut dabei das
	 * {@link #myEditDesc}-Array aus den Feldern des Auswahlwertes auf.
	 * 
	 * @param selectModel
	 *            SelectModel
	 * @param column
	 *            Column
	 */
	public StructSelectModel(ISelectModel selectModel, int column) {
		this(selectModel);
		myColumn = column;
		build();
	}
	
	
	@Override
	public ViewContext getViewContext() {
		return mySelectModel.getViewContext();
	}

	/**
	 * `getFields` returns only public fields, inherited ones included, and the platform fixes no
	 * order, so column indexes should be looked up by name with `findColumn`.
	 */
	protected void build() {
		myBaseDesc = mySelectModel.getEditDesc(myColumn);
		myField = myBaseDesc.selectValue.getClass().getFields();
		myEditDesc = new EditDesc[myField.length];
		for (var k = 0; k < myField.length; k++) {
			myEditDesc[k] = makeEditDesc(myField[k]);
		}
	}

	/**
	 * For example, an `Integer` field `statusKeyList` becomes a key list, a `long` field `count`
	 * becomes `ColumnDescLong`, a `Date` field `gueltigBis` becomes an end-date column, and a
	 * `String` or any other type becomes a string column.
	 */
	private static EditDesc makeEditDesc(Field fi) {
		var s = fi.getType();
		EditDesc ed;
		if (int.class.equals(s) || Integer.class.equals(s) //
				|| short.class.equals(s) || Short.class.equals(s) //
				|| byte.class.equals(s) || Byte.class.equals(s)) {
			// Ganzzahlige Felder mit Endung "KeyList" sind Schluessellisten
			if (fi.getName().endsWith("KeyList")) {
				ed = new ColumnDescKeylist(fi.getName());
			} else {
				ed = new ColumnDescInteger(fi.getName());
			}
		} else if (long.class.equals(s) || Long.class.equals(s)) {
			ed = new ColumnDescLong(fi.getName());
		} else if (boolean.class.equals(s) || Boolean.class.equals(s)) {
			ed = new ColumnDescBoolean(fi.getName());
		} else if (Date.class.equals(s)) {
			ed = new ColumnDescDate(fi.getName());
			// Felder mit "Bis" im Namen sind Enddatumsfelder
			if (fi.getName().indexOf("Bis") != -1) {
				((ColumnDescDate) ed).setDateBis(true);
			}
		} else {
			ed = new ColumnDescString(fi.getName());
		}
		// Feste Datenpraezision und Datengroesse fuer alle Felder
		ed.setDataPrecision(22);
		ed.setDataSize(1024);
		return ed;
	}

	/**
	 * Setzt die Editiertypen und die Parameter
	 * 
	 * @param col
	 *            Spalte
	 * @param typ
	 *            Editiertyp
	 * @param para
	 *            Parameterstring
	 */
	void setEditors(String[] col, String[] typ, String[] para) {
		// The three arrays run in parallel and must be at least as long as `col`. Null names are
		// skipped, and an unknown name is reported while the loop carries on.
		for (var k = 0; k < col.length; k++) {
			if (col[k] != null) {
				var i = this.findColumn(col[k]);
				if (i == -1) {
					Global.err(getViewContext(), "can't find column " + col[k]);
				} else {
					EditDesc ed;
					ed = this.getEditDesc(i);
					ed.editorType = typ[k];
					ed.editorParams = para[k];
					// Sonderfall KeyList, dort muss dann noch geparst werden!
					if (col[k].endsWith("KeyList") && ed instanceof AbstractColumnDesc) {
						((AbstractColumnDesc) ed).typeParams = ed.editorParams;
						((AbstractColumnDesc) ed).parseParams();
					}
				}
			}
		}

	}

	/** Ermittelt die Anzahl der Daten-Zeilen. */
	@Override
	public int getRowCount() {
		// A single data row; the extra rows 1 to 3 that `getValueAt` answers are pseudo-rows read
		// by the mask.
		return 1;
	}

	/** Ermittelt die Anzahl der Daten-Spalten. */
	@Override
	public int getColumnCount() {
		return myField.length;
	}

	@Override
	public Class<?> getColumnClass(int c) {
		return myEditDesc[c].getColumnClass();
	}

	/** Ermittelt den Namen der Daten-Spalte. */
	@Override
	public String getColumnName(int c) {
		return (myEditDesc[c] != null) ? myEditDesc[c].getColumnName() : "";
	}

	@Override
	public void setEditable(boolean f) {
		myEditable = f;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Editability is one flag for every cell.
		return myEditable;
	}

	@Override
	public void setValueAt(Object aValue, int row, int column) {
		// Row 1 writes the following field: `setValueAt(v, 1, 3)` sets field 4, so column must not
		// be the last field. Row 2 and any other row are ignored.
		switch (row) {
		case 0: // Wert des Feldes
			setValue(aValue, column);
			break;
		case 1: // Wert des Folgefeldes
			setValue(aValue, column + 1);
			break;
		case 2:
			break;
		}
	}

	private void setValue(Object aValue, final int column) {
		Field fi;
		Object oldValue;
		oldValue = getValue(column);
		// Equal values are not written, so the select model's modified flag stays unchanged.
		if (!Objects.equals(oldValue, aValue)) {
			fi = myField[column];
			try {
				fi.set(myBaseDesc.selectValue, aValue);
				mySelectModel.setModified(true);
			} catch (IllegalArgumentException | IllegalAccessException x) {
				Loggers.logHandledThrowable(LOGGER, x);
				// A null rejected by a primitive field is retried as a byte 0, which every numeric
				// field accepts. Any other failure is reported.
				if (aValue == null) {
					try {
						fi.setByte(myBaseDesc.selectValue, (byte) 0);
					} catch (IllegalArgumentException | IllegalAccessException y) {
						Global.err(getViewContext(), "can't set value for field " + fi.getName() + " of select value", y);
					}
				} else {
					Global.err(getViewContext(), "can't set value for field " + fi.getName() + " of select value", x);
				}
			}
		}
	}

	@Override
	public Object getValueAt(final int row, final int column) {
		// For example, `getValueAt(1, 3)` reads field 4, `getValueAt(2, 3)` is always `FALSE` and
		// `getValueAt(3, 3)` is `""`. Any row above 3 gives null.
		switch (row) {
		case 0: // Wert des Feldes
			return getValue(column);
		case 1: // Wert des Folgefeldes
			return getValue(column + 1);
		case 2: // Negation ist immer aus
			return Boolean.FALSE;
		case 3: // Kein Modifikator
			return "";
		}
		return null;
	}

	private Object getValue(final int column) {
		Field fi;
		Object o = null;
		fi = myField[column];
		try {
			o = fi.get(myBaseDesc.selectValue);
		} catch (IllegalArgumentException | IllegalAccessException x) {
			// After the error is reported, null is returned.
			Global.err(getViewContext(), "can't get value from field " + fi.getName() + " of select value", x);
		}
		return o;
	}

	@Override
	public EditDesc getEditDesc(int columnIndex) {
		return myEditDesc[columnIndex];
	}

	@Override
	public void setEditing(boolean f, boolean ff) {
		// Editing, the modified flag and confirmation delegate to the shared select model, so
		// several struct models on it see one state.
		mySelectModel.setEditing(f, ff);
	}

	@Override
	public boolean isModified() {
		return mySelectModel.isModified();
	}

	@Override
	public void confirm(Consumer<Void> consumer) {
		mySelectModel.confirm(consumer);
	}

	@Override
	public String checkValueAt(final Object v, final int r, final int c) {
		return null; // No inner test
	}

	@Override
	public boolean isNotNull(final int rowIndex, final int columnIndex) {
		return false; // Alles ist optional
	}

	@Override
	public Object checkValue(final Object v, final int r, final int c) throws Exception {
		// Without a descriptor for the column, whether before `build` or with an index past the
		// fields, the value passes through unchanged.
		if (myEditDesc == null) {
			return v;
		}
		if (c >= myEditDesc.length) {
			return v;
		}
		if (myEditDesc[c] == null) {
			return v;
		}
		return myEditDesc[c].checkValue(v, this, r);
	}

	@Override
	public Color getTableColor(int rowIndex, int columnIndex) {
		return XcnfRenderer.NONE_COLOR;
	}

	@Override
	public Color getMaskColor(int rowIndex, int columnIndex) {
		return XCNFSettings.getInstance().getEnabledColor();
	}

	@Override
	public int getAlignment(int columnIndex) {
		return 0;
	}

	@Override
	public void setSwitchColumn(int column, Color c) {
	}

	@Override
	public int getSwitchColumn() {
		return -1;
	}

	@SuppressWarnings("unused")
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		// Fields and descriptors are transient, so `build` recreates them from the restored select
		// model and column index.
		ois.defaultReadObject();
		build();
	}

}
