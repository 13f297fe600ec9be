package xcnf.core.util;

import java.util.Optional;

/**
 * Helpers on the cause chain of a throwable.
 */
public final class Throwables {

    private Throwables() {
    }

    /**
     * Whether the throwable itself or one of its causes is an instance of the given type.
     */
    public static boolean isCausedBy(Throwable throwable, Class<? extends Throwable> type) {
        return getCausalCause(throwable, type).isPresent();
    }

    /**
     * The first throwable in the cause chain (the throwable itself included) that is an instance of
     * the given type.
     */
    public static <T extends Throwable> Optional<T> getCausalCause(Throwable throwable, Class<T> type) {
        Throwable current = throwable;
        while (current != null) {
            if (type.isInstance(current)) {
                return Optional.of(type.cast(current));
            }
            if (current.getCause() == current) {
                break;
            }
            current = current.getCause();
        }
        return Optional.empty();
    }
}
