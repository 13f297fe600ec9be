/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable;

/**
 * Makes new editors, for instance the item editors of a list.
 */
@FunctionalInterface
public interface EditorFactory<E> {

	E createEditor();
}
