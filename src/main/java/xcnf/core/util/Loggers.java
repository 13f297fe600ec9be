package xcnf.core.util;

import org.slf4j.Logger;

/**
 * Uniform logging of throwables that are caught and not passed on.
 *
 * <ul>
 * <li>ignored: nothing is done about it, the failure does not matter (trace level).</li>
 * <li>handled: the caller reacts to it, e.g. with a fallback (debug level).</li>
 * <li>masked: the caller hides it behind another result or message (debug level).</li>
 * </ul>
 */
public final class Loggers {

    private Loggers() {
    }

    public static void logIgnoredThrowable(Logger logger, Throwable ignored) {
        if (logger.isTraceEnabled()) {
            logger.trace("Ignored: " + ignored, ignored);
        }
    }

    public static void logHandledThrowable(Logger logger, Throwable handled) {
        if (logger.isDebugEnabled()) {
            logger.debug("Handled: " + handled, handled);
        }
    }

    public static void logMaskedThrowable(Logger logger, Throwable masked) {
        if (logger.isDebugEnabled()) {
            logger.debug("Masked: " + masked, masked);
        }
    }
}
