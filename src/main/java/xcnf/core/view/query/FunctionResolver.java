/*
 * Replaces each #{expression} in a query text with an SQL literal of that expression's value.
 * resolve walks the matches in text order, and literalOf evaluates each one as its own query
 * through the view context's database and formats the result. A database failure stops the whole
 * resolution with an IllegalStateException.
 */
package xcnf.core.view.query;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.model.ViewModel;

/**
 * Resolves the functions of a query annotated FUNCTION: each {@code #{expression}} is replaced by
 * the value of {@code select expression from dual}, as an SQL literal.
 */
final class FunctionResolver
{
    /**
     * The group stops at the first closing brace, so an expression can't contain '}'; "#{a}#{b}"
     * gives two matches.
     */
    private static final Pattern FUNCTION_PATTERN = Pattern.compile("#\\{([^}]*)\\}");

    private final ViewContext viewContext;

    private FunctionResolver(ViewContext viewContext)
    {
        this.viewContext = Objects.requireNonNull(viewContext);
    }

    static FunctionResolver of(ViewModel viewModel)
    {
        return new FunctionResolver(viewModel.getViewContext());
    }

    static FunctionResolver of(ViewContext viewContext, List<Annotation> annotations)
    {
        return new FunctionResolver(viewContext);
    }

    String resolve(String query)
    {
        Matcher matcher = FUNCTION_PATTERN.matcher(query);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            // quoteReplacement keeps a '$' or '\' in the literal from being read by
            // appendReplacement as a group reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement(literalOf(matcher.group(1))));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private String literalOf(String expression)
    {
        Object value;
        try {
            value = SqlExecutor.selectSingleValue(viewContext, "select " + expression + " from dual", Object.class);
        } catch (SQLException failure) {
            throw new IllegalStateException("Cannot evaluate function " + expression, failure);
        }
        // A null result becomes the keyword NULL; numbers keep their toString form, so 2.5 stays
        // 2.5.
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Date) {
            return SqlTools.toSQLDate((Date) value);
        }
        // Any other value is quoted with its own quotes doubled: it's becomes 'it''s'.
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
