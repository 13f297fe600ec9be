package xcnf.core.util;

import java.util.Iterator;

/**
 * Iterator helpers.
 */
public final class Iterators {

    private Iterators() {
    }

    /**
     * An iterable that hands out the given iterator; it can be iterated once.
     */
    public static <T> Iterable<T> toIterable(Iterator<T> iterator) {
        return () -> iterator;
    }
}
