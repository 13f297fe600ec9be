package xcnf.core.view.query;

import java.util.Optional;

/**
 * Something that holds values of named query parameters.
 */
public interface Parameterizable
{
    /**
     * @param name the parameter name
     * @return the value of the parameter, empty if it has none
     */
    Optional<Object> getParameterValue(String name);
}
