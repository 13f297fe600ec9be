package xcnf.core;

import java.util.Optional;

/**
 * An object that may wrap (decorate) another one, e.g. a filter model around a view model.
 */
public interface Wrapper {

    /**
     * The wrapped instance; empty for an object that wraps nothing.
     */
    default Optional<Wrapper> getWrappedInstance() {
        return Optional.empty();
    }
}
