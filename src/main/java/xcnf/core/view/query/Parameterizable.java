package xcnf.core.view.query;

import java.util.Optional;

/**
 * Something that holds values of named query parameters ({@code ${xcnf.<name>}}).
 */
public interface Parameterizable
{
    /**
     * @param name the parameter name
     * @return the value of the parameter, empty if it has none
     */
    default Optional<Object> getParameterValue(String name)
    {
        return Optional.empty();
    }

    /**
     * @param name the parameter name
     * @param value its new value
     * @return the previous value, empty if there was none
     */
    default Optional<Object> putParameterValue(String name, Object value)
    {
        throw new UnsupportedOperationException("no parameters: " + getClass().getName());
    }
}
