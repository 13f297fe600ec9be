/*
 * Maps a Java Boolean onto numeric, CHAR, VARCHAR or SQL BOOLEAN columns. It handles loading from
 * the database, SQL literals for storing and where terms for searching. The physical type in
 * sqlType decides each encoding. Numeric columns use 1 and 0, BOOLEAN columns use true and false,
 * and character columns use '1' for true and NULL for false. Select mode reuses the normal editor
 * and an EditBox set to multiple edit and select mode.
 */
package xcnf.core.view.column;

import java.sql.Types;

import javax.swing.JLabel;

import xcnf.basicPackage.IMaskField;
import xcnf.core.jdbc.JDBCTypes;
import xcnf.core.view.column.editor.BooleanEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.renderer.BooleanRenderer;
import xcnf.core.view.column.renderer.CellRenderer;

public class ColumnDescBoolean extends AbstractColumnDesc {

	private static final long serialVersionUID = 1L;

	public ColumnDescBoolean() {
		this(null);
	}

	public ColumnDescBoolean(final String columnName) {
		super(columnName);
		// The search value defaults to false, and cells are centered.
		selectValue = Boolean.FALSE;
		alignment = JLabel.CENTER;
	}

	@Override
	public final Class<?> getColumnClass() {
		return Boolean.class;
	}

	/**
	 * This type never supplies SQL of its own and always throws.
	 */
	@Override
	@Deprecated(forRemoval = false)
	protected String getSql() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean check() {
		// Numeric, CHAR, VARCHAR and BOOLEAN types are accepted by returning false; any other type
		// throws the mapping error naming the type.
		if (isNumeric()) {
			return false;
		}

		switch (sqlType) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.BOOLEAN:
				return false;

			default:
				throw ColumnDescs.mapError(this, SqlTypes.typeName(sqlType), "Boolean");
		}
	}

	@Override
	public String xmlType() {
		return "Boolean";
	}

	@Override
	public Object xmlDefault() {
		return Boolean.FALSE;
	}

	@Override
	public boolean isXmlDefault(final Object value) {
		// Null and FALSE both count as the default, so neither needs to be written out.
		return value == null || !(Boolean) value;
	}

	@Override
	public CellRenderer getRenderer() {
		final CellRenderer user = getCellRenderer();
		// A renderer configured on the column takes precedence over the built-in BooleanRenderer.
		return user != null ? user : new BooleanRenderer();
	}

	@Override
	public Editor<?> newEditor() {
		return new BooleanEditor().getEditor(getViewContext(), this);
	}

	@Override
	public Editor<?> newSelectEditor() {
		return newEditor();
	}

	@Override
	public Object loadValue(final Object value) {
		// In order: null, any case of "false", and the string "0" give FALSE; a Boolean passes
		// through; on a numeric column a Number gives FALSE only when it is 0 (so 2 gives TRUE);
		// anything else, such as "1" or "x", gives TRUE.
		if (value == null || "false".equalsIgnoreCase(value.toString()) || "0".equals(value)) {
			return Boolean.FALSE;
		}

		if (value instanceof Boolean) {
			return value;
		}
		else if (isNumeric() && value instanceof Number) {
			final int val = ((Number) value).intValue();
			return val == 0 ? Boolean.FALSE : Boolean.TRUE;
		}

		return Boolean.TRUE;
	}

	@Override
	public String storeValue(final Object value) {
		if (value == null) { return null; }

		// Returns SQL literal text. A BOOLEAN column gets true or false, and a numeric column gets
		// 1 or 0.
		if (sqlType == Types.BOOLEAN) { return ((Boolean) value).toString(); }

		final boolean val = ((Boolean) value).booleanValue();

		if (isNumeric()) { return val ? "1" : "0"; }

		// On character columns false is stored as SQL NULL, which loadValue reads back as FALSE.
		return val ? "'1'" : "null";
	}

	@Override
	public Boolean loadInitialValue(final Object value) {
		// Only the exact strings "true" and "1" give TRUE, so "TRUE" gives FALSE.
		return "true".equals(value) || "1".equals(value) ? Boolean.TRUE : Boolean.FALSE;
	}

	@Override
	public boolean loadSelectValue(final String value) {
		selectValue = loadInitialValue(value);
		return false;
	}

	@Override
	public IMaskField createDataField() {
		// A non-zero myPdf selects a PdfEditBox for that value instead of the plain EditBox.
		return myPdf != 0 ? new PdfEditBox(myPdf) : new EditBox();
	}

	@Override
	public IMaskField createSelectField() {
		final EditBox editBox = new EditBox();
		editBox.setMultipleEdit(true);
		editBox.setSelectMode(true);
		return editBox;
	}

	@Override
	public String getWhereTerm() {
		if (!selectEnabled) { return null; }

		final String sql = getColumnSQL();
		final boolean val = (selectValue != null && ((Boolean) selectValue).booleanValue());
		// The result is true when the search is effectively for false: a false value not negated,
		// or a true value negated.
		final boolean xored = ((!val && !selectNegated) || (val && selectNegated));

		if (isNumeric()) {
			// Example: a search for true on numeric column X, not negated, gives "nvl(X,0) != 0",
			// so NULL counts as false.
			return xored ? "nvl(" + sql + ",0) = 0" : "nvl(" + sql + ",0) != 0";
		}

		if (sqlType == Types.BOOLEAN) {
			// A search for false on BOOLEAN column X gives "(X IS NULL OR X = false)".
			return xored ? "(" + sql + " IS NULL OR " + sql + " = false)" : sql + " = true";
		}

		// On character columns only nullness is tested: a search for false on X gives "X IS NULL",
		// and true gives "X IS NOT NULL".
		return sql + " IS " + (xored ? "" : "NOT ") + "NULL";
	}

	private boolean isNumeric() {
		return JDBCTypes.isNumeric(sqlType);
	}

	@Override
	public String genVal(final Object value) {
		return value != null && ((Boolean) value).booleanValue() ? "true" : "false";
	}

	@Override
	public void setAlign(final int al) {
		// An alignment of 0 is replaced by 1; every other value is passed on unchanged.
		super.setAlign(al == 0 ? 1 : al);
	}

}
