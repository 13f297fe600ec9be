package xcnf.core.util;

import java.util.function.Supplier;

/**
 * A supplier that caches its value until {@link #invalidate()} is called.
 */
public interface InvalidatableSupplier<T> extends Supplier<T> {

    /**
     * Drops the cached value; the next {@link #get()} computes it again.
     */
    void invalidate();
}
