/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

/**
 * Editor of a Long between min and max.
 */
public final class EditorLong extends EditorNumber<Long> {

	public EditorLong(long min, long max, long dflt, String label, String description) {
		super(min, max, dflt, label, description);
	}

	@Override
	Long parse(String text) {
		return Long.valueOf(text);
	}
}
