/*
 * Turns SQL templates into SimpleViewQuery objects. PropertyUtils.replaceProperties fills each
 * placeholder through QueryPlaceholderResolver, which reads a combined map of VariableResolver
 * (xcnf.-prefixed variables) and PropertyResolver (":" column terms and plain properties). When
 * the annotations include FUNCTION, FunctionResolver then rewrites the resolved text. There are
 * two entry points: one uses a view model, the other a view context plus annotations, in which
 * case variables resolve to their defaults and ":" keys to 1=1.
 */
package xcnf.core.view.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import xcnf.auth.util.PlaceholderResolver;
import xcnf.auth.util.PropertyUtils;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFProperties;
import xcnf.core.util.CompositeMap;
import xcnf.core.view.model.ViewModel;

public final class Queries
{
    private Queries()
    {
    }

    /**
     * Caller bindings are placed before those gathered from resolved placeholders. This only lines
     * up if the caller's ? markers come before any marker introduced by a placeholder.
     */
    public static SimpleViewQuery resolveQueryParameters(ViewModel viewModel, String sql, Object... bindings)
    {
        // The resolver gathers bindings while replaceProperties runs, so getBindings must be read
        // after the replacement. A fresh resolver is needed for each query.
        QueryPlaceholderResolver resolver = new QueryPlaceholderResolver(newQueryPropertMapOf(viewModel));
        String resolvedSQL = PropertyUtils.replaceProperties(sql, resolver);
        return new SimpleViewQuery(
                evaluateFunctions(resolvedSQL, viewModel),
                Stream.concat(Arrays.stream(bindings), resolver.getBindings().stream()).toArray());
    }

    public static SimpleViewQuery resolveQueryParameters(
            ViewContext viewContext, List<Annotation> annotations, String sql, Object... bindings)
    {
        QueryPlaceholderResolver resolver = new QueryPlaceholderResolver(
                newQueryPropertMapOf(
                        annotations,
                        Objects.requireNonNull(viewContext).getInstance(XCNFProperties.class)));
        String resolvedSQL = PropertyUtils.replaceProperties(sql, resolver);
        return new SimpleViewQuery(
                evaluateFunctions(resolvedSQL, viewContext, annotations),
                Stream.concat(Arrays.stream(bindings), resolver.getBindings().stream()).toArray());
    }

    /**
     * Functions run on text whose placeholders are already resolved, and only when the view
     * description carries a FUNCTION annotation.
     */
    private static String evaluateFunctions(String query, ViewModel viewModel)
    {
        return Annotations.isAnnotated(Annotation.Type.FUNCTION, viewModel.getViewDesc().getAnnotations())
               ? FunctionResolver.of(viewModel).resolve(query)
               : query;
    }

    private static String evaluateFunctions(
            String query, ViewContext viewContext, List<Annotation> annotations)
    {
        return Annotations.isAnnotated(Annotation.Type.FUNCTION, annotations)
               ? FunctionResolver.of(viewContext, annotations).resolve(query)
               : query;
    }

    private static Map<Object, Object> newQueryPropertMapOf(ViewModel viewModel)
    {
        return new CompositeMap<>(
                VariableResolver.of(viewModel),
                PropertyResolver.of(viewModel));
    }

    private static Map<Object, Object> newQueryPropertMapOf(
            List<Annotation> annotations, XCNFProperties properties)
    {
        return new CompositeMap<>(
                VariableResolver.of(annotations),
                PropertyResolver.of(properties));
    }

    private static class QueryPlaceholderResolver implements PlaceholderResolver
    {
        private final Map<Object, Object> properties;
        private final List<Object> bindings = new ArrayList<>();

        QueryPlaceholderResolver(Map<Object, Object> properties)
        {
            this.properties = properties;
        }

        public final List<Object> getBindings()
        {
            return Collections.unmodifiableList(bindings);
        }

        @Override
        public String resolvePlaceholder(String placeholderName)
        {
            Object resolvedValue = properties.get(placeholderName);
            if (resolvedValue == null) {
                return null;
            }
            if (resolvedValue instanceof String) {
                return (String) resolvedValue;
            }
            // A QueryPart is inlined as its SQL, and its bindings are appended in the order
            // placeholders are resolved. For example, SimpleCondition("a = ?", 5) inserts a = ?
            // and adds 5.
            if (resolvedValue instanceof QueryPart) {
                QueryPart part = (QueryPart) resolvedValue;
                bindings.addAll(part.getBindings());
                return part.getSQL();
            }
            // Any other value, such as the Integer 10, is inlined as the text 10 without a
            // binding.
            return String.valueOf(resolvedValue);
        }
    }
}
