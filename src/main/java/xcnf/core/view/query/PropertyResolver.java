/*
 * Map view over XCNFProperties used to resolve query placeholders. Keys starting with ":" are not
 * looked up; each one is turned into a where term for a view column, and every other key reads the
 * properties. A resolver built from properties alone has no view model, so each special key
 * becomes the neutral 1=1. Queries combines this map with a VariableResolver.
 */
package xcnf.core.view.query;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.collect.ForwardingMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import xcnf.core.context.XCNFProperties;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

final class PropertyResolver extends ForwardingMap<Object, Object>
{
    private static final String SPECIAL_PREFIX = ":";

    /**
     * Null when built through of(XCNFProperties).
     */
    private final ViewModel viewModel;
    private final XCNFProperties properties;

    private PropertyResolver(ViewModel viewModel, XCNFProperties properties)
    {
        this.viewModel = viewModel;
        this.properties = Objects.requireNonNull(properties);
    }

    static Map<Object, Object> of(ViewModel viewModel)
    {
        return mapOf(viewModel, viewModel.getViewContext().getInstance(XCNFProperties.class));
    }

    static Map<Object, Object> of(XCNFProperties properties)
    {
        return mapOf(null, properties);
    }

    private static Map<Object, Object> mapOf(ViewModel viewModel, XCNFProperties properties)
    {
        return new PropertyResolver(viewModel, properties);
    }

    @Override
    protected Map<Object, Object> delegate()
    {
        return properties;
    }

    @Override
    public boolean containsKey(Object key)
    {
        // Special keys are always reported as present, even for a column that does not exist,
        // because that error is only raised when get is called.
        if (isSpecialKey(key)) {
            return true;
        }
        return super.containsKey(key);
    }

    // for filtering where templates
    //
    // syntax: the property name is ":xxx [syn [col]]" (whitespace separated)
    //
    // where xxx is the internal column name
    // - syn is the table synonym, or the column's own table synonym if omitted
    // - col is the db column, or the column's own db column if omitted
    //
    // if the column is not selectEnabled, or there is no view model, then return a neutral "1=1"
    //
    @Override
    public Object get(Object key)
    {
        // Non-String keys yield null even if the properties hold them.
        if (!(key instanceof String)) {
            return null;
        }
        return isSpecialKey(key)
               ? getSpecial(specialKeyOf((String) key))
               : super.get(key);
    }

    private static boolean isSpecialKey(Object key)
    {
        return ((key instanceof String)) && (((String) key).startsWith(SPECIAL_PREFIX));
    }

    private String getSpecial(String specialKey)
    {
        return (viewModel == null)
               ? "1=1"
               : getWhereTerm(specialKey);
    }

    /**
     * For example, the key ":amount T2 AMT_NET" makes amount the column, T2 the synonym and
     * AMT_NET the db column, while ":amount" alone keeps the column's own synonym and column.
     * Tokens after the third are ignored. A blank spec or an unknown column throws
     * IllegalArgumentException.
     */
    private String getWhereTerm(String whitespaceSeparatedParameters)
    {
        Iterator<String> parameterIterator = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings()
                .split(whitespaceSeparatedParameters).iterator();
        if (!parameterIterator.hasNext()) {
            throw new IllegalArgumentException("Invalid special XCNF query property specification encountered.");
        }
        String columnName = parameterIterator.next();
        int columnIndex = viewModel.findColumn(columnName);
        if (columnIndex == -1) {
            throw new IllegalArgumentException("Special XCNF query property column not found: " + columnName);
        }
        AbstractColumnDesc columnDesc = viewModel.getColumnDesc(columnIndex);
        String tableSyn = parameterIterator.hasNext() ? parameterIterator.next() : columnDesc.tableSyn;
        String dbColumn = parameterIterator.hasNext() ? parameterIterator.next() : columnDesc.dbColumn;
        // The column descriptor's fields are overwritten so that getWhereTerm builds the term for
        // the requested synonym and column. The finally block restores them even if getWhereTerm
        // throws. While the call runs, anyone else reading the same descriptor sees the
        // substituted values.
        String savedTableSyn = columnDesc.tableSyn;
        String savedDbColumn = columnDesc.dbColumn;
        try {
            columnDesc.tableSyn = tableSyn;
            columnDesc.dbColumn = dbColumn;
            // A column that is not selectEnabled yields 1=1, so a template that ANDs such terms
            // still parses.
            return (columnDesc.selectEnabled) ? columnDesc.getWhereTerm() : "1=1";
        } finally {
            columnDesc.tableSyn = savedTableSyn;
            columnDesc.dbColumn = savedDbColumn;
        }
    }

    private static String specialKeyOf(String key)
    {
        return key.substring(SPECIAL_PREFIX.length());
    }

    @Override
    public int hashCode()
    {
        return delegate().hashCode();
    }

    /**
     * Equality and hashCode depend only on the properties, so resolvers over the same properties
     * are equal whatever view model they hold.
     */
    @Override
    public boolean equals(Object other)
    {
        if (other == this) {
            return true;
        }
        if ((other == null) || (other.getClass() != getClass())) {
            return false;
        }
        PropertyResolver that = (PropertyResolver) other;
        return this.delegate().equals(that.delegate());
    }
}
