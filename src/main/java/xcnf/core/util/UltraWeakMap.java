package xcnf.core.util;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A map that keeps nothing: every put is forgotten at once. A caching decorator backed by it
 * (see {@link QueryMap}) therefore caches nothing.
 */
public final class UltraWeakMap<K, V> extends AbstractMap<K, V> {

    private static final UltraWeakMap<Object, Object> INSTANCE = new UltraWeakMap<>();

    private UltraWeakMap() {
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> instance() {
        return (Map<K, V>) INSTANCE;
    }

    @Override
    public V put(K key, V value) {
        return null;
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return Collections.emptySet();
    }
}
