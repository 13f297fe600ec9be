package xcnf.core.view.column;

import com.google.common.base.MoreObjects;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;

/**
 * The modifier of multiple {@linkplain AbstractColumnDesc column descriptors}. The params are a sequence of
 * white-space separated terms <i>column</i> <i>attribute</i> <i>value</i>, where the value is a double-quoted
 * string, a single token or '$null' for a null. A '+' before the value appends it to the old string value.
 */
public final
    class SimpleColumnDescModifier
        implements ColumnDescModifier, AnnotatedConfigurable<ViewContext, ConfigurableFactory>
{
    private static final Logger logger = LoggerFactory.getLogger(SimpleColumnDescModifier.class);
    
    private static final AbstractColumnDesc CD_BOOLEAN = new ColumnDescBoolean();
    private static final AbstractColumnDesc CD_INTEGER = new ColumnDescInteger();
    private static final AbstractColumnDesc CD_STRING = new ColumnDescString();
    
    // -- Attributes
    @ConfigurableField(editor = EditorString.class)
    @EditorString.EdOptsString
    private String params;
    // -- Constructors
    
    public SimpleColumnDescModifier() { }
    
    public SimpleColumnDescModifier(String params) {
    	logger.trace("Parameters: '{}'", params);
        this.params = params;
    }

    @Override
    public void modifyColumnDescs(String viewName, AbstractColumnDesc[] columnDescs) {
    	if (params == null) return; // empty parameters, do nothing
    	
    	StringTokenizer tokenizer = new StringTokenizer(params, " \t\n\r\f", true);
    	while (tokenizer.hasMoreTokens()) {
    		// parse: column attribute value
    		// where value is:
    		//		'"' value '"'
    		//		'$'name
    		//		token
    		String column = null; 
    		boolean columnFound = false;
			while (!columnFound && tokenizer.hasMoreTokens()) {
    			column = tokenizer.nextToken();
    	    	switch (column.charAt(0)) {
    	    	case ' ':
    	    	case '\n':
    	    	case '\r':
    	    	case '\t':
    	    	case '\f':
    	    		continue; // we have some white-space - ignore it
    	    	default:
    	    		columnFound = true; // we have some token that looks like column???
    	    	}
    		}
    		// now check the attribute
    		String attribute = null; 
    		boolean attributeFound = false;
			while (!attributeFound && tokenizer.hasMoreTokens()) {
    			attribute = tokenizer.nextToken();
    	    	switch (attribute.charAt(0)) {
    	    	case ' ':
    	    	case '\n':
    	    	case '\r':
    	    	case '\t':
    	    	case '\f':
    	    		continue; // we have some white-space - ignore it
    	    	default:
    	    		attributeFound = true; // we have some token that looks like a attribute???
    	    	}
			}
			// find the value to assign to the attribute
    		String value = null; 
    		boolean valueFound = false;
    		boolean add = false;
			while (!valueFound && tokenizer.hasMoreTokens()) {
    			value = tokenizer.nextToken();
    	    	switch (value.charAt(0)) {
    	    	case '"':
    	    		value = joinStringValueFrom(tokenizer, value);
					valueFound = true; 	// we have something that looks like string value???
					break;
    	    	case '+':
    	    		add = true;
    	    		break;
    	    	case ' ':
    	    	case '\n':
    	    	case '\r':
    	    	case '\t':
    	    	case '\f':
    	    		continue; // we have some white-space - ignore it
    	    	case '$':
    	    	default:
					valueFound = true; // we have something that looks like token???
    	    	}
			}
			if (!columnFound || !attributeFound) {
				// we do not have find the term structure (column attribute ...)
				break;
			}
			if (!valueFound) {
				throw new IllegalArgumentException("can't modify with " + params + "  attribute: '" + attribute + "'" );
			}
			// we have all parts and assignment can be made
			try {
				modifyValue(column, columnDescs, attribute, value, add);
				if ("typeParams".equals(attribute)) {
					final int    columnIndex = findColumnIndex(columnDescs, column);
                    final AbstractColumnDesc columnDesc = columnDescs[columnIndex];
					columnDesc.typeParams = "$null".equals(value) ? null : value;
					columnDesc.parseParams();
				} else if ("dataType".equals(attribute)) {
                    final int columnIndex = findColumnIndex(columnDescs, column);
                    final AbstractColumnDesc columnDesc = columnDescs[columnIndex];
                    columnDescs[columnIndex] = ColumnDescs.makeColumnDesc(columnDesc.getViewContext(),
                            columnDesc.columnName, columnDesc.dataType, columnDesc.typeParams, columnDesc.sqlType);
					copyAttr(columnDesc, columnDescs[columnIndex]);
				}
			} catch (IllegalAccessException | NoSuchFieldException exc) {
				throw new IllegalStateException(exc);
			}
    	}
    }
    
    private static int findColumnIndex(final AbstractColumnDesc[] columnDescs, final String columnName) {
        final int columnIndex = ColumnDescs.findColumnByName(columnDescs, columnName);
        if (columnIndex == -1) {
            throw new NoSuchElementException("can't find column " + columnName);
        }
        return columnIndex;
    }

	private static void copyAttr(AbstractColumnDesc src, AbstractColumnDesc dst) throws IllegalAccessException {
		final Field[] srcFields = src.getClass().getFields();
		final Field[] dstFields = dst.getClass().getFields();
		for (final Field dstField : dstFields) {
			if ((dstField.getModifiers() & Modifier.STATIC) != 0) {
				continue; // we'll not copy static fields
			}
			final String name = dstField.getName();
			for (final Field srcField : srcFields) {
				if (name.equals(srcField.getName())) {
					final Object value = srcField.get(src);
					dstField.set(dst, value);
				}
			}
		}
	}

	private static String joinStringValueFrom(StringTokenizer tokenizer, String startOfStringValue) {
		StringBuilder buf = new StringBuilder();
		buf.append(startOfStringValue.substring(1)); // exclude the starting quote character
		if (startOfStringValue.length() > 1 && startOfStringValue.endsWith("\"")) {
			// the first token already ends with the closing quote
			return buf.substring(0, buf.length()-1);
		}
		while (tokenizer.hasMoreTokens()) {
			final String token = tokenizer.nextToken();
			buf.append(token);
			if (token.endsWith("\"")) {
				// token ends with quote that has to be trimmed off
				buf.setLength(buf.length()-1);
				return buf.toString();
			}
		}
		throw new IllegalArgumentException("missing end-of-string");
	}

	private void modifyValue(String columnName, AbstractColumnDesc[] columnDescs, String attribute, String value, boolean append) 
			throws NoSuchFieldException, IllegalAccessException {
		final int columnIndex = ColumnDescs.findColumnByName(columnDescs, columnName);
		if (columnIndex == -1) {
			throw new NoSuchElementException("can't find column " + columnName);
		}
		AbstractColumnDesc columnDesc = columnDescs[columnIndex];
		Field field = columnDesc.getClass().getField(attribute);
		Object oldValue = field.get(columnDesc);

		// find a persistent class descriptor for respective field value
		Object newValue = "$null".equals(value) ? null : value;
		if (newValue != null) {
			AbstractColumnDesc columnDescToInitalize;
			if (boolean.class.equals(field.getType()) || Boolean.class.equals(field.getType())) {
				columnDescToInitalize = CD_BOOLEAN; 
			} else if (int.class.equals(field.getType()) || Integer.class.equals(field.getType())) {
				columnDescToInitalize = CD_INTEGER; 
			} else if (oldValue == null || oldValue instanceof String) {
				columnDescToInitalize = CD_STRING;
			} else {
				columnDescToInitalize = null;
				// we can't convert
			}
			if (columnDescToInitalize != null) {
				if (oldValue instanceof String && append) {
					newValue = columnDescToInitalize.loadInitialValue(((String)oldValue) + ' ' + newValue);
				} else {
					newValue = columnDescToInitalize.loadInitialValue(newValue);
				}
			}
		}
		logger.debug("{}: set attribute {} to {}", new Object[] { this, attribute, newValue });
		field.set(columnDesc, newValue);
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("params", params)
	    	.addValue('@')
	    	.addValue(Integer.toHexString(hashCode()))
	    	.toString();
	}
}
