package xcnf.core.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports the use of deprecated classes, e.g. ones named in the configuration.
 */
public final class Deprecations {

    private static final Logger LOGGER = LoggerFactory.getLogger(Deprecations.class);

    private Deprecations() {
    }

    /**
     * Logs a warning if the instance's class is marked {@link Deprecated}, and returns the instance.
     */
    public static <T> T check(T instance) {
        if (instance != null && instance.getClass().isAnnotationPresent(Deprecated.class)) {
            LOGGER.warn("Deprecated class in use: {}", instance.getClass().getName());
        }
        return instance;
    }
}
