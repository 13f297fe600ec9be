/*
 * Map view that exposes variables under keys with the xcnf. prefix. A lookup strips the prefix,
 * finds the Variable by basename and returns its current value from the view model, falling back
 * to the variable's default. It is built either from the model's variable map or from annotations;
 * without a model every variable resolves to its default. Keys without the prefix are neither
 * contained nor resolved.
 */
package xcnf.core.view.query;

import com.google.common.collect.ForwardingMap;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import xcnf.core.view.model.ViewModel;

final class VariableResolver extends ForwardingMap<Object, Object>
{
    private final ViewModel viewModel;
    private final Map<String, Variable> nameToVariableMap;

    private VariableResolver(ViewModel viewModel, Map<String, Variable> nameToVariableMap)
    {
        this.viewModel = viewModel;
        this.nameToVariableMap = Objects.requireNonNull(nameToVariableMap);
    }

    static Map<Object, Object> of(ViewModel viewModel)
    {
        return mapOf(viewModel, (Map) viewModel.getVariableMapSupplier().get());
    }

    static Map<Object, Object> of(List<Annotation> annotations)
    {
        return mapOf(null, Variables.variableMapOf(annotations));
    }

    private static Map<Object, Object> mapOf(ViewModel viewModel, Map<String, Variable> nameToVariableMap)
    {
        return new VariableResolver(viewModel, nameToVariableMap);
    }

    /**
     * Only containsKey and get are overridden. Other ForwardingMap methods such as entrySet or
     * values pass straight to this map, so they expose raw Variable objects under unprefixed
     * names.
     */
    @Override
    protected Map<Object, Object> delegate()
    {
        return (Map) nameToVariableMap;
    }

    @Override
    public boolean containsKey(Object key)
    {
        if (!isInternalKey(key)) {
            return false;
        }
        // For example, xcnf.LINK_CONDITION is checked as LINK_CONDITION.
        return super.containsKey(internalKeyOf((String) key));
    }

    @Override
    public Object get(Object key)
    {
        if (!isInternalKey(key)) {
            return null;
        }
        Object value = super.get(internalKeyOf((String) key));
        if (!(value instanceof Variable)) {
            return null;
        }
        Variable variable = (Variable) value;
        // An empty value falls back to the default: a LinkConditionVariable whose link is
        // VoidCondition yields 1=1.
        if (viewModel != null) {
            Optional<?> optionalVariableValue = variable.getValue(viewModel);
            if (optionalVariableValue.isPresent()) {
                return optionalVariableValue.get();
            }
        }
        return variable.getDefault();
    }

    @Override
    public int hashCode()
    {
        return delegate().hashCode();
    }

    /**
     * Equality and hashCode depend only on the variable map, not on the view model.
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
        VariableResolver that = (VariableResolver) other;
        return this.delegate().equals(that.delegate());
    }

    private static boolean isInternalKey(Object key)
    {
        return (key instanceof String) && (((String) key).startsWith("xcnf."));
    }

    private static String internalKeyOf(String key)
    {
        return key.substring("xcnf.".length());
    }
}
