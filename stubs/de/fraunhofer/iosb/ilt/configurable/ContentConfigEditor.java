/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable;

/**
 * An editor made of named options.
 */
public interface ContentConfigEditor<T> extends ConfigEditor<T> {

	/**
	 * @return true if the option was given in the configuration or set since.
	 */
	boolean isOptionSet(String jsonKey);
}
