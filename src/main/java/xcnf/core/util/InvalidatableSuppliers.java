/*
 * Wraps a supplier so its value is computed once and reused until invalidated, with get and
 * invalidate synchronized on the returned object.
 */
package xcnf.core.util;

import java.util.function.Supplier;

/**
 * Factory of {@link InvalidatableSupplier}s.
 */
public final class InvalidatableSuppliers {

    private InvalidatableSuppliers() {
    }

    /**
     * Computes the value on the first {@link Supplier#get()} and after each invalidation.
     */
    public static <T> InvalidatableSupplier<T> memoize(Supplier<T> delegate) {
        return new InvalidatableSupplier<T>() {
            // The flag, not a null check, marks the cache, so a delegate returning null is still
            // called only once until the next invalidate.
            private boolean valid;
            private T value;

            @Override
            public synchronized T get() {
                if (!valid) {
                    value = delegate.get();
                    valid = true;
                }
                return value;
            }

            @Override
            public synchronized void invalidate() {
                valid = false;
                value = null;
            }
        };
    }
}
