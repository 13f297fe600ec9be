/*
 * Reads and writes the public fields of a selector's selectValue object by reflection, as one text
 * value in a criteria save model. Storing always writes the tag form, each field as <name>
 * followed by its escaped value. Loading accepts that form, or an older whitespace-separated form
 * whose tokens fill the fields in getFields order. The criteria row is the one whose CRITERIA_NAME
 * equals columnName, and the text sits in its CRITERIA_VALUE. Loaders return true only after
 * logging a failure, and getCondition always yields VoidCondition.
 */
package xcnf.xselectPackage;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.core.Global;
import xcnf.core.parser.XmlIn;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.VoidCondition;

public class StructSelectorDesc extends SelectorDesc 
{
	private static final long serialVersionUID = 1L;
	private final transient Logger logger = LoggerFactory.getLogger(getClass());

	protected final ColumnDescDate dateCd = new ColumnDescDate();
 
	/** {@inheritDoc} */
	@Override
	public boolean loadSelectValue(String value) {
		// A leading '<' marks the tag form that storeSelectValue writes; any other text is read as
		// the older token form. A null value returns false and leaves selectValue untouched.
		if (value == null)
			return false;
		if (value.startsWith(String.valueOf('<')))
			return loadSelectValueXml(value);
		else
			return loadSelectValueOld(value);
	} 
	
	/**
	 * Tokens are split on whitespace and assigned to fields in order, so a String value containing
	 * spaces cannot be held in this form. For example, "5 - abc" against fields (int, String,
	 * String) sets 5, null and "abc".
	 */
	private boolean loadSelectValueOld(String value) {
		final Field fields[] = selectValue.getClass().getFields();
		final StringTokenizer t = new StringTokenizer(value);

		try {
			for (Field f : fields)
				loadAttribute(t, f);
			// False means success here; the true below means an error was logged.
			// NumberFormatException is an IllegalArgumentException, so a bad number also lands in
			// that catch.
			return false;
		} catch (IllegalArgumentException | IllegalAccessException exc) {
			Loggers.logMaskedThrowable(logger, exc);
			return true;
		}
	}
	
	private boolean loadSelectValueXml(String value) {
		try {
			final Field fields[] = selectValue.getClass().getFields();
			int count = 0;
			final XmlIn xmlIn = new XmlIn(value);
			for (String tag = xmlIn.nextStartTag(); tag != null; tag = xmlIn.nextStartTag()) {
				String contents = xmlIn.readContents();
				// Tags are expected in field order, so the field at the same position is tried
				// first. For fields a, b, c and input starting "<c>", position 0 holds a, so the
				// scan below finds c instead.
				if (count < fields.length && fields[count].getName().equals(tag))
					loadAttributeXml(fields[count], contents);
				else {
					// A tag that names no field is skipped without error.
					for (Field f : fields) {
						if (f.getName().equals(tag)) {
							loadAttributeXml(f, contents);
						}
					}
				}
				// The position advances even when a tag missed, so a single unknown tag shifts
				// every later fast-path check one place.
				count++;
			}
			return false;
		} catch (IllegalArgumentException | IllegalAccessException exc) {
			Loggers.logMaskedThrowable(logger, exc);
			return true;
		}
	}
	
	private void loadAttributeXml(Field f, String contents)
			throws IllegalArgumentException, IllegalAccessException {
		Object value;
		Class<?> type = f.getType();
		// Empty contents give null, which Field.set rejects with IllegalArgumentException for a
		// primitive field, so that load then returns true. For booleans, any text other than "0"
		// reads as true.
		if (contents.isEmpty())
			value = null; 
		else if (String.class.equals(type))
			value = contents;
		else if (int.class.equals(type) || Integer.class.equals(type))
			value = Integer.valueOf(contents);
		else if (long.class.equals(type) || Long.class.equals(type))
			value = Long.valueOf(contents);
		else if (short.class.equals(type) || Short.class.equals(type))
			value = Short.valueOf(contents);
		else if (Date.class.equals(type))
			value = ColumnDescDate.parseDateValue(contents);
		else if (byte.class.equals(type) || Byte.class.equals(type))
			value = Byte.valueOf(contents);
		else if (boolean.class.equals(type) || Boolean.class.equals(type))
			value = (!"0".equals(contents));
		else if (Object.class.equals(type))
			value = contents;
		else 
			throw new IllegalArgumentException(errorMessageForUnsupportedType(type));
		f.set(selectValue, value);
	}

	private void loadAttribute(StringTokenizer t, Field f) 
			throws IllegalArgumentException, IllegalAccessException 	{
		// When tokens run out, the remaining fields keep their current values.
		if (!t.hasMoreTokens()) return;
		String token = t.nextToken();
		Object value;
		Class<?> type = f.getType();
		// "-" is the null marker in the token form, tested before the type so it applies to every
		// field type.
		if ("-".equals(token))
			value = null;
		else if (String.class.equals(type))
			value = token;
		else if (int.class.equals(type) || Integer.class.equals(type))
			value = Integer.valueOf(token);
		else if (long.class.equals(type) || Long.class.equals(type))
			value = Long.valueOf(token);
		else if (Date.class.equals(type))
			value = ColumnDescDate.parseDateValue(token);
		else if (short.class.equals(type) || Short.class.equals(type))
			value = Short.valueOf(token);
		else if (byte.class.equals(type) || Byte.class.equals(type))
			value = Byte.valueOf(token);
		else if (boolean.class.equals(type) || Boolean.class.equals(type))
			value = !"0".equals(token);
		else 
			throw new IllegalArgumentException(errorMessageForUnsupportedType(type));
		f.set(selectValue, value);
	}

	private static String errorMessageForUnsupportedType(final Class<?> type) {
		return "Unsupported attribute type '" + type.getName() + "' encountered.";
	}
	
	/**
	 * On a reflection error the failure is reported and whatever was appended so far is returned.
	 */
	private String serializeSelectValue() {
		StringBuilder result = new StringBuilder();
		try {
			final Field fields[] = selectValue.getClass().getFields();
			for (Field f : fields)
				storeAttribute(f, result);
		} catch (IllegalArgumentException | IllegalAccessException exc) {
			Global.err(getViewContext(), "can't serialize value " + selectValue, exc);
		}
		return result.toString();
	}
	
	private void storeAttribute(Field field, StringBuilder result)
			throws IllegalArgumentException, IllegalAccessException {
		Class<?> type = field.getType();
		// Each field is written as its name in angle brackets, followed by its value ('&', '<' escaped).
		result.append('<').append(field.getName()).append('>');
		// Only a start tag is written per field, and a null wrapper or String leaves it empty,
		// which the XML loader turns back into null.
		if (String.class.equals(type)) {

			Object val = field.get(selectValue);
			if (val != null) result.append(val.toString().replace("&", "&amp;").replace("<", "&lt;"));

		} else if (Integer.class.equals(type)
		        || Long.class.equals(type)
		        || Short.class.equals(type) 
		        || Byte.class.equals(type)) {
			Number val = (Number)field.get(selectValue);
			// All boxed integer types are written through longValue, so a Short 7 becomes
			// "<name>7" and parses back with Short.valueOf.
			if (val != null) result.append(val.longValue());

		} else if (Boolean.class.equals(type)) {
			Boolean val = (Boolean)field.get(selectValue);
			if (val != null) result.append(val.booleanValue() ? "1" : "0");

		} else if (int.class.equals(type)
		        || long.class.equals(type)
		        || short.class.equals(type)
		        || byte.class.equals(type)) {
			// getLong widens int, short and byte fields, so one branch covers every primitive
			// integer type.
			long val = field.getLong(selectValue);
			result.append(val);
		} else if (boolean.class.equals(type)) {
			boolean val = field.getBoolean(selectValue);
			result.append(val ? "1" : "0");
		} else if (Date.class.equals(type)) {
			Object val = field.get(selectValue);
			result.append(ColumnDescDate.formatDateValue(val));
		} else if (Object.class.equals(type)) {
			Object val = field.get(selectValue);
			if (val != null) result.append(val.toString().replace("&", "&amp;").replace("<", "&lt;"));
		} else
			throw new IllegalArgumentException(errorMessageForUnsupportedType(type));
	}

	/** {@inheritDoc} */
	@Override
	public boolean loadSelectValue(ICriteriaSaveModel csm) {
	    // If no row has this CRITERIA_NAME, nothing is loaded and false is returned.
	    String criteriaName = columnName;
	    int index = ViewModels.findRowByStringValue(csm, "CRITERIA_NAME", criteriaName);
		if (index != -1)
			return loadSelectValue(ViewModels.getValueAt(csm, index, "CRITERIA_VALUE", String.class));
		else 
			return false;
	}

	/** {@inheritDoc} */
	@Override
	public void storeSelectValue(ICriteriaSaveModel csm, long context) {
	    String criteriaName = columnName;
	    int index = ViewModels.findRowByStringValue(csm, "CRITERIA_NAME", criteriaName);
		// A new row is always stored as enabled, while an existing row takes the current
		// isEnabled() state.
		if (index == -1)
			csm.insertRow(viewName, columnName, context, serializeSelectValue(), true, false, null);
		else
			csm.updateRow(index, serializeSelectValue(), isEnabled(), false, null);
	}
		
	/** {@inheritDoc} */
	@Override
	public Condition getCondition() {return VoidCondition.get();}

}
