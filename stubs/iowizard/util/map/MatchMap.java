/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.util.map;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Map whose keys are regular expressions: get finds the value of a key equal to the looked-up
 * key, else of the first key (in insertion order) whose expression matches the whole key.
 */
public class MatchMap extends LinkedHashMap<Object, Object> {

	private static final long serialVersionUID = 1L;

	private final Map<Object, Pattern> patterns = new LinkedHashMap<>();

	@Override
	public Object put(Object key, Object value) {
		patterns.remove(key);
		return super.put(key, value);
	}

	@Override
	public Object remove(Object key) {
		patterns.remove(key);
		return super.remove(key);
	}

	@Override
	public void clear() {
		patterns.clear();
		super.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		return super.containsKey(key) || findMatchingKey(key) != null;
	}

	@Override
	public Object get(Object key) {
		if (super.containsKey(key)) {
			return super.get(key);
		}
		Object matchingKey = findMatchingKey(key);
		return matchingKey == null ? null : super.get(matchingKey);
	}

	private Object findMatchingKey(Object key) {
		if (key == null) {
			return null;
		}
		String text = key.toString();
		for (Object candidate : keySet()) {
			if (candidate != null && patterns.computeIfAbsent(candidate, k -> Pattern.compile(k.toString())).matcher(text).matches()) {
				return candidate;
			}
		}
		return null;
	}
}
