/*
 * Boolean column stored in a CHAR column as the letters j and n. Only the exact lowercase j loads
 * as true, and writes produce the quoted literals 'j' or 'n'. Searches compare the column for
 * equality with one of those letters. It shares BooleanEditor with the general boolean column, but
 * it accepts no SQL type except CHAR.
 */
package xcnf.core.view.column;

import java.sql.Types;

import xcnf.basicPackage.IMaskField;
import xcnf.core.view.column.editor.BooleanEditor;

//Jn: (J)a (n)ein, true/false (j/n)
public final class ColumnDescBooleanJn extends AbstractColumnDesc {

	private static final long serialVersionUID = 1L;

	public ColumnDescBooleanJn() {
		selectValue = Boolean.FALSE;
	}

	@Override
	public final Class<?> getColumnClass() {
		return Boolean.class;
	}

	@Override
	public boolean check() {
		// Any type other than CHAR throws the mapping error.
		if (sqlType == Types.CHAR) { return false; }

		throw ColumnDescs.mapError(this, SqlTypes.typeName(sqlType), "BooleanJn");
	}

	@Override
	public String xmlType() {
		return "BooleanJn";
	}

	@Override
	protected String getSql() {
		// Returns null instead of SQL text.
		return null;
	}

	@Override
	public BooleanEditor newEditor() {
		return new BooleanEditor().getEditor(getViewContext(), this);
	}

	@Override
	public BooleanEditor newSelectEditor() {
		return newEditor();
	}

	@Override
	public Object loadValue(final Object value) {
		// Only the exact string "j" is true; "J", "n", null and any other value load as false.
		return "j".equals(value);
	}

	@Override
	public String storeValue(final Object value) {
		// A null value stores Java null; otherwise the result is a quoted SQL literal.
		if (value == null) { return null; }

		final boolean val = ((Boolean) value).booleanValue();
		return val ? "'j'" : "'n'";
	}

	@Override
	public Object loadInitialValue(final Object value) {
		// Only the exact string "true" gives true.
		return "true".equals(value);
	}

	@Override
	public boolean loadSelectValue(final String value) {
		selectValue = loadInitialValue(value);
		return false;
	}

	@Override
	public IMaskField createDataField() {
		return new EditBox();
	}

	@Override
	public IMaskField createSelectField() {
		final EditBox editBox = new EditBox();
		editBox.setMultipleEdit(true);
		// Unlike the data field, the select field is set to multiple edit.
		return editBox;
	}

	@Override
	public String getWhereTerm() {
		if (!selectEnabled) { return null; }

		final String sql = getColumnSQL();
		final boolean val = (selectValue != null && ((Boolean) selectValue).booleanValue());
		// Example: a search for false on column X gives "X='n'", so rows where X is NULL are not
		// matched; selectNegated is not consulted.
		return sql + "=" + (val ? "'j'" : "'n'");
	}

	@Override
	public String genVal(final Object value) {
		return value != null && ((Boolean) value).booleanValue() ? "true" : "false";
	}

}
