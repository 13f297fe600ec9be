/*
 * Reads go through containsKey, so a key mapped to null in an earlier map still hides the later
 * maps. Writes touch only the primary map, so a key removed there can show up again from a
 * fallback. entrySet builds a fresh snapshot each time an iterator is asked for, and size counts
 * distinct keys over all maps.
 */
package xcnf.core.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map over a primary map and fallback maps. Lookups try the primary map first, then each
 * fallback in order; the first map holding the key wins. Changes go to the primary map only.
 */
public class CompositeMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, V> primary;

    private final List<Map<? extends K, ? extends V>> fallbacks;

    @SafeVarargs
    public CompositeMap(Map<K, V> primary, Map<? extends K, ? extends V>... fallbacks) {
        this.primary = primary;
        // The array is copied into a new list, so changing the varargs array later does not change
        // the fallback order; the maps themselves are shared.
        this.fallbacks = new ArrayList<>(Arrays.asList(fallbacks));
    }

    @Override
    public V get(Object key) {
        // containsKey rather than a null check on get: with primary {a=null} and fallback {a=1},
        // get("a") gives null without asking the fallback.
        if (primary.containsKey(key)) {
            return primary.get(key);
        }
        for (Map<? extends K, ? extends V> fallback : fallbacks) {
            if (fallback.containsKey(key)) {
                return fallback.get(key);
            }
        }
        return null;
    }

    @Override
    public boolean containsKey(Object key) {
        if (primary.containsKey(key)) {
            return true;
        }
        for (Map<? extends K, ? extends V> fallback : fallbacks) {
            if (fallback.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public V put(K key, V value) {
        return primary.put(key, value);
    }

    @Override
    public V remove(Object key) {
        // Only the primary map changes: with primary {a=1} and fallback {a=2}, remove("a") returns
        // 1 and a later get("a") gives 2.
        return primary.remove(key);
    }

    @Override
    public void clear() {
        primary.clear();
    }

    /**
     * The entries of all maps; an entry whose key an earlier map holds is left out.
     */
    @Override
    public Set<Entry<K, V>> entrySet() {
        return new AbstractSet<Entry<K, V>>() {
            @Override
            public Iterator<Entry<K, V>> iterator() {
                // Fallback entries are wrapped in immutable entries, so setValue on them cannot
                // write into a fallback map.
                final List<Entry<K, V>> entries = new ArrayList<>(primary.entrySet());
                // Seeding with the primary keys makes seen.add return false for any key an earlier
                // map already holds, so only the first map's entry is listed.
                final Set<Object> seen = new HashSet<>(primary.keySet());
                for (Map<? extends K, ? extends V> fallback : fallbacks) {
                    for (Entry<? extends K, ? extends V> entry : fallback.entrySet()) {
                        if (seen.add(entry.getKey())) {
                            entries.add(new SimpleImmutableEntry<>(entry.getKey(), entry.getValue()));
                        }
                    }
                }
                final Iterator<Entry<K, V>> it = entries.iterator();
                return new Iterator<Entry<K, V>>() {
                    private Entry<K, V> last;

                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public Entry<K, V> next() {
                        last = it.next();
                        return last;
                    }

                    @Override
                    public void remove() {
                        // Removes the entry from the snapshot and from the primary map; a fallback
                        // map holding the same key is left unchanged.
                        it.remove();
                        primary.remove(last.getKey());
                    }
                };
            }

            @Override
            public int size() {
                // Keys are unioned like the iterator's, so primary {a, b} and fallback {b, c} give
                // size 3.
                final Set<Object> keys = new HashSet<>(primary.keySet());
                for (Map<? extends K, ? extends V> fallback : fallbacks) {
                    keys.addAll(fallback.keySet());
                }
                return keys.size();
            }
        };
    }
}
