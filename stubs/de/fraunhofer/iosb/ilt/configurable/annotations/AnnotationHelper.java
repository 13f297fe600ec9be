/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable.annotations;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Helpers for reading editor annotations.
 */
public final class AnnotationHelper {

	private AnnotationHelper() {
	}

	/**
	 * "a, b,,c" gives the read-only set [a, b, c]; null or blank gives an empty set.
	 */
	public static Set<String> csvToReadOnlySet(String csv) {
		if (csv == null || csv.isBlank()) {
			return Collections.emptySet();
		}
		Set<String> values = Arrays.stream(csv.split(","))
				.map(String::trim)
				.filter(value -> !value.isEmpty())
				.collect(Collectors.toCollection(LinkedHashSet::new));
		return Collections.unmodifiableSet(values);
	}
}
