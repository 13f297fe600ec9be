package xcnf.core.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A MultiKeyedHierarchicalMap is a hierarchical map whose keys are arrays
 * (Object[]). Each element of a key array addresses one level of the
 * hierarchy; a key which is not an array addresses the first level
 * directly.<br>
 * <br>
 * <b>Some performance and storage facts:</b><br>
 * The map implementation used on each hierarchy level is given by prototype
 * maps; the last prototype is used for all deeper levels.<br>
 * The default constructor uses a {@link HashMap} as prototype. If the
 * prototype implements {@link Cloneable}, new submaps are created by cloning
 * it, so the content of an already filled prototype is passed to every
 * submap.<br>
 * If the prototype is not {@link Cloneable} or cloning fails, the prototype is
 * instantiated by {@link Class} instead. If the instantiation fails too, an
 * {@link IllegalArgumentException} is thrown.<br>
 * <br>
 * Null keys are allowed, null values are allowed.<br>
 * Please test the usage of this map for your use-case on performance and data
 * storage.
 *
 * The internal data structure holds three variants of values in a submap:<br>
 * <br>
 * <ul>
 * <li><i>a real Map instance, if the key only leads to a deeper level and has
 * no value itself</i></li>
 * <li><i>a {@link HierarchyEntry} instance, if the key has a value and leads
 * to a deeper level as well</i></li>
 * <li><i>the (masked) value itself otherwise</i></li>
 * </ul>
 */
public final class MultiKeyedHierarchicalMap extends AbstractMap implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(MultiKeyedHierarchicalMap.class);

	/**
	 * Sentinel stored in place of null keys and values, so the backing maps never hold null and a
	 * missing entry (get returns null) stays distinct from a key mapped to null. It equals only
	 * other Null instances and hashes to 0.
	 */
	private final static class Null implements Comparable<Object> {

		Null() {
			super();
		}

		@Override
		public String toString() {
			return "NULL";
		}

		@Override
		public int compareTo(Object obj) {
			return obj instanceof Null ? 0 : -1;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Null;
		}

		@Override
		public int hashCode() {
			return 0;
		}
	}

	/**
	 * The only instance; unmaskNull compares by identity, so only this object turns back into
	 * null.
	 */
	private final static Null NULL = new Null();

	// Prototypes per hierarchy level; the last one serves all deeper levels
	private final Map[] prototypes;

	/**
	 * Transient, like size; readObject rebuilds both by replaying the written pairs through put.
	 */
	private transient Map root;

	/** Number of key-value mappings this map holds. */
	private transient int size;

	/**
	 * Constructs a new, empty multi keyed hierarchical map using a {@link HashMap}
	 * as prototype.
	 */
	public MultiKeyedHierarchicalMap() {
		this(new HashMap());
	}

	/**
	 * Constructs a new, empty multi keyed hierarchical map using a cloned instance
	 * of the prototype.
	 *
	 * @param prototype
	 *            The used prototype in each submap.
	 */
	public MultiKeyedHierarchicalMap(final Map prototype) {
		this(new Map[] { prototype });
	}

	/**
	 * Constructs a new, empty multi keyed hierarchical map using a cloned instance
	 * of the prototypes.
	 *
	 * @param prototypes
	 *            The used prototypes in each submap.
	 */
	public MultiKeyedHierarchicalMap(final Map[] prototypes) {
		super();
		// A null element is rejected here because makeNewMap would fail on it when that level is
		// first created.
		if (null == prototypes || prototypes.length == 0 || ArrayUtils.contains(prototypes, null)) {
			throw new IllegalArgumentException("Provided prototypes must not be null or empty.");
		}
		// The array is copied so later changes to the caller's array cannot swap the prototype of
		// a level.
		this.prototypes = prototypes.clone();
		this.root = makeNewMap(0);
	}

	/**
	 * Returns the value to which the specified array of keys is mapped, or null if
	 * this map contains no mapping for this array of keys.<br>
	 * <br>
	 * <i>Normally this method should better not be used to keep function signatures
	 * clear.</i>
	 *
	 * @param keys
	 *            The array of keys whose associated value is to be returned.
	 *
	 * @return The value to which the specified array of keys is mapped, or null if
	 *         this map contains no mapping for this array of keys.
	 */
	public Object get(final Object... keys) {
		// The cast selects get(Object); without it this varargs overload would be the more
		// specific match and call itself. The same holds for containsKey and remove below.
		return get((Object) keys);
	}

	/**
	 * Returns true if this map contains a mapping for the specified array of keys.
	 * <br>
	 * <br>
	 * <i>Normally this method should better not be used to keep function signatures
	 * clear.</i>
	 *
	 * @param keys
	 *            The array of keys whose presence in this map is to be tested.
	 *
	 * @return true if this map contains a mapping for the specified array of keys,
	 *         false otherwise.
	 */
	public boolean containsKey(final Object... keys) {
		return containsKey((Object) keys);
	}

	/**
	 * Removes the value to which the specified array of keys is mapped, or null if
	 * this map contains no mapping for this array of keys.<br>
	 * <br>
	 * <i>Normally this method should better not be used to keep function signatures
	 * clear.</i>
	 *
	 * @param keys
	 *            The array of keys whose associated value is to be removed.
	 *
	 * @return The value to which the specified array of keys is mapped, or null if
	 *         this map contains no mapping for this array of keys.
	 */
	public Object remove(final Object... keys) {
		return remove((Object) keys);
	}

	@Override
	public int size() {
		return this.size;
	}

	/**
	 * Returns true if this map contains a mapping for the specified key.<br>
	 * <br>
	 * The <code>HierarchyEntry</code> enables further hierarchical value storage in
	 * a submap or provides a submap itself to enrich the overall hierarchy
	 * recursively. Keys which only lead to deeper levels without holding a value
	 * themselves are not considered, thus, this method does NOT return true for
	 * such keys.
	 *
	 * @param key
	 *            The key whose presence in this map is to be tested.
	 *
	 * @return true if this map contains a mapping for the specified key, false
	 *         otherwise.
	 */
	@Override
	public boolean containsKey(final Object key) {
		// A key mapped to null still yields the masked NULL here, so it counts as present; a key
		// that only leads to a deeper level yields null and does not.
		return getValueForKey(key) != null;
	}

	/**
	 * Returns true if this map maps one or more keys to the specified value.
	 *
	 * @param value
	 *            The value whose presence in this map is to be tested.
	 *
	 * @return true if this map maps one or more keys to the specified value, false
	 *         otherwise.
	 */
	@Override
	public boolean containsValue(final Object value) {
		// Masking lets a mapped null be found by comparing against NULL, and it keeps value
		// non-null for the equals calls below.
		return containsValue(this.root, maskNull(value));
	}

	@SuppressWarnings("rawtypes")
	private static boolean containsValue(final Map map, final Object value) {
		for (final Object obj : map.values()) {
			if (obj instanceof Map) {
				if (containsValue((Map) obj, value)) {
					return true;
				}
			} else if (obj instanceof HierarchyEntry) {
				final HierarchyEntry entry = (HierarchyEntry) obj;
				// entry.value is null when the entry holds only children, and value.equals(null)
				// is then false.
				if (value == entry.value || value.equals(entry.value)
						|| (entry.children != null && containsValue(entry.children, value))) {
					return true;
				}
			} else if (value == obj || value.equals(obj)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the value to which the specified key is mapped, or null if this map
	 * contains no mapping for the key.<br>
	 * <br>
	 * A return value of null does not necessarily indicate that the map contains no
	 * mapping for the key; it's also possible that the map explicitly maps the key
	 * to null.
	 *
	 * @param key
	 *            The key whose associated value is to be returned.
	 *
	 * @return The value to which the specified key is mapped, or null if this map
	 *         contains no mapping for this array of keys.
	 *
	 * @see #containsKey(Object)
	 */
	@Override
	public Object get(Object key) {
		return unmaskNull(getValueForKey(key));
	}

	/**
	 * Reads the value mapped to the specified keys in this map. Null values are
	 * still mapped but here represented by the masked NULL value.<br>
	 * Further <code>HierarchyEntry</code> values are automatically unpacked to the
	 * simple mapped value included.<br>
	 * If the keys lead to a <code>Map</code> instance, null is returned.
	 *
	 * @param key
	 *            The key whose associated masked NULL value is to be returned.
	 *
	 * @return masked NULL value associated with the key; or null if the key wasn't
	 *         found in the map's keys.
	 */
	@SuppressWarnings("rawtypes")
	private Object getValueForKey(Object key) {
		// A single null key becomes NULL, which is not an Object[], so it addresses the first
		// level.
		key = maskNull(key);
		Map map = this.root;
		Object value = null;
		Object entry = map;
		if (key instanceof Object[]) {
			final Object[] keys = (Object[]) key;
			if (keys.length > 0) {
				final int sizeLessOne = keys.length - 1;
				// Determine root
				for (int i = 0; i < sizeLessOne; i++) {
					key = maskNull(keys[i]);
					entry = map.get(key);

					if (entry instanceof Map) {
						map = (Map) entry;
					} else if (entry instanceof HierarchyEntry) {
						final HierarchyEntry entryHE = (HierarchyEntry) entry;
						map = entryHE.children;
					} else {
						return null;
					}

					// A HierarchyEntry has no children when it wraps a user value that is itself a
					// Map.
					if (map == null) {
						return null;
					}
				}
				key = maskNull(keys[sizeLessOne]);
			}
			// an empty key array addresses the null key
			else {
				key = maskNull(null);
			}
		}
		value = map.get(key);
		// A plain Map in a slot is a level without its own value; a user Map value is always
		// wrapped in a HierarchyEntry, so the two never mix.
		if (value instanceof Map) {
			value = null;
		} else if (value instanceof HierarchyEntry) {
			value = ((HierarchyEntry) value).value;
		}
		return value;
	}

	/**
	 * Associates the specified value with the specified keys in this map. Null keys
	 * and null values are allowed.<br>
	 *
	 * @param key
	 *            The keys needed to access the value.
	 * @param value
	 *            The value mapped to the specified keys.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Object put(Object key, Object value) {
		key = maskNull(key);
		Map map = this.root;
		if (key instanceof Object[]) {
			final Object[] keys = (Object[]) key;
			if (keys.length > 0) {
				final int sizeLessOne = keys.length - 1;
				// Determine root or create building blocks
				for (int i = 0; i < sizeLessOne; i++) {
					key = maskNull(keys[i]);
					final Object entry = map.get(key);

					if (entry instanceof Map) {
						map = (Map) entry;
					} else if (entry == null) {
						Map oldmap = map;
						map = makeNewMap(i + 1);
						oldmap.put(key, map);
					} else if (entry instanceof HierarchyEntry) {
						final HierarchyEntry entryHE = (HierarchyEntry) entry;
						if (null == entryHE.children) {
							entryHE.children = makeNewMap(i + 1);
						}
						// else: notice existing hierarchy
						map = entryHE.children;
					} else {
						// Swap value into "HierarchyEntry"
						HierarchyEntry newEntryHE = new HierarchyEntry();
						newEntryHE.value = entry;
						newEntryHE.children = makeNewMap(i + 1);
						map.put(key, newEntryHE);
						map = newEntryHE.children;
					}
				}
				key = maskNull(keys[sizeLessOne]);
			}
			// an empty key array addresses the null key
			else {
				key = maskNull(null);
			}
		}
		value = maskNull(value);
		// The old slot content is replaced first, then inspected to restore any children it held.
		Object oldValue = map.put(key, value);
		HierarchyEntry newEntryHE = null;
		// The key had only children before, so there was no previous value; oldValue becomes null
		// and size grows.
		if (oldValue instanceof Map) {
			// Swap value into "HierarchyEntry"
			newEntryHE = new HierarchyEntry();
			newEntryHE.children = (Map) oldValue;
			oldValue = null;
		} else if (oldValue instanceof HierarchyEntry) {
			// The existing entry keeps its children and only its value is replaced. Its value is
			// null if it held only children, which also counts as a new mapping.
			newEntryHE = (HierarchyEntry) oldValue;
			oldValue = newEntryHE.value;
		} else if (value instanceof Map) {
			// Swap value into "HierarchyEntry"
			newEntryHE = new HierarchyEntry();
		}

		if (newEntryHE != null) {
			newEntryHE.value = value;
			map.put(key, newEntryHE);
		}

		// Mapped nulls are the masked NULL here, so replacing them does not change size.
		if (oldValue == null) {
			this.size++;
		}
		return unmaskNull(oldValue);
	}

	/**
	 * Removes the value associated to the specified key (array). The key is a
	 * Object[] - Typically an array into the submaps. Null is allowed as key.
	 *
	 * @param key
	 *            The keys needed to access the value.
	 *
	 * @return The value associated to specified key.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Object remove(Object key) {
		key = maskNull(key);
		Map map = this.root;
		Object entry = map;
		if (key instanceof Object[]) {
			final Object[] keys = (Object[]) key;
			if (keys.length > 0) {
				final int sizeLessOne = keys.length - 1;

				// Determine root
				for (int i = 0; i < sizeLessOne; i++) {
					key = maskNull(keys[i]);
					entry = map.get(key);

					if (entry instanceof Map) {
						map = (Map) entry;
					} else if (entry instanceof HierarchyEntry) {
						final HierarchyEntry entryHE = (HierarchyEntry) entry;
						map = entryHE.children;
					} else {
						// A plain value on the path has nothing below it, so there is nothing to
						// remove.
						map = null;
					}

					if (map == null) {
						return null;
					}
				}
				key = maskNull(keys[sizeLessOne]);
			}
			// an empty key array addresses the null key
			else {
				key = maskNull(null);
			}
		}
		// The slot is removed first and restored below when it still leads to deeper levels.
		Object value = map.remove(key);
		if (value instanceof Map) {
			// Keep the children; there was no value to remove
			map.put(key, value);
			value = null;
		} else if (value instanceof HierarchyEntry) {
			// Only remove the associated value
			final HierarchyEntry entryHE = (HierarchyEntry) value;
			value = entryHE.value;
			// Without children the entry stays removed; with children it stays as a holder with a
			// null value.
			if (entryHE.children != null) {
				// keep the children in place
				entryHE.value = null;
				map.put(key, entryHE);
			}
		}
		// A removed mapped null is NULL here, not null, so it still decrements size.
		if (value != null) {
			this.size--;
		}
		return unmaskNull(value);
	}

	/**
	 * Copies all of the mappings from the specified map to this map. These mappings
	 * will replace any mappings that this map had for any of the keys currently in
	 * the specified map.<br>
	 * Keys which are not an Object[] are put into the first hierarchy level.<br>
	 * The behavior of this operation is unspecified if the specified map is
	 * modified while the operation is in progress. A null map is ignored.
	 *
	 * @param map
	 *            mappings to be stored in this map.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void putAll(final Map map) {
		if (map != null) {
			final Set<Map.Entry> set = map.entrySet();
			for (final Map.Entry entry : set) {
				// Object[] keys, for example those from another instance's entrySet, rebuild the
				// full path; any other key goes to the first level.
				put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Removes all of the mappings from this map. The map will be empty after this
	 * call returns.<br>
	 * This operation will perform directly on the internal root map.
	 */
	@Override
	public void clear() {
		// Performs a single sub maps clear()
		this.root.clear();
		// Every deeper level hangs off root, so clearing root drops all mappings at once.
		this.size = 0;
	}

	/**
	 * Returns a Set of the keys (Object[] - Arrays) of all mappings contained in
	 * this map.<br>
	 * Keys which only lead to deeper levels without holding a value themselves are
	 * not contained.<br>
	 * The set is a copy; changes to the set are not reflected in the map and vice
	 * versa.
	 *
	 * @return A set of the keys (Object[] - Arrays) contained in this map.
	 */
	@Override
	public Set<Object> keySet() {
		return keySetRecurse(this.root, new HashSet<>(this.size), new ArrayList<>());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Set<Object> keySetRecurse(final Map map, final Set<Object> set, final List<Object> keys) {
		final Set<Map.Entry> mset = map.entrySet();
		for (final Map.Entry entry : mset) {
			final Object key = entry.getKey();
			final Object value = entry.getValue();

			// Path stack: the key is pushed before descending and popped after, so each collected
			// key is the full path to its value.
			keys.add(unmaskNull(key));

			// Notice underlying structure
			if (value instanceof Map) {
				keySetRecurse((Map) value, set, keys);
			} else if (value instanceof HierarchyEntry) {
				final HierarchyEntry hierarchyEntry = (HierarchyEntry) value;
				// A null value marks an entry that only holds children; a mapped null is NULL here
				// and is collected.
				if (hierarchyEntry.value != null) {
					// toArray makes a fresh array, so later pushes and pops on the stack do not
					// alter keys already collected.
					set.add(keys.toArray());
				}
				if (hierarchyEntry.children != null) {
					keySetRecurse(hierarchyEntry.children, set, keys);
				}
			} else {
				set.add(keys.toArray());
			}
			keys.remove(keys.size() - 1);
		}
		return set;
	}

	/**
	 * Returns a Collection of the values contained in this map.<br>
	 *
	 * @return A Collection of the values contained in this map.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Collection values() {
		return valuesRecurse(this.root, new ArrayList<>(this.size));
	}

	@SuppressWarnings("rawtypes")
	private static Collection valuesRecurse(final Map map, final Collection<Object> list) {
		for (final Object value : map.values()) {
			if (value instanceof Map) {
				valuesRecurse((Map) value, list);
			} else if (value instanceof HierarchyEntry) {
				final HierarchyEntry hierarchyEntry = (HierarchyEntry) value;
				if (hierarchyEntry.value != null) {
					list.add(unmaskNull(hierarchyEntry.value));
				}
				if (hierarchyEntry.children != null) {
					valuesRecurse(hierarchyEntry.children, list);
				}
			} else {
				list.add(unmaskNull(value));
			}
		}
		return list;
	}

	/**
	 * Returns a Set of the mappings contained in this map.<br>
	 * Each entry holds the full key (Object[]) and the associated value. Keys which
	 * only lead to deeper levels without holding a value themselves are not
	 * contained.<br>
	 * The set is a copy; changes to the set are not reflected in the map and vice
	 * versa.
	 *
	 * @return A set of the mappings contained in this map.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Set<Map.Entry> entrySet() {
		return entrySetRecurse(this.root, new HashSet<Map.Entry>(this.size), new ArrayList<>());
	}

	/**
	 * Returns a hash code based on the contents of the key arrays and the values,
	 * so equal maps have equal hash codes.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public int hashCode() {
		int h = 0;
		for (final Map.Entry entry : entrySet()) {
			h += Arrays.hashCode((Object[]) entry.getKey()) ^ Objects.hashCode(entry.getValue());
		}
		return h;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Set<Map.Entry> entrySetRecurse(final Map map, final Set<Map.Entry> set, final List<Object> keys) {
		final Set<Map.Entry> mset = map.entrySet();
		for (final Map.Entry entry : mset) {
			final Object key = entry.getKey();
			final Object value = entry.getValue();

			keys.add(unmaskNull(key));
			Map.Entry mapEntry = null;

			// Notice underlying structure
			if (value instanceof Map) {
				entrySetRecurse((Map) value, set, keys);
			} else if (value instanceof HierarchyEntry) {
				final HierarchyEntry hierarchyEntry = (HierarchyEntry) value;
				if (hierarchyEntry.value != null) {
					mapEntry = new AbstractMap.SimpleEntry(keys.toArray(), unmaskNull(hierarchyEntry.value));
					set.add(mapEntry);
				}
				if (hierarchyEntry.children != null) {
					entrySetRecurse(hierarchyEntry.children, set, keys);
				}
			} else {
				mapEntry = new AbstractMap.SimpleEntry(keys.toArray(), unmaskNull(value));
				set.add(mapEntry);
			}
			keys.remove(keys.size() - 1);
		}
		return set;
	}

	/**
	 * Returns a (shallow) copy of this map. This is a simple operation that runs in
	 * linear time, but does not copy the keys and values themselves but relies on
	 * actions needed by {@link #putAll(Map)}.
	 *
	 * @throws CloneNotSupportedException
	 *             if the superclass does not support cloning.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		final MultiKeyedHierarchicalMap clone = (MultiKeyedHierarchicalMap) super.clone();
		// super.clone shares root with this map, so the clone gets its own root and is refilled
		// through put; the prototypes array stays shared and values are not copied.
		clone.root = makeNewMap(0);
		clone.size = 0;
		clone.putAll(this);
		return clone;
	}

	@SuppressWarnings("rawtypes")
	private void writeObject(final ObjectOutputStream outputStream) throws IOException {
		// write out the non-transient fields
		outputStream.defaultWriteObject();

		// Write out number of mappings
		outputStream.writeInt(this.size);

		// Write out keys and values (alternating)
		for (final Map.Entry entry : entrySet()) {
			// Keys and values come from entrySet already unmasked, so the NULL sentinel never
			// enters the stream.
			outputStream.writeObject(entry.getKey());
			outputStream.writeObject(entry.getValue());
		}
	}

	private void readObject(final ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		// read in the non-transient fields
		inputStream.defaultReadObject();

		// root is null after default deserialization and must exist before put runs; size starts
		// at 0 and put counts it back up.
		this.root = makeNewMap(0);

		// Read in number of mappings
		int mappingsInStream = inputStream.readInt();

		// read entry key/value matches
		for (int i = 0; i < mappingsInStream; i++) {
			final Object key = inputStream.readObject();
			final Object value = inputStream.readObject();
			put(key, value);
		}
	}

	static Object maskNull(final Object obj) {
		return obj == null ? NULL : obj;
	}

	static Object unmaskNull(final Object obj) {
		return obj == NULL ? null : obj;
	}

	@SuppressWarnings("rawtypes")
	static Map makeNewMap(final Map prototype) {
		final Class<? extends Map> clazz = prototype.getClass();
		// clone() may not be publicly accessible; fall back to instantiation by class
		if (prototype instanceof Cloneable) {
			try {
				// getMethod finds only public methods, so a prototype without a public clone falls
				// through to instantiation. A cloned prototype passes its contents on to every new
				// level.
				final Method method = clazz.getMethod("clone", (Class<?>[]) null);
				return (Map) method.invoke(prototype, (Object[]) null);
			} catch (NoSuchMethodException | IllegalAccessException | SecurityException | IllegalArgumentException
					| InvocationTargetException ignored) {
				Loggers.logIgnoredThrowable(logger, ignored);
			}
		}
		try {
			// Needs an accessible no-argument constructor.
			return clazz.newInstance();
		} catch (InstantiationException | IllegalAccessException ignored) {
			Loggers.logIgnoredThrowable(logger, ignored);
			throw new IllegalArgumentException(
					"The provided prototype can neither be cloned nor instantiated by class.");
		}
	}

	@SuppressWarnings("rawtypes")
	Map makeNewMap(final int hierarchyLevel) {
		// Levels beyond the last prototype reuse it; with two prototypes, level 5 uses index
		// min(1, 5) = 1.
		return makeNewMap(this.prototypes[Math.min(this.prototypes.length - 1, hierarchyLevel)]);
	}

	@SuppressWarnings("rawtypes")
	static final class HierarchyEntry {
		Object value;
		Map children;

		@Override
		public boolean equals(final Object other) {
			if (!(other instanceof HierarchyEntry)) {
				return false;
			}
			final HierarchyEntry entry = (HierarchyEntry) other;
			final Object value1 = this.value;
			final Object value2 = entry.value;
			// Value and children are both compared, and hashCode combines the same two fields, so
			// equal entries hash alike.
			if (value1 == value2 || (value1 != null && value1.equals(value2))) {
				final Object children1 = this.children;
				final Object children2 = entry.children;
				if (children1 == children2 || (children1 != null && children1.equals(children2))) {
					return true;
				}
			}
			return false;
		}

		@Override
		public int hashCode() {
			return (this.children == null ? 0 : this.children.hashCode())
					^ (this.value == null ? 0 : this.value.hashCode());
		}

		@Override
		public String toString() {
			return "[" + this.value + "|" + this.children + "]";
		}
	}
}
