/*
 * Turns item names into string values or selectors, taking the data from a view model column,
 * another selector's struct value or this selector's own struct value. The item's form chooses the
 * source: "sd.field" means a field of the selector named sd, a name starting with an upper-case
 * letter means a column, and any other name means a field of this selectValue. Struct fields are
 * read by reflection over public fields and count only when a Boolean field named after them plus
 * "Enabled" is true. Values become strings by type, with dates and doubles formatted through
 * shared column descriptions.
 */
package xcnf.basicPackage;

import java.lang.reflect.Field;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.select.Selector;
import xcnf.xselectPackage.StructSelectorDesc;

/**
 * Abstrakte Basisklasse für eine Selektionsbeschreibung.
 *
 *
 */
public abstract class AbstractSpecialSelectorDesc extends StructSelectorDesc implements ISpecialSelectorDesc {

	private static final long serialVersionUID = 1L;

	/**
	 * Der Logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(AbstractSpecialSelectorDesc.class);

	/**
	 * Spezielle Spaltenbeschreibung für das Datum.
	 */
	private static final AbstractColumnDesc DATE_CD = new ColumnDescDate();
	/**
	 * Spezielle Spaltenbeschreibung für Dezimalzahlen.
	 */
	private static final AbstractColumnDesc DOUBLE_CD = new ColumnDescDouble();

	@Override
	public String getSpecialValue(final String item) {
		try {
			String sdName = null;
			String name = item;
			boolean isCd = false;
			// The dot splits off the selector name, e.g. "range.from" gives sdName "range" and
			// name "from"; a dotted item is never looked up as a column.
			int pos = item.indexOf('.');
			if (pos != -1) {
				sdName = item.substring(0, pos);
				name = item.substring(pos + 1);
			} else {
				// "Status" is looked up as a column and "status" as a field of this selectValue;
				// an empty item throws from charAt, which the catch below does not cover.
				isCd = Character.isUpperCase(item.charAt(0));
			}
			if (isCd) {
				final AbstractColumnDesc columnDesc = ViewModels.findColumnDesc(getViewModel(), name);
				// A disabled column yields null; an enabled one converts its selectValue by type.
				return columnDesc.isEnabled() ? getValue(columnDesc.selectValue) : null;
			}

			if (sdName != null) {
				final SelectorDesc[] sds = getViewModel().getAllSelectorDescs();
				final SelectorDesc selectorDesc = SelectorDesc.getByName(sds, sdName);
				// A selector without a current value yields null instead of a field lookup.
				if (selectorDesc.selectValue == null) {
					return null;
				}

				return getValue(selectorDesc.selectValue, name);
			}

			if (selectValue == null) {
				return null;
			}

			return getValue(selectValue, name);
		} catch (IllegalArgumentException | IllegalAccessException ignored) {
			Loggers.logIgnoredThrowable(logger, ignored);
			return null;
		}
	}

	/**
	 * Liefere einen Wert aus dem selectValue.
	 *
	 * @param selectValue
	 *            selectValue (beliebige Struktur)
	 * @param name
	 *            Name des Elements
	 * @throws IllegalAccessException
	 *             der Zugriff wurde verweigert
	 * @return Wert als String
	 */
	private String getValue(final Object selectValue, final String name) throws IllegalAccessException {
		// getFields returns public fields only, inherited ones included, so non-public struct
		// fields are never found.
		final Field[] fields = selectValue.getClass().getFields();
		for (final Field field : fields) {
			if (field.getName().equals(name)) {
				final Object value = field.get(selectValue);
				// The value counts only when its companion flag is set, e.g. field "from" needs
				// "fromEnabled" to be true.
				return isEnabled(fields, selectValue, name) ? getValue(value) : null;
			}
		}
		return null;
	}

	/**
	 * Ist diese Eigenschaft gültig?
	 *
	 * @param fields
	 *            Eigenschaften
	 * @param selectValue
	 *            Zeiger auf den Strukturwert
	 * @param item
	 *            Eigenschaft
	 * @return true, wenn gefüllt
	 * @throws IllegalAccessException
	 *             der Zugriff wurde verweigert
	 */
	private static boolean isEnabled(final Field[] fields, final Object selectValue, final String item)
			throws IllegalAccessException {
		// A missing flag field or a null flag means disabled; a field of that name that is not a
		// Boolean throws ClassCastException.
		final String itemName = item + "Enabled";
		for (final Field field : fields) {
			if (field.getName().equals(itemName)) {
				final Boolean value = (Boolean) field.get(selectValue);
				return value != null && value;
			}
		}
		return false;
	}

	/**
	 * Liefere den Wert, wenn eine Basisklasse gemeint ist.
	 *
	 * @param selectValue
	 *            Wert
	 * @return als String
	 */
	public String getValue(final Object selectValue) {
		// Types not listed here, such as Float, Short or nested structs, give null.
		if (selectValue instanceof Integer || selectValue instanceof Long) {
			return selectValue.toString();
		} else if (selectValue instanceof String) {
			return (String) selectValue;
		} else if (selectValue instanceof Boolean) {
			// Booleans are stored as "1" or "0".
			return ((Boolean) selectValue).booleanValue() ? "1" : "0";
		} else if (selectValue instanceof Date) {
			// Dates and doubles use the storage format of the shared column descriptions.
			return DATE_CD.storeValue(selectValue);
		} else if (selectValue instanceof Double) {
			return DOUBLE_CD.storeValue(selectValue);
		}
		return null;
	}

	@Override
	public Selector getSelector(final String item) {
		// Same item syntax as getSpecialValue, but for a dotted item the whole named selector is
		// returned, so the part after the dot is not used.
		String sdName = null;
		String name = item;
		boolean isCd = false;
		final int pos = item.indexOf('.');
		if (pos != -1) {
			sdName = item.substring(0, pos);
		} else {
			isCd = Character.isUpperCase(item.charAt(0));
		}

		if (isCd) {
			return ViewModels.findColumnDesc(getViewModel(), name);
		}

		if (sdName != null) {
			return SelectorDesc.getByName(getViewModel().getAllSelectorDescs(), sdName);
		}

		// A plain lower-case name refers to this selector itself.
		return this;
	}
}
